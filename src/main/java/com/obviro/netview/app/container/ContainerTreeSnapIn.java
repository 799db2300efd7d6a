/*
 * Wraps a single container tree as a snap-in widget titled "Container Tree Viewer". create builds
 * the tree on its first call and returns the same tree's component on every call. refresh resets
 * the tree context, so create must run before it. setContext ignores the context it is given.
 */
package com.obviro.netview.app.container;

import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.rc.container.ContainerTree;
import com.obviro.netview.ui.component.rc.snapin.generic.AbstractSnapinWidget;
import com.obviro.nvcore.config.manager.IDataSourceHandler;
import com.obviro.nvsi.inventory.context.IWebContext;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.beans.BeanInfo;

import java.util.List;

import javax.faces.component.UIComponent;

public class ContainerTreeSnapIn extends AbstractSnapinWidget {

	public static final String SNAP_ID = "ContainerTreeSnpId";

	ContainerTree containerTree;
	
	@Override
	public UIComponent create(final String accessor, BeanInfo entityType, IDataSourceHandler<List<BeanEntity>> handler) {
		// The accessor, entityType and handler arguments play no part in building the tree.
		if (containerTree == null) {
			containerTree = (ContainerTree) Component.rc().containerTree().container();
		}
		return containerTree.getComponent();
	}

	@Override
	public String getTitle() {
		return "Container Tree Viewer";
	}

	@Override
	public void refresh() {
		containerTree.setTreeContext();
	}

	@Override
	public void setContext(IWebContext ctx) {
	
	}
		

}
