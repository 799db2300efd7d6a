package com.obviro.nvsi.core;

import com.obviro.nvsi.transport.FunctionalPerm;
import com.obviro.transport.beans.AttributeInfo;
import com.obviro.transport.beans.BeanInfo;

import java.util.List;
import java.util.Map;

/**
 * Direct reads of the application server's data: entity type metadata, permissions, users and
 * ad-hoc queries.
 */
public interface IAdhocDB
{
    BeanInfo getBeanInfo(String entityType);

    Map<String, AttributeInfo> getAttributeDefinitions(String entityType, List<String> attributeNames);

    /**
     * Takes a numeric user id, not the String oids used elsewhere.
     */
    List<FunctionalPerm> getRCPermissions(long userId);

    List<String> getRCUserList();

    /**
     * Rows come back as raw, untyped Maps, hence the suppressed rawtypes warning.
     */
    @SuppressWarnings("rawtypes")
    List<Map> queryWithLimit(String query, int limit);
}
