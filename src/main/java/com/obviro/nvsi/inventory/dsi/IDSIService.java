package com.obviro.nvsi.inventory.dsi;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import com.obviro.nvsi.inventory.context.IWebContext;
import com.obviro.nvsi.transport.BeanEntityMultiResults;
import com.obviro.nvsi.transport.ReturnParams;
import com.obviro.nvsi.transport.SimpleMapModelParams;
import com.obviro.transport.beans.AttributeInfo;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.beans.BeanSummary;
import com.obviro.transport.filter.Filter;
import com.obviro.transport.filter.FilterCriteriaBase;

/**
 * Read access to the inventory of the application server: entities by id, type, filter or
 * context, their summaries and the attributes of their types.
 * <p>
 * A maximum of -1 (or 0) means no limit. A null attribute list fetches every attribute.
 */
public interface IDSIService
{
  /**
   * The form in which the server reads and writes date-time attribute values.
   */
  DateFormat DATE_STANDARD = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

  /**
   * Server-side criteria whose value the server works out when the query runs.
   */
  enum DynamicCriteriaKeys
  {
    /**
     * The server fills in the value of a criterion with this key when the query runs, as used by
     * getWithDynamicCriteriaValue.
     */
    TOP_PROBLEM_NODES
  }

  // ---- entities

  BeanEntity getEntityByID(String entityType, List<String> attributes, String oid);

  /**
   * Finds an entity by address alone, without an entity type.
   */
  BeanEntity getEntityByIP(String ipAddress);

  ReturnParams getEntitiesByID(String entityType, List<String> attributes, List<String> oids);

  /**
   * The maximum comes before the type here, but after it in getAllSummaries.
   */
  ReturnParams getEntitiesFromType(int max, String entityType);

  ReturnParams getEntitiesFromFilter(int max, Filter filter);

  /**
   * Example: get(-1, null, filter) returns every attribute of every entity that matches.
   */
  ReturnParams get(int max, List<String> attributes, Filter filter);

  /**
   * The filter is named by its oid, and descending reverses the order of the sort column.
   */
  ReturnParams getSortedFromFilterOID(int max, List<String> attributes, String filterOid, String sortColumn,
      boolean descending);

  ReturnParams getEntitiesSortedFromFilterOID(int max, String filterOid, String sortColumn, boolean descending);

  /**
   * The dynamic key says which value the server works out for the criteria when the query runs.
   */
  ReturnParams getWithDynamicCriteriaValue(int max, List<String> attributes, Filter filter,
      DynamicCriteriaKeys dynamicKey, FilterCriteriaBase criteria);

  /**
   * @return the entities that each filter finds, by entity type
   */
  BeanEntityMultiResults getMultipleTypeEntitiesFromFilters(int max, Filter[] filters);

  /**
   * Entities of the type within the context. A null attribute list fetches all of them.
   */
  List<BeanEntity> getEntitysByContext(IWebContext context, String entityType, List<String> attributes);

  List<BeanEntity> getEntitysByContextFilter(IWebContext context, Filter filter, List<String> attributes);

  /**
   * @return true when an entity of the type changed state after the time (in ms)
   */
  boolean hasStateChanges(String entityType, long since);

  /**
   * @return those of the entities that changed after the time (in ms), with the attributes
   */
  List<BeanEntity> findChangeEntities(String entityType, List<String> oids, List<String> attributes, long since);

  // ---- bean objects

  ReturnParams getBeanObj(String entityType, String oid);

  ReturnParams getBeanObjects(String entityType, List<String> oids);

  ReturnParams getBeanObjForEdit(String entityType, String oid);

  ReturnParams createBeanEntity(String entityType);

  ReturnParams saveBeanEntity(BeanEntity entity);

  ReturnParams deleteEntities(String entityType, List<String> oids);

  // ---- summaries

  Map<String, BeanSummary> getSummaries(List<String> oids);

  Map<String, BeanSummary> getSummariesExtended(List<String> oids, boolean extended);

  /**
   * The type comes before the maximum here, unlike in the entity queries.
   */
  Map<String, BeanSummary> getAllSummaries(String entityType, int max);

  // ---- entity types

  List<String> getEntityAttributeNames(String entityType);

  /**
   * Gives the entity type that has an attribute with this name.
   */
  String getEntityTypeForAttribute(String attributeName);

  /**
   * @return for each category, the entity types in it (name to label)
   */
  SimpleMapModelParams<String, TreeMap<String, String>> getEntityTypesByCategory(List<String> includes);

  /**
   * @return the attributes of the entity type and of the types it refers to, by entity type
   */
  Map<String, List<AttributeInfo>> getRelatedEntityAttributes(String entityType, boolean includeHidden);
}
