/*
 * Builds the action menu for network service records as a list of menu descriptors for the
 * framework to render. The constructor binds the module name "nsrMenuAction" to
 * NsRecordActionImpl, and every MenuItem.create call in locate names that module. Each such item
 * also names a render-condition method and an action method by string, and carries a permission.
 * The scaling and maintenance actions sit inside two container descriptors instead of the
 * top-level list. A single static instance, exposed through getInstance, is shared by callers.
 */
package com.obviro.netview.registry.et.nfv;

import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.registry.common.AbstractMenuLocator;
import com.obviro.nvcore.aop.Perm;
import com.obviro.nvcore.config.manager.AlertType;
import com.obviro.nvcore.config.manager.menu.BaseMenuDescriptor;
import com.obviro.nvcore.config.manager.menu.DefaultMenuItemDescriptor;
import com.obviro.nvcore.config.manager.menu.MenuCommonType;
import com.obviro.nvcore.config.manager.menu.MenuContainerDescriptor;
import com.obviro.nvcore.config.manager.menu.MenuItem;
import com.obviro.nvcore.config.manager.menu.UserMenuItemDescriptor;

import java.util.ArrayList;
import java.util.List;

public class NsRecordMenuLocator extends AbstractMenuLocator {

    /**
     * Passed as the first argument of the superclass constructor, alongside the entity key and the
     * localization bundle name that the msg lookups in locate rely on.
     */
    private static final String MSG_CAT = "menu.nfv.action";
    /**
     * Action ids are wrapped in uniqueId when items are created, but the two GROUP_ ids below are
     * passed to createContainer unwrapped.
     */
    private static final String DEPLOY_LINKS_ACTION_ID = "deployNfrLinksId";
    private static final String DEL_ACTION_ID = "nsrDelete";
    private static final String NEW_ACTION_ID = "nsrNew";
    private static final String EDIT_ID = "nsrEdit";
    private static final String UNDEPLOY_ID = "nsrUndeploy";
    private static final String DEPLOY_ID = "nsrDeploy";
    private static final String SCALE_IN_ID = "nsrScaleIn";
    private static final String SCALE_OUT_ID = "nsrScaleOut";
    private static final String DIAGNOSTICS_ID = "nsrDiagnostics";
    private static final String UPGRADE_ID = "nsrUpgrade";
    private static final String HEAL_ID = "nsrHeal";
    private static final String DISASTER_RECOVERY_ID = "nsrRecovery";
    private static final String SHUTDOWN_ID = "nsrShutdown";
    private static final String TERMINATE_ID = "nsrTerminate";
    private static final String DISCOVER_ID = "nsrDiscover";
    private static final String DETAILS_ACTION_ID = "nsrDetails";
    private static final String AUDIT_ID = "nsrAudit";
    private static final String GROUP_SCALING = "groupScaling";
    private static final String GROUP_MAINTENANCE = "groupMaintenance";

    /**
     * Created during class initialization; getInstance returns this object, although the public
     * constructor still lets callers build separate instances.
     */
    static final NsRecordMenuLocator instance = new NsRecordMenuLocator();

    /**
     * The module name registered here must match the second argument of each MenuItem.create in
     * locate, or the render and action method names would point at no registered class.
     */
    public NsRecordMenuLocator() {
        super(MSG_CAT, "NFV-NetworkServiceRecord", "localization.nfv_messages");
        addModule("nsrMenuAction", NsRecordActionImpl.class);
    }

    public static NsRecordMenuLocator getInstance() {
        return instance;
    }


    /**
     * Builds a new list on every call, so callers may modify the result without affecting later
     * calls. Priorities run from -10 for New up to 200 for Audit. Deploy Links and Discover share
     * priority 25, so the numbers alone do not settle their relative order.
     */
    @Override
    public List<BaseMenuDescriptor<?>> locate() {
        List<BaseMenuDescriptor<?>> ret = new ArrayList<BaseMenuDescriptor<?>>();

        // actill 4, JSFAT 104
        ret.add(MenuItem.create(uniqueId(NEW_ACTION_ID), "nsrMenuAction", msg(4)).icon(msg(104))
                .renderMethodResultsTrue("createEnabled").actionNew("onNew").priority(-10)
                .grant(Perm.ADD("NFV:NetworkServiceRecord")));

        // actill 5, JSFAT 105
        ret.add(MenuItem.create(uniqueId(EDIT_ID), "nsrMenuAction", msg(5)).priority(-5)
                .icon(msg(105)).renderMethodResultsTrue("editEnabled").actionEdit("onEdit")
                .grant(Perm.READ("NFV:NetworkServiceRecord")));
        
        // actill 6, JSFAT 106
        
        
        ret.add(MenuItem.create(uniqueId(DEPLOY_ID), "nsrMenuAction", msg(6)).priority(10).icon(msg(106))
                .renderMethodResultsTrue("deployEnabled").middle().actionEdit("onDeploy")
                .grant(Perm.EXECUTE("NFV:NsrDeploy")));

        // actill 7, JSFAT 107
        ret.add(MenuItem.create(uniqueId(UNDEPLOY_ID), "nsrMenuAction", msg(7)).priority(20).icon(msg(107))
                .renderMethodResultsTrue("undeployEnabled").middle().actionConfirm("onUndeploy",
                        AlertType.RESTRICTED, msg("undeploy.confirm"), msg("undeploy"),
                        MessageFactory.get("button.cancel", 1)).grant(Perm.EXECUTE("NFV:NsrUndeploy")));

        // actill 8, JSFAT 108
        ret.add(MenuItem.create(uniqueId(DEPLOY_LINKS_ACTION_ID), "nsrMenuAction", msg(8)).priority(25).icon(msg(108))
                .renderMethodResultsTrue("deployLinksEnabled").middle().actionEdit("onDeployLinks")
                .grant(Perm.EXECUTE("NFV:NsrDeployLinks")));
        
        // actill 24, JSFAT 124
        ret.add(MenuItem.create(uniqueId(DISCOVER_ID), "nsrMenuAction", msg(24)).priority(25).icon(msg(124))
                .renderMethodResultsTrue("discoverEnabled").middle().actionEdit("onDiscover")
                .grant(Perm.EXECUTE("NFV:NsrDiscovery")));

        // Service scaling and maintenance groups

        MenuContainerDescriptor groupScaling = MenuItem.createContainer(GROUP_SCALING,
                "ServiceMenuActions", msg(50)).icon(msg(150)).priority(30).middle().renderMethodResultsTrue(
                "singleSelected");
        // The container is added to the result before it is filled; the list holds the same
        // object, so the scale actions added next still appear in it. Containers use the
        // "ServiceMenuActions" module and a "singleSelected" render check, and carry no permission
        // grant of their own.
        ret.add(groupScaling);

        // actill 12, JSFAT 112
        groupScaling.add(MenuItem.create(uniqueId(SCALE_IN_ID), "nsrMenuAction", msg(12)).priority(30)
                .icon(msg(112)).renderMethodResultsTrue("scaleInEnabled").actionEdit("onScaleIn")
                .grant(Perm.EXECUTE("NFV:NsrScaleIn")));

        // actill 13, JSFAT 113
        groupScaling.add(MenuItem.create(uniqueId(SCALE_OUT_ID), "nsrMenuAction", msg(13)).priority(40)
                .icon(msg(113)).renderMethodResultsTrue("scaleOutEnabled").actionEdit("onScaleOut")
                .grant(Perm.EXECUTE("NFV:NsrScaleOut")));

        // Second container, priority 45, placed between the scaling group at 30 and the Shutdown
        // action at 90. Its children run from priority 50 to 80 and check permissions one by one.
        MenuContainerDescriptor groupMaintenance = MenuItem.createContainer(
                GROUP_MAINTENANCE, "ServiceMenuActions", msg(54)).icon(msg(154)).priority(45).middle()
                .renderMethodResultsTrue("singleSelected");
        ret.add(groupMaintenance);

        // actill 14, JSFAT 114
        groupMaintenance.add(MenuItem.create(uniqueId(DIAGNOSTICS_ID), "nsrMenuAction", msg(14)).priority(50)
                .icon(msg(114)).middle().renderMethodResultsTrue("diagnosticsEnabled").actionEdit(
                        "onDiagnostics").grant(Perm.EXECUTE("NFV:NsrDiagnostics")));

        // actill 15, JSFAT 115
        groupMaintenance.add(MenuItem.create(uniqueId(HEAL_ID), "nsrMenuAction", msg(15)).middle().priority(60)
                .icon(msg(115)).renderMethodResultsTrue("healEnabled").actionEdit("onHeal").grant(
                        Perm.EXECUTE("NFV:NsrHeal")));

        // actill 17, JSFAT 117
        groupMaintenance.add(MenuItem.create(uniqueId(UPGRADE_ID), "nsrMenuAction", msg(17)).middle().priority(70)
                .icon(msg(117)).renderMethodResultsTrue("upgradeEnabled").actionEdit("onUpgrade")
                .grant(Perm.EXECUTE("NFV:NsrUpgrade")));

        // actill 18, JSFAT 118
        groupMaintenance.add(MenuItem.create(uniqueId(DISASTER_RECOVERY_ID), "nsrMenuAction", msg(18)).middle()
                .priority(80).icon(msg(118)).renderMethodResultsTrue("recoveryEnabled").actionEdit(
                        "onRecovery").grant(Perm.EXECUTE("NFV:NsrRecovery")));

        // actill 19, JSFAT 119
        ret.add(MenuItem.create(uniqueId(SHUTDOWN_ID), "nsrMenuAction", msg(19)).priority(90).icon(msg(119)).lower()
                .renderMethodResultsTrue("shutdownEnabled").actionConfirm("onShutdown",
                        AlertType.RESTRICTED, msg("shutdown.confirm.nsr"), msg("shutdown"),
                        MessageFactory.get("button.cancel", 1)).grant(Perm.EXECUTE("NFV:NsrShutdown")));

        // Delete takes its label and icon from the shared DELETE type instead of msg. It asks for
        // confirmation with a delete button and a cancel button, and needs DELETE permission on
        // the record entity. Its priority of 1 applies within the lower section, where Shutdown
        // uses 90.
        ret.add(MenuItem.create(uniqueId(DEL_ACTION_ID), "nsrMenuAction", MenuCommonType.DELETE.label()).lower()
                .priority(1).icon(MenuCommonType.DELETE.icon())
                .renderMethodResultsTrue("deleteEnabled").actionConfirm("onDelete",
                        AlertType.RESTRICTED, msg("delete.confirm"), MessageFactory.get(
                        "button.delete", 1), MessageFactory.get("button.cancel", 1)).grant(
                        Perm.DELETE("NFV:NetworkServiceRecord")));

        // Audit is built with createDefault and has no explicit render method or grant here,
        // unlike the other items.
        ret.add(MenuItem.createDefault(AUDIT_ID).actionAudit().lower().priority(200));

        return ret;
    }
}
