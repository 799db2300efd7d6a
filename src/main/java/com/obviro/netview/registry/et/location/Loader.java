/*
 * Registers the Location entity type: its message bundle, a details snap-in with a matching
 * details-view attribute list, a summary alarm snap-in, two context menus, its permission and its
 * columns. register builds the details snap-in config with localized labels for the four postal
 * address fields, then registers everything under the Location key. The class registers itself as
 * the column registrant, and apply returns the same three renamed columns for every view context.
 */
package com.obviro.netview.registry.et.location;

import com.obviro.netview.app.eqmgr.snapin.EquipmentAlarmsSummary;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.common.view.columns.UserColumnFunctions;
import com.obviro.netview.controllers.PermissionManager;
import com.obviro.netview.registry.et.EqMgr.DetailsMenuLocator;
import com.obviro.nvcore.config.annotations.RegistryImport;
import com.obviro.nvcore.config.manager.columns.ColumnDescriptor;
import com.obviro.nvcore.config.manager.snapin.NVPSnapConfig;
import com.obviro.nvcore.config.manager.snapin.SnapinDescriptor;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvcore.registry.IRegistryImporter;
import com.obviro.nvcore.registry.Registry;
import com.obviro.nvcore.registry.RegistryType;
import com.obviro.nvcore.registry.contexts.ViewContext;
import com.obviro.nvcore.registry.functions.IColumnRegistrant;

import java.util.ArrayList;
import java.util.List;

@RegistryImport
public class Loader implements IRegistryImporter, IColumnRegistrant {
    public static final String LOCATION_SNAP_ID = "LOC_General";
    public static final String VIEW_MSG_CAT = "view.location.edit";

    public void register() {
        Registry.register(RegistryType.MESSAGE_BUNDLE, "Location", "localization.location_messages");
        // The bundle for Location is registered on the line above, before this lookup by the same
        // type key.
        IMessages msg = MessageFactory.loadByType("Location");

        NVPSnapConfig config = NVPSnapConfig.create(LOCATION_SNAP_ID, "Location Details");
        config.add("RedCell.Config.Location_LocationID");
        config.add("RedCell.Config.Location_LocationDetails");        
        config.add("RedCell.Config.Location_LocationType");
        config.add("RedCell.Config.Location_Parent");
        // Label keys join the category with a suffix, for example view.location.edit.postal1; the
        // first four fields set no label here.
        config.add("RedCell.Config.Location_PostalAddress1").label(msg.get(VIEW_MSG_CAT + ".postal1"));
        config.add("RedCell.Config.Location_PostalAddress2").label(msg.get(VIEW_MSG_CAT + ".postal2"));
        config.add("RedCell.Config.Location_PostalAddress3").label(msg.get(VIEW_MSG_CAT + ".postal3"));
        config.add("RedCell.Config.Location_PostalAddress4").label(msg.get(VIEW_MSG_CAT + ".postal4"));
                
        // Lists the same eight attribute names, in the same order, as the snap-in config above;
        // the two lists are kept in step by hand, so a field added to one needs adding to the
        // other.
        Registry.register(RegistryType.DETAILS_VIEW_ATTRIBUTES, "Location",
                new String[] { "RedCell.Config.Location_LocationID", "RedCell.Config.Location_LocationDetails",
                "RedCell.Config.Location_LocationType", "RedCell.Config.Location_Parent",
                "RedCell.Config.Location_PostalAddress1", "RedCell.Config.Location_PostalAddress2",
                "RedCell.Config.Location_PostalAddress3", "RedCell.Config.Location_PostalAddress4" });
                
        Registry.register(RegistryType.SNAPIN_DEFINITION, "Location", SnapinDescriptor.createDetails(config));
        Registry.register(RegistryType.CONTEXT_MENU, "Location", new LocationMenuLocator());
        // Passes this Loader, whose apply method supplies the Location columns.
        Registry.registerColumns("Location", this);

        PermissionManager.registerEntityToPerm("RCCore:ConfigureLocations","Location");

        Registry.register(RegistryType.SNAPIN_SUMMARY_DEFINITION, "Location", SnapinDescriptor.create("locationAlarmSumSI", EquipmentAlarmsSummary.class));
        
        
        // The shared DetailsMenuLocator is a second CONTEXT_MENU registration for Location, made
        // after LocationMenuLocator.
        Registry.register(RegistryType.CONTEXT_MENU, "Location", DetailsMenuLocator.getInstance());


    }

    /**
     * Ignores the view context, so every view gets the same three columns; the ID column is titled
     * Name and drawn with the summary column view.
     */
    @Override
    public List<ColumnDescriptor> apply(ViewContext from) {
        List<ColumnDescriptor> imports = new ArrayList<ColumnDescriptor>();
        imports.add(ColumnDescriptor.create("RedCell.Config.Location_LocationID").titleOverride("Name").view(UserColumnFunctions.summary()));
        imports.add(ColumnDescriptor.create("RedCell.Config.Location_LocationDetails").titleOverride("Details"));
        imports.add(ColumnDescriptor.create("RedCell.Config.Location_LocationType").titleOverride("Type"));
        return imports;
    }
}
