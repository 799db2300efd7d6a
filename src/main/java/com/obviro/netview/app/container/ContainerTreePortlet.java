/*
 * Shows one container tree for each authentication that the auth provider returns. initialize
 * builds the trees once and pairs each tree with the authentication at the same list position.
 * initDataModel then sets each tree's context depth. getView lays the trees out in a one-column
 * grid inside a scrolling panel, with an error text in place of any tree that reports an error.
 * The auths and containerTrees lists are read together by index, so getView depends on initialize
 * having filled both.
 */
package com.obviro.netview.app.container;

import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.rc.container.ContainerTree;
import com.obviro.nva.AdapterFactory;
import com.obviro.nva.auth.IAuthentication;
import com.obviro.nvcore.app.IPortletView;
import com.obviro.nvcore.config.portlet.PreferenceHook;
import com.obviro.web.component.builders.core.GridBuilder;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.google.common.collect.Lists;

import java.util.List;

import javax.faces.component.UIComponent;

public class ContainerTreePortlet implements IPortletView {

	/**
	 * Depth passed to setTreeContext for every tree in initDataModel.
	 */
	private static final int INITIAL_DEPTH = 1;
	List<IAuthentication> auths;
	List<ContainerTree> containerTrees;
	
	public ContainerTreePortlet() {
	}
	
	@Override
	public UIComponent getView() {		
		PanelBuilder root = Component.panel();
		PanelBuilder bRoot = Component.panel().styleCSS("width:100%; height:95%; min-height:200px; overflow-y:auto;");
		
		GridBuilder grid = Component.grid().cols(1);
		// Position into auths. It is valid because initialize filled containerTrees in the same
		// order as auths.
		int index =0;
		for (ContainerTree tree : containerTrees) {
			// The header panel is added under the condition that more than one tree exists. Its
			// label is marked as an error and followed by the error text when the tree has an
			// error.
			grid.add(containerTrees.size() > 1,
					 Component.panel().add(Component.label().value(auths.get(index).getName()).error(tree.hasError())).add(tree.hasError(), Component.text().value(tree.getError())));
			 if (!tree.hasError()) {
				 // The tree is given root as its parent root. Root is rendered in its own form
				 // above the scrolling grid panel.
				 tree.setParentRoot(root);
				 grid.add(tree.getComponent());
			 }
			 index++;
		}
		bRoot.add(Component.form().add(grid));
		
		return Component.panel().add(Component.form().add(root)).add(bRoot).build();
	}

	@Override
	public void initialize(String accessor) throws Exception {
		// Setup runs only while containerTrees is null, so later calls keep the trees already
		// built.
		if (containerTrees == null) {
			containerTrees = Lists.newArrayList();
			auths = AdapterFactory.getAuthProvider().getAuthentication();
			for (IAuthentication auth : auths) {
				// Each tree's domain is the authentication's instance id.
				ContainerTree tree = (ContainerTree) Component.rc().containerTree().id(String.valueOf(System.currentTimeMillis())).domain(auth.getInstanceId()).container();
				containerTrees.add(tree);
			}
		}
	}

	@Override
	public void initDataModel() {
		// Does nothing if initialize has not yet created the trees.
		if (containerTrees != null) {
			for (ContainerTree tree : containerTrees) {
				tree.setTreeContext(INITIAL_DEPTH);
			}
		}
	}

	@Override
	public boolean supportsMultiDomain() {
		return true;
	}

	@Override
	public PreferenceHook getPreferences() {
		return null;
	}

	@Override
	public boolean isAsyncPreferred() {
		return false;
	}


}
