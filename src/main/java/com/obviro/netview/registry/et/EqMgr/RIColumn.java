/*
 * Supplies the column layouts for the "EquipmentManager" table per view context and registers
 * column overrides, dependencies and a name view function. apply picks a list by ViewContext:
 * SUMMARY gets seven columns, SELECTION the same seven plus the type column, and FULL twelve, with
 * a health status column first in each. HealthStatusFunction renders that status column as a JSF
 * panel holding a status image and, optionally, the raw value as text, built from EL expressions
 * evaluated per row. Loader calls the static registerDerived before registering an instance as the
 * column registrant.
 */
package com.obviro.netview.registry.et.EqMgr;

import com.obviro.netview.common.view.columns.UserColumnFunctions;
import com.obviro.netview.ui.builder.Component;
import com.obviro.nvcore.config.manager.columns.ColumnDescriptor;
import com.obviro.nvcore.config.manager.columns.IColumnViewFunction;
import com.obviro.nvcore.registry.Registry;
import com.obviro.nvcore.registry.RegistryType;
import com.obviro.nvcore.registry.contexts.ViewContext;
import com.obviro.nvcore.registry.functions.IColumnRegistrant;
import com.obviro.web.component.builders.core.ImageBuilder;
import com.obviro.web.component.builders.core.PanelBuilder;

import java.util.ArrayList;
import java.util.List;

import javax.faces.component.UIComponent;

public class RIColumn implements IColumnRegistrant {

	/**
	 * Column view function for the health status attribute; showText decides whether the value is
	 * printed beside the image or only offered as the image title.
	 */
	public static class HealthStatusFunction implements IColumnViewFunction {
		boolean showText;

		/**
		 * The no-argument form shows the text and is used by the summary layout at width 114; the
		 * 28-wide full-view and override columns pass false.
		 */
		public HealthStatusFunction() {
			showText = true;
		}

		public HealthStatusFunction(boolean showText) {
			this.showText = showText;
		}

		@Override
		public UIComponent apply(ColumnDescriptor col) {
			// For an attribute name A the image EL becomes
			// /images/alerts/status-#{nvManager.entityMap['EquipmentManager'].attributes['RedCell.Config.EquipmentManager_HealthStatus'].combinedValidValues[dataItem.attributes['A'].value]}.png,
			// so the row's value of A is looked up in combinedValidValues of the HealthStatus
			// attribute and the result names the image file.
			String imgEL = String.format("%s/status-#{nvManager.entityMap['%s'].attributes['%s'].combinedValidValues[dataItem.attributes['%s'].value]}.png",
					"/images/alerts", "EquipmentManager", "RedCell.Config.EquipmentManager_HealthStatus", col.getAttrName());
			// The text EL prints the row's raw value of the same attribute, without the lookup the
			// image path uses.
			String textEL = String.format("#{dataItem.attributes['%s'].value}", col.getAttrName());
			// The conditions !showText and showText are opposite, so when the text component is
			// left out the value moves into a "Network Status: " title on the image.
			return Component.panel()
					.add(Component.image().ve("value", imgEL, String.class)
								.ve(!showText, "title", "Network Status: " + textEL, String.class)
							.styleClass("tblimg-left"))
					.add(showText, Component.text().ve("value", textEL, String.class)).build();
		}

	}

    /**
     * Registers global overrides: health status as a 28-wide untitled image-only column, and
     * vendor and common type with short titles, followed by dependency attributes and the summary
     * view function for the name column.
     */
    public static void registerDerived() {

        Registry.register(RegistryType.COLUMN_DERIVED_OVERRIDE, "RedCell.Config.EquipmentManager_HealthStatus",
				ColumnDescriptor.create("RedCell.Config.EquipmentManager_HealthStatus").noTitle().width(28)
                        .view(new HealthStatusFunction(false)));

        Registry.register(RegistryType.COLUMN_DERIVED_OVERRIDE, "RedCell.Config.Vendor_VendorID", ColumnDescriptor.create("RedCell.Config.Vendor_VendorID").width(100).titleOverride("Vendor"));
        Registry.register(RegistryType.COLUMN_DERIVED_OVERRIDE, "RedCell.Config.EquipmentManager_CommonType", ColumnDescriptor.create("RedCell.Config.EquipmentManager_CommonType").width(90).titleOverride("Type"));

        // Each COLUMN_DEPENDENCY entry adds one attribute name under "EquipmentManager"; nine are
        // registered in this method, some of which, such as SysObjectID and CapabilityMask, appear
        // in none of the layouts below.
        Registry.register(RegistryType.COLUMN_DEPENDENCY, "EquipmentManager", "RedCell.Config.EquipmentManager_CommonType");
        Registry.register(RegistryType.COLUMN_DEPENDENCY, "EquipmentManager", "RedCell.Config.EquipmentManager_AdministrativeState");

        Registry.register(RegistryType.COLUMN_DEPENDENCY, "EquipmentManager", "RedCell.Config.Vendor_VendorID");

        Registry.register(RegistryType.COLUMN_DEPENDENCY, "EquipmentManager", "RedCell.Config.EquipmentManager_SysObjectID");

        Registry.register(RegistryType.COLUMN_DEPENDENCY, "EquipmentManager", "RedCell.Config.EquipmentManager_CapabilityMask");

        Registry.register(RegistryType.COLUMN_DEPENDENCY, "EquipmentManager", "RedCell.Config.EquipmentManager_RTMVendor");

        Registry.register(RegistryType.COLUMN_DEPENDENCY, "EquipmentManager", "RedCell.Config.EquipmentManager_FirmwareVersion");

        Registry.register(RegistryType.COLUMN_VIEW_FUNCTION, "RedCell.Config.EquipmentManager_Name", UserColumnFunctions.summary());

        Registry.register(RegistryType.COLUMN_DEPENDENCY, "EquipmentManager", "RedCell.Config.EquipmentManager_Owner");

        Registry.register(RegistryType.COLUMN_DEPENDENCY, "EquipmentManager", "EM_EquipmentAlarm_AlarmIsSuppressing");
    }

    /**
     * Returns a newly built list for SUMMARY, FULL and SELECTION and null for any other context; a
     * null view throws NullPointerException from the enum switch.
     */
    @Override
    public List<ColumnDescriptor> apply(final ViewContext view) {
        List<ColumnDescriptor> imports = null;

        switch (view) {
        case SUMMARY:
            imports = createSummary();
            break;
        case FULL:
            imports = createAll();
            break;
        case SELECTION:
            imports = createSelection();
            break;
        default:
            break;
        }
        return imports;
    }

    private List<ColumnDescriptor> createSummary() {
		List<ColumnDescriptor> imports = new ArrayList<ColumnDescriptor>();
		imports.add(ColumnDescriptor.create("RedCell.Config.EquipmentManager_HealthStatus").width(114)
				.view(new HealthStatusFunction()));
		imports.add(ColumnDescriptor.create("RedCell.Config.EquipmentManager_Name").titleOverride("Name"));
		imports.add(ColumnDescriptor.create("RedCell.Config.EquipmentManager_IPAddress").width(85));
		imports.add(ColumnDescriptor.create("RedCell.Config.EquipmentManager_Vendor").width(100));
		imports.add(ColumnDescriptor.create("RedCell.Config.EquipmentManager_Model").width(135));
		imports.add(ColumnDescriptor.create("TA_Exporter_Registered").width(90));
		imports.add(ColumnDescriptor.create("RedCell.Config.EquipmentManager_AdministrativeState").width(105));
		return imports;
    }

    /**
     * Starts from a fresh summary list, so appending the type column here leaves other summary
     * results untouched; the result has eight columns with type last.
     */
    private List<ColumnDescriptor> createSelection() {
        List<ColumnDescriptor> imports = createSummary();
        imports.add(ColumnDescriptor.create("RedCell.Config.EquipmentManager_CommonType").titleOverride("Type"));
        return imports;
    }

    /**
     * Unlike the summary, health status here is image-only at width 28 with no title, matching the
     * override in registerDerived, and the other eleven columns set no width.
     */
    private List<ColumnDescriptor> createAll() {
		List<ColumnDescriptor> imports = new ArrayList<ColumnDescriptor>();
        imports.add(ColumnDescriptor.create("RedCell.Config.EquipmentManager_HealthStatus").noTitle().width(28).view(new HealthStatusFunction(false)));
        imports.add(ColumnDescriptor.create("RedCell.Config.EquipmentManager_Name").titleOverride("Name"));
        imports.add(ColumnDescriptor.create("RedCell.Config.EquipmentManager_IPAddress"));
        imports.add(ColumnDescriptor.create("RedCell.Config.EquipmentManager_Vendor"));
        imports.add(ColumnDescriptor.create("RedCell.Config.EquipmentManager_Model"));

        imports.add(ColumnDescriptor.create("RedCell.Config.EquipmentManager_CommonType").titleOverride("Type"));
        imports.add(ColumnDescriptor.create("RedCell.Config.EquipmentManager_FirmwareVersion"));
        imports.add(ColumnDescriptor.create("RedCell.Config.EquipmentManager_SoftwareVersion"));
        imports.add(ColumnDescriptor.create("RedCell.Config.EquipmentManager_LastBackup"));

        imports.add(ColumnDescriptor.create("RedCell.Config.EquipmentManager_Location"));
        imports.add(ColumnDescriptor.create("RedCell.Config.EquipmentManager_HardwareVersion"));
        imports.add(ColumnDescriptor.create("TA_Exporter_Registered"));
        return imports;
    }
}
