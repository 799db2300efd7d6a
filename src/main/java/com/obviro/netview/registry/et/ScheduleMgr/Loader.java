/*
 * Registers, at registry import, what the two schedule views need: the message bundle, a
 * context-menu locator per view, column dependencies, boolean-icon rendering for the finished
 * flag, the SNAPIN_LAYOUT_NONE flag, column sets and the guarding permission. "ScheduleMgr" uses
 * scheduler item bean columns and takes its column sets from this class, while "CfgMgmtSchedule"
 * uses configuration-management schedule entity columns and ConfigMgmtScheduleColumn. Both views
 * map to the "RCCore:ConfigureScheduleMgr" permission that the menu locators also use in their
 * grants.
 */
package com.obviro.netview.registry.et.ScheduleMgr;

import com.obviro.netview.common.view.BoolState;
import com.obviro.netview.common.view.columns.UserColumnFunctions;
import com.obviro.netview.controllers.PermissionManager;
import com.obviro.nvcore.config.annotations.RegistryImport;
import com.obviro.nvcore.config.manager.columns.ColumnDescriptor;
import com.obviro.nvcore.registry.IRegistryImporter;
import com.obviro.nvcore.registry.Registry;
import com.obviro.nvcore.registry.RegistryType;
import com.obviro.nvcore.registry.contexts.ViewContext;
import com.obviro.nvcore.registry.functions.IColumnRegistrant;

import java.util.ArrayList;
import java.util.List;

/**
 * As an IRegistryImporter it has register run at import; as an IColumnRegistrant it answers apply
 * with the ScheduleMgr columns for each view context.
 */
@RegistryImport
public class Loader implements IRegistryImporter, IColumnRegistrant {

    @Override
    public void register() {
        // Both views read the same bundle, matching the bundle name each menu locator passes to
        // its superclass.
        Registry.register(RegistryType.MESSAGE_BUNDLE,
                "ScheduleMgr", "localization.schedule_messages");
        Registry.register(RegistryType.MESSAGE_BUNDLE,
                "CfgMgmtSchedule", "localization.schedule_messages");

        // menu is NOT hardcoded, but dynamic based on schedule providers installed
        Registry.register(RegistryType.CONTEXT_MENU,
                "ScheduleMgr", new ScheduleMenuLocator());
        // Each view key here must match the key passed to that locator's constructor, or the menu
        // is filed under a different view.
        Registry.register(RegistryType.CONTEXT_MENU,
        		"CfgMgmtSchedule", new ConfigMgmtScheduleMenuLocator());
        
        // Enabled, Category and FinishedFlag are registered as dependencies of ScheduleMgr,
        // although Category is not among the columns apply returns.
        Registry.register(RegistryType.COLUMN_DEPENDENCY,
                "ScheduleMgr", "com.obviro.oware.core.scheduler.OWScheduleItemBean_Enabled");
        Registry.register(RegistryType.COLUMN_DEPENDENCY,
                "ScheduleMgr", "com.obviro.oware.core.scheduler.OWScheduleItemBean_Category");
        Registry.register(RegistryType.COLUMN_DEPENDENCY,
                "ScheduleMgr", "com.obviro.oware.core.scheduler.OWScheduleItemBean_FinishedFlag");
        // Shows the finished flag as a true/false icon wherever that column appears.
        Registry.register(RegistryType.COLUMN_VIEW_FUNCTION,
                "com.obviro.oware.core.scheduler.OWScheduleItemBean_FinishedFlag",
                UserColumnFunctions.boolIconState(BoolState.TRUE_FALSE, true));
        
        // Same three dependencies and finished-flag rendering for the configuration-management
        // view, using that entity's lower-case column names.
        Registry.register(RegistryType.COLUMN_DEPENDENCY,
                "CfgMgmtSchedule", "com.obviro.redcell.netrestore.inventory.schedule.model.CfgMgmtScheduleEntity_enabled");
        Registry.register(RegistryType.COLUMN_DEPENDENCY,
                "CfgMgmtSchedule", "com.obviro.redcell.netrestore.inventory.schedule.model.CfgMgmtScheduleEntity_type");
        Registry.register(RegistryType.COLUMN_DEPENDENCY,
                "CfgMgmtSchedule", "com.obviro.redcell.netrestore.inventory.schedule.model.CfgMgmtScheduleEntity_finished");
        Registry.register(RegistryType.COLUMN_VIEW_FUNCTION,
                "com.obviro.redcell.netrestore.inventory.schedule.model.CfgMgmtScheduleEntity_finished",
                UserColumnFunctions.boolIconState(BoolState.TRUE_FALSE, true));
        
        // Both views are registered with Boolean.TRUE under SNAPIN_LAYOUT_NONE.
        Registry.register(RegistryType.SNAPIN_LAYOUT_NONE, "ScheduleMgr", Boolean.TRUE);
        Registry.register(RegistryType.SNAPIN_LAYOUT_NONE, "CfgMgmtSchedule", Boolean.TRUE); 
        
        // This instance serves the ScheduleMgr columns through apply; the other view gets its own
        // registrant.
        Registry.registerColumns("ScheduleMgr", this);
        
        Registry.registerColumns("CfgMgmtSchedule", new ConfigMgmtScheduleColumn());
        
        // Both entity keys map to one permission, so a grant on it covers both views.
        PermissionManager.registerEntityToPerm("RCCore:ConfigureScheduleMgr",
                "ScheduleMgr");
        PermissionManager.registerEntityToPerm("RCCore:ConfigureScheduleMgr",
                "CfgMgmtSchedule");
        
    }

    @Override
    public List<ColumnDescriptor> apply(ViewContext from) {
        // SUMMARY and FULL return column lists; SELECTION and any other context return null.
        switch (from) {
        case SUMMARY:
            return createSummary();
        case FULL:
            return createAll();
        case SELECTION:
            return createSelection();
        default:
            return null;
        }
    }

    /**
     * No selection column set is defined, so SELECTION yields null like the default case.
     */
    private List<ColumnDescriptor> createSelection() {
        return null;
    }

    /**
     * Full view: ten columns, with the enabled flag as an icon titled "Enabled", the description
     * in summary form, then type, dates, next execution, recurrence, end date, finished flag and
     * execution count.
     */
    private List<ColumnDescriptor> createAll() {
    	List<ColumnDescriptor> imports = new ArrayList<ColumnDescriptor>();
    	imports.add(ColumnDescriptor.create("com.obviro.oware.core.scheduler.OWScheduleItemBean_Enabled").view(
                UserColumnFunctions.boolIconState(BoolState.TRUE_FALSE).prefixTitle("Enabled")));
        imports.add(ColumnDescriptor.create("com.obviro.oware.core.scheduler.OWScheduleItemBean_Description").view(UserColumnFunctions.summary()));
        imports.add(ColumnDescriptor.create("com.obviro.oware.core.scheduler.OWScheduleItemBean_SchedType"));
        imports.add(ColumnDescriptor.create("com.obviro.oware.core.scheduler.OWScheduleItemBean_SubmissionDate"));
        imports.add(ColumnDescriptor.create("com.obviro.oware.core.scheduler.OWScheduleItemBean_StartDate"));
        imports.add(ColumnDescriptor.create("com.obviro.oware.core.scheduler.OWScheduleItemBean_SchedNextExecution")); 
        imports.add(ColumnDescriptor.create("com.obviro.oware.core.scheduler.OWScheduleItemBean_Recurrence"));
        imports.add(ColumnDescriptor.create("com.obviro.oware.core.scheduler.OWScheduleItemBean_SchedEndDate")); 
        imports.add(ColumnDescriptor.create("com.obviro.oware.core.scheduler.OWScheduleItemBean_FinishedFlag"));
        imports.add(ColumnDescriptor.create("com.obviro.oware.core.scheduler.OWScheduleItemBean_ExecutionCount")); 
        return imports;
    }

    /**
     * Summary view keeps five of the full columns: enabled as an icon without the title prefix,
     * description, type, next execution and recurrence.
     */
    private List<ColumnDescriptor> createSummary() {
    	List<ColumnDescriptor> imports = new ArrayList<ColumnDescriptor>();
    	imports.add(ColumnDescriptor.create("com.obviro.oware.core.scheduler.OWScheduleItemBean_Enabled").view(
                UserColumnFunctions.boolIconState(BoolState.TRUE_FALSE)));
        imports.add(ColumnDescriptor.create("com.obviro.oware.core.scheduler.OWScheduleItemBean_Description").view(UserColumnFunctions.summary()));
        imports.add(ColumnDescriptor.create("com.obviro.oware.core.scheduler.OWScheduleItemBean_SchedType"));

        
        imports.add(ColumnDescriptor.create("com.obviro.oware.core.scheduler.OWScheduleItemBean_SchedNextExecution")); 
        imports.add(ColumnDescriptor.create("com.obviro.oware.core.scheduler.OWScheduleItemBean_Recurrence"));
        return imports;
    }
}
