/*
 * Supplies the context menu for entities under the HUAWEI_CIRCUIT key. The constructor binds the
 * menu.circuit message category, the circuits message bundle and one action module, and locate
 * builds two items that call into that module. Both items use renderOnSelect. Each takes its label
 * from msg(n) and its icon from msg(n + 100).
 */
package com.obviro.netview.registry.et.circuits;

import com.obviro.netview.app.circuits.CircuitsActionImpl;
import com.obviro.netview.registry.common.AbstractMenuLocator;
import com.obviro.nvcore.config.manager.menu.BaseMenuDescriptor;
import com.obviro.nvcore.config.manager.menu.MenuItem;
import com.obviro.nvcore.config.manager.menu.UserMenuItemDescriptor;

import java.util.ArrayList;
import java.util.List;

public class CircuitsMenuLocator extends AbstractMenuLocator {
  private static final String MSG_CAT = "menu.circuit";
  
  private static final String DETAILS_ACTION_ID = "CircuitDetails";
  
  private static final String BANDWIDTH_ACTION_ID = "CircuitBandwidthTask";
  
  public CircuitsMenuLocator() {
    super("menu.circuit", "HUAWEI_CIRCUIT", "localization.circuits_messages");
    addModule("circuitsMenuAction", CircuitsActionImpl.class);
  }
  
  /**
   * Builds a new list on each call. Both items name the module "circuitsMenuAction", which must
   * match the name given to addModule in the constructor. The details item gets priority -1 and
   * the bandwidth task gets priority 0.
   */
  public List<BaseMenuDescriptor<?>> locate() {
    List<BaseMenuDescriptor<?>> items = new ArrayList<>();
    items.add(((UserMenuItemDescriptor)(Object)MenuItem.create("CircuitDetails", "circuitsMenuAction", msg(0)).icon(msg(100)).actionNew("showCircuitDetails").renderOnSelect())
      .priority(-1));
    items.add(((UserMenuItemDescriptor)(Object)MenuItem.create("CircuitBandwidthTask", "circuitsMenuAction", msg(1)).icon(msg(101)).actionNew("updateBandwidthTask").renderOnSelect())
      .priority(0));
    return items;
  }
}
