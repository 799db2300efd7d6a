package com.obviro.nvcore.registry.contexts;

/**
 * The kind of table a column set is asked for.
 */
public enum ViewContext {
    /** The normal (portlet) table. */
    SUMMARY,
    /** The maximized table. */
    FULL,
    /** The table a user picks entities from. */
    SELECTION
}
