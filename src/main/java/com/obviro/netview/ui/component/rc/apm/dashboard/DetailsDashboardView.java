/*
 * Details-page dashboard that shows either a performance dashboard or a top-talkers APM dashboard
 * for the equipment tied to the entity being viewed. The constructor registers the instance and
 * selects the first dashboard name. getDashboardView finds the equipment id according to the
 * entity type, narrows the time window around the event time for alarms and notifications, then
 * builds and initializes an APMDashboard. getLinkPanel and getEntityDisplayString read the
 * equipmentID and dash fields that getDashboardView set, so they depend on it having run first.
 */
package com.obviro.netview.ui.component.rc.apm.dashboard;

import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.core.Notify;
import com.obviro.netview.ui.component.rc.apm.chart.APMDashboard;
import com.obviro.netview.ui.component.rc.apm.chart.APMDateRange;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nva.portal.log.Log;
import com.obviro.nva.portal.log.Logger;
import com.obviro.nvsi.inventory.context.IWebContext;
import com.obviro.transport.beans.BeanAttribute;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.google.common.collect.Lists;

import java.util.Date;
import java.util.List;

import javax.faces.component.UIComponent;

import org.apache.commons.lang.StringUtils;

public class DetailsDashboardView extends AbstractDetailsDashboardView {

    private static Log LOG = Logger.getLogger(DetailsDashboardView.class);

    /**
     * These names are also the dashboard choices. getDashboardView compares currentDashboard
     * against TOP_TALKERS_DASH to choose the chart set.
     */
    private static String PERFORMANCE_DASH = "Performance Dashboard";
    private static String TOP_TALKERS_DASH = "Top Talkers Dashboard";

    private String entityType;
    private BeanEntity entity;
    private String equipmentID;

    private Date startDate = null;
    private Date endDate = null;

    /**
     * The dashboard list starts with PERFORMANCE_DASH, so that is the one shown first.
     */
    public DetailsDashboardView(String entityType, BeanEntity entity, IWebContext context) {
        accessor = "PMDetailsDashController";
        ComponentRegistry.register(this.accessor, this);

        this.webContext = context;
        this.dashboards = Lists.newArrayList(PERFORMANCE_DASH,
                                             TOP_TALKERS_DASH);
        currentDashboard = dashboards.get(0);

        this.entityType = entityType;
        this.entity = entity;
    }

    @Override
    protected UIComponent getDashboardView() {
        boolean topTalkers = currentDashboard.equals(TOP_TALKERS_DASH);

        // Dates and equipment id are reset on every call so that values from an earlier entity
        // type cannot carry over.
        startDate = null;
        endDate = null;

        equipmentID = null;
        if (entityType.equals("EM_Alarm")) {
            // For alarms, the time window is narrowed only when an equipment id was found.
            equipmentID = getAttrValue("com.obviro.assure.alarm.Alarm_EquipMgrOID");
            if (equipmentID != null) {
                setDates("com.obviro.assure.alarm.Alarm_UpdateDateTime");
            }
        } else if (entityType.equals("SC_Service")) {
            String templateType = getAttrValue("com.obviro.redcell.service.Service_TechnologyType");

            // A technology type equal to this constant means the entity's own id is the equipment.
            // Any other type falls back to the target OID attribute.
            if (templateType != null &&
                    (templateType.equals("com.obviro.redcell.service.adaptive.ServiceDefinition::jdUwSl0kkJk3G03"))) {
                // RCAT service
                equipmentID = entity.getEntityID();
            } else {
                // if this is an adapter instance, get the target OID
                equipmentID = getAttrValue("com.obviro.redcell.service.Service_TargetOID");
            }
        } else if (entityType.equals("RC_NotificationHistory")) {
            // get the device oid from the notify history entity
            equipmentID = getAttrValue("RC_NotificationHistory_EquipMgrOID");
            if (equipmentID != null) {
                setDates("RC_NotificationHistory_RecvTime");
            }
        } else {
            // Any other entity type takes its id from the web context.
            equipmentID = webContext.getId();
        }

        // A missing or empty id shows a plain label and returns before dash is rebuilt.
        if (StringUtils.isEmpty(equipmentID)) {
            return Component.panel()
                    .add(Component.label().value(emptyLabel()))
                    .build();

        } else {
            // Both dates are set only by setDates, which runs in the alarm and notification
            // branches, giving a fixed one-hour window. Otherwise the dashboard uses its default
            // range.
            if (startDate != null && endDate != null) { // alarm start and end date
                dash = new APMDashboard(true, true, topTalkers,
                                        new APMDateRange(startDate, endDate));
            } else {
                dash = new APMDashboard(true, true, topTalkers);
            }
            dash.setCopy(false);
            dash.setSelectionFromEntityID(equipmentID);
            // use dashboard title for default view name
            dash.setDefaultViewName(dash.getTitle());
        }

        dash.setSize(-1, -1);
        dash.initializeCharts();

        // With no charts, an abort message from the dashboard is shown as an error and null is
        // returned. Otherwise an explanatory message is chosen by entity type, with one text for
        // Port, one for Interface and one for everything else.
        if (dash.getCharts().size() == 0) {
            String emsg = dash.getAbortMsg();
            if (emsg != null) {
                Notify.getInstance().error(emsg);
                return null;
            }
            if (entityType.equals("Port")) {
                emsg = msg.get("performance.dashboards.details", 6);
            } else if (entityType.equals("Interface")) {
                emsg = msg.get("performance.dashboards.details", 7);
            } else {
                emsg = msg.get("performance.dashboards.details", 8);
            }
            return Component.panel()
                    .add(Component.label().value(emsg))
                    .build();
        }

        return Component.panel()
                .style().padding(10, 0, 0, 0).end()
                .add(dash.getComponent())
                .build();
    }

    @Override
    protected UIComponent getLinkPanel() {
        // A null id gets an empty panel. An empty string is not null, so it still reaches the
        // parent's link panel.
        if (equipmentID == null) {
            return Component.panel().build();
        }

        return super.getLinkPanel();
    }

    @Override
    protected String getEntityDisplayString() {
        // Resolves the equipment id through the dashboard and shows the first match. With no match
        // it logs a warning and returns an empty string.
        List<BeanEntity> entityList =
                dash.getEntityList(Lists.newArrayList(equipmentID));
        if (entityList.size() > 0) {
            BeanEntity entity = entityList.get(0);
            return getEntityDisplayString(entity);
        } else {
            LOG.warn("No entity found for id: " + equipmentID);
            return "";
        }

    }

    /**
     * Returns null for both a missing attribute and an empty value, so callers need only a null
     * check.
     */
    private String getAttrValue(String attrName) {
        BeanAttribute attr = entity.getAttribute(attrName);
        if (attr != null) {
            String val = attr.getValue();
            if (StringUtils.isNotEmpty(val)) {
                return val;
            }
        }

        return null;
    }

    /**
     * The attribute's typed value must be a Date or null, and null falls back to the current time.
     * For example, an event at 12:00 gives a window from 11:30 to 12:30.
     */
    private void setDates(String attr) {
        Date alarmDate = (Date) entity.getTypedValue(attr);
        if (alarmDate == null) {
            alarmDate = new Date(); // go with current
        }
        // 30 minutes either side of the date
        startDate = new Date(alarmDate.getTime() - (30 * 60 * 1000L));
        endDate = new Date(alarmDate.getTime() + (30 * 60 * 1000L));
    }

}
