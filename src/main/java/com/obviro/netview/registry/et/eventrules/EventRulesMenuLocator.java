/*
 * Builds the context menu for the NotificationMapping entity. Each locate() call returns a new
 * list: one top-level container for creating rules, then open, delete, copy and audit items. The
 * constructor ties the locator to its menu category, its entity name and its message bundle. It
 * also registers EventRulesActionImpl under the module name "ruleMenuAction", which every item
 * created in locate() names as its handler. The creation container nests three sub-containers
 * (protocol translation, stream-based correlation, event definition override) plus one direct
 * automation item. Only that top-level container carries a permission grant.
 */
package com.obviro.netview.registry.et.eventrules;

import com.obviro.netview.app.eventrules.EventRulesActionImpl;
import com.obviro.netview.registry.common.AbstractMenuLocator;
import com.obviro.nvcore.aop.Perm;
import com.obviro.nvcore.config.manager.menu.BaseMenuDescriptor;
import com.obviro.nvcore.config.manager.menu.MenuContainerDescriptor;
import com.obviro.nvcore.config.manager.menu.MenuItem;
import com.obviro.nvcore.config.manager.menu.UserMenuItemDescriptor;

import java.util.ArrayList;
import java.util.List;

/**
 * Generates a context menu hierarchy for Notification Mapping.
 *
 */
public class EventRulesMenuLocator extends AbstractMenuLocator {

    /** The base context id | menu category. */
    private final static String MSG_CAT = "menu.eventrule";

    /** Constant menu action id for create new. */
    private final static String NEW_ACTION_ID                 = "EventRuleNew";
    /** Constant menu action id for edit open. */
    private final static String OPEN_ACTION_ID                = "EventRuleOpen";
    /** Constant menu action id for delete. */
    private final static String DELETE_ACTION_ID              = "EventRuleDelete";
    /** Constant menu action id for copy. */
    private final static String COPY_ACTION_ID                = "EventRuleCopy";
    /** Constant menu action id for audit rules. */
    private final static String AUDIT_ACTION_ID               = "EventRuleAudit";
    /** Menu container id for stream-based correlation. */
    private final static String STREAM_BASED_CORRELATION_ID   = "StreamBasedCorrelation";
    /** Menu item of an EDO rules container. */
    private final static String EVENT_DEF_OVERRIDE_ID         = "EventDefOverride";
    /** The menu for the protocol translation ruleset. */
    private final static String PROTOCOL_TRANSLATION_ID       = "ProtocolTranslation";

    /**
     * Constructor
     */
    public EventRulesMenuLocator() {
        // The entity key and bundle passed here match what the eventrules Loader registers under
        // MESSAGE_BUNDLE.
        super(MSG_CAT, "NotificationMapping", "localization.eventrules_messages");
        // register action module for delegates of this menu item
        addModule("ruleMenuAction", EventRulesActionImpl.class);
    }

    /**
     * Returns five top-level entries in this order: the creation container, open, delete, copy and
     * audit. Each call builds a new list, and nothing is cached in fields between calls.
     */
    @Override
    public List<BaseMenuDescriptor<?>> locate() {
        final List<BaseMenuDescriptor<?>> items = new ArrayList<BaseMenuDescriptor<?>>();

        // top level of the menu
        final MenuContainerDescriptor container = MenuItem.createContainer(NEW_ACTION_ID, msg(0)).icon(msg(100))
                .priority(0)
                .grant(Perm.ADD("RCCore:ConfigureEventProcRules"));

        // [p] 1
        // --- Protocol Translation
        final MenuContainerDescriptor ptRulesContainer = MenuItem.createContainer(PROTOCOL_TRANSLATION_ID, NEW_ACTION_ID, msg(18)).icon(msg(100))
                .priority(0);
        // ----- Syslog
        final UserMenuItemDescriptor newSyslogRuleAction = MenuItem.create("EventRuleSyslog", "ruleMenuAction", msg(16)).icon(msg(108)).action("newSyslogRule");
        ptRulesContainer.add(newSyslogRuleAction);
        // Every sub-container passes NEW_ACTION_ID as the second argument to createContainer,
        // which is the id the top-level container was created with, and each is then added to that
        // container.
        container.add(ptRulesContainer);

        // [p] 2
        // --- Stream Based Correlation
        final MenuContainerDescriptor sbRulesContainer = MenuItem.createContainer(STREAM_BASED_CORRELATION_ID, NEW_ACTION_ID, msg(9)).icon(msg(100))
                .priority(0);
        // ----- Frequency
        final UserMenuItemDescriptor newFrequencyRuleAction = MenuItem.create("EventRuleNewFrequency", "ruleMenuAction", msg(11)).icon(msg(108)).action("newFrequencyRule");
        // The stream-based correlation group holds two items: frequency and state flutter.
        sbRulesContainer.add(newFrequencyRuleAction);
        // ----- State Flutters
        final UserMenuItemDescriptor newStateFlutterRuleAction = MenuItem.create("EventRuleStateFlutters", "ruleMenuAction", msg(14)).icon(msg(108)).action("newStateFlutterRule");
        sbRulesContainer.add(newStateFlutterRuleAction);
        container.add(sbRulesContainer);

        // [p] 3
        // --- Event Definition Override
        final MenuContainerDescriptor edoRulesContainer = MenuItem.createContainer(EVENT_DEF_OVERRIDE_ID, NEW_ACTION_ID, msg(7)).icon(msg(100))
                .priority(0);
        // ----- Reject
        final UserMenuItemDescriptor newRejectRuleAction = MenuItem.create("EventRuleReject", "ruleMenuAction", msg(12)).icon(msg(108)).action("newRejectRule");
        edoRulesContainer.add(newRejectRuleAction);
        // ----- Suppress Alarm
        final UserMenuItemDescriptor newSuppressAlarmRuleAction = MenuItem.create("EventRuleSuppressAlarm", "ruleMenuAction", msg(15)).icon(msg(108)).action("newSuppressAlarmRule");
        edoRulesContainer.add(newSuppressAlarmRuleAction);
        // ----- Set Severity
        final UserMenuItemDescriptor newSetSeverityRuleAction = MenuItem.create("EventRuleSetSeverity", "ruleMenuAction", msg(13)).icon(msg(108)).action("newSetSeverityRule");
        edoRulesContainer.add(newSetSeverityRuleAction);
        // ----- Set Service Affecting
        final UserMenuItemDescriptor newSetServiceAffectingRuleAction = MenuItem.create("EventRuleSetServiceAffecting", "ruleMenuAction", msg(17)).icon(msg(108))
                .action("newSetServiceAffectingRule");
        edoRulesContainer.add(newSetServiceAffectingRuleAction);
        // ---- Device Access
        final UserMenuItemDescriptor newDeviceAccessRuleAction = MenuItem.create("EventRuleNewDeviceAccess", "ruleMenuAction", msg(10)).icon(msg(108)).action("newDeviceAccessRule");
        edoRulesContainer.add(newDeviceAccessRuleAction);
        // The event definition override group is the largest, with five items, all sharing icon
        // key msg(108) and the "ruleMenuAction" module.
        container.add(edoRulesContainer);

        // [s] 1
        // --- Automation
        final UserMenuItemDescriptor newAutomationRuleAction = MenuItem.create("EventRuleNewAutomation", "ruleMenuAction", msg(8)).icon(msg(107)).action("newAutomationRule");
        // The automation item is added directly to the top-level container, not inside a
        // sub-container. It uses icon key msg(107), while the nested rule items use msg(108).
        container.add(newAutomationRuleAction);
        // The grant on this container uses "RCCore:ConfigureEventProcRules", the same string the
        // eventrules Loader maps to the NotificationMapping entity. The open, delete, copy and
        // audit items below carry no grant of their own.
        items.add(container);

        // [s] 2
        // --- 'open' item
        final UserMenuItemDescriptor openRuleAction = MenuItem.create(OPEN_ACTION_ID, "ruleMenuAction", msg(1)).icon(msg(101))
                .renderOnlySingleSelect().actionEdit("openRule").priority(1);
        // Open and copy are both built with renderOnlySingleSelect and actionEdit. They differ in
        // handler name and priority (1 here, 3 for copy).
        items.add(openRuleAction);

        // [s] 3
        // --- 'delete' item
        final UserMenuItemDescriptor deleteAction = MenuItem.create(DELETE_ACTION_ID, "ruleMenuAction", msg(2)).icon(msg(102))
                .renderMethodResultsTrue("showDelete").actionDelete("deleteRule").priority(2).lower();
        // Delete is the only item that uses renderMethodResultsTrue, naming "showDelete", instead
        // of renderOnlySingleSelect. It is also the only one built with actionDelete and lower().
        items.add(deleteAction);

        // [s] 4
        // --- 'copy' item
        final UserMenuItemDescriptor copyRuleAction = MenuItem.create(COPY_ACTION_ID, "ruleMenuAction", msg(3)).icon(msg(103))
                .renderOnlySingleSelect().actionEdit("copyRule").priority(3);
        items.add(copyRuleAction);

        // [s] 5
        // --- 'audit' item
        final UserMenuItemDescriptor auditRuleAction = MenuItem.create(AUDIT_ACTION_ID, "ruleMenuAction", msg(4)).icon(msg(104))
                .renderOnlySingleSelect().action("auditAction").priority(10);
        // Audit uses plain action() like the creation items, and its priority of 10 leaves a gap
        // after copy's 3.
        items.add(auditRuleAction);

        return items;
    }

}
