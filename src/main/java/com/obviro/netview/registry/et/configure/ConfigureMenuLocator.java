/*
 * Supplies a one-item context menu for EquipmentManager entities that runs the configure action of
 * ConfigureActionImpl. Its text comes from the menu.eqmgr category of the discrete configuration
 * bundle, which the configure Loader also registers under the DiscreteConfig key.
 */
package com.obviro.netview.registry.et.configure;

import com.obviro.netview.app.configure.ConfigureActionImpl;
import com.obviro.netview.registry.common.AbstractMenuLocator;
import com.obviro.nvcore.config.manager.menu.BaseMenuDescriptor;
import com.obviro.nvcore.config.manager.menu.MenuItem;
import com.obviro.nvcore.config.manager.menu.UserMenuItemDescriptor;

import java.util.ArrayList;
import java.util.List;

public class ConfigureMenuLocator extends AbstractMenuLocator {
  public static final String MSG_CAT = "menu.eqmgr";
  
  public static final String CONFIGURE_ACTION_ID = "configure";
  
  public static final String SHOW_ACTION_ID = "show";
  
  public ConfigureMenuLocator() {
    super("menu.eqmgr", "EquipmentManager", "localization.discrete_config_messages");
    addModule("configureEqMgrMenuAction", ConfigureActionImpl.class);
  }
  
  public List<BaseMenuDescriptor<?>> locate() {
    List<BaseMenuDescriptor<?>> items = new ArrayList<>();
    // The item is rendered only when exactly one entity is selected. Its label and icon come from
    // msg(1) and msg(101).
    items.add(((UserMenuItemDescriptor)(Object)MenuItem.create("configure", "configureEqMgrMenuAction", msg(1)).icon(msg(101)).renderOnlySingleSelect())
      .action("configure"));
    return items;
  }
}
