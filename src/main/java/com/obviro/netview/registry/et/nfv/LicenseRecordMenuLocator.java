/*
 * Supplies the context menu for NFV-LicenseRecord, which holds a single audit item. The
 * constructor binds LicenseActionImpl under "nfvLicenseRecordMenuAction", although the only item
 * is built with createDefault and names no module. NFVLoader registers the shared instance from
 * getInstance for "NFV-LicenseRecord", followed by the details locator.
 */
package com.obviro.netview.registry.et.nfv;

import com.obviro.netview.registry.common.AbstractMenuLocator;
import com.obviro.nvcore.config.manager.menu.BaseMenuDescriptor;
import com.obviro.nvcore.config.manager.menu.MenuItem;

import java.util.ArrayList;
import java.util.List;

public class LicenseRecordMenuLocator extends AbstractMenuLocator{
    private static final String MSG_CAT = "menu.nfv.action"; 
    
    private static final String AUDIT_ID = "nsrAudit";
    static final LicenseRecordMenuLocator instance = new LicenseRecordMenuLocator();
    
    public LicenseRecordMenuLocator() {
        // The entity key passed here is "NFV-NetworkServiceRecord", not the "NFV-LicenseRecord"
        // key that NFVLoader registers this locator under.
        super(MSG_CAT, "NFV-NetworkServiceRecord", "localization.nfv_messages");
        // The module name equals LicenseActionImpl.FACTORY_ID, so the two strings have to change
        // together.
        addModule("nfvLicenseRecordMenuAction", LicenseActionImpl.class);
    }
	public static LicenseRecordMenuLocator getInstance() {
	    return instance;
	}
	
    @Override
    public List<BaseMenuDescriptor<?>> locate() {
        List<BaseMenuDescriptor<?>> items = new ArrayList<BaseMenuDescriptor<?>>();
        
        // Given priority 200, far above the 6 that the other license locators use for their audit
        // items.
        items.add( 
                MenuItem.createDefault(AUDIT_ID)
                                         .actionAudit()
                                         .lower()
                                         .priority(200));

        return items;
    }
}
