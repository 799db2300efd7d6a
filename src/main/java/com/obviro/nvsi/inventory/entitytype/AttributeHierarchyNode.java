package com.obviro.nvsi.inventory.entitytype;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * A node of the attribute hierarchy of an entity type: the name shown and the attribute it
 * stands for, at a level of the hierarchy (0 for the root). A group node gathers attributes under
 * it.
 */
public class AttributeHierarchyNode extends DefaultMutableTreeNode
{
  private static final long serialVersionUID = 1L;

  /**
   * These fields are kept apart from the tree node's user object, which neither constructor here
   * sets.
   */
  private String name;
  private String attributeName;
  /**
   * Boxed, so it is null after the no-arg constructor, and unboxing it then throws
   * NullPointerException.
   */
  private Boolean group;
  private Integer hierarchyLevel;

  /**
   * Leaves every field null until its setter is called.
   */
  public AttributeHierarchyNode()
  {
  }

  public AttributeHierarchyNode(String name, String attributeName, Boolean group, Integer hierarchyLevel)
  {
    this.name = name;
    this.attributeName = attributeName;
    this.group = group;
    this.hierarchyLevel = hierarchyLevel;
  }

  public String getName()
  {
    return name;
  }

  public void setName(String name)
  {
    this.name = name;
  }

  public String getAttributeName()
  {
    return attributeName;
  }

  public void setAttributeName(String attributeName)
  {
    this.attributeName = attributeName;
  }

  public Boolean getGroup()
  {
    return group;
  }

  public void setGroup(Boolean group)
  {
    this.group = group;
  }

  public Integer getHierarchyLevel()
  {
    return hierarchyLevel;
  }

  public void setHierarchyLevel(Integer hierarchyLevel)
  {
    this.hierarchyLevel = hierarchyLevel;
  }
}
