package com.obviro.nvsi.transport.model;

import com.obviro.transport.attributes.IAttribute;
import com.obviro.transport.error.NVSError;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The changes one edit of a {@link BeanObject} made to its containments and associations, by
 * containment name: members added or removed, contained members that changed (each with its own
 * delta) and containment descriptions that changed; and the attributes of the edited entity whose
 * values the edit changed.
 */
@SuppressWarnings("rawtypes")
public class BeanObjectDelta implements Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * Null when made with the no-argument constructor, until setEntityOid is called.
     */
    private String entityOid;
    private NVSError error;
    /**
     * All maps start empty and are never replaced. The getters hand out the maps themselves, so a
     * delta is built by filling them in place.
     */
    private Map<String, Set<String>> addedAssociates = new HashMap<String, Set<String>>();
    private Map<String, Set<String>> removedAssociates = new HashMap<String, Set<String>>();
    private Map<String, Set<String>> removedContainment = new HashMap<String, Set<String>>();
    /**
     * Each list holds one nested delta per changed member, so a delta nests as deep as the
     * containments it covers.
     */
    private Map<String, List<BeanObjectDelta>> modifiedContainment = new HashMap<String, List<BeanObjectDelta>>();
    private Map<String, ContainmentInfo> containmentInfo = new HashMap<String, ContainmentInfo>();
    private Map<String, IAttribute> changedAttributes = new HashMap<String, IAttribute>();

    public BeanObjectDelta()
    {
    }

    public BeanObjectDelta(String entityOid)
    {
        this.entityOid = entityOid;
    }

    public String getEntityOid()
    {
        return entityOid;
    }

    public void setEntityOid(String entityOid)
    {
        this.entityOid = entityOid;
    }

    public NVSError getError()
    {
        return error;
    }

    public void setError(NVSError error)
    {
        this.error = error;
    }

    public Map<String, Set<String>> getAddedAssociates()
    {
        return addedAssociates;
    }

    public Map<String, Set<String>> getRemovedAssociates()
    {
        return removedAssociates;
    }

    public Map<String, Set<String>> getRemovedContainment()
    {
        return removedContainment;
    }

    public Map<String, List<BeanObjectDelta>> getModifiedContainment()
    {
        return modifiedContainment;
    }

    public Map<String, ContainmentInfo> getContainmentInfo()
    {
        return containmentInfo;
    }

    public Map<String, IAttribute> getChangedAttributes()
    {
        return changedAttributes;
    }
}
