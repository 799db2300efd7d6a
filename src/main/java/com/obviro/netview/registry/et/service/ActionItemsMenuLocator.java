package com.obviro.netview.registry.et.service;

import com.obviro.netview.app.Portlets;
import com.obviro.netview.app.service.menu.ActionItemActionImpl;
import com.obviro.netview.app.service.menu.SolutionItem;
import com.obviro.netview.registry.common.AbstractMenuLocator;
import com.obviro.nvcore.aop.Perm;
import com.obviro.nvcore.config.manager.menu.BaseMenuDescriptor;
import com.obviro.nvcore.config.manager.menu.DefaultMenuItemDescriptor;
import com.obviro.nvcore.config.manager.menu.MenuContainerDescriptor;
import com.obviro.nvcore.config.manager.menu.MenuItem;
import com.obviro.nvcore.config.manager.menu.UserMenuItemDescriptor;

import java.util.ArrayList;
import java.util.List;

public class ActionItemsMenuLocator extends AbstractMenuLocator
{
    public static final String MSG_CAT = "menu.actionitem";
    public static final String DELETE_ACTION = "actionItemDeleteId";
    public static final String NEW_MENU_ID = "actionItemNewMenu";
    public static final String NEW_ACTION_ITEM = "actionItemNew";
    public static final String NEW_TEMPLATE_ACTION_ITEM = "actionItemTemplateNew";
    public static final String OPEN_ACTION = "actionItemOpen";
    public static final String ARCHIVE_ACTION = "actionItemArchive";
    public static final String FORWARD_ACTION = "actionItemForward";
    public static final String REPLY_CLOSE_ACTION = "actionItemReplyClose";
    public static final String SOLUTION_MENU_ID = "actionItemSolutionMenu";
    public static final String REVIEW_SERVICE_ACTION = "actionItemServiceReview";
    public static final String EDIT_SERVICE_ACTION = "actionItemServiceEdit";
    public static final String DEPLOY_SERVICE_ACTION = "actionItemServiceDeploy";
    public static final String SUBMIT_SERVICE_ACTION = "actionItemServiceSubmit";
    public static final String DELETE_SERVICE_ACTION = "actionItemServiceDelete";

    public ActionItemsMenuLocator()
    {
        // The literal first argument equals MSG_CAT, so msg(n) lookups below resolve under
        // "menu.actionitem"; keep the two in step if either changes.
        super("menu.actionitem", "RC-ActionItem", "localization.services_messages");
        // Every item below names "ActionItemMenuActions" as its module; the string must match this
        // registration or the items have no action implementation.
        addModule("ActionItemMenuActions", ActionItemActionImpl.class);
    }

    @Override
    public List<BaseMenuDescriptor<?>> locate()
    {
        // Adding an action item needs ADD on "RCCore:ActionItems"; the grant sits on the
        // container, covering both children added to it.
        MenuContainerDescriptor newMenu = MenuItem.createContainer("actionItemNewMenu", "ActionItemMenuActions", msg(1)).icon(msg(101)).grant(new Perm[] {
            Perm.ADD("RCCore:ActionItems")
        });
        newMenu.add((BaseMenuDescriptor)MenuItem.create("actionItemNew", "ActionItemMenuActions", msg(2)).icon(msg(102)).actionNew("addActionItem"));
        newMenu.add((BaseMenuDescriptor)MenuItem.create("actionItemTemplateNew", "ActionItemMenuActions", msg(3)).icon(msg(103)).actionNew("addActionItemFromTemplate"));
        List<BaseMenuDescriptor<?>> items = new ArrayList<>();
        items.add(newMenu.priority(0));
        // Open applies to exactly one selected row, so it is shown only for a single selection.
        items.add(MenuItem.create("actionItemOpen", "ActionItemMenuActions", msg(4)).icon(msg(104)).renderOnlySingleSelect().actionOpen("openActionItem").priority(1));
        // Delete uses the default descriptor and is shown for any selection, single or multiple.
        items.add(MenuItem.createDefault("actionItemDeleteId").renderOnSelect().actionDelete().lower());
        // Archive is gated by DELETE rather than ADD permission and, beyond that, appears only
        // when the "showArchive" method returns true.
        items.add(MenuItem.create("actionItemArchive", "ActionItemMenuActions", msg(5)).icon(msg(105)).renderOnlySingleSelect().actionQuestion("archiveActionItem", msg(205)).grant(new Perm[] {
            Perm.DELETE("RCCore:ActionItems")
        }).renderMethodResultsTrue("showArchive"));
        // Reply/close and forward need only READ permission; their visibility is decided per row
        // by "showReply" and "showForward".
        items.add(MenuItem.create("actionItemReplyClose", "ActionItemMenuActions", msg(6)).icon(msg(106)).renderOnlySingleSelect().action("replyCloseActionItem").grant(new Perm[] {
            Perm.READ("RCCore:ActionItems")
        }).renderMethodResultsTrue("showReply"));
        items.add(MenuItem.create("actionItemForward", "ActionItemMenuActions", msg(7)).icon(msg(107)).renderOnlySingleSelect().action("forwardActionItem").grant(new Perm[] {
            Perm.READ("RCCore:ActionItems")
        }).renderMethodResultsTrue("showForward"));
        // The whole solution submenu is hidden unless "solutionAvailable" returns true, regardless
        // of what each child's own render method says.
        MenuContainerDescriptor mc = ((MenuContainerDescriptor)MenuItem.createContainer("actionItemSolutionMenu", "ActionItemMenuActions", msg(8)).icon(msg(108))).priority(10).renderMethodResultsTrue("solutionAvailable");
        // The target id is the preview portlet id plus 1000, whereas edit below uses the editor id
        // unchanged. Both ids are parsed with Integer.parseInt, so a non-numeric portlet id throws
        // NumberFormatException while the menu is being built.
        mc.add((BaseMenuDescriptor)MenuItem.create("actionItemServiceReview", "ActionItemMenuActions", SolutionItem.SERVICE_REVIEW.getSolutionName()).icon(msg(108)).navigate(Integer.parseInt(Portlets.SERVICE_PREVIEW.getPortletId()) + 1000, "SC_Service", "RC-ActionItem_SubjectOID").renderMethodResultsTrue("showServiceReview"));
        mc.add((BaseMenuDescriptor)MenuItem.create("actionItemServiceEdit", "ActionItemMenuActions", SolutionItem.SERVICE_EDIT.getSolutionName()).icon(msg(108)).navigate(Integer.parseInt(Portlets.SERVICE_EDITOR.getPortletId()), "SC_Service", "RC-ActionItem_SubjectOID").renderMethodResultsTrue("showServiceEdit"));
        // Deploy, submit and delete run actions in place instead of navigating; each child also
        // reuses icon msg(108) from the container.
        mc.add((BaseMenuDescriptor)MenuItem.create("actionItemServiceDeploy", "ActionItemMenuActions", SolutionItem.SERVICE_DEPLOY.getSolutionName()).icon(msg(108)).action("serviceDeployAction").renderMethodResultsTrue("showServiceDeploy"));
        mc.add((BaseMenuDescriptor)MenuItem.create("actionItemServiceSubmit", "ActionItemMenuActions", SolutionItem.SERVICE_SUBMIT.getSolutionName()).icon(msg(108)).action("serviceSubmitAction").renderMethodResultsTrue("showServiceSubmit"));
        mc.add((BaseMenuDescriptor)MenuItem.create("actionItemServiceDelete", "ActionItemMenuActions", SolutionItem.SERVICE_DELETE.getSolutionName()).icon(msg(108)).action("serviceDeleteAction").renderMethodResultsTrue("showServiceDelete"));
        items.add(mc);
        return items;
    }
}
