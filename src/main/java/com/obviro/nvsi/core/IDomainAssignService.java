package com.obviro.nvsi.core;

import com.obviro.nvsi.transport.ReturnParams;

/**
 * Moves an entity to another domain.
 */
public interface IDomainAssignService
{
    long getCurrentDomainId(String entityType, String entityId);

    /**
     * Moves the entity to domainId; getCurrentDomainId gives the domain it is in now.
     */
    ReturnParams assignDomainId(String entityType, String entityId, long domainId);
}
