package com.obviro.nvsi.container;

import com.obviro.redcell.container.ContainerAccessType;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A container (a folder of entities shared by users) as it is edited: its place in the tree, its
 * owner and the users and roles allowed on it, and its members, given one by one (static members)
 * or by filters and equipment groups.
 */
public class ContainerDTO implements Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * Integer so it can be null; a null parentId means a top container, as createContainer takes
     * it.
     */
    private Integer id;
    private String name;
    private String description;
    private Integer parentId;
    private ContainerAccessType accessType;
    /**
     * A primitive, so 0 until set rather than null.
     */
    private long domainId;
    private String ownerOID;
    /**
     * Keyed by user or role oid, as getContainerAuths returns them. This is the only collection
     * here that starts non-null, but setAuths can still store null.
     */
    private Map<String, ContainerAuthDTO> auths = new HashMap<String, ContainerAuthDTO>();
    /**
     * filterOIDs, groupOIDs and staticMembers stay null until set. The sets hold each oid once;
     * the staticMembers list does not stop duplicates, and ContainerMemberDTO compares by oid for
     * contains and remove.
     */
    private Set<String> filterOIDs;
    private Set<String> groupOIDs;
    private List<ContainerMemberDTO> staticMembers;
    /**
     * No other setter touches this flag; it changes only through setModified.
     */
    private boolean modified;

    public Integer getId()
    {
        return id;
    }

    public void setId(Integer id)
    {
        this.id = id;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public Integer getParentId()
    {
        return parentId;
    }

    public void setParentId(Integer parentId)
    {
        this.parentId = parentId;
    }

    public ContainerAccessType getAccessType()
    {
        return accessType;
    }

    public void setAccessType(ContainerAccessType accessType)
    {
        this.accessType = accessType;
    }

    public long getDomainId()
    {
        return domainId;
    }

    public void setDomainId(long domainId)
    {
        this.domainId = domainId;
    }

    public String getOwnerOID()
    {
        return ownerOID;
    }

    public void setOwnerOID(String ownerOID)
    {
        this.ownerOID = ownerOID;
    }

    public Map<String, ContainerAuthDTO> getAuths()
    {
        return auths;
    }

    public void setAuths(Map<String, ContainerAuthDTO> auths)
    {
        this.auths = auths;
    }

    public Set<String> getFilterOIDs()
    {
        return filterOIDs;
    }

    public void setFilterOIDs(Set<String> filterOIDs)
    {
        this.filterOIDs = filterOIDs;
    }

    public Set<String> getGroupOIDs()
    {
        return groupOIDs;
    }

    public void setGroupOIDs(Set<String> groupOIDs)
    {
        this.groupOIDs = groupOIDs;
    }

    public List<ContainerMemberDTO> getStaticMembers()
    {
        return staticMembers;
    }

    public void setStaticMembers(List<ContainerMemberDTO> staticMembers)
    {
        this.staticMembers = staticMembers;
    }

    public boolean isModified()
    {
        return modified;
    }

    public void setModified(boolean modified)
    {
        this.modified = modified;
    }
}
