/*
 * Builds the context-menu items for NFV-LicenseAccount entities: create, edit, delete with a
 * confirmation step, and audit. The constructor binds the module name "nfvDescriptorMenuAction" to
 * DescriptorsActionImpl. The create, edit and delete items name that module, so their render
 * checks and handler methods are looked up on that class. One shared instance is built when the
 * class loads and returned by getInstance, which NFVLoader registers for "NFV-LicenseAccount".
 * locate builds a new list on every call.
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

public class LicenseAccountMenuLocator extends AbstractMenuLocator {
    public static final String MSG_CAT ="menu.nfv.action";
    public static final String DETAILS_ACTION_ID = "nfvDetails";
    public static final String NEW_ACTION_ID = "licenseNew";
    public static final String DEL_ACTION_ID = "licenseDelete";
    public static final String EDIT_ID = "licenseEdit";
    public static final String AUDIT_ID = "auditNfv";
    /**
     * Created during class initialization, before any getInstance call; the constructor stays
     * public, so other instances can still be built.
     */
    static final LicenseAccountMenuLocator instance = new LicenseAccountMenuLocator(); 
    
    public LicenseAccountMenuLocator() {
        // The entity key matches the one NFVLoader registers this locator under, and the bundle
        // name is the one NFVLoader registers as a message bundle.
        super(MSG_CAT, "NFV-LicenseAccount", "localization.nfv_messages");
        // The create, edit and delete items below pass this exact module name, so renaming it here
        // means renaming it in each of them.
        addModule("nfvDescriptorMenuAction", DescriptorsActionImpl.class);
    }

    public static LicenseAccountMenuLocator getInstance() {
        return instance;
    }
    
    @Override
    public List<BaseMenuDescriptor<?>> locate() {
        List<BaseMenuDescriptor<?>> items = new ArrayList<BaseMenuDescriptor<?>>();

        // Shown only when createEnabled returns true, and it calls onNew; it needs ADD permission
        // on NFV:LicenseAccount, the name NFVLoader maps to this entity key.
        items.add( 
                MenuItem.create(uniqueId(NEW_ACTION_ID), "nfvDescriptorMenuAction", msg(4))
                    .icon(msg(104))
                    .renderMethodResultsTrue("createEnabled")
                    .actionNew("onNew")
                    .priority(-10)
                    .grant(Perm.ADD("NFV:LicenseAccount")));

        // Gated by READ permission on NFV:LicenseAccount, and its label is the literal "Edit"
        // rather than a message lookup.
        items.add( 
                MenuItem.create(uniqueId(EDIT_ID), "nfvDescriptorMenuAction", "Edit")
                    .priority(-5)
                    .icon(msg(105)) 
                    .renderMethodResultsTrue("editEnabled")
                    .actionEdit("onEdit")
                    .grant(Perm.READ("NFV:LicenseAccount")));

        // Before onDelete runs, a RESTRICTED confirmation alert opens, with the
        // delete.descriptor.confirm text and delete and cancel buttons from MessageFactory.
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
                    .grant(Perm.DELETE("NFV:LicenseAccount")));
        
        // Built with createDefault and no module, so it does not depend on DescriptorsActionImpl.
        items.add( 
                MenuItem.createDefault(AUDIT_ID)
                .actionAudit()
                .lower()
                .priority(6));
  
        return items;
    }

}
