/*
 * Subclass of the ICEfaces tree node that adds no behavior of its own.
 */
package com.obviro.web.component.ifw.tree;

public class TreeNode extends com.icesoft.faces.component.tree.TreeNode {

}
