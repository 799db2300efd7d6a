/*
 * Supplies the context menu of the PNF descriptor entity type from one shared locator. The
 * constructor gives the base class its message category, entity type and bundle, and binds the
 * module name that each item repeats. Each call to locate() then builds a new list of four items,
 * each pairing a render method and handler on that module with a permission on NFV:PnfDescriptor,
 * except audit.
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

/**
 * Builds the context menu for the entity type "NFV-PnfDescriptor"; every action is
 * dispatched to the "nfvDescriptorMenuAction" module registered in the constructor.
 */
public class PnfdMenuLocator extends AbstractMenuLocator {

    public static final String MSG_CAT = "menu.nfv.action";
    public static final String DETAILS_ACTION_ID = "nfvDetails";
    public static final String NEW_ACTION_ID = "pnfdNew";
    public static final String DEL_ACTION_ID = "pnfdDelete";
    public static final String EDIT_ID = "pnfdEdit";
    public static final String TREEEDIT_ID = "pnfdTreeEdit";
    public static final String AUDIT_ID = "pnfdAudit";

    /**
     * Built eagerly when the class loads and returned by getInstance, though the public
     * constructor still allows further instances.
     */
    static final PnfdMenuLocator instance = new PnfdMenuLocator();

    public PnfdMenuLocator() {
        super(MSG_CAT, "NFV-PnfDescriptor", "localization.nfv_messages");
        // The module name bound here must equal the second argument of every MenuItem.create
        // below; renaming one side alone detaches those items from DescriptorsActionImpl.
        addModule("nfvDescriptorMenuAction", DescriptorsActionImpl.class);
    }

    public static PnfdMenuLocator getInstance() {
        return instance;
    }

    @Override
    public List<BaseMenuDescriptor<?>> locate() {
        List<BaseMenuDescriptor<?>> items = new ArrayList<>();

        items.add(MenuItem
                .create(uniqueId(NEW_ACTION_ID), "nfvDescriptorMenuAction", msg(4))
                .icon(msg(104))  // add default icon
                .renderMethodResultsTrue("createEnabled")
                .actionNew("onNew")
                .priority(-10)
                .grant(Perm.ADD("NFV:PnfDescriptor"))
        );

        // Unlike the other items, the label is the literal text Edit rather than a bundle message,
        // and the grant asks only for READ.
        items.add(MenuItem
                .create(uniqueId(EDIT_ID), "nfvDescriptorMenuAction", "Edit")
                .priority(-5)
                .icon(msg(105))
                .renderMethodResultsTrue("editEnabled")
                .actionEdit("onEdit")
                .grant(Perm.READ("NFV:PnfDescriptor"))
        );

        // onDelete is wrapped in a RESTRICTED confirmation whose text comes from the
        // delete.descriptor.confirm key and whose buttons reuse the shared delete and cancel
        // labels.
        items.add(MenuItem
                .create(uniqueId(DEL_ACTION_ID), "nfvDescriptorMenuAction", MenuCommonType.DELETE.label())
                .lower()
                .priority(1)
                .icon(MenuCommonType.DELETE.icon())
                .renderMethodResultsTrue("deleteEnabled")
                .actionConfirm("onDelete", AlertType.RESTRICTED, msg("delete.descriptor.confirm"), MessageFactory.get("button.delete", 1), MessageFactory.get("button.cancel", 1))
                .grant(Perm.DELETE("NFV:PnfDescriptor"))
        );

        // Built through createDefault, so it names no module and carries no render method or
        // grant, unlike the other three.
        items.add(MenuItem
                .createDefault(AUDIT_ID)
                .lower()
                .actionAudit()
                .priority(6)
        );
        return items;
    }
}
