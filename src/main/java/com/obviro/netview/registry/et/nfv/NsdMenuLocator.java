/*
 * Builds the action menu for network service descriptors, with the module name
 * "nfvDescriptorMenuAction" bound to DescriptorsActionImpl in the constructor. The New, Edit and
 * Delete actions act on the descriptor itself. The Stage action is permitted by ADD rights on
 * network service records, so users who may create records can stage one from a descriptor. Each
 * call to locate returns a new list, and one static instance is shared through getInstance.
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

public class NsdMenuLocator extends AbstractMenuLocator {

    public static final String MSG_CAT = "menu.nfv.action";

    public static final String DETAILS_ACTION_ID = "nfvDetails";
    public static final String NEW_ACTION_ID = "newDescriptorId";
    public static final String STAGE_NSR_ID = "stageNsr";
    public static final String DEL_ACTION_ID = "delNfvResource";
    public static final String EDIT_ID = "editNfvRes";
    public static final String TREEEDIT_ID ="editTreeNfvRes";
    public static final String AUDIT_ID = "auditNfv";


    static final NsdMenuLocator instance = new NsdMenuLocator();

    public NsdMenuLocator() {
        super(MSG_CAT, "NFV-NetworkServiceDescriptor", "localization.nfv_messages");
        addModule("nfvDescriptorMenuAction", DescriptorsActionImpl.class);
    }

    public static NsdMenuLocator getInstance() {
        return instance;
    }

    
    
    /**
     * Builds five entries in total. The Edit label is the literal "Edit" rather than a msg lookup,
     * so it is not localized through the bundle. The Audit priority is 6 here, while the other two
     * locators in this package use 200.
     */
    @Override
    public List<BaseMenuDescriptor<?>> locate() {
        List<BaseMenuDescriptor<?>> list = new ArrayList<BaseMenuDescriptor<?>>();

        // actill 4, JSFAT 104
        list.add(MenuItem.create(uniqueId(NEW_ACTION_ID), "nfvDescriptorMenuAction", msg(4)).icon(msg(104))
                .renderMethodResultsTrue("createEnabled").actionNew("onNew").priority(-10)
                .grant(Perm.ADD("NFV:NetworkServiceDescriptor")));
        
        list.add(MenuItem.create(uniqueId(EDIT_ID), "nfvDescriptorMenuAction", "Edit").priority(-9).icon(msg(105))
    	                .renderMethodResultsTrue("editEnabled")	.actionEdit("onEdit")
                .grant(Perm.READ("NFV:NetworkServiceDescriptor")));
        
        

        // actill 9, JSFAT 109
        list.add(MenuItem.create(uniqueId(STAGE_NSR_ID), "nfvDescriptorMenuAction", msg(9)).priority(1).icon(msg(109))
                .renderOnlySingleSelect().middle().renderMethodResultsTrue("stageNsrEnabled")
                .actionEdit("onStageNsr").grant(Perm.ADD("NFV:NetworkServiceRecord")));

        // Uses its own confirmation key, "delete.descriptor.confirm", rather than the generic
        // "delete.confirm" used by the other locators.
        list.add(MenuItem.create(uniqueId(DEL_ACTION_ID), "nfvDescriptorMenuAction", MenuCommonType.DELETE.label()).lower().priority(1)
                .icon(MenuCommonType.DELETE.icon()).renderMethodResultsTrue("deleteEnabled")
                .actionConfirm("onDelete", AlertType.RESTRICTED,
                        msg("delete.descriptor.confirm"),
                        MessageFactory.get("button.delete", 1),
                        MessageFactory.get("button.cancel", 1))
                .grant(Perm.DELETE("NFV:NetworkServiceDescriptor")));
        
        list.add(MenuItem.createDefault(AUDIT_ID).lower().actionAudit().priority(6));

        return list;
    }
}
