/*
 * Registers the printer entity type: its columns via RIColumn, an image view for health status, an
 * IP tooltip, both snapin panels and the permission link to RCCore:Printers.
 */
package com.obviro.netview.registry.et.RC_Printer;

import com.obviro.netview.common.view.CVImageViewFunction;
import com.obviro.netview.controllers.PermissionManager;
import com.obviro.nvcore.config.annotations.RegistryImport;
import com.obviro.nvcore.registry.IRegistryImporter;
import com.obviro.nvcore.registry.Registry;
import com.obviro.nvcore.registry.contexts.ToolTipContext;

@RegistryImport
public class Loader implements IRegistryImporter, IPrinterDefs {

    /**
     * Creates a new Loader instance
     */
    public Loader() {
    	;
    }
    
    /**
     * @see com.obviro.nvcore.registry.IRegistryImporter#register()
     */
    public void register() {
        Registry.registerColumns(PRINTER_CT, new RIColumn());
        // The %s in the path is left for CVImageViewFunction, which is bound here to the health
        // status attribute.
        Registry.registerViewFunction(CVImageViewFunction.create("/images/alerts/status-%s.gif", true), PRT_ATTR_HEALTHSTATUS);
        Registry.registerToolTip(PRINTER_CT, PRT_ATTR_IPADDRESS, ToolTipContext.EQUIPMENT_MANAGER_IP);
        // Adds the Details and Identification snapins under RC_Printer.
        RISnapinPanels.register();
        PermissionManager.registerEntityToPerm("RCCore:Printers", PRINTER_CT);
    }
        

}
