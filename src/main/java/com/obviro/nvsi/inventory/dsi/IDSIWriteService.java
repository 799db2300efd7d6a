package com.obviro.nvsi.inventory.dsi;

import java.util.List;

import com.obviro.nvsi.transport.model.BeanObject;
import com.obviro.nvsi.transport.model.BeanObjectDelta;
import com.obviro.transport.attributes.IAttribute;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.beans.IEditKey;

/**
 * Edit sessions on inventory entities: an entity is opened (created, copied or edited) as a
 * BeanObject that carries its edit key; changes go through that key until the edit is saved or
 * cancelled.
 */
public interface IDSIWriteService
{
  BeanObject createEntity(String entityType);

  BeanObject createEntity(String entityType, IBOCreateParams params);

  /**
   * The copy is opened as a new entity for edit, and it gets its oid only when saved.
   */
  BeanObject copyEntity(String entityType, String oid);

  BeanObject editEntity(String entityType, String oid);

  /**
   * Same as editEntity, with the options of IBOCreateParams, such as read-only.
   */
  BeanObject editEntityWithOptions(String entityType, String oid, IBOCreateParams params);

  /**
   * Ends the edit without saving, after which no more changes go through the key.
   */
  void cancelEdit(IEditKey editKey);

  /**
   * Applies the given attribute values to the edit, so values that depend on them are worked out
   * again.
   */
  BeanObjectDelta updateAffectsEdits(IEditKey editKey, IAttribute[] attributes);

  /**
   * Swaps the order of two contained entities: the first one moves before the second.
   */
  BeanObjectDelta updateOrdinals(IEditKey editKey, String containmentName, String earlierOid, String laterOid);

  /**
   * Checks the values of the object, with the checks across attributes and entities when extended.
   * 
   * @return the object with the errors and warnings found
   */
  BeanObject validate(BeanObject object, boolean extended);

  /**
   * Saves the edit.
   * 
   * @return the object as saved, with its oid, or with the error
   */
  BeanObject save(BeanObject object);

  /**
   * @return the object as the edit now holds it
   */
  BeanObject refresh(IEditKey editKey);

  /**
   * @return the entities the object contains under the containment
   */
  List<BeanEntity> getContainmentData(IEditKey editKey, String containmentName);

  /**
   * The new contained entity belongs to the edit that the key names.
   */
  BeanObject createContained(IEditKey editKey, String containmentName);

  BeanObject getContained(IEditKey editKey, String containmentName, String oid);

  BeanObjectDelta updateContained(IEditKey editKey, String containmentName, BeanObject contained);

  BeanObjectDelta removeContained(IEditKey editKey, String containmentName, String oid);

  /**
   * @return the entities associated with the object under the association
   */
  List<BeanEntity> getAssociates(IEditKey editKey, String associationName);

  /**
   * Like the other delta methods, this returns only what changed, not the whole object.
   */
  BeanObjectDelta addAssociate(IEditKey editKey, String associationName, String oid);

  BeanObjectDelta removeAssociate(IEditKey editKey, String associationName, String oid);
}
