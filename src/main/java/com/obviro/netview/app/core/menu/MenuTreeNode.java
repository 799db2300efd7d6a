/*
 * Swing tree node that wraps one menu descriptor and exposes its label, icon and id for the tree
 * display. A node without a descriptor, such as the tree root, yields an empty label, a null icon
 * and the id "*". Nodes compare by descriptor label.
 */
package com.obviro.netview.app.core.menu;

import com.obviro.nvcore.config.manager.menu.BaseMenuDescriptor;

import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;

public class MenuTreeNode extends DefaultMutableTreeNode
  implements Comparable<MenuTreeNode>
{
  private static final long serialVersionUID = -2806003120811925064L;
  private BaseMenuDescriptor<?> descriptor;

  public MenuTreeNode()
  {
  }

  public MenuTreeNode(BaseMenuDescriptor<?> descriptor)
  {
    this.descriptor = descriptor;
  }

  /**
   * Returns the inherited children vector itself, which DefaultMutableTreeNode leaves null until a
   * child is added.
   */
  public Vector getChildren()
  {
    return this.children;
  }

  public BaseMenuDescriptor<?> getDescriptor() {
    return this.descriptor;
  }

  public void setDescriptor(BaseMenuDescriptor<?> descriptor) {
    this.descriptor = descriptor;
  }

  public String getLabel() {
    return this.descriptor == null ? "" : this.descriptor.getLabel();
  }

  public String getIcon() {
    return this.descriptor == null ? null : this.descriptor.getIcon();
  }

  public String getId() {
    return this.descriptor == null ? "*" : this.descriptor.getId();
  }

  public int compareTo(MenuTreeNode node)
  {
    // Plain String comparison, so ordering is case-sensitive.
    return this.descriptor.getLabel().compareTo(node.getDescriptor().getLabel());
  }
}
