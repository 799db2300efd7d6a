/*
 * Builds a TreeNode with two optional facets. "icon" is an inline panel wrapping an image.
 * "content" is either a supplied component or a generated selectable link, bound to the tree's row
 * variable "item". The link fires the select action with the item's id as a parameter and shows
 * item.userObject.text, and the wrapping panel marks the selected node through its style class.
 * The controller overloads derive the select and selected-object expressions from the controller's
 * name.
 */
package com.obviro.web.component.builders.core;

import com.obviro.netview.ui.builder.Component;
import com.obviro.web.component.builders.base.AbstractBuilder;
import com.obviro.web.component.builders.base.IComponentBuilder;
import com.obviro.web.component.ifw.html.HtmlGraphicImage;
import com.obviro.web.component.ifw.tree.ITreeController;
import com.obviro.web.component.ifw.tree.TreeNode;
import com.obviro.web.component.util.EL;

import javax.faces.component.UIComponent;

public class TreeNodeBuilder extends AbstractBuilder<TreeNodeBuilder, TreeNode> {
	UIComponent contentFacet;
	UIComponent iconFacet;
	/**
	 * When set, this expression drives the link's style class, and the styleClass argument of
	 * addContent is ignored.
	 */
	private String linkStyleClassVE;

	
	public TreeNodeBuilder addContent(final UIComponent content) {
		this.contentFacet = content;
		return this;
	}
	
	public TreeNodeBuilder linkStyleClassVE(final String linkStyleClassVE) {
		this.linkStyleClassVE = linkStyleClassVE;
		return this;
	}
	
	public TreeNodeBuilder addContent(final IComponentBuilder<?> content) {
		// The builder is built right away, so later changes to it do not reach this node.
		this.contentFacet = content.build();
		return this;
	}
	
	private static final String DEFAULT_CLASS = "treeLink iceTreeRow";
	
	public TreeNodeBuilder addContent(String selectedObjectVE, String onSelectVE, String itemId, String styleClass) {
		return addContent(selectedObjectVE, onSelectVE, itemId, null, null, styleClass);
	}
	
	public TreeNodeBuilder addContent(String selectedObjectVE, String onSelectVE, String itemId, String contextMenuId, String contextValue, String styleClass) {
		addContent(selectedObjectVE, onSelectVE, itemId, contextMenuId, contextValue, styleClass, null);
		return this;
	}
	
	/**
	 * onSelectVE is wrapped in #{...}, while selectedObjectVE is placed inside an expression as
	 * is. For example, onSelectVE "ctl.nodeSelected" with itemId "key" gives the action
	 * #{ctl.nodeSelected} with param id #{item.key}.
	 */
	public TreeNodeBuilder addContent(String selectedObjectVE, String onSelectVE, String itemId, String contextMenuId, String contextValue, String styleClass, UIComponent decorator) {
		LinkBuilder link = link()
				.action("#{"+onSelectVE+"}")
				.param("id", "#{item."+itemId+"}")
				.add(text().ve("value", "#{item.userObject.text}", String.class));
		
		if(linkStyleClassVE != null) {
			link.ve("styleClass", linkStyleClassVE, String.class);
		} else {
			link.styleClass(styleClass);
		}
		
		// Without a decorator the panel is inline-block; with one it is inline. contextValue is
		// bound only when given. The style class is "selectedNode" followed by the comparison's
		// result, giving "selectedNodetrue" or "selectedNodefalse".
		this.contentFacet = panel()
			.styleCSS(decorator == null ? "display: inline-block;" : "display: inline;")
			.ve(contextValue != null,"contextValue", String.format("#{item.userObject.%s}", contextValue + ""), String.class)
			.menuPopup(contextMenuId)
			.ve("styleClass", "selectedNode#{item.userObject eq "+selectedObjectVE+"}", String.class)
			.add(link)
			.add(decorator).build();
			
		return this;
	}
	
	public TreeNodeBuilder addContent(ITreeController<?,?> controller, String itemId) {
		return addContent(EL.chain(controller.getControllerName(), "selectedObject"), EL.chain(controller.getControllerName(), "nodeSelected"), itemId, DEFAULT_CLASS);
	}
	
	public TreeNodeBuilder addContent(ITreeController<?,?> controller, String itemId, String contextMenuId, String contextValue) {
		return addContent(EL.chain(controller.getControllerName(), "selectedObject"), EL.chain(controller.getControllerName(), "nodeSelected"), itemId, contextMenuId,contextValue, DEFAULT_CLASS);
	}
	
	public TreeNodeBuilder addContent(ITreeController<?,?> controller, String itemId, String contextMenuId, String contextValue, UIComponent decorator) {
		return addContent(EL.chain(controller.getControllerName(), "selectedObject"), EL.chain(controller.getControllerName(), "nodeSelected"), itemId, contextMenuId,contextValue, DEFAULT_CLASS, decorator);
	}
	
	public TreeNodeBuilder addIcon(HtmlGraphicImage image) {
		createIconFacet(image);
		return this;
	}
	
	public TreeNodeBuilder addIcon(ImageBuilder image) {
		createIconFacet(image.build());
		return this;
	}
	
	@Override
	public <T extends UIComponent> T build() {
		TreeNode node = create(new TreeNode());
		setValueExpressions(node);

		if(iconFacet != null) {
			node.getFacets().put("icon", iconFacet);
		}
		if(contentFacet != null) {
			node.getFacets().put("content", contentFacet);	
		}
		
		return (T) node;
	}

	/**
	 * Each call replaces the previous icon facet.
	 */
	private void createIconFacet(UIComponent image) {
		iconFacet = Component.panel().styleCSS("display: inline;")
				.add(image)
				.build();
	}
	

}
