package com.obviro.nvsi.inventory.mediation;

import com.obviro.nvsi.transport.BaseOutParams;

/**
 * The result of saving an object: the oid it was saved under and the object as saved.
 * 
 * @param <T> the kind of object
 */
public class UpdateParams<T> extends BaseOutParams
{
  private static final long serialVersionUID = 1L;

  /**
   * The oid the object was saved under; null after the no-argument constructor until setEntityId
   * is called.
   */
  private String entityId;
  private T updateObject;

  public UpdateParams()
  {
  }

  public UpdateParams(String entityId, T updateObject)
  {
    this.entityId = entityId;
    this.updateObject = updateObject;
  }

  public String getEntityId()
  {
    return entityId;
  }

  public void setEntityId(String entityId)
  {
    this.entityId = entityId;
  }

  public T getUpdateObject()
  {
    return updateObject;
  }

  public void setUpdateObject(T updateObject)
  {
    this.updateObject = updateObject;
  }
}
