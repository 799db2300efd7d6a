/*
 * Builds the context menu for configuration management alarms, whose items call the
 * configureAlarmMenuAction module bound to ConfigurationAlarmActionImpl. Each call to locate
 * returns a new list in this order: an open container with edit items, a details container, a
 * visualize item, then flat items for acknowledge, unacknowledge, assign user, clear, clear group,
 * email, performance and cut-through. Many items are gated by renderMethodResultsTrue with a
 * method name such as showAck, so those names must exist on the action side. All flat items after
 * the visualize item carry a permission grant.
 */
package com.obviro.netview.registry.et.eventmgmt;

import com.obviro.netview.registry.common.AbstractMenuLocator;
import com.obviro.netview.registry.common.VisualizeMenuLocator;
import com.obviro.netview.registry.et.EqMgr.DetailsMenuLocator;
import com.obviro.nvcore.aop.Perm;
import com.obviro.nvcore.config.manager.menu.BaseMenuDescriptor;
import com.obviro.nvcore.config.manager.menu.MenuContainerDescriptor;
import com.obviro.nvcore.config.manager.menu.MenuItem;
import com.obviro.nvcore.config.manager.menu.UserMenuItemDescriptor;

import java.util.ArrayList;
import java.util.List;

public class ConfigurationAlarmMenuLocator extends AbstractMenuLocator {
    /**
     * The id constants below match literals that locate repeats rather than referencing them, so
     * an id change must be made in both places. Items such as ClearAlarmMI have no constant at
     * all.
     */
    static final String MSG_CAT = "menu.alarms";
    static final String ACK_ACTION_ID = "ConAckAlarmMI";
    static final String UNACK_ACTION_ID = "ConUnAckAlarmMI";
    static final String SHOWPERF_ACTION_ID = "ConshowPerf";
    static final String SHOWCUTTHRU_ACTION_ID = "ConshowCutthru";
    static final String EDIT_ID = "emalarmedit";
    static final String OPEN_ACTION_ID = "ConAlarmOpen";
    static final String OPEN_EVENTDEF_ID = "ConopenAlarmEventDef";
    static final String OPEN_EQUIPMENT_ID = "ConopenAlarmEquipment";
    static final String OPEN_ENTITY_ID = "ConopenAlarmEntity";
    static final String VISUALIZE_ID = "ConvisualizeAlarmEquipment";
    static final String DETAILS_ID = "ConDetailsSubmenu";

    public ConfigurationAlarmMenuLocator() {
        super("menu.alarms", "EM_ConfigurationManagementAlarm", "localization.eventservices");
        this.addModule("configureAlarmMenuAction", ConfigurationAlarmActionImpl.class);
    }

    public List<BaseMenuDescriptor<?>> locate() {
        List<BaseMenuDescriptor<?>> items = new ArrayList<BaseMenuDescriptor<?>>();
        // The open container renders only for a single selection. Of its children, the alarm edit
        // needs WRITE on EM:ConfigureAlarms, and the event definition edit needs WRITE on
        // RCCore:ConfigureEventDefs and uses renderOnSelect.
        MenuContainerDescriptor editGroup = ((MenuContainerDescriptor) MenuItem
                .createContainer("ConAlarmOpen", "configureAlarmMenuAction", this.msg(6)).priority(0)).renderOnlySingleSelect()
                .icon(this.msg(106));
        editGroup.add(MenuItem
                .create("emalarmedit", "configureAlarmMenuAction", this.msg(11)).icon(this.msg(111)).grant(new Perm[]{Perm.WRITE("EM:ConfigureAlarms")})
                .renderOnlySingleSelect().actionEdit("editAlarm"));
        editGroup.add(MenuItem
                .create("ConopenAlarmEventDef", "configureAlarmMenuAction", this.msg(7)).icon(this.msg(107)).grant(new Perm[]{Perm.WRITE("RCCore:ConfigureEventDefs")})
                .renderOnSelect().actionEdit("editEventDef"));
        items.add(editGroup);
        MenuContainerDescriptor detailsGroup = ((MenuContainerDescriptor) MenuItem
                .createContainer("ConDetailsSubmenu", "configureAlarmMenuAction", this.msg(114)).priority(1)).renderOnlySingleSelect()
                .icon(this.msg(115));
        // This item names the mgrMenuActions module instead of configureAlarmMenuAction and takes
        // its id from uniqueId rather than from a constant.
        detailsGroup.add(MenuItem
                .create(this.uniqueId("detailsmId"), "mgrMenuActions", this.msg(116)).priority(1).icon(this.msg(101)).renderOnlySingleSelect()
                .navigate(23).action("showDetails"));
        // The shared DetailsMenuLocator builds both detail items, each given a target entity key
        // and the alarm field holding the object id. The entity item passes null for the key. Each
        // item is shown only when its render method returns true.
        detailsGroup.add(DetailsMenuLocator.getInstance().getCustomMenuItem("ConopenAlarmEquipment", "configureAlarmMenuAction", this.msg(8), "EquipmentManager", "com.obviro.assure.alarm.dataview.ConfigurationManagementAlarm_equipMgrOID")
                .renderMethodResultsTrue("showEquipmentDetails"));
        detailsGroup.add(DetailsMenuLocator.getInstance().getCustomMenuItem("ConopenAlarmEntity", "configureAlarmMenuAction", this.msg(9), null, "com.obviro.assure.alarm.Alarm_EntityOID").renderMethodResultsTrue("showEntityDetails"));
        items.add(detailsGroup);
        // A new VisualizeMenuLocator is created on every locate call. It is given the same
        // EquipmentManager key and equipment field as the equipment details item above.
        items.add((new VisualizeMenuLocator()).getCustomMenuItem("ConvisualizeAlarmEquipment", "configureAlarmMenuAction", "EquipmentManager", "com.obviro.assure.alarm.dataview.ConfigurationManagementAlarm_equipMgrOID")
                .renderMethodResultsTrue("showVisualize"));
        // Acknowledge and unacknowledge share the same WRITE grant and rely on showAck and
        // showUnAck to decide which one is shown.
        items.add(MenuItem
                .create("ConAckAlarmMI", "configureAlarmMenuAction", this.msg(0)).icon(this.msg(100)).renderMethodResultsTrue("showAck").grant(new Perm[]{Perm.WRITE("EM:ConfigureAlarms")})
                .action("ackEvent"));
        items.add(MenuItem
                .create("ConUnAckAlarmMI", "configureAlarmMenuAction", this.msg(1)).icon(this.msg(101)).renderMethodResultsTrue("showUnAck").grant(new Perm[]{Perm.WRITE("EM:ConfigureAlarms")})
                .action("unAckEvent"));
        // Assign user, clear and clear group need EXECUTE grants rather than WRITE. Clear renders
        // on any selection, while clear group and email are limited to one selected alarm.
        items.add(MenuItem.create("assignedUserRootMI", "configureAlarmMenuAction", this.msg(2)).grant(new Perm[]{Perm.EXECUTE("EM:AssignUser")})
                .icon(this.msg(102)).renderOnSelect().action("assignUserEvent"));
        items.add(MenuItem
                .create("ClearAlarmMI", "configureAlarmMenuAction", this.msg(3)).renderOnSelect().icon(this.msg(103)).grant(new Perm[]{Perm.EXECUTE("EM:CloseAlarm")})
                .action("clearAlarm"));
        items.add(MenuItem
                .create("ClearGroupOfAlarmsMI", "configureAlarmMenuAction", this.msg(12)).renderOnlySingleSelect().icon(this.msg(112)).grant(new Perm[]{Perm.EXECUTE("EM:CloseAlarm")})
                .action("clearGroupOfAlarmsPopup"));
        items.add(MenuItem
                .create("EmailAlarmMI", "configureAlarmMenuAction", this.msg(4)).renderOnlySingleSelect().icon(this.msg(104)).grant(new Perm[]{Perm.READ("EM:ConfigureAlarms")})
                .action("displayEmail"));
        // Performance and cut-through pass the same string as both render method and action, so
        // each item is gated by a method named like the one it runs.
        items.add(MenuItem
                .create("ConshowPerf", "configureAlarmMenuAction", this.msg(5)).icon(this.msg(105)).grant(new Perm[]{Perm.EXECUTE("PM:ConfigureDashboardViews")})
                .renderMethodResultsTrue("showPerformance").action("showPerformance"));
        items.add(MenuItem
                .create("ConshowCutthru", "configureAlarmMenuAction", this.msg(10)).icon(this.msg(110)).grant(new Perm[]{Perm.EXECUTE("RCCore:AnyCutThru")})
                .renderMethodResultsTrue("showCutthru").action("showCutthru"));
        return items;
    }
}
