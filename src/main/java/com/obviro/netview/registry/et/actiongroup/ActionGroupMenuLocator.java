/*
 * Defines the context-menu entries for action-group rows. Each entry is routed through FACTORY_ID
 * to ActionGroupActionImpl and names one of that class's handler methods. Labels use msg(n) and
 * icons use msg(n + 100). Edit, execute, audit and schedule show only for a single selection, and
 * delete shows for any selection. Execution goes through a warning confirmation, and scheduling
 * carries a permission grant.
 */
package com.obviro.netview.registry.et.actiongroup;

import com.obviro.netview.registry.common.AbstractMenuLocator;
import com.obviro.nvcore.aop.Perm;
import com.obviro.nvcore.config.manager.AlertType;
import com.obviro.nvcore.config.manager.menu.BaseMenuDescriptor;
import com.obviro.nvcore.config.manager.menu.MenuItem;
import com.obviro.nvcore.config.manager.menu.UserMenuItemDescriptor;
import com.obviro.redcell.interfaces.common.action.IActionGroupDefs;
import com.google.common.collect.Lists;

import java.util.List;

public class ActionGroupMenuLocator extends AbstractMenuLocator implements IActionGroupDefs {

  public static final String MSG_CAT = "menu.actiongroup";

  public static final String MSG_CAT_EXECUTE = "actiongroup.execute";

  static final String NEW_ID = "agNewActId";
  static final String EDIT_ID = "agEditActId";
  static final String DELETE_ID = "agDeleActId";
  static final String EXEC_ID = "agExecActId";
  static final String AUDIT_ID = "agAudiutActId";
  static final String SCHEDULE_ID = "agSchedulId";

  public ActionGroupMenuLocator() {
    super(MSG_CAT, "ActionGroup", "localization.rctask");
    // Registering FACTORY_ID here is what ties the second argument of every item below to
    // ActionGroupActionImpl.
    addModule(ActionGroupActionImpl.FACTORY_ID, ActionGroupActionImpl.class);
  }

  @Override
  public List<BaseMenuDescriptor<?>> locate() {
    List<BaseMenuDescriptor<?>> items = Lists.newArrayList();

    // The new item uses label msg(1) and icon msg(101); the later items follow the same pattern
    // with keys 2, 3, 4, 6 and 7.
    UserMenuItemDescriptor descriptor = MenuItem.create(
        NEW_ID,
        ActionGroupActionImpl.FACTORY_ID,
        msg(1))
        .icon(msg(101));
    // Priorities set here are -3 for new, -2 for edit, 0 for execute, 10 for audit and 11 for
    // schedule; delete sets no priority.
    items.add(descriptor
        .actionNew("newActionGroup").priority(-3));

    descriptor = MenuItem.create(
        EDIT_ID,
        ActionGroupActionImpl.FACTORY_ID,
        msg(2))
        .icon(msg(102));
    items.add(descriptor
        .renderOnlySingleSelect()
        .actionEdit("editActionGroup").priority(-2));

    descriptor = MenuItem.create(
        DELETE_ID,
        ActionGroupActionImpl.FACTORY_ID,
        msg(3))
        .icon(msg(103));
    // renderOnSelect accepts a selection of any size, which matches deleteActionGroup deleting
    // every selected entity.
    items.add(descriptor
        .renderOnSelect()
        .lower()
        .actionDelete("deleteActionGroup"));

    descriptor = MenuItem.create(
        EXEC_ID,
        ActionGroupActionImpl.FACTORY_ID,
        msg(4))
        .icon(msg(104));
    // The three dialog texts are looked up under MSG_CAT_EXECUTE instead of MSG_CAT.
    items.add(descriptor
        .renderOnlySingleSelect()
        .priority(0)
        .actionConfirm("executeActionGroup",
                       AlertType.WARN,
                       msg(MSG_CAT_EXECUTE, "message"),
                       msg(MSG_CAT_EXECUTE, "confirm"),
                       msg(MSG_CAT_EXECUTE, "cancel")));

    descriptor = MenuItem.create(
        AUDIT_ID,
        ActionGroupActionImpl.FACTORY_ID,
        msg(6))
        .icon(msg(106));
    items.add(descriptor
        .renderOnlySingleSelect()
        .action("auditAction")
        .priority(10));

    descriptor = MenuItem.create(
        SCHEDULE_ID,
        ActionGroupActionImpl.FACTORY_ID,
        msg(7))
        .icon(msg(107));
    // Schedule is the only item in this menu that carries a permission grant.
    items.add(descriptor
        .renderOnlySingleSelect()
        .action("scheduleActionGroup")
        .priority(11).grant(Perm.ADD("RCCore:ConfigureScheduleMgr")));

    return items;
  }
}
