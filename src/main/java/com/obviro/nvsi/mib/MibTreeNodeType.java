package com.obviro.nvsi.mib;

/**
 * The kinds of node of a MIB tree: the file, groups of objects, textual conventions and traps,
 * and the MIB objects themselves.
 */
public enum MibTreeNodeType
{
    /**
     * Reordering these constants changes their ordinals and their compareTo order.
     */
    FILE_NODE,
    OBJECT_GROUP_NODE,
    OBJECT_NODE,
    TEXTUAL_GROUP_NODE,
    TEXTUAL_NODE,
    TRAPS_GROUP_NODE,
    TRAP_NODE
}
