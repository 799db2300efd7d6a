package com.obviro.netview.ui.component.rc.core;

import com.obviro.netview.common.function.EntityFunctions;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.ICustomComponent;
import com.obviro.netview.ui.component.rc.core.controller.RefTreeController;
import com.obviro.nvcore.config.manager.IDataSourceHandler;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.builders.core.TreeBuilder;
import com.obviro.web.component.ifw.html.HtmlPanelGroup;
import com.obviro.web.component.ifw.tree.Tree;
import com.obviro.web.component.util.ContextUtil;
import com.icesoft.faces.component.menupopup.MenuPopup;

import java.util.Arrays;
import java.util.List;

import javax.swing.tree.DefaultTreeModel;

public class ReferenceTree implements ICustomComponent<HtmlPanelGroup> 
{
	public static final String CONTROLLER_NAME = "reftreectrl";
	RefTreeController controller;
	int initialLevels = 0;
	
	public ReferenceTree() {
		controller = new RefTreeController(CONTROLLER_NAME);
	}
	
	/**
	 * initialLevels is passed to the controller on every setTreeContext call made after
	 * construction.
	 */
	public ReferenceTree(int initialLevels) 
	{
		this();
		this.initialLevels = initialLevels;
	}
	
	public void setHandler(IDataSourceHandler<List<BeanEntity>> handler) 
	{
		controller.setHandler(handler);
		
	}
	
	public void setTreeContext(String oid, String entityType)
	{
		// A single oid is wrapped in a one-element list so both overloads share the same
		// controller call.
		controller.setTreeContext(Arrays.asList(oid), entityType, initialLevels);
	}
	
	public void setTreeContext(List<String> oids, String entityType) 
	{
		controller.setTreeContext(oids, entityType, initialLevels);
	}
	
	public void setTreeContextEntities(final List<BeanEntity> entityList, String entityType) 
	{
		controller.setTreeContext(EntityFunctions.toOid().each(entityList), entityType, initialLevels);
	}
	
	public void setMaxNodeLength(int maxNodeLength) 
	{
		controller.setMaxNodeLength(maxNodeLength);
	}
	
	public void clearContext() 
	{
		controller.reset();
	}
	
	@Override
	public HtmlPanelGroup getComponent() 
	{
		MenuPopup menu = controller.getContextMenu(); 

		// Portlet 23 gets a taller scroll area than the others.
		return Component.panel().styleClass("mxSize")
				.add(Component.panel().id("refTreePnl").styleClass("mxSize oflwAuto").styleCSS(ContextUtil.getPortletId() == 23 
						? "max-height:300px;" : "max-height:250px;")
						.add(buildTree("::::"+menu.getId())))
				.add(menu)
				.add(controller.getPopupController().getComponent())
				.build();
	}

	/**
	 * Builds the tree.
	 *
	 * @param menuId the context menu id
	 * @return the tree
	 */
	private Tree buildTree(String menuId) 
	{
		// The EL strings are written against CONTROLLER_NAME; renaming the constant also requires
		// changing them. The tree renders only when the controller has a model.
		// The tree is not rendered while it has no model, so it needs an id of its own: a search
		// for a component of the form (a table's context menu) would fail on one without.
		Tree tree = Component.tree().hideRootNode()
				.actionListener("#{reftreectrl.treeAction}")
				.ve("rendered", "#{!empty reftreectrl.model}", Boolean.class)
				.ve("value", "#{reftreectrl.model}", DefaultTreeModel.class)
				.add(Component.treeNode()
						.addIcon(Component.image().ve("value", "#{item.userObject.icon}", String.class))
						.addContent(controller, "oid", menuId, "entityType"))
				.build();
		tree.setId("refTree");
		return tree;
	}

}
