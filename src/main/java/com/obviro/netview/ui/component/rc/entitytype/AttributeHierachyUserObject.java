/*
 * Adapts an AttributeHierarchyNode for tree display; the wrapper must be that node type, and the
 * attribute name serves as both the node's unique id and its selection key.
 */
package com.obviro.netview.ui.component.rc.entitytype;

import com.obviro.nvsi.inventory.entitytype.AttributeHierarchyNode;
import com.obviro.web.component.ifw.tree.AbstractTreeUserObject;

import javax.swing.tree.DefaultMutableTreeNode;

public class AttributeHierachyUserObject extends AbstractTreeUserObject
{
  private static final long serialVersionUID = -4734682221283280963L;

  public void setDefaults(DefaultMutableTreeNode wrapper)
  {
    AttributeHierarchyNode node = (AttributeHierarchyNode)wrapper;
    setText(node.getName());
    // A node without children is a leaf; every node starts expanded.
    setLeaf(node.getChildCount() <= 0);
    setExpanded(true);
  }

  public String getUniqueId(DefaultMutableTreeNode wrapper) {
    return ((AttributeHierarchyNode)wrapper).getAttributeName();
  }

  public String getAttributeName() {
    return ((AttributeHierarchyNode)this.wrapper).getAttributeName();
  }
}
