package com.obviro.synergy.dm.social.dto;

import java.io.Serializable;

/**
 * An entity shared in a chat message: its type and id, the domain it belongs to and the user who
 * shared it.
 */
public class EntityAsset implements Serializable {
    private static final long serialVersionUID = 1L;

    private String entityType;
    private String entityId;
    private long domainId;
    private long fromUserId;

    /**
     * No argument is checked, so a null type or id is stored as given.
     */
    public static EntityAsset create(String entityType, String entityId, long domainId, long fromUserId) {
        EntityAsset asset = new EntityAsset();
        asset.entityType = entityType;
        asset.entityId = entityId;
        asset.domainId = domainId;
        asset.fromUserId = fromUserId;
        return asset;
    }

    public String getEntityType() {
        return entityType;
    }

    /**
     * The entity type is the only field with a setter. The id, domain and sender stay as passed to
     * create.
     */
    public void setEntityType(String entityType) {
        this.entityType = entityType;
    }

    public String getEntityId() {
        return entityId;
    }

    public long getDomainId() {
        return domainId;
    }

    public long getFromUserId() {
        return fromUserId;
    }
}
