package com.obviro.nvsi.container;

/**
 * How an entity is a member of a container: named one by one, or through a filter or an
 * equipment group.
 */
public enum MemberType
{
    /**
     * A STATIC member's oid names an entity; a FILTER or GROUP member's oid names the filter or
     * group.
     */
    STATIC, FILTER, GROUP
}
