/*
 * Builds the action menu for OSS instances, with the module name "nfvMenuAction" bound to
 * NfvActionImpl in the constructor. locate returns four items: New, Edit, Delete and Audit. New,
 * Edit and Delete are guarded by permissions on the OSS instance entity. One static instance is
 * shared through getInstance.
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

public class OssInstanceMenuLocator extends AbstractMenuLocator {

    public static final String MSG_CAT = "menu.nfv.action";

    public static final String DETAILS_ACTION_ID = "nfvDetails";
    public static final String NEW_ACTION_ID = "newNfvOSSId";
    public static final String CUSTOM_DELETE_ACTION_ID = "custdeleteOSSId";
    public static final String DEL_ACTION_ID = "delOSSResource";
    public static final String EDIT_ID = "editOSSRes";

    public static final String AUDIT_ID = "nfvAudit";

    static final OssInstanceMenuLocator instance = new OssInstanceMenuLocator();

    public OssInstanceMenuLocator() {
        super(MSG_CAT, "NFV-OSS", "localization.nfv_messages");
        addModule("nfvMenuAction", NfvActionImpl.class);
    }

    public static OssInstanceMenuLocator getInstance() {
        return instance;
    }

    @Override
    public List<BaseMenuDescriptor<?>> locate() {
        List<BaseMenuDescriptor<?>> list = new ArrayList<BaseMenuDescriptor<?>>();

        // Unlike the New item in the other locators, this one sets no render method, so it is
        // hidden only by its ADD permission and not by a createEnabled check.
        list.add(MenuItem.create(uniqueId(NEW_ACTION_ID), "nfvMenuAction", msg(4)).icon(msg(104))
                .actionNew("onNew").priority(-10).grant(Perm.ADD("NFV:OssInstance")));

        // Uses the literal label "Edit" with the localized icon 105, and requires only READ
        // permission to appear.
        list.add(MenuItem.create(uniqueId(EDIT_ID), "nfvMenuAction", "Edit").priority(-1)
                .icon(msg(105)).renderMethodResultsTrue("editEnabled").actionEdit("onEdit")
                .grant(Perm.READ("NFV:OssInstance")));

        // Confirmation reuses the generic "delete.confirm" key from the record menu, with delete
        // and cancel buttons taken from the shared message factory.
        list.add(MenuItem.create(uniqueId(DEL_ACTION_ID), "nfvMenuAction", MenuCommonType.DELETE.label()).lower().priority(1)
                .icon(MenuCommonType.DELETE.icon()).renderMethodResultsTrue("deleteEnabled")
                .actionConfirm("onDelete", AlertType.RESTRICTED,
                        msg("delete.confirm"),
                        MessageFactory.get("button.delete", 1),
                        MessageFactory.get("button.cancel", 1))
                .grant(Perm.DELETE("NFV:OssInstance")));

        // Default audit item placed last in the lower section with priority 200.
        list.add(MenuItem.createDefault(AUDIT_ID).lower().actionAudit().priority(200));

        return list;
    }
}
