/*
 * Supplies the menu entries for NFV VIM capacity records. The constructor registers NfvActionImpl
 * under the key nfvMenuAction, and locate() returns a fresh list of three descriptors. Two delete
 * entries share the standard DELETE label and icon, priority 199 and the same confirmation dialog.
 * They differ only in their render check and handler: deleteEnabled with onDelete, versus
 * customDeleteEnabled with onCustomDelete. The audit entry follows at priority 200.
 */
package com.obviro.netview.registry.et.nfv;

import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.registry.common.AbstractMenuLocator;
import com.obviro.nvcore.config.manager.AlertType;
import com.obviro.nvcore.config.manager.menu.BaseMenuDescriptor;
import com.obviro.nvcore.config.manager.menu.DefaultMenuItemDescriptor;
import com.obviro.nvcore.config.manager.menu.MenuCommonType;
import com.obviro.nvcore.config.manager.menu.MenuItem;
import com.obviro.nvcore.config.manager.menu.UserMenuItemDescriptor;

import java.util.ArrayList;
import java.util.List;

public class VimCapacityMenuLocator extends AbstractMenuLocator {

    public static final String MSG_CAT = "menu.nfv.action";

    public static final String DETAILS_ACTION_ID = "nfvDetails";
    public static final String NEW_ACTION_ID = "newNfvId";
    public static final String DEPLOY_ACTION_ID = "deployNfvId";
    public static final String DEPLOY_LINKS_ACTION_ID = "deployNfrLinksId";
    public static final String CUSTOM_DEPLOY_ACTION_ID = "custdeployNfvId";
    public static final String CUSTOM_DELETE_ACTION_ID = "custdeleteNfvId";
    public static final String VIM_RESYNC_ACTION_ID = "vimResyncNfvId";
    public static final String UNDEPLOY_ACTION_ID = "undeployNfvId";
    public static final String DEL_ACTION_ID = "delNfvResource";

    public static final String EDIT_ID = "editNfvRes";
    public static final String AUDIT_ID = "nfvAudit";

    /**
     * Created eagerly at class load; the public constructor still permits other instances.
     */
    static final VimCapacityMenuLocator instance = new VimCapacityMenuLocator();

    public VimCapacityMenuLocator() {
        super(MSG_CAT, "NFV-VimCapacity", "localization.nfv_messages");
        // Both delete entries name this key in MenuItem.create, so it must stay in step with them.
        addModule("nfvMenuAction", NfvActionImpl.class);
    }

    public static VimCapacityMenuLocator getInstance() {
        return instance;
    }

    @Override
    public List<BaseMenuDescriptor<?>> locate() {
        List<BaseMenuDescriptor<?>> items = new ArrayList<>();

        // This entry and the custom delete below are told apart only by their render checks and
        // handler names.
        items.add((MenuItem
                .create(uniqueId(DEL_ACTION_ID), "nfvMenuAction", MenuCommonType.DELETE.label())
                .lower()
                .icon(MenuCommonType.DELETE.icon())
                .renderMethodResultsTrue("deleteEnabled")
                .priority(199)
                .actionConfirm("onDelete" , AlertType.RESTRICTED, msg("delete.confirm")
                        ,MessageFactory.get( "button.delete", 1 ), MessageFactory.get( "button.cancel", 1 )))
        );

        items.add((MenuItem
                .create(uniqueId(CUSTOM_DELETE_ACTION_ID), "nfvMenuAction", MenuCommonType.DELETE.label())
                .lower()
                .icon(MenuCommonType.DELETE.icon())
                .renderMethodResultsTrue("customDeleteEnabled")
                .priority(199)
                .actionConfirm("onCustomDelete" , AlertType.RESTRICTED, msg("delete.confirm")
                        ,MessageFactory.get( "button.delete", 1 ), MessageFactory.get( "button.cancel", 1 )))
        );

        // Unlike the audit entry in the software image menu, this one carries an auditEnabled
        // render check.
        items.add(MenuItem
                .createDefault(AUDIT_ID).lower()
                .actionAudit()
                .renderMethodResultsTrue("auditEnabled")
                .priority(200));

        return items;
    }
}
