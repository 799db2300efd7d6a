package com.obviro.transport.beans;

import com.obviro.transport.pattern.IResolver;

import java.io.Serializable;

/**
 * The short form of an entity: its OID, type, name, category and icon. An icon served by the
 * application server (the remote icon) is turned into a path by the icon resolver, which needs
 * the entity's domain.
 */
public class BeanSummary implements Serializable, Comparable<BeanSummary> {

    private static final long serialVersionUID = 1L;

    private String oid;
    private String entityType;
    private String name;
    private String category;
    private String icon;
    private String remoteIcon;
    /** The domain of the entity, filled in by the web tier when it is known. */
    public Long domainId;
    /**
     * Transient, so it isn't serialized: after deserialization getIcon returns the plain icon
     * until a resolver is set again.
     */
    private transient IResolver<BeanSummary, String> remoteIconResolver;

    public BeanSummary() {
    }

    public BeanSummary(String icon, String name) {
        this.icon = icon;
        this.name = name;
    }

    public BeanSummary(String icon, String name, String oid) {
        this(icon, name);
        this.oid = oid;
    }

    public String getOid() {
        return oid;
    }

    public void setOid(String oid) {
        this.oid = oid;
    }

    public String getEntityType() {
        return entityType;
    }

    public void setEntityType(String entityType) {
        this.entityType = entityType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    /**
     * The icon path: resolved from the remote icon when a resolver is set and there is a remote
     * icon, otherwise the icon as set.
     */
    public String getIcon() {
        if (remoteIconResolver != null && remoteIcon != null) {
            // The resolver receives the whole summary, so set domainId and the remote icon before
            // asking for the icon.
            return remoteIconResolver.resolve(this);
        }
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    /**
     * The name of the icon the application server has for this entity, or null.
     */
    public String getRemoteIcon() {
        return remoteIcon;
    }

    public void setRemoteIcon(String remoteIcon) {
        this.remoteIcon = remoteIcon;
    }

    public void setRemoteIconResolver(IResolver<BeanSummary, String> remoteIconResolver) {
        this.remoteIconResolver = remoteIconResolver;
    }

    /**
     * Orders by name (case-insensitive, no name last), then by OID.
     */
    @Override
    public int compareTo(BeanSummary o) {
        // Names are lowercased with the default locale. A null name sorts last: "apple", "Banana",
        // then null.
        int c = compare(name != null ? name.toLowerCase() : null, o.name != null ? o.name.toLowerCase() : null);
        return c != 0 ? c : compare(oid, o.oid);
    }

    private static int compare(String a, String b) {
        if (a == null) {
            // Null sorts after any text.
            return b == null ? 0 : 1;
        }
        return b == null ? -1 : a.compareTo(b);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Only the OID counts; a summary without one equals only itself.
        if (!(o instanceof BeanSummary) || oid == null) {
            return false;
        }
        return oid.equals(((BeanSummary) o).oid);
    }

    @Override
    public int hashCode() {
        // Hashing by OID alone is consistent with equals, with identity as the fallback for a null
        // OID.
        return oid != null ? oid.hashCode() : System.identityHashCode(this);
    }

    @Override
    public String toString() {
        // The name alone; this may be null.
        return name;
    }
}
