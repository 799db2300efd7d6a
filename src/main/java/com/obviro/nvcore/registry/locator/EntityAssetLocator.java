package com.obviro.nvcore.registry.locator;

/**
 * A locator that finds the value for an entity of a domain (see {@code Registry.getAsset}).
 */
public interface EntityAssetLocator<T> extends Locator<T> {

    /**
     * Called with the domain, entity type and id of one entity.
     */
    T locateAsset(long domainId, String entityType, String entityId);
}
