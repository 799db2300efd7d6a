/*
 * Builds the context-menu items for NFV-LicenseDescriptor entities: create, edit, delete with
 * confirmation, and audit. The constructor binds "nfvDescriptorMenuAction" to
 * DescriptorsActionImpl, and the first three items resolve their render checks and handlers
 * through that module. The action ids and message category are the same as in
 * LicenseAccountMenuLocator; only the entity key and permission names differ. getInstance returns
 * the single instance created at class load, which NFVLoader registers for "NFV-LicenseDescriptor"
 * before the details locator.
 */
package com.obviro.netview.registry.et.nfv;

import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.registry.common.AbstractMenuLocator;
import com.obviro.nvcore.aop.Perm;
import com.obviro.nvcore.config.manager.AlertType;
import com.obviro.nvcore.config.manager.menu.BaseMenuDescriptor;
import com.obviro.nvcore.config.manager.menu.MenuCommonType;
import com.obviro.nvcore.config.manager.menu.MenuItem;

import java.util.ArrayList;
import java.util.List;

public class LicenseDescriptorMenuLocator extends AbstractMenuLocator {

    public static final String MSG_CAT ="menu.nfv.action";
    public static final String DETAILS_ACTION_ID = "nfvDetails";
    public static final String NEW_ACTION_ID = "licenseNew";
    public static final String DEL_ACTION_ID = "licenseDelete";
    public static final String EDIT_ID = "licenseEdit";
    public static final String AUDIT_ID = "auditNfv";
    /**
     * Built during class initialization; getInstance always returns this object, although the
     * public constructor still allows others.
     */
    static final LicenseDescriptorMenuLocator instance = new LicenseDescriptorMenuLocator(); 
    
    public LicenseDescriptorMenuLocator() {
        // The entity key here must match both the registry key in NFVLoader and the permission
        // mapping for NFV:LicenseDescriptor.
        super(MSG_CAT, "NFV-LicenseDescriptor", "localization.nfv_messages");
        // Each item that names this module string relies on this binding to reach
        // DescriptorsActionImpl.
        addModule("nfvDescriptorMenuAction", DescriptorsActionImpl.class);
    }

    public static LicenseDescriptorMenuLocator getInstance() {
        return instance;
    }
    
    @Override
    public List<BaseMenuDescriptor<?>> locate() {
        List<BaseMenuDescriptor<?>> items = new ArrayList<BaseMenuDescriptor<?>>();
        // Visible when createEnabled is true; it calls onNew and needs ADD on
        // NFV:LicenseDescriptor.
        items.add( 
                MenuItem.create(uniqueId(NEW_ACTION_ID), "nfvDescriptorMenuAction", msg(4))
                    .icon(msg(104))
                    .renderMethodResultsTrue("createEnabled")
                    .actionNew("onNew")
                    .priority(-10)
                    .grant(Perm.ADD("NFV:LicenseDescriptor")));

        // Visible when editEnabled is true and calls onEdit; READ permission is enough to see it.
        items.add( 
                MenuItem.create(uniqueId(EDIT_ID), "nfvDescriptorMenuAction", "Edit")
                    .priority(-5)
                    .icon(msg(105)) 
                    .renderMethodResultsTrue("editEnabled")
                    .actionEdit("onEdit")
                    .grant(Perm.READ("NFV:LicenseDescriptor")));

        // onDelete runs only after the RESTRICTED confirmation is accepted, and the item needs
        // DELETE on NFV:LicenseDescriptor.
        items.add( 
                MenuItem.create(uniqueId(DEL_ACTION_ID), "nfvDescriptorMenuAction", MenuCommonType.DELETE.label())
                    .lower()
                    .priority(1)
                    .icon(MenuCommonType.DELETE.icon())
                    .renderMethodResultsTrue("deleteEnabled")
                    .actionConfirm("onDelete", AlertType.RESTRICTED,
                            msg("delete.descriptor.confirm"), 
                            MessageFactory.get("button.delete", 1), 
                            MessageFactory.get("button.cancel", 1))
                    .grant(Perm.DELETE("NFV:LicenseDescriptor")));


        // The audit item has no module, so it works without DescriptorsActionImpl.
        items.add( 
                MenuItem.createDefault(AUDIT_ID)
                    .lower()
                    .actionAudit()
                    .priority(6));

        return items;
    }
}
