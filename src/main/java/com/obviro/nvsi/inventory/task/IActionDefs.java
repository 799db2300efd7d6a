package com.obviro.nvsi.inventory.task;

/**
 * Marks the registrations and views of actions (task definitions) and the tasks made of them.
 */
public interface IActionDefs
{
}
