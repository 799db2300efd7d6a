package com.obviro.nvsi.container;

import java.io.Serializable;

/**
 * A member of a container: a static member (an entity), or a filter or equipment group whose
 * entities are members. Two members are equal when their oids are.
 */
public class ContainerMemberDTO implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String oid;
    private String entityType;
    private MemberType type;

    public ContainerMemberDTO()
    {
    }

    public ContainerMemberDTO(String oid, String entityType, MemberType type)
    {
        this.oid = oid;
        this.entityType = entityType;
        this.type = type;
    }

    public String getOid()
    {
        return oid;
    }

    public void setOid(String oid)
    {
        this.oid = oid;
    }

    public String getEntityType()
    {
        return entityType;
    }

    public void setEntityType(String entityType)
    {
        this.entityType = entityType;
    }

    public MemberType getType()
    {
        return type;
    }

    public void setType(MemberType type)
    {
        this.type = type;
    }

    /**
     * Hash and equality use the oid alone, so members with the same oid but another type or entity
     * type count as one in sets and maps.
     */
    @Override
    public int hashCode()
    {
        return oid == null ? 0 : oid.hashCode();
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        // Subclasses pass this check, so they compare equal to this class when the oids match.
        if (!(obj instanceof ContainerMemberDTO))
            return false;
        String other = ((ContainerMemberDTO) obj).oid;
        // Two members with null oids are equal.
        return oid == null ? other == null : oid.equals(other);
    }
}
