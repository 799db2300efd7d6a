/*
 * Supplies the column layout for the RC_NotificationHistory table and registers column
 * dependencies and a derived attribute provider for it. apply picks a six-column summary layout
 * for ViewContext.SUMMARY and otherwise a full layout with eight fixed columns followed by seven
 * optional ones. Both layouts render severity through HistorySeverityFunction, which emits an HTML
 * image cell. registerDerived is a separate static entry point, while createAll registers more
 * dependencies as a side effect each time it runs.
 */
package com.obviro.netview.registry.et.eventmgmt;

import com.obviro.netview.app.eventmgmt.MIBTextFunction;
import com.obviro.netview.common.view.columns.UserColumnFunctions;
import com.obviro.netview.ui.builder.Component;
import com.obviro.nvcore.config.manager.columns.ColumnDescriptor;
import com.obviro.nvcore.config.manager.columns.IColumnViewFunction;
import com.obviro.nvcore.registry.Registry;
import com.obviro.nvcore.registry.RegistryType;
import com.obviro.nvcore.registry.contexts.ViewContext;
import com.obviro.nvcore.registry.functions.IColumnRegistrant;
import com.obviro.web.component.builders.core.TextBuilder;
import com.obviro.web.component.util.ContextUtil;

import java.util.ArrayList;
import java.util.Formatter;
import java.util.List;

import javax.faces.component.UIComponent;

public class RINotificationHistoryColumn implements IColumnRegistrant {
	/**
	 * Turns a severity value into an image element whose file name and tooltip are expressions
	 * evaluated for each row.
	 */
	public static class HistorySeverityFunction implements IColumnViewFunction {
		@Override
		public UIComponent apply(ColumnDescriptor col) {
			Formatter f = new Formatter();
			// The file name becomes event-<mapped>.gif, where the row's value for
			// col.getAttrName() is looked up in combinedValidValues of the fixed
			// RC_NotificationHistory_Severity attribute, and the title shows the raw value; for
			// the severity column itself, both row lookups read that same attribute.
			f.format("<img src=\"%s/event-#{nvManager.entityMap['%s'].attributes['%s'].combinedValidValues[dataItem.attributes['%s'].value]}.gif\" align=center title=\"#{dataItem.attributes['%s'].value}\" class=\"tblCellCustomImg\">",
					ContextUtil.getPortletResourcePath("/images/events"),
					"RC_NotificationHistory",
					"RC_NotificationHistory_Severity",
					col.getAttrName(),
					col.getAttrName());
			// close runs in finally, so the Formatter is released even if building the component
			// throws; its string has already been read by f.toString().
			try {
				return Component.text().html()
						.ve("value", f.toString(), String.class)
				.build();
			} finally {
				f.close();
			}
		}
		
	}

	@Override
	public List<ColumnDescriptor> apply(ViewContext view) {
		// Any other context, including null, falls through to the full layout.
		return view == ViewContext.SUMMARY?createSummary():createAll();
	}
	
	public static void registerDerived() {
		Registry.register(RegistryType.ATTRIBUTE_PROVIDER, "RC_NotificationHistory_MIBText", new MIBTextFunction());
		Registry.register(RegistryType.COLUMN_DEPENDENCY, "RC_NotificationHistory", "RC_NotificationHistory_EntityType");
	}
	
	private List<ColumnDescriptor> createSummary() {
		List<ColumnDescriptor> imports = new ArrayList<ColumnDescriptor>();
		// The summary widths are 28 for severity with no title, 114 for receive time and 150 for
		// entity name; the description column sets no width.
		imports.add(ColumnDescriptor.create("RC_NotificationHistory_Severity").noTitle().width(28).view(new HistorySeverityFunction()));
		imports.add(ColumnDescriptor.create("RC_NotificationHistory_RecvTime").width(114).view(UserColumnFunctions.dateTimeSecondsColumn()));
		imports.add(ColumnDescriptor.create("RC_NotificationHistory_EntityName").width(150).view(UserColumnFunctions.summary("RC_NotificationHistory_EntityOID")));
		imports.add(ColumnDescriptor.create("RC_NotificationHistory_DeviceIP").width(90));
		imports.add(ColumnDescriptor.create("RC_NotificationHistory_Name").width(180));
		imports.add(ColumnDescriptor.create("RC_NotificationHistory_Description"));
		return imports;
	}
	
	private List<ColumnDescriptor> createAll() {
	    List<ColumnDescriptor> imports = new ArrayList<ColumnDescriptor>();

	    // The full layout narrows entity name to 120, adds entity type and protocol type, and
	    // moves device IP after the name.
	    imports.add(ColumnDescriptor.create("RC_NotificationHistory_Severity").noTitle().width(28).view(new HistorySeverityFunction()));
	    imports.add(ColumnDescriptor.create("RC_NotificationHistory_RecvTime").width(114).view(UserColumnFunctions.dateTimeSecondsColumn()));
	    imports.add(ColumnDescriptor.create("RC_NotificationHistory_EntityName").width(120).view(UserColumnFunctions.summary("RC_NotificationHistory_EntityOID")));
	    imports.add(ColumnDescriptor.create("RC_NotificationHistory_Name").width(180));
	    imports.add(ColumnDescriptor.create("RC_NotificationHistory_EntityType").width(90));
	    imports.add(ColumnDescriptor.create("RC_NotificationHistory_DeviceIP").width(90));
	    imports.add(ColumnDescriptor.create("RC_NotificationHistory_ProtocolType").width(90));
	    imports.add(ColumnDescriptor.create("RC_NotificationHistory_Description"));
	    
	    addOptional(imports);
	    
	    // These four dependencies are registered again on every createAll call; EquipMgrName and
	    // TypeOID appear only as optional columns, and EntityOID is no column here but feeds the
	    // entity name cell.
	    Registry.register(RegistryType.COLUMN_DEPENDENCY, "RC_NotificationHistory", "RC_NotificationHistory_EquipMgrName");
	    Registry.register(RegistryType.COLUMN_DEPENDENCY, "RC_NotificationHistory", "RC_NotificationHistory_EntityOID");
	    Registry.register(RegistryType.COLUMN_DEPENDENCY, "RC_NotificationHistory", "RC_NotificationHistory_TypeOID");
	    Registry.register(RegistryType.COLUMN_DEPENDENCY, "RC_NotificationHistory", "RC_NotificationHistory_EntityType");
	    
	    return imports;
	  }
	
	  private void addOptional(List<ColumnDescriptor> imports)
	  {
	    imports.add(ColumnDescriptor.optional("RC_NotificationHistory_Location"));
	    imports.add(ColumnDescriptor.optional("RC_NotificationHistory_ProtocolSubType"));
	    imports.add(ColumnDescriptor.optional("RC_NotificationHistory_EquipMgrName"));
	    imports.add(ColumnDescriptor.optional("RC_NotificationHistory_TypeOID"));
	    imports.add(ColumnDescriptor.optional("RC_NotificationHistory_InstanceID"));
	    imports.add(ColumnDescriptor.optional("RC_NotificationHistory_SourceIP"));
	    imports.add(ColumnDescriptor.optional("RC_NotificationHistory_Region"));
	  }
}
