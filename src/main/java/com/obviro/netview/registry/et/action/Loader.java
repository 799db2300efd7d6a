/*
 * Registers with the registry what task definitions (RC-TaskDef), tasks (RC-Task) and task data
 * (RC-TaskData) need: the message bundle, columns, column dependencies, context menus, snap-ins,
 * import/export types and permission mappings. register() runs these calls in sequence and ends by
 * binding the task-data schedule panel through the binder Factory. ActionColumns and each menu
 * locator except the shared DetailsMenuLocator are instantiated anew on every register call.
 */
package com.obviro.netview.registry.et.action;

import com.obviro.common.binder.AbstractModule;
import com.obviro.common.binder.ConfigurationException;
import com.obviro.common.binder.Factory;
import com.obviro.common.binder.IModule;
import com.obviro.netview.app.action.TaskDataSchedulePanel;
import com.obviro.netview.app.action.snapin.ActionHistorySnapin;
import com.obviro.netview.app.action.snapin.TaskDataSnapin;
import com.obviro.netview.controllers.PermissionManager;
import com.obviro.netview.registry.et.EqMgr.DetailsMenuLocator;
import com.obviro.netview.ui.component.rc.schedule.ISchedulerParams;
import com.obviro.nvcore.config.annotations.RegistryImport;
import com.obviro.nvcore.config.manager.snapin.SnapinDescriptor;
import com.obviro.nvcore.registry.IRegistryImporter;
import com.obviro.nvcore.registry.Registry;
import com.obviro.nvcore.registry.RegistryType;
import com.obviro.nvsi.core.model.ImportExportType;
import com.obviro.nvsi.inventory.task.IActionDefs;

@RegistryImport
public class Loader implements IRegistryImporter, IActionDefs  {
   /**
    * Registers the task definition, task and task data entities with the
    * registry.
    */
   @Override
   public void register() {
      Registry.register(RegistryType.MESSAGE_BUNDLE, "RC-TaskDef", "localization.rctask");
      Registry.registerColumns("RC-TaskDef", new ActionColumns());
      // Six dependency columns are registered. Of these, only Family and WebServiceID appear among
      // ActionColumns' columns; the other four are named only here.
      Registry.register(RegistryType.COLUMN_DEPENDENCY, "RC-TaskDef", "RC-TaskDef_Family");      
      Registry.register(RegistryType.COLUMN_DEPENDENCY, "RC-TaskDef", "RC-TaskDef_ImplementorOID");      
      Registry.register(RegistryType.COLUMN_DEPENDENCY, "RC-TaskDef", "RC-TaskDef_TargetEntityType");      
      Registry.register(RegistryType.COLUMN_DEPENDENCY, "RC-TaskDef", "RC-TaskDef_Deployed");      
      Registry.register(RegistryType.COLUMN_DEPENDENCY, "RC-TaskDef", "RC-TaskDef_WebServiceID");      
      Registry.register(RegistryType.COLUMN_DEPENDENCY, "RC-TaskDef", "RC-TaskDef_SystemSeeded");
      // RC-TaskDef gets two context menu locators, this one and the shared DetailsMenuLocator
      // instance below; RC-Task is set up the same way with TaskMenuLocator.
      Registry.register(RegistryType.CONTEXT_MENU, "RC-TaskDef", new ActionMenuLocator());
      Registry.register(RegistryType.CONTEXT_MENU, "RC-TaskData", new TaskDataMenuLocator());
      
      Registry.register(RegistryType.SNAPIN_DEFINITION, "RC-TaskDef",
          SnapinDescriptor.create("ACTHistSnpId", ActionHistorySnapin.class));
      Registry.register(RegistryType.SNAPIN_DEFINITION, "RC-TaskDef",
              SnapinDescriptor.create("SavedActionSnpId", TaskDataSnapin.class));
   
      Registry.register(RegistryType.IMPORT_EXPORT, "RC-Task", ImportExportType.TASK);
      Registry.register(RegistryType.IMPORT_EXPORT, "RC-TaskDef", ImportExportType.TASK_DEFINITION);
      // "ActionMenuActions" is the module name under which ActionMenuLocator registers
      // ActionActionImpl.
      Registry.register(RegistryType.IMPORT_EXPORT_IMPLEMENTOR, "RC-TaskDef",
              "ActionMenuActions");
      
      Registry.register(RegistryType.CONTEXT_MENU, "RC-TaskDef", DetailsMenuLocator.getInstance());
      Registry.register(RegistryType.CONTEXT_MENU, "RC-Task", new TaskMenuLocator());
      Registry.register(RegistryType.CONTEXT_MENU, "RC-Task", DetailsMenuLocator.getInstance());
      
      // The entity type and the history snap-in's class name are both mapped to the same
      // permission.
      PermissionManager.registerEntityToPerm("RCCore:ConfigureTaskDefinitions", "RC-TaskDef");
      PermissionManager.registerEntityToPerm("RCCore:ConfigureTaskDefinitions", ActionHistorySnapin.class.getName());   
      
      // Runs last, so every registry entry above is already in place even when module loading
      // throws ConfigurationException.
      initFactory();
   }
   
   void initFactory() {
       try {
           // The panel is bound under the name "RC-TaskDataScheduleType", not as the only
           // ISchedulerParams implementation.
           Factory.loadModules(new IModule[] { new AbstractModule() {                
                   @Override
                   protected void configure() {
                         bind(ISchedulerParams.class).as("RC-TaskDataScheduleType").to(TaskDataSchedulePanel.class);
                   }
               }});
       }catch ( ConfigurationException ce ) {
           // ignored
       }       
       
   }
  
}
