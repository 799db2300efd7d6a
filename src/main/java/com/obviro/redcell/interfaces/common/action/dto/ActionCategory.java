package com.obviro.redcell.interfaces.common.action.dto;

/**
 * What an action does to a device: shows data of it, or changes its configuration.
 */
public enum ActionCategory {
    /**
     * Every action is listed under one of these two categories, as fetchViewItemsAll groups them.
     */
    SHOW, CONFIG
}
