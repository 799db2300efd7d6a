package com.obviro.nvsi.inventory.entitytype;

import com.obviro.nvsi.transport.BaseOutParams;

/**
 * An entity type (the model) with its attribute hierarchy.
 * 
 * @param <M> the kind of model
 * @param <H> the kind of hierarchy
 */
public class EntityTypeParams<M, H> extends BaseOutParams
{
  private static final long serialVersionUID = 1L;

  /**
   * Both are null until set. The entity type service fills the hierarchy with a list of
   * AttributeHierarchyNode.
   */
  private M model;
  private H hierarchy;

  /**
   * Leaves the model and the hierarchy null.
   */
  public EntityTypeParams()
  {
  }

  public EntityTypeParams(M model, H hierarchy)
  {
    this.model = model;
    this.hierarchy = hierarchy;
  }

  public M getModel()
  {
    return model;
  }

  public void setModel(M model)
  {
    this.model = model;
  }

  public H getHierarchy()
  {
    return hierarchy;
  }

  public void setHierarchy(H hierarchy)
  {
    this.hierarchy = hierarchy;
  }
}
