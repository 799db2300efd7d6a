/*
 * Builds the context-menu descriptors for a service-related entity view, choosing items by the
 * entity type string given at construction. locate() is the entry point: it returns an empty list
 * unless the type is one of five known strings, gives "SCPolicyService" a fixed three-item menu,
 * and otherwise calls addCommonMenuItems followed by a type-specific adder. Labels and icons come
 * from msg(n) with numeric keys, and every action name is handed to the module registered as
 * "ServiceMenuActions". Whether DEPLOY_OVERRIDE is registered in the ADHOC registry is checked on
 * each call and changes the deploy, undeploy and delete items.
 */
package com.obviro.netview.registry.et.service;

import com.obviro.netview.app.Portlets;
import com.obviro.netview.app.service.menu.ServiceActionImpl;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.registry.common.AbstractMenuLocator;
import com.obviro.nva.portal.log.Log;
import com.obviro.nva.portal.log.LogFactory;
import com.obviro.nvcore.aop.Perm;
import com.obviro.nvcore.config.manager.AlertType;
import com.obviro.nvcore.config.manager.menu.BaseMenuDescriptor;
import com.obviro.nvcore.config.manager.menu.MenuContainerDescriptor;
import com.obviro.nvcore.config.manager.menu.MenuItem;
import com.obviro.nvcore.config.manager.menu.UserMenuItemDescriptor;
import com.obviro.nvcore.registry.Registry;
import com.obviro.nvcore.registry.RegistryType;
import com.obviro.web.component.util.ContextUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Each instance serves one entity type, and locate() builds a new list on every call, so results
 * follow registry changes made between calls.
 */
public class ServicesMenuLocator extends AbstractMenuLocator {

    /**
     * Passed to the superclass as the message category that the numeric msg(n) lookups below are
     * resolved against.
     */
    public static final String MSG_CAT              = "menu.service";

    protected final static Log LOG                  = LogFactory.getLog(ServicesMenuLocator.class);

    /**
     * Item identifiers given as the first argument to MenuItem.create or createContainer; they
     * must stay unique within one menu because the deploy and schedule variants reuse labels and
     * icons but not ids.
     */
    static final String        DELETE               = "scdelid";
    static final String        MAINT_MENU           = "scmaintmenu";
    static final String        MAINT_RENAME         = "scmaintrename";
    static final String        MAINT_ASSIGN         = "scmaintassigncust";
    static final String        MAINT_ASSIGN_SERVICE_PROPERTIES = "scmaintassignproperties";
    static final String        MAINT_INTEG          = "scmaintintegrity";
    static final String        MAINT_CLEAN          = "scmaintclean";
    static final String        MAINT_SPOOF          = "scmaintspoof";
    /**
     * Not a menu id but a registry key: when registered, deploy and undeploy skip their
     * confirmation question and go to the preview handlers, and delete is gated by
     * "deleteAllowedIfProvisioned" instead of "deleteAllowed".
     */
    public static final String DEPLOY_OVERRIDE      = "SC-REQUIRE_APPROVAL";
    static final String        DEPLOY               = "scdeployAct";
    static final String        UNDEPLOY             = "scundeployAct";

    static final String        SUSPEND              = "scSuspendAct";
    static final String        RESUME               = "scResumeAct";
    static final String        SCHEDULE             = "scScheduleAct";
    static final String        SCHEDULE_DEPLOY      = "scScheduleDeploy";
    static final String        SCHEDULE_UNDEPLOY    = "scScheduleUnDeploy";
    static final String        DISCOVER             = "scDiscoverAct";
    static final String        OPEN                 = "scOpenAct";
    static final String        NEW                  = "scNewAct";
    static final String        AUDIT                = "scOpenAudit";

    static final String        APPREV               = "scAppRev";

    static final String        PREVIEW              = "scPreview";
    static final String        PREVIEW_DEPLOY       = "scPreviewDeploy";
    static final String        PREVIEW_UNDEPLOY     = "scPreviewUnDeploy";
    static final String        REVIEW               = "scReview";
    static final String        SUBMIT               = "scSubmit";

    static final String        DIAGNOSTICS          = "scDiagnostics";

    static final String        MONITORING           = "scMonitoring";
    static final String        MONITORING_START     = "scMonitoringStart";
    static final String        MONITORING_STOP      = "scMonitoringStop";

    /**
     * Set only by the constructor and compared by equality against literals throughout, so a null
     * or unknown value causes no exception and yields an empty menu.
     */
    String                     viewEntityType;

    /**
     * Registers ServiceActionImpl under "ServiceMenuActions", the module name passed to every
     * create call here, so renaming one without the other would break every item.
     */
    public ServicesMenuLocator(String viewEntityType) {
        super(MSG_CAT, "SC_Service", "localization.services_messages");
        this.viewEntityType = viewEntityType;

        addModule("ServiceMenuActions", ServiceActionImpl.class);
    }

    @Override
    public List<BaseMenuDescriptor<?>> locate() {

        // A fresh list per call; items are appended in code order, and priority(...) values are
        // attached separately from that order.
        List<BaseMenuDescriptor<?>> items = new ArrayList<BaseMenuDescriptor<?>>();

        // Filters out everything but the five service types, so an unknown type or null returns
        // the empty list built just above.
        if (isServiceBasedType(viewEntityType)) {
            // Policy services get no New/Open, scheduling, maintenance or delete items, and their
            // deploy and undeploy carry no permission grants, unlike the common path.
            if ("SCPolicyService".equals(viewEntityType)) {
                //
                // policy based services: deploy/undeploy and audit only
                //
                items.add(MenuItem
                        .create(DEPLOY, "ServiceMenuActions", msg(0)). // <-- the
                                                                       // "0" is
                                                                       // from
                                                                       // the
                                                                       // message
                                                                       // config
                                                                       // file
                        renderMethodResultsTrue("deployAllowed").icon(msg(100))
                        .actionQuestion("onServiceDeploy", msg(1000)));

                items.add(MenuItem
                        .create(UNDEPLOY, "ServiceMenuActions", msg(1)). // <-- the
                                                                         // "1"
                                                                         // is
                                                                         // from
                                                                         // the
                                                                         // message
                                                                         // config
                                                                         // file
                        renderMethodResultsTrue("undeployAllowed").icon(msg(101))
                        .actionQuestion("onServiceUnDeploy", msg(1001)));

                // Uses createDefault with the AUDIT id only and calls lower(), whereas the common
                // path gives audit priority(3).
                items.add(MenuItem.createDefault(AUDIT).actionAudit().lower());
            } else {
                // all of the rest of the SC items
                addCommonMenuItems(items);

                if ("SC_Service".equals(viewEntityType)) {
                    addServiceItems(items);
                } else if ("SCTemplate".equals(viewEntityType) || "SCPolicyTemplate".equals(viewEntityType)) {
                    addServiceTemplateItems(items);
                }
            }
        }

        return items;
    }

    /**
     * Adds the items shared by the four non-policy-service types, each section guarded by its own
     * type test, so the same method yields different menus per type; for example "SCTemplate" gets
     * New/Open, maintenance, delete and audit, but no deploy, suspend or scheduling.
     */
    void addCommonMenuItems(List<BaseMenuDescriptor<?>> items) {
        // offset added to the editor portlet id for the "new" item
        int portletMask = 0;
        // Offset 2000 to 2003 picks the editor variant for each type; with an editor portlet id of
        // "100", New would navigate to 2100 for "SC_Service" and 2103 for "SCPolicyTemplate",
        // while Open below always uses the unshifted id.
        if ("SC_Service".equals(viewEntityType)) {
            portletMask = 2000;
        } else if ("SCTemplate".equals(viewEntityType)) {
            portletMask = 2001;
        } else if ("SCPolicy".equals(viewEntityType)) {
            portletMask = 2002;
        } else if ("SCPolicyTemplate".equals(viewEntityType)) {
            portletMask = 2003;
        }

        // new/open
        if (!ContextUtil.isViewInWidgetPopup()) {
            // Omitted when the view is inside a widget popup; Integer.parseInt throws
            // NumberFormatException if the portlet id is not numeric, which would abort the whole
            // locate call.
            items.add(MenuItem.create(NEW, "ServiceMenuActions", msg(5))
                    .navigate(Integer.parseInt(Portlets.SERVICE_EDITOR.getPortletId()) + portletMask).priority(-2)
                    .grant(new Perm[] { Perm.ADD("SC:ServiceManager") }).icon(msg(105)));

            // Needs WRITE rather than the ADD that New needs, and is shown only on a secure single
            // selection since it opens one existing entity in the editor.
            items.add(MenuItem.create(OPEN,
                    "ServiceMenuActions", msg(4)).navigate(Integer.parseInt(Portlets.SERVICE_EDITOR.getPortletId())).priority(-1)
                    .grant(new Perm[] { Perm.WRITE("SC:ServiceManager") }).renderOnSecureSingleSelect().icon(msg(104)));
        }

        //
        // deploy/undeploy
        //
        if ("SC_Service".equals(viewEntityType) || "SCPolicy".equals(viewEntityType)) {

            // Standard path: both items ask a confirmation question (msg 1000 or 1001) before
            // calling the deploy or undeploy handler directly.
            if (!Registry.isRegistered(RegistryType.ADHOC, DEPLOY_OVERRIDE)) {
                LOG.debug("Using standard deploy handler!");
                // normal path
                //
                items.add(MenuItem.create(DEPLOY,
                        "ServiceMenuActions", msg(0)).priority(5).renderMethodResultsTrue("deployAllowed")
                        .icon(msg(100)).grant(new Perm[] { Perm.EXECUTE("SC:ServiceDeploy") })
                        .actionQuestion("onServiceDeploy", msg(1000)));

                items.add(MenuItem.create(UNDEPLOY,
                        "ServiceMenuActions", msg(1)).priority(6).renderMethodResultsTrue("undeployAllowed")
                        .icon(msg(101)).grant(new Perm[] { Perm.EXECUTE("SC:ServiceUndeploy") })
                        .actionQuestion("onServiceUnDeploy", msg(1001)));
            } else {
                // Same ids, labels, grants, priorities and visibility conditions as the standard
                // path; only the action differs, calling the preview handlers with no question.
                LOG.debug("Found registered deploy override!");
                //
                // deploy override: go through the preview actions
                //
                items.add(MenuItem.create(DEPLOY,
                        "ServiceMenuActions", msg(0)).priority(5).renderMethodResultsTrue("deployAllowed")
                        .icon(msg(100)).grant(new Perm[] { Perm.EXECUTE("SC:ServiceDeploy") })
                        .action("onServicePreviewDeploy"));

                items.add(MenuItem.create(UNDEPLOY,
                        "ServiceMenuActions", msg(1)).priority(6).renderMethodResultsTrue("undeployAllowed")
                        .icon(msg(101)).grant(new Perm[] { Perm.EXECUTE("SC:ServiceUndeploy") })
                        .action("onServicePreviewUnDeploy"));
            }
        }

        // suspend/resume
        //
        if ("SC_Service".equals(viewEntityType)) {
            // Suspend and resume each show only when their own condition holds, and each asks a
            // confirmation question (msg 1005 or 1006).
            items.add(MenuItem.create(SUSPEND,
                    "ServiceMenuActions", msg(8)).priority(7).icon(msg(108)).renderMethodResultsTrue("suspendAllowed")
                    .actionQuestion("onServiceSuspend", msg(1005)));
            items.add(MenuItem.create(RESUME,
                    "ServiceMenuActions", msg(9)).priority(8).icon(msg(109)).renderMethodResultsTrue("resumeAllowed")
                    .actionQuestion("onServiceResume", msg(1006)));
        }

        //
        // service maintenance
        //
        if ("SC_Service".equals(viewEntityType) || "SCTemplate".equals(viewEntityType)) {
            // The cast to MenuContainerDescriptor is what makes add(...) available for the child
            // items; the container itself is appended after all its children are filled in.
            MenuContainerDescriptor maint = (MenuContainerDescriptor) MenuItem.createContainer(MAINT_MENU, msg(60)).icon(msg(61));

            // Rename is limited to a single selection, while customer assignment below shows for
            // any selection.
            maint.add(MenuItem
                    .create(MAINT_RENAME, "ServiceMenuActions", msg(600)).priority(0).icon(msg(601))
                    .grant(new Perm[] { Perm.WRITE("SC:ServiceManager") }).renderOnlySingleSelect()
                    .actionEdit("onServiceRename"));

            maint.add(MenuItem
                    .create(MAINT_ASSIGN, "ServiceMenuActions", msg(602))
                    .grant(new Perm[] { Perm.WRITE("SC:ServiceManager") }).priority(1).icon(msg(603)).renderOnSelect()
                    .actionEdit("onCustomerAssign"));

            // Gated by its own ServicePermanence execute grant, not the ServiceManager write grant
            // used by rename and assign.
            maint.add(MenuItem.create(MAINT_ASSIGN_SERVICE_PROPERTIES,
                    "ServiceMenuActions", msg(610)).icon(msg(611)).renderOnSelect()
                    .grant(new Perm[] { Perm.EXECUTE("SC:ServicePermanence") }).action("onAssignServiceProperties"));

            maint.add(MenuItem.create(MAINT_INTEG,
                    "ServiceMenuActions", msg(604)).priority(2).icon(msg(605))
                    .grant(new Perm[] { Perm.EXECUTE("SC:ServiceCheckIntegrity") }).action("onIntegrityCheck"));

            maint.add(MenuItem.create(MAINT_CLEAN,
                    "ServiceMenuActions", msg(606)).icon(msg(607)).renderOnSelect()
                    .grant(new Perm[] { Perm.EXECUTE("SC:CleanServiceFromDB") })
                    .actionQuestion("onCleanService", msg(1002)));

            // Spoof deploy shows under "multiServiceType", the opposite condition name to the
            // scheduling container's "singleServiceType".
            maint.add(MenuItem.create(MAINT_SPOOF,
                    "ServiceMenuActions", msg(608)).icon(msg(609)).renderMethodResultsTrue("multiServiceType")
                    .grant(new Perm[] { Perm.EXECUTE("SC:SpoofServiceDeploy") }).actionQuestion("onSpoofDeploy", msg(1004)));

            items.add(maint);
        }

        //
        // scheduling
        //
        if ("SC_Service".equals(viewEntityType) || "SCPolicy".equals(viewEntityType)) {
            // The container demands both the deploy and the undeploy execute grants, and each
            // child repeats one of them; children reuse msg 0/1 and icons 100/101 of the plain
            // deploy items, with distinct ids and scheduling actions.
            MenuContainerDescriptor sched = ((MenuContainerDescriptor) MenuItem
                    .createContainer(SCHEDULE, "ServiceMenuActions", msg(2)).grant(new Perm[] {
                            Perm.EXECUTE("SC:ServiceDeploy"),
                            Perm.EXECUTE("SC:ServiceUndeploy") }))
                    .renderMethodResultsTrue("singleServiceType").icon(msg(102));

            sched.add(MenuItem
                    .create(SCHEDULE_DEPLOY, "ServiceMenuActions", msg(0)).priority(5).
                    icon(msg(100)).renderMethodResultsTrue("deployAllowed")
                    .grant(new Perm[] { Perm.EXECUTE("SC:ServiceDeploy") })
                    .action("onServiceScheduleDeploy"));

            sched.add(MenuItem
                    .create(SCHEDULE_UNDEPLOY, "ServiceMenuActions", msg(1)).priority(6).
                    icon(msg(101)).renderMethodResultsTrue("undeployAllowed")
                    .grant(new Perm[] { Perm.EXECUTE("SC:ServiceUndeploy") })
                    .action("onServiceScheduleUnDeploy"));

            items.add(sched);
        }

        // delete; with the deploy override only when provisioned
        if (!Registry.isRegistered(RegistryType.ADHOC, DEPLOY_OVERRIDE)) {
            // The registry is queried again here rather than reusing the earlier result, so every
            // type reaching this method gets exactly one delete item, with a condition chosen by
            // the override.
            items.add(MenuItem.create(DELETE,
                    "ServiceMenuActions", msg(6)).renderMethodResultsTrue("deleteAllowed").icon(msg(106)).lower().actionDelete("onServiceDelete"));
        } else {
            items.add(MenuItem.create(DELETE,
                    "ServiceMenuActions", msg(6)).renderMethodResultsTrue("deleteAllowedIfProvisioned").icon(msg(106)).lower().actionDelete("onServiceDelete"));
        }

        // audit
        items.add(MenuItem.createDefault(AUDIT).actionAudit().priority(3));
    }

    /**
     * Called only for "SC_Service", after the common items, so its entries follow them in the
     * list.
     */
    void addServiceItems(List<BaseMenuDescriptor<?>> items) {

        // review
        //
        MenuContainerDescriptor ar = ((MenuContainerDescriptor) MenuItem.createContainer(APPREV, "ServiceMenuActions",
                msg(70)).icon(msg(71))).priority(0).
                renderMethodResultsTrue("multiServiceType");
        // The container is added before its children; the same object is filled in afterwards, so
        // the added children still appear in the list.
        items.add(ar);

        // Preview opens the preview portlet directly, while Review below goes to that id plus
        // 1000, for example 1300 for a preview id of "300".
        ar.add(MenuItem.create(PREVIEW,
                "ServiceMenuActions", msg(700)).navigate(Integer.parseInt(Portlets.SERVICE_PREVIEW.getPortletId())).priority(0)
                .grant(new Perm[] { Perm.EXECUTE("SC:ServicePreviewDeploy") })
                .renderMethodResultsTrue("singleServiceType").icon(msg(701)));

        //
        // the review portlet id is the preview portlet id + 1000
        //
        ar.add(MenuItem.create(REVIEW, "ServiceMenuActions",
                msg(702)).navigate(Integer.parseInt(Portlets.SERVICE_PREVIEW.getPortletId()) + 1000).
                priority(0).grant(new Perm[] { Perm.EXECUTE("SC:ServiceReview") })
                .renderMethodResultsTrue("singleServiceType").icon(msg(703)));

        // Preview deploy and undeploy share the PreviewDeploy grant and "singleServiceType"
        // condition, differing only in label, icon and action.
        ar.add(MenuItem.create(PREVIEW_DEPLOY,
                "ServiceMenuActions", msg(706)).priority(0).
                renderMethodResultsTrue("singleServiceType").icon(msg(707)).grant(new Perm[] { Perm.EXECUTE("SC:ServicePreviewDeploy") })
                .action("onPreviewDeploy"));

        ar.add(MenuItem.create(PREVIEW_UNDEPLOY,
                "ServiceMenuActions", msg(708)).priority(0).
                renderMethodResultsTrue("singleServiceType").icon(msg(709)).grant(new Perm[] { Perm.EXECUTE("SC:ServicePreviewDeploy") })
                .action("onPreviewUndeploy"));

        // The confirmation uses msg 1003 and the "button.cancel" message, and reuses msg 704, the
        // item's own label; "submittableService" alone decides visibility, with no permission
        // grant.
        ar.add(MenuItem.create(SUBMIT, "ServiceMenuActions", msg(704)).priority(0)
                .renderMethodResultsTrue("submittableService").actionConfirm("onServiceSubmit", AlertType.QUESTION,
                msg(1003),
                msg(704),
                MessageFactory.get("button.cancel", 1)).icon(msg(705)));

        // service discover
        //
        items.add(MenuItem.create(DISCOVER, "ServiceMenuActions", msg(3)).icon(msg(103)).
                actionEdit("onServiceDiscover"));


        // diagnostics
        //
        items.add(MenuItem
                .create(DIAGNOSTICS, "ServiceMenuActions", msg(7)).icon(msg(107)).
                priority(8).renderMethodResultsTrue("diagnosticsAllowed").
                action("onServiceDiagnostics"));

        // service monitoring
        //
        MenuContainerDescriptor sm = ((MenuContainerDescriptor) MenuItem
                .createContainer(MONITORING, "ServiceMenuActions", msg(80)).icon(msg(81))).
                priority(9).renderMethodResultsTrue("monitoringSupported");
        // The monitoring container needs "monitoringSupported"; its two children below show under
        // opposite results of the same "monitoringActive" method, so at most one of them appears
        // at a time.
        items.add(sm);

        //
        // start is shown while monitoring is inactive, stop while it is active
        //
        sm.add(MenuItem.create(MONITORING_START, "ServiceMenuActions", msg(800))
                .icon(msg(801)).
                renderMethodResultsFalse("monitoringActive")
                .action("onStartMonitoring"));

        sm.add(MenuItem.create(MONITORING_STOP, "ServiceMenuActions", msg(802))
                .icon(msg(803)).
                renderMethodResultsTrue("monitoringActive")
                .action("onStopMonitoring"));
    }

    void addPolicyItems(List<BaseMenuDescriptor<?>> items) {
    }

    void addServiceTemplateItems(List<BaseMenuDescriptor<?>> items) {
    }

    /**
     * Accepts exactly five literal types; the parameter shadows the field, and locate passes the
     * field, and the Boolean constants are unboxed to the primitive return.
     */
    boolean isServiceBasedType(String viewEntityType) {

        if ("SC_Service".equals(viewEntityType) || "SCTemplate".equals(viewEntityType) || "SCPolicy".equals(viewEntityType)
                || "SCPolicyTemplate".equals(viewEntityType) || "SCPolicyService".equals(viewEntityType)) {
            return Boolean.TRUE;
        }
        return Boolean.FALSE;
    }

}
