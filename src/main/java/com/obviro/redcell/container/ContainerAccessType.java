package com.obviro.redcell.container;

/**
 * Who may see a container: the users and roles it is shared with, or its owner alone.
 */
public enum ContainerAccessType {
    /**
     * SHARED is visible to the users and roles it is shared with; PRIVATE is visible to the owner
     * alone.
     */
    SHARED, PRIVATE
}
