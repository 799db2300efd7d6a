/*
 * Registers what the ActionGroup entity type needs: its message bundle, its context-menu locator,
 * its permission mapping and its table columns. It then binds ActionGroupSchedulePanel as the
 * ISchedulerParams implementation named "RC-ActionGroupScheduleType". register() does the registry
 * work first and then calls initFactory().
 */
package com.obviro.netview.registry.et.actiongroup;

import com.obviro.common.binder.AbstractModule;
import com.obviro.common.binder.ConfigurationException;
import com.obviro.common.binder.Factory;
import com.obviro.common.binder.IModule;
import com.obviro.netview.app.actiongroup.ActionGroupSchedulePanel;
import com.obviro.netview.controllers.PermissionManager;
import com.obviro.netview.ui.component.rc.schedule.ISchedulerParams;
import com.obviro.nvcore.config.annotations.RegistryImport;
import com.obviro.nvcore.registry.IRegistryImporter;
import com.obviro.nvcore.registry.Registry;
import com.obviro.nvcore.registry.RegistryType;
import com.obviro.redcell.interfaces.common.action.IActionGroupDefs;

@RegistryImport
public class Loader implements IRegistryImporter, IActionGroupDefs {

  // -------------------------------------------------------------------------
  // Public Methods
  // -------------------------------------------------------------------------

  public void register() {

    // "localization.rctask" is the same bundle that the menu locator, the action implementation
    // and the execution-mode column load their messages from.
    Registry.register(RegistryType.MESSAGE_BUNDLE, "ActionGroup",
                      "localization.rctask");
    Registry.register(RegistryType.CONTEXT_MENU, "ActionGroup",
                      new ActionGroupMenuLocator());
    // Ties the entity type "ActionGroup" to the "RCCore:ActionGroups" permission.
    PermissionManager.registerEntityToPerm("RCCore:ActionGroups", "ActionGroup");
    Registry.registerColumns("ActionGroup", new RIActionGroupColumn());

    initFactory();
  }

  void initFactory() {
    try {
      // Only ConfigurationException is caught, so register() still returns when that exception
      // occurs; any other exception from loadModules propagates.
      Factory.loadModules(new IModule[]{
          new AbstractModule() {
            protected void configure() {
              bind(ISchedulerParams.class)
                  .as("RC-ActionGroupScheduleType")
                  .to(ActionGroupSchedulePanel.class);
            }
          }
      });
    } catch (ConfigurationException e) {
      // a failed binding is ignored
    }
  }
}
