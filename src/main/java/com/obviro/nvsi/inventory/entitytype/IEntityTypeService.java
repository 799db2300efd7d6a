package com.obviro.nvsi.inventory.entitytype;

import java.util.List;
import java.util.Map;

import com.obviro.nvsi.transport.ReturnParams;
import com.obviro.nvsi.transport.SimpleModelParams;
import com.obviro.transport.attributes.DataType;
import com.obviro.transport.beans.IBeanEntity;
import com.obviro.transport.definitions.EntityType;

/**
 * User-defined entity types. A type is edited in a copy that the server keeps for the session
 * (the cached type) until it is saved; attributes are beans of type T.
 * 
 * @param <T> the kind of bean that an attribute definition is
 */
public interface IEntityTypeService<T extends IBeanEntity>
{
  /**
   * The new type starts as the session's cached type, so later calls with this session id edit it.
   */
  SimpleModelParams<EntityType<T>> createEntityType(String sessionId);

  EntityTypeParams<EntityType<T>, List<AttributeHierarchyNode>> getEntityTypeWithHierarchy(String sessionId,
      String entityTypeOid);

  /**
   * @return for each attribute of the type, its labels
   */
  Map<String, List<String>> getEntityTypeAttributeLabelMap(String sessionId, String entityTypeOid);

  /**
   * Built from the cached copy, so it shows changes that have not been saved.
   */
  SimpleModelParams<AttributeHierarchyNode> getRefreshedAttributeHierarchyForCachedType(String sessionId,
      String entityTypeOid);

  /**
   * Reads the attribute from the session's cached copy, not from the saved type.
   */
  SimpleModelParams<T> getAttributeFromCache(String sessionId, String entityTypeOid, String attributeName);

  SimpleModelParams<T> createAttribute(String sessionId, String entityTypeOid, DataType type);

  /**
   * Changes only the cached copy. The session id picks which copy.
   */
  SimpleModelParams<T> updateAttribute(String sessionId, String entityTypeOid, T attribute);

  ReturnParams removeAttribute(String sessionId, String entityTypeOid, T attribute);

  /**
   * Moving up or down changes the attribute order in the cached copy only.
   */
  SimpleModelParams<T> moveAttributeUp(String sessionId, String entityTypeOid, String attributeName);

  SimpleModelParams<T> moveAttributeDown(String sessionId, String entityTypeOid, String attributeName);

  /**
   * Looked up by attribute name in the cached type of the session.
   */
  DataType getDataTypeForAttribute(String sessionId, String entityTypeOid, String attributeName);
}
