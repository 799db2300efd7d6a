/*
 * Registers what the views need for three entity keys: report definitions ("RPReport"), report
 * templates ("RPReportTemplate") and report runs ("RPReportRun"). register() runs the three groups
 * in that order. Each group binds its key to the shared bundle localization.report_messages, a
 * context menu locator, a column registrant and a permission key. The report group also adds a
 * snap-in, column dependencies, an initial sort, an import/export type and a context-ignore flag.
 */
package com.obviro.netview.registry.et.RPReport;

import com.obviro.netview.app.report.snapin.ReportHistorySnapIn;
import com.obviro.netview.common.view.columns.UserColumnFunctions;
import com.obviro.netview.controllers.PermissionManager;
import com.obviro.nvcore.config.annotations.RegistryImport;
import com.obviro.nvcore.config.manager.snapin.SnapinDescriptor;
import com.obviro.nvcore.registry.IRegistryImporter;
import com.obviro.nvcore.registry.Registry;
import com.obviro.nvcore.registry.RegistryType;
import com.obviro.nvsi.core.model.ImportExportType;

@RegistryImport
public class Loader implements IRegistryImporter {

	@Override
	public void register() {
		registerReports();
		registerReportTemplates();
		registerReportHistory();
	}
	
	public void registerReports() {
		Registry.register(RegistryType.SNAPIN_DEFINITION,
				"RPReport", SnapinDescriptor.create("ReportHistorySnpId", ReportHistorySnapIn.class));
		
		Registry.register(RegistryType.MESSAGE_BUNDLE, "RPReport", 
					"localization.report_messages");
		
		Registry.register(RegistryType.CONTEXT_MENU, "RPReport", 
					new RPMenuLocator());
		
		Registry.registerColumns("RPReport", new RPColumns());
		// The two dependency entries name the type and last-execution attribute ids that RPColumns
		// also lists, so keep them in step with those columns.
		Registry.register(RegistryType.COLUMN_DEPENDENCY, "RPReport", "com.obviro.reports.impl.model.ReportEntity_type");
		Registry.register(RegistryType.COLUMN_DEPENDENCY, "RPReport", "com.obviro.reports.impl.model.ReportEntity_lastExecution");
		
		// Initial sort is on the report name with the override-descending flag registered as
		// false, the same pair RPTColumns.registerDerived registers for templates.
		Registry.register(RegistryType.COLUMN_INITIAL_SORT, "RPReport", 
				"com.obviro.reports.impl.model.ReportEntity_name");
		Registry.register(RegistryType.COLUMN_INITIAL_SORT_OVERRIDE_DECENDING, 
				"RPReport", false);
		
		// Binds permission key RP:ReportManager to this entity; templates use RP:TemplateManager
		// and runs use RP:Report.
		PermissionManager.registerEntityToPerm("RP:ReportManager",
				"RPReport");
		
		Registry.register(RegistryType.IMPORT_EXPORT, "RPReport", ImportExportType.REPORTS);
		
		Registry.register(RegistryType.CONTEXT_IGNORE, "RPReport", Boolean.TRUE);
	}
	
	public void registerReportTemplates() {
		Registry.register(RegistryType.MESSAGE_BUNDLE, "RPReportTemplate", 
				"localization.report_messages");
		
		Registry.register(RegistryType.CONTEXT_IGNORE, "RPReportTemplate", Boolean.TRUE);
		
		// Columns are registered first, then RPTColumns.registerDerived adds the template
		// dependency and sort entries; the report group writes these entries inline instead.
		Registry.registerColumns("RPReportTemplate", new RPTColumns());
		RPTColumns.registerDerived();
		
		Registry.register(RegistryType.CONTEXT_MENU, "RPReportTemplate", 
				new RPTemplateMenuLocator());
		
		Registry.register(RegistryType.IMPORT_EXPORT, 
				"RPReportTemplate", ImportExportType.REPORT_TEMPLATES);
		
		PermissionManager.registerEntityToPerm("RP:TemplateManager",
				"RPReportTemplate");
	}
	
	public void registerReportHistory() {
		Registry.register(RegistryType.CONTEXT_MENU, "RPReportRun", 
				new RPHMenuLocator());
		
		Registry.register(RegistryType.MESSAGE_BUNDLE, "RPReportRun", 
					"localization.report_messages");
		
		// This registration is keyed by the attribute id that RPTHistoryColumns also lists, not by
		// an entity key like the registrations around it.
		Registry.register(RegistryType.COLUMN_VIEW_FUNCTION, 
				"com.obviro.reports.impl.model.HistoryEntity_userName", 
				UserColumnFunctions.userColumn(1));
		
		Registry.registerColumns("RPReportRun", 
				new RPTHistoryColumns());
		// The call registers nothing, since RPTHistoryColumns.registerDerived is empty, but keeps
		// the same columns-then-derived order as the template group.
		RPTHistoryColumns.registerDerived();
		
		PermissionManager.registerEntityToPerm("RP:Report",
				"RPReportRun");
	}
}
