/*
 * Builds the context-menu entries for task rows: an edit item, a delete item and a remove-schedule
 * item. Each item is bound to the "TaskMenuActions" module, which the constructor registers
 * against TaskActionImpl. locate() creates a new list on every call, so each caller gets its own
 * list.
 */
package com.obviro.netview.registry.et.action;

import com.obviro.netview.registry.common.AbstractMenuLocator;
import com.obviro.nvcore.config.manager.menu.BaseMenuDescriptor;
import com.obviro.nvcore.config.manager.menu.MenuItem;
import com.obviro.nvcore.config.manager.menu.UserMenuItemDescriptor;
import com.obviro.nvsi.inventory.task.IActionDefs;
import com.google.common.collect.Lists;

import java.util.List;

public class TaskMenuLocator extends AbstractMenuLocator implements IActionDefs {

  final static String MSG_CAT = "menu.action";

  //~~Constants~-------------------------------------------------------------------

  static final String EDIT_ID = "taskEditActId";
  static final String DELETE_ID = "taskDeleActId";
  static final String REMOVE_ID = "taskRemoveSchedId";
  static final String NEW_ID = "taskNewActId";

  public TaskMenuLocator() {
    super(MSG_CAT, "RC-Task", "localization.rctask");
    // This module name is the same string that every item in locate() passes as the second
    // argument to MenuItem.create, and that is what links those items to TaskActionImpl.
    addModule("TaskMenuActions", TaskActionImpl.class);
  }

  @Override
  public List<BaseMenuDescriptor<?>> locate() {
    List<BaseMenuDescriptor<?>> items = Lists.newArrayList();

    // Each icon key is its label key plus 100: label msg(2) goes with icon msg(102), and label
    // msg(3) with icon msg(103).
    UserMenuItemDescriptor mediaDescriptor = MenuItem.create(
        EDIT_ID,
        "TaskMenuActions",
        msg(2))
        .icon(msg(102));
    UserMenuItemDescriptor item = mediaDescriptor
        .priority(0)
        .action("editAction");
    items.add(item);

    UserMenuItemDescriptor mediaDescriptor0 = MenuItem.create(
        DELETE_ID,
        "TaskMenuActions",
        msg(3))
        .icon(msg(103));
    UserMenuItemDescriptor item0 = mediaDescriptor0
        .lower()
        .priority(0)
        .actionDelete("deleteAction");
    items.add(item0);

    // Unlike the other two items, this label is a literal string instead of a msg lookup, and it
    // reuses the delete icon key 103.
    UserMenuItemDescriptor mediaDescriptor1 = MenuItem.create(
        REMOVE_ID,
        "TaskMenuActions",
        "Remove Schedule")
        .icon(msg(103));
    // This item uses priority 1, while the edit and delete items both use 0.
    UserMenuItemDescriptor item1 = mediaDescriptor1
        .lower()
        .priority(1)
        .actionDelete("removeSchedule");
    items.add(item1);

    return items;
  }
}
