package com.obviro.transport.beans;

/**
 * Finds the summary of an entity by its OID.
 */
public interface IBeanSummaryResolver {

    /**
     * Looks up the summary of the entity with the given OID.
     */
    BeanSummary resolveSummary(String oid);
}
