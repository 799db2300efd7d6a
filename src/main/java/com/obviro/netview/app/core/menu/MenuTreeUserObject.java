/*
 * Fills a tree node's display state from its MenuTreeNode: text and icon come from the descriptor,
 * a node counts as a leaf when it has no children, and only the root starts expanded. The node's
 * descriptor id serves as its unique id.
 */
package com.obviro.netview.app.core.menu;

import com.obviro.web.component.ifw.tree.AbstractTreeUserObject;

import javax.swing.tree.DefaultMutableTreeNode;

public class MenuTreeUserObject extends AbstractTreeUserObject
{
  private static final long serialVersionUID = 3913858315443924694L;

  public void setDefaults(DefaultMutableTreeNode wrapper)
  {
    MenuTreeNode node = (MenuTreeNode)wrapper;
    setText(node.getLabel());
    setIcon(node.getIcon());
    setLeaf(node.getChildCount() <= 0);
    setExpanded(node.isRoot());
  }

  public String getUniqueId(DefaultMutableTreeNode wrapper)
  {
    return ((MenuTreeNode)wrapper).getId();
  }
}
