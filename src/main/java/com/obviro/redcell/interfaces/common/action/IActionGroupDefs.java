package com.obviro.redcell.interfaces.common.action;

/**
 * Definitions shared by the parts that handle action groups (entity type "ActionGroup").
 */
public interface IActionGroupDefs {
}
