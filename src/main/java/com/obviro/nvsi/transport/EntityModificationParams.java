package com.obviro.nvsi.transport;

/**
 * The result of saving an entity that is known by a numeric id as well as by its oid.
 */
public class EntityModificationParams extends ModificationParams
{
    private static final long serialVersionUID = 1L;

    /**
     * This is an Integer so that it stays null when no numeric id was set.
     */
    private Integer id;

    public Integer getId()
    {
        return id;
    }

    public void setId(Integer id)
    {
        this.id = id;
    }
}
