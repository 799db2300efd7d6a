package com.obviro.nvsi.inventory.filter;

import com.obviro.nvsi.transport.ReturnParams;
import com.obviro.nvsi.transport.SimpleModelParams;
import com.obviro.nvsi.transport.ValidationParams;
import com.obviro.transport.filter.Filter;

/**
 * Saved filters.
 */
public interface IFilterService
{
  /**
   * @return the filters the current user may use
   */
  SimpleModelParams<Filter> findAvailable();

  /**
   * The filters saved by the named user.
   */
  SimpleModelParams<Filter> findByUser(String user);

  /**
   * Narrows the user's filters to those of one entity type.
   */
  SimpleModelParams<Filter> findByUserAndType(String user, String entityType);

  /**
   * The filter is looked up by oid.
   */
  Filter getFilterByOid(String filterOid);

  /**
   * @return a new, unsaved filter of the entity type with no criteria
   */
  Filter getDefaultFilter(String entityType);

  /**
   * @return a filter for the entities of the type that the service association results of the
   *         entity name
   */
  Filter getFilterBySAssociationResults(String entityOid, String entityType);

  /**
   * @return an error when the name may not be used for a new filter
   */
  ValidationParams validateFilterName(String name);

  /**
   * Saves a filter such as the one getDefaultFilter hands out, after validateFilterName accepts
   * its name.
   */
  ReturnParams saveFilter(Filter filter);

  ReturnParams deleteFilter(String filterOid);
}
