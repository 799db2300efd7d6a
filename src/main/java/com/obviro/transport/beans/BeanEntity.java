package com.obviro.transport.beans;

import com.obviro.common.binder.Factory;
import com.obviro.transport.attributes.DataType;
import com.obviro.transport.error.NVSError;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * An entity as the application server lists it: its type, OID (entity id), domain and attribute
 * values by attribute name, plus the error of the last action on it, if any. Two entities are
 * equal when type and OID are.
 */
public class BeanEntity implements IBeanEntity, Serializable {

    private static final long serialVersionUID = 1L;

    private String entityType;
    private String entityID;
    private long domainId;
    /**
     * Insertion-ordered, so attributes keep the order in which they were added.
     */
    private Map<String, BeanAttribute> attributes = new LinkedHashMap<String, BeanAttribute>();
    private NVSError errorState;

    public BeanEntity() {
    }

    public String getEntityType() {
        return entityType;
    }

    public void setEntityType(String entityType) {
        this.entityType = entityType;
    }

    /**
     * The OID of the entity.
     */
    public String getEntityID() {
        return entityID;
    }

    public void setEntityID(String entityID) {
        this.entityID = entityID;
    }

    public long getDomainId() {
        return domainId;
    }

    public void setDomainId(long domainId) {
        this.domainId = domainId;
    }

    /**
     * The attribute values by attribute name; changes to the map change the entity.
     */
    public Map<String, BeanAttribute> getAttributes() {
        return attributes;
    }

    public Set<String> getAttributeNames() {
        return attributes.keySet();
    }

    public boolean hasAttribute(String name) {
        return attributes.containsKey(name);
    }

    public BeanAttribute getAttribute(String name) {
        return attributes.get(name);
    }

    /**
     * Adds an attribute with the given value, or replaces the one of that name.
     */
    public void addAttribute(String name, DataType type, Comparable<?> typedValue) {
        // Date types get a BeanDateAttribute. The type must not be null, since type.value() is
        // read.
        BeanAttribute a = type == DataType.DATE || type == DataType.DATETIME ? new BeanDateAttribute()
                : new BeanAttribute();
        a.setName(name);
        a.setType(type.value());
        a.setTypedValue(typedValue);
        // A name already present is replaced in place: LinkedHashMap keeps its first position.
        attributes.put(name, a);
    }

    /**
     * True when the entity has the attribute and its value is not null or empty.
     */
    public boolean hasValue(String name) {
        String v = getValue(name);
        // An empty text counts as no value.
        return v != null && v.length() > 0;
    }

    /**
     * The text of an attribute's value; null when the entity lacks the attribute or it has no
     * value.
     */
    @Override
    public String getValue(String name) {
        BeanAttribute a = attributes.get(name);
        return a != null ? a.getValue() : null;
    }

    /**
     * An attribute's value in its own type (Long, Date, Boolean, ...); null when the entity lacks
     * the attribute or it has no value.
     */
    public Comparable<?> getTypedValue(String name) {
        BeanAttribute a = attributes.get(name);
        return a != null ? a.getTypedValue() : null;
    }

    /**
     * The description of the entity's type, from the bound {@link IBeanInfoResolver}.
     */
    public BeanInfo getBeanInfo() {
        // The resolver is looked up through Factory on every call; nothing is cached.
        return Factory.getInstance(IBeanInfoResolver.class).getBeanInfo(entityType);
    }

    public NVSError getErrorState() {
        return errorState;
    }

    public void setErrorState(NVSError errorState) {
        this.errorState = errorState;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Without an OID, an entity equals only itself, which matches the identity fallback in
        // hashCode.
        if (!(o instanceof BeanEntity) || entityID == null) {
            return false;
        }
        BeanEntity b = (BeanEntity) o;
        // OID and type must both match; a null type equals only another null type.
        return entityID.equals(b.entityID) && (entityType == null ? b.entityType == null : entityType.equals(b.entityType));
    }

    @Override
    public int hashCode() {
        // Hashing by OID alone is consistent with equals, since equal entities share an OID.
        return entityID != null ? entityID.hashCode() : System.identityHashCode(this);
    }

    @Override
    public String toString() {
        return entityType + ":" + entityID;
    }
}
