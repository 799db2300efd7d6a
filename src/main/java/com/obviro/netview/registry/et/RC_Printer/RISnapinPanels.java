/*
 * Builds the printer's Details and Identification snapins as NVPSnapConfig field lists and
 * registers each as a SNAPIN_DEFINITION under RC_Printer. register is the entry point, called from
 * the printer Loader. The two private builders each create their own config and do not depend on
 * each other.
 */
package com.obviro.netview.registry.et.RC_Printer;

import com.obviro.nvcore.config.manager.snapin.NVPSnapConfig;
import com.obviro.nvcore.config.manager.snapin.SnapinDescriptor;
import com.obviro.nvcore.registry.Registry;
import com.obviro.nvcore.registry.RegistryType;

/**
 * Wires snapin panels for printers into the registry
 */
public class RISnapinPanels implements IPrinterDefs {
	
	/**
	 * Registers snapin panels
	 */
	public static void register() {
		RISnapinPanels.registerDetails();
		RISnapinPanels.registerSnapin_Properties();
	}	
    private static void registerDetails() {
        // Details fields come from the shared EquipmentManager attribute set, plus printer polling
        // status at the end.
        NVPSnapConfig config = NVPSnapConfig.create(DETAILS_SNAP_ID, "Details");
        
        config.add("RedCell.Config.EquipmentManager_Name");
        config.add("RedCell.Config.EquipmentManager_DeviceDescription");
        config.add("RedCell.Config.EquipmentManager_Location");
        config.add("RedCell.Config.EquipmentManager_Contact");
        // Icon and model are merged into one composite row labelled Icon.
        config.composite().add("RedCell.Config.EquipmentManager_Icon")
                .add("RedCell.Config.EquipmentManager_Model").label("Icon");
        config.add("RedCell.Config.EquipmentManager_LastModified");
        config.add("RedCell.Config.EquipmentManager_DiscoveredDate");
        config.add(PRT_ATTR_POLLING);
 
        Registry.register(RegistryType.SNAPIN_DEFINITION, PRINTER_CT, SnapinDescriptor.createDetails(config));
    }
    
    private static void registerSnapin_Properties() {
    	// Keyed by PROPERTIES_SNAP_ID but titled Identification; it lists the printer's own
    	// attributes.
    	NVPSnapConfig config = NVPSnapConfig.create(PROPERTIES_SNAP_ID, "Identification");
    	
    	config.add(PRT_ATTR_IPADDRESS);
    	config.add(PRT_ATTR_MACADDRESS);
    	config.add(PRT_ATTR_HOSTNAME);
    	config.add(PRT_ATTR_SERIAL);
    	config.add(PRT_ATTR_SERVICETAG);
    	config.add(PRT_ATTR_FIRMWARE);
    	config.add(PRT_ATTR_SYSOBJID);
    	// Only the template ID gets an explicit label in this list.
    	config.add(PRT_ATTR_TEMPLATEID).label("Template Id");
    	
        // Both snapins go through createDetails, told apart by their IDs.
        Registry.register(RegistryType.SNAPIN_DEFINITION, PRINTER_CT, SnapinDescriptor.createDetails(config));
    }
    
}
