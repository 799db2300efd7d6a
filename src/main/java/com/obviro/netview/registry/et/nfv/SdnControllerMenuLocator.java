/*
 * Supplies the context menu of the SDN controller entity type from one shared locator, in the same
 * shape as the PNF descriptor menu but bound to the nfvMenuAction module. Each call to locate()
 * returns a new list of new, edit, delete and audit items. Create is granted on NFV:SdnController,
 * while edit and delete are granted on NFV:OssInstance.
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

public class SdnControllerMenuLocator extends AbstractMenuLocator {
    public static final String MSG_CAT = "menu.nfv.action";
    public static final String DETAILS_ACTION_ID = "nfvDetails";
    public static final String NEW_ACTION_ID = "newNfvId";
    public static final String CUSTOM_DELETE_ACTION_ID = "custdeleteNfvSDNId";
    public static final String DEL_ACTION_ID = "delNfvSDNResource";
    public static final String EDIT_ID = "editNfvSDNRes";
    public static final String AUDIT_ID = "nfvAudit";

    /**
     * Built eagerly at class load and returned by getInstance; the public constructor still
     * permits other instances.
     */
    static final SdnControllerMenuLocator instance = new SdnControllerMenuLocator();

    public SdnControllerMenuLocator() {
        super(MSG_CAT, "NFV-SDN-Controller", "localization.nfv_messages");
        // Every MenuItem.create below passes this same module name, so both must change together
        // for the items to reach NfvActionImpl.
        addModule("nfvMenuAction", NfvActionImpl.class);
    }

    public static SdnControllerMenuLocator getInstance() {
        return instance;
    }

    @Override
    public List<BaseMenuDescriptor<?>> locate() {
        List<BaseMenuDescriptor<?>> items = new ArrayList<>();

        items.add(MenuItem
                .create(uniqueId(NEW_ACTION_ID), "nfvMenuAction", msg(4))
                .icon(msg(104))
                .renderMethodResultsTrue("createEnabled")
                .actionNew("onNew")
                .priority(-10)
                .grant(Perm.ADD("NFV:SdnController"))
        );

        // Priority -1 sits between create at -10 and delete at 1; the label is literal text rather
        // than a bundle message.
        items.add(MenuItem
                .create(uniqueId(EDIT_ID), "nfvMenuAction", "Edit")
                .priority(-1)
                .icon(msg(105))
                .renderMethodResultsTrue("editEnabled")
                .actionEdit("onEdit")
                .grant(Perm.WRITE("NFV:OssInstance"))
        );

        // The confirmation text comes from the generic delete.confirm key, not the
        // descriptor-specific key used for PNF descriptors.
        items.add(MenuItem
                .create(uniqueId(DEL_ACTION_ID), "nfvMenuAction", MenuCommonType.DELETE.label())
                .lower()
                .priority(1)
                .icon(MenuCommonType.DELETE.icon())
                .renderMethodResultsTrue("deleteEnabled")
                .actionConfirm("onDelete", AlertType.RESTRICTED, msg("delete.confirm"), MessageFactory.get("button.delete", 1), MessageFactory.get("button.cancel", 1))
                .grant(Perm.DELETE("NFV:OssInstance"))
        );

        // Priority 200 is far above the other items' values, and the item has no grant or render
        // method of its own.
        items.add(MenuItem
                .createDefault(AUDIT_ID)
                .lower()
                .actionAudit()
                .priority(200)
        );
        return items;
    }
}
