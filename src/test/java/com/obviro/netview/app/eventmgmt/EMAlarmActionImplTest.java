package com.obviro.netview.app.eventmgmt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obviro.netview.app.Screen;
import com.obviro.netview.app.core.PortletManager;
import com.obviro.netview.service.StandInServer;
import com.obviro.netview.ui.component.rc.beanobject.BeanObjectEditor;
import com.obviro.nvcore.config.manager.IDataSourceHandler;
import com.obviro.nvcore.config.manager.columns.ColumnDescriptor;
import com.obviro.nvsi.alarms.IEventDefs.EventBehavior;
import com.obviro.nvsi.alarms.IEventDefs.EventSeverity;
import com.obviro.nvsi.alarms.IEventService;
import com.obviro.nvsi.audit.AuditDef;
import com.obviro.nvsi.audit.IAuditService;
import com.obviro.transport.beans.BeanAttribute;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.filter.Filter;
import com.sun.faces.application.ApplicationAssociate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.faces.component.UIComponent;
import javax.faces.component.UISelectItems;
import javax.faces.context.FacesContext;
import javax.faces.model.SelectItem;

import org.apache.el.ExpressionFactoryImpl;
import org.junit.Rule;
import org.junit.Test;

/**
 * Alarms: Edit Alarm's severity choices, and Acknowledge and Unacknowledge in the row menu for
 * each kind of selection.
 */
public class EMAlarmActionImplTest {

    @Rule
    public StandInServer server = new StandInServer();

    /**
     * Edit Alarm offers the severities by name, the alarm's own chosen: here the Major alarm that
     * Set Event Severity raises when its audit emits events.
     */
    @Test
    public void editAlarmOffersTheSeveritiesByName() throws Exception {
        Screen alarms = new Screen("EM_Alarm").baseline();
        // The audit must emit events before the severity is changed. Otherwise the change raises
        // no alarm to find.
        emitEvents("RCCore:SetEventSeverity");
        // Setting AuditedAction to Major is itself the audited Set Event Severity action, and the
        // alarm it raises is the one edited below.
        server.service(IEventService.class).setEventSeverity(Collections.singletonList("AuditedAction"), EventSeverity.MAJOR);

        alarms.bind(new EMAlarmActionImpl(), alarms.find("com.obviro.assure.alarm.Alarm_Name", "Set Event Severity")).editAlarm(null);
        BeanObjectEditor editor = alarms.shown(BeanObjectEditor.class);
        List<String> offered = new ArrayList<String>();
        for (SelectItem item : severities(editor.getComponent()))
            offered.add(item.getLabel());
        // The placeholder comes first, then the severities in alphabetical order.
        assertEquals("[- Severity -, Cleared, Critical, Indeterminate, Informational, Major, Minor, Warning]", offered.toString());
        // The field opens on the alarm's own severity, Major, not the placeholder.
        assertEquals("Major", editor.getModelAttribute("com.obviro.assure.alarm.Alarm_Severity").getValue());
    }

    /** Makes the audit of the action emit events, as Audit Trail Definitions (88119) > Emit Event does. */
    private void emitEvents(String actionKey) throws Exception {
        for (AuditDef def : server.service(IAuditService.class).getAuditDefinitions().getModel()) {
            // Every definition with the key is switched on, not only the first.
            if (def.getActionKey().equals(actionKey)) {
                def.setEmitEvent(true);
                server.service(IAuditService.class).saveAuditDefinition(def);
            }
        }
    }

    /** The choices of the form's severity field. */
    private static SelectItem[] severities(UIComponent c) {
        // The severity menu is found by its parent's id, the safe name of the alarm severity
        // attribute.
        if (c instanceof UISelectItems && c.getParent().getId().equals("com_obviro_assure_alarm_Alarm_Severity"))
            return (SelectItem[]) ((UISelectItems) c).getValue();
        for (UIComponent child : c.getChildren()) {
            SelectItem[] found = severities(child);
            if (found != null)
                return found;
        }
        return null;
    }

    /**
     * The alarms' normal view (the portlet on a portal page) fetches its rows with their
     * acknowledgement, which its columns do not show, so its row menu offers Acknowledge and then
     * Unacknowledge.
     */
    @Test
    public void theNormalViewsRowMenuAcknowledgesAndUnacknowledges() throws Exception {
        Screen alarms = new Screen("EM_Alarm").baseline();
        emitEvents("RCCore:SetEventBehavior");
        server.service(IEventService.class).setEventBehavior(Collections.singletonList("AuditedAction"), EventBehavior.ALARM);
        // The alarm's entity id is kept so the same alarm can be picked out of the portlet's rows.
        String raised = alarms.find("com.obviro.assure.alarm.Alarm_Name", "Set Event Behavior").getEntityID();

        // the portlet's page, its expressions evaluated
        ApplicationAssociate.getInstance(FacesContext.getCurrentInstance().getExternalContext()).setExpressionFactory(new ExpressionFactoryImpl());
        PortletManager normal = new PortletManager("EM_Alarm");
        // The request map name must match the one given to initialize.
        FacesContext.getCurrentInstance().getExternalContext().getRequestMap().put("portMgr", normal);
        normal.initialize("portMgr");
        normal.getView();
        // The portlet's row is selected rather than the screen's, because only it carries the
        // acknowledgement the menu decides on.
        for (BeanEntity row : normal.getDataModel())
            if (row.getEntityID().equals(raised))
                alarms.select(row);

        EMAlarmActionImpl menu = alarms.bind(new EMAlarmActionImpl(), alarms.selection.get(0));
        assertTrue(menu.isShowAck());
        assertFalse(menu.isShowUnAck());
        // Acknowledging the selected row flips the menu to offer only Unacknowledge.
        menu.ackEvent(null);
        assertFalse(menu.isShowAck());
        assertTrue(menu.isShowUnAck());
        menu.unAckEvent(null);
        assertTrue(menu.isShowAck());
    }

    @Test
    public void acknowledgeIsOfferedForUnacknowledgedAlarmsAndBothForAMixedSelection() {
        EMAlarmActionImpl menu = new EMAlarmActionImpl();

        // Acknowledgement is held as the strings "true" and "false".
        select(menu, alarm("false"));
        assertTrue(menu.isShowAck());
        assertFalse(menu.isShowUnAck());

        select(menu, alarm("true"));
        assertFalse(menu.isShowAck());
        assertTrue(menu.isShowUnAck());

        // Two acknowledged alarms offer only Unacknowledge, the same as one.
        select(menu, alarm("true"), alarm("true"));
        assertFalse(menu.isShowAck());
        assertTrue(menu.isShowUnAck());

        // some of the alarms can be acknowledged and some unacknowledged
        select(menu, alarm("true"), alarm("false"));
        assertTrue(menu.isShowAck());
        assertTrue(menu.isShowUnAck());
    }

    private static BeanEntity alarm(String acknowledged) {
        BeanEntity e = new BeanEntity();
        e.setEntityType("EM_Alarm");
        BeanAttribute a = new BeanAttribute();
        a.setName("com.obviro.assure.alarm.Alarm_Acknowledged");
        a.setValue(acknowledged);
        e.getAttributes().put(a.getName(), a);
        return e;
    }

    private static void select(EMAlarmActionImpl menu, BeanEntity... alarms) {
        final List<BeanEntity> selection = Arrays.asList(alarms);
        // Only the selection and the parent type are given. The filter and columns return null,
        // and refresh and update do nothing.
        menu.setDataSourceHandler(new IDataSourceHandler<List<BeanEntity>>() {
            public List<BeanEntity> getCurrentSelection() {
                return selection;
            }

            public String getParentTypeKey() {
                return "EM_Alarm";
            }

            public Filter getFilter() {
                return null;
            }

            public List<ColumnDescriptor> getColumnDefinitions() {
                return null;
            }

            public void refresh() {
            }

            public void updateView() {
            }

            public boolean rendersForm() {
                return true;
            }
        });
    }
}
