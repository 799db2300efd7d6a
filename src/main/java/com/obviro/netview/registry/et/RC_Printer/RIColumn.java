/*
 * Defines the printer list columns. apply first registers the toner and tray status keys as column
 * dependencies of RC_Printer. Those attributes are shown by no column of their own, but the
 * computed Toner and Paper Tray renderers read them. It then returns a fresh list of descriptors
 * from createAll, in the order they are added. The dependency keys must stay in step with those
 * used in PRTColumnFunctions.
 */
package com.obviro.netview.registry.et.RC_Printer;

import com.obviro.nvcore.config.manager.columns.ColumnDescriptor;
import com.obviro.nvcore.registry.Registry;
import com.obviro.nvcore.registry.RegistryType;
import com.obviro.nvcore.registry.contexts.ViewContext;
import com.obviro.nvcore.registry.functions.IColumnRegistrant;

import java.util.ArrayList;
import java.util.List;

/**
 * Registrant for Printer Columns - allows for custom view functions and column content overrides
 */
public class RIColumn implements IColumnRegistrant, IPrinterDefs {
    
    /**
     * @see com.obviro.nvcore.registry.functions.IColumnRegistrant#apply(com.obviro.nvcore.registry.contexts.ViewContext)
     */
    @Override
    public List<ColumnDescriptor> apply(ViewContext vc) {
        // These run on every apply call, registering the same sixteen keys each time: four toner
        // and twelve tray keys.
        Registry.register(RegistryType.COLUMN_DEPENDENCY, PRINTER_CT, PRT_ATTR_BLACKTONERPERLIFE);
        Registry.register(RegistryType.COLUMN_DEPENDENCY, PRINTER_CT, PRT_ATTR_CYANTONERPERLIFE);
        Registry.register(RegistryType.COLUMN_DEPENDENCY, PRINTER_CT, PRT_ATTR_MAGENTATONERPERLIFE);
        Registry.register(RegistryType.COLUMN_DEPENDENCY, PRINTER_CT, PRT_ATTR_YELLOWTONERPERLIFE);
        
        // Tray keys include AUTO and MPF alongside trays 1 to 10.
        Registry.register(RegistryType.COLUMN_DEPENDENCY, PRINTER_CT, PRT_ATTR_PAPERSTATUS_AUTO);
        Registry.register(RegistryType.COLUMN_DEPENDENCY, PRINTER_CT, PRT_ATTR_PAPERSTATUS_MPF);
        Registry.register(RegistryType.COLUMN_DEPENDENCY, PRINTER_CT, PRT_ATTR_PAPERSTATUS_1);
        Registry.register(RegistryType.COLUMN_DEPENDENCY, PRINTER_CT, PRT_ATTR_PAPERSTATUS_2);
        Registry.register(RegistryType.COLUMN_DEPENDENCY, PRINTER_CT, PRT_ATTR_PAPERSTATUS_3);
        Registry.register(RegistryType.COLUMN_DEPENDENCY, PRINTER_CT, PRT_ATTR_PAPERSTATUS_4);
        Registry.register(RegistryType.COLUMN_DEPENDENCY, PRINTER_CT, PRT_ATTR_PAPERSTATUS_5);
        Registry.register(RegistryType.COLUMN_DEPENDENCY, PRINTER_CT, PRT_ATTR_PAPERSTATUS_6);
        Registry.register(RegistryType.COLUMN_DEPENDENCY, PRINTER_CT, PRT_ATTR_PAPERSTATUS_7);
        Registry.register(RegistryType.COLUMN_DEPENDENCY, PRINTER_CT, PRT_ATTR_PAPERSTATUS_8);
        Registry.register(RegistryType.COLUMN_DEPENDENCY, PRINTER_CT, PRT_ATTR_PAPERSTATUS_9);
        Registry.register(RegistryType.COLUMN_DEPENDENCY, PRINTER_CT, PRT_ATTR_PAPERSTATUS_10);
        
        return this.createAll();
    }
    
    /**
     * A new list is built on each call, so a caller changing the result does not affect later
     * calls.
     */
    private List<ColumnDescriptor> createAll() {
        List<ColumnDescriptor> columns = new ArrayList<ColumnDescriptor>();
        
     	// Columns without width() keep whatever width ColumnDescriptor uses by default.
     	columns.add(ColumnDescriptor.create(PRT_ATTR_MODEL)
     			.width(80));
     	
     	columns.add(ColumnDescriptor.create(PRT_ATTR_NAME));
     	columns.add(ColumnDescriptor.create(PRT_ATTR_IPADDRESS));
    	
    	// Reuses the health renderer from the EqMgr RIColumn, named by its full path because this
    	// class has the same simple name.
    	columns.add(ColumnDescriptor.create(PRT_ATTR_HEALTHSTATUS)
    			.width(114)
    			.view(new com.obviro.netview.registry.et.EqMgr.RIColumn.HealthStatusFunction()));
    	
    	// titleOverride sets the heading text; the location key is titled Location.
    	columns.add(ColumnDescriptor.create(PRT_ATTR_LOCATION)
    			.titleOverride("Location"));
    	
    	// Marked computed because its cells come from the view function, which reads the
    	// per-colour dependency keys, not the TONERSUM key itself.
    	columns.add(ColumnDescriptor.create(PRT_ATTR_TONERSUM).titleOverride("Toner")
    			.computed(true)
    			.width(72)
    			.view(PRTColumnFunctions.toner()));
    	
    	// Paper Tray is likewise computed; its renderer reads the PT01 to PT10 status keys.
    	columns.add(ColumnDescriptor.create(PRT_ATTR_PAPERSUM)
    			.width(165)
    			.computed(true)
    			.titleOverride("Paper Tray")
    			.view(PRTColumnFunctions.paperTray()));
    	
    	columns.add(ColumnDescriptor.create(PRT_ATTR_LASTPRINT));
    	
    	columns.add(ColumnDescriptor.create(PRT_ATTR_CONTACT)
    			.titleOverride("Contact"));
    	
    	columns.add(ColumnDescriptor.create(PRT_ATTR_SERIAL)
    			.titleOverride("Serial"));
    	
    	columns.add(ColumnDescriptor.create(PRT_ATTR_MACADDRESS));
    	
    	// Polling gets a narrow 55 width and a short title.
    	columns.add(ColumnDescriptor.create(PRT_ATTR_POLLING)
    			.width(55)
    			.titleOverride("Polling"));
    	
    	columns.add(ColumnDescriptor.create(PRT_ATTR_ASSETTAG)
    			.titleOverride("Asset Tag"));
        
        return columns;
    }



}
