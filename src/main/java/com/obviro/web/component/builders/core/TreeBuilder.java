/*
 * Builds a Tree component. It copies immediate, root-node visibility, the image directory, the
 * item variable, style and an optional action listener onto the tree before applying value
 * expressions and building children.
 */
package com.obviro.web.component.builders.core;

import com.obviro.web.component.builders.base.AbstractBuilder;
import com.obviro.web.component.ifw.tree.Tree;
import com.obviro.web.component.util.ContextUtil;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;

public class TreeBuilder extends AbstractBuilder<TreeBuilder, Tree> {
	public static final String DEFAULT_VAR = "item";
	
	/**
	 * The image directory is relative; build() resolves it through
	 * ContextUtil.getPortletResourcePath.
	 */
	String imageDir = "/xmlhttp/css/rime/css-images/";
	String var = DEFAULT_VAR;
	boolean hideRootNode;
	String actionListener;
	/**
	 * immediate defaults to true.
	 */
	boolean immediate = true;
	
	public TreeBuilder immediate(boolean immediate) {
		this.immediate = immediate;
		return this;
	}
	
	public TreeBuilder var(String var) {
		this.var = var;
		return this;
	}
	
	public TreeBuilder actionListener(String actionListener) {
		this.actionListener = actionListener;
		return this;
	}
	
	public TreeBuilder hideRootNode() {
		this.hideRootNode = true;
		return this;
	}
	
	public TreeBuilder imageDir(String imageDir) {
		this.imageDir = imageDir;
		return this;		
	}

	
	@Override
	public <T extends UIComponent> T build() {
		Tree tree = create(new Tree());
		passthru(tree);
		
		tree.setImmediate(immediate);
		// hideRootNode is passed as the text "true" or "false".
		tree.setHideRootNode(hideRootNode + "");
		tree.setImageDir(ContextUtil.getPortletResourcePath(imageDir));
		tree.setVar(var);
		tree.setStyle(getStyle());
		
		if(actionListener != null) {
			// The listener string becomes an action listener that takes an ActionEvent.
			tree.addActionListener(ContextUtil.createActionListener(actionListener, ActionEvent.class));
		}
		
		setValueExpressions(tree);
		buildChildren(tree);
		return (T) tree;
	}

}
