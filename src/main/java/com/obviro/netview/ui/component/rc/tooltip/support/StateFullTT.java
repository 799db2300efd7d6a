/*
 * Renders a status tooltip for a device looked up by IP address. initialize treats the info's
 * value as the IP and finds the entity. When the user holds execute permission on key metrics, it
 * fetches the entity's latest performance metrics. It then derives an up, down or unknown state
 * from the health status attribute. renderBody shows a model icon, a fixed set of equipment
 * fields, the metrics and the device description, while the title and style class both follow the
 * state. initialize must run first, since every render method reads the fields it sets.
 */
package com.obviro.netview.ui.component.rc.tooltip.support;

import com.obviro.broadscope.pmi.performance.APMDataPoint;
import com.obviro.broadscope.pmi.performance.APMResult;
import com.obviro.common.collections.Tuples;
import com.obviro.netview.app.performance.function.AlertThresholdFunction;
import com.obviro.netview.common.NVContext;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.common.view.GridPresenter;
import com.obviro.netview.common.view.IconViewFunction;
import com.obviro.netview.controllers.NVManager;
import com.obviro.netview.controllers.PermissionManager;
import com.obviro.netview.service.ServicePool;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.rc.tooltip.EntityToolTipInfo;
import com.obviro.netview.ui.component.tooltip.IToolTipRenderer;
import com.obviro.nva.auth.IAuthentication;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvcore.registry.Registry;
import com.obviro.nvcore.registry.RegistryType;
import com.obviro.nvsi.inventory.dsi.IDSIService;
import com.obviro.nvsi.performance.IPerformance;
import com.obviro.nvsi.transport.FunctionalPerm;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.beans.BeanSummary;
import com.obviro.web.component.builders.core.GridBuilder;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.faces.component.UIComponent;

public class StateFullTT implements IToolTipRenderer<EntityToolTipInfo> {
    private enum Status {
        DOWN, UNKNOWN, UP
    }
    /**
     * Compared against the uppercased health value, so "Responding" also matches.
     */
    private static final String STR_UP = "RESPONDING";
    private static final String STR_DOWN = "NOT RESPONDING";
    
    
    /**
     * Fixed equipment fields that buildGrid both fetches metadata for and displays.
     */
    private static final String[] EQ_FIELDS = { "RedCell.Config.EquipmentManager_Vendor", "RedCell.Config.EquipmentManager_AdministrativeState",
            "RedCell.Config.EquipmentManager_DiscoveredDate" };
    
    APMResult perfResults;
    BeanEntity entity;
    EntityToolTipInfo ttInfo;
    Status state;

    @Override
    public void initialize(EntityToolTipInfo ttInfo) {
        this.ttInfo = ttInfo;
        IDSIService service = ServicePool.get(IDSIService.class);
        // The value must be a String here. A GridInfo value would fail with a ClassCastException.
        String ip = ttInfo.getValue();
        this.entity = service.getEntityByIP(ip);
        if (entity != null){
            // queryPerformance
            Map<String, APMResult> perfMap = null;
            // Any failure in authentication, the permission check or the metrics query is
            // swallowed and leaves perfMap null, so the tooltip renders without metrics.
            try{
                IAuthentication auth = NVContext.getCurrent().getAuthentication();
                if (auth != null && PermissionManager.hasPermission(auth, "PM:KeyMetrics", FunctionalPerm.Permission.EXECUTE)) {
                    IPerformance perf = ServicePool.get(IPerformance.class);
                    // A one-element list is queried, and the result map is keyed by entity ID.
                    perfMap = perf.getLatestEquipmentMetrics(Arrays.asList(new String[]{entity.getEntityID()}));
                }
            } catch (Throwable t){
                // noop
            }
            if (perfMap != null){
                perfResults = perfMap.get(entity.getEntityID());
            }
            
            // Matching is exact after uppercasing. "Responding" gives UP, "not responding" gives
            // DOWN, and "degraded" or a missing attribute gives UNKNOWN.
            if (entity.hasValue("RedCell.Config.EquipmentManager_HealthStatus")){
                String value = entity.getValue("RedCell.Config.EquipmentManager_HealthStatus").toUpperCase();
                if (value.equals(STR_UP)){
                    state = Status.UP;
                } else if (value.equals(STR_DOWN)){
                    state = Status.DOWN;
                } else {
                    state = Status.UNKNOWN;
                }
            } else {
                state = Status.UNKNOWN;
            }
        } else {
            // When no entity matches the IP, the title reads "... is indeterminate" and renderBody
            // returns null.
            state = Status.UNKNOWN;
        }
    }

    @Override
    public UIComponent renderBody() {
        if (entity == null) {
            return null;
        }

        return Component.panel()
                .style().width(300).end()
                    .add(Component.grid().styleClass("pnlDetailsGenTabl").cols(1)
                            .add(buildGrid())
                            .add(Component.label().value("Description").addColon())
                            .add(Component.text().value(entity.getValue("RedCell.Config.EquipmentManager_DeviceDescription")))
                            ).build();
    }

    private UIComponent buildGrid() {
        List<Tuples.T2<String, UIComponent>> components = null;
        // Metric rows are built only when the data map has entries. Otherwise components stays
        // null when it is passed to the grid.
        if (perfResults != null && perfResults.getDataMap() != null && !perfResults.getDataMap().isEmpty()) {
            components  = Lists.newArrayList();
            IMessages msg = MessageFactory.loadByType("pm");
            AlertThresholdFunction aFunc = AlertThresholdFunction.get();
            for (String key : perfResults.getDataMap().keySet()){
                List<APMDataPoint> points = perfResults.getDataMap().get(key);
                // Series with no points are skipped, and only the first point of each series is
                // shown.
                if (points.isEmpty()) {
                    continue;
                }
                // A metric whose message label contains "%" gets a 60 by 10 mini chart with that
                // key's alert thresholds. Any other metric gets a plain text label of the value.
                if (msg.get(key).indexOf("%") > -1){
                    components.add(Tuples.t(msg.get(key), Component.miniChart(60, 10).addThresholds(aFunc.apply(key)).showLabel().value(points.get(0).getValue()).build()));
                } else {
                    components.add(Tuples.t(msg.get(key), Component.label().value((points.get(0).getValue()) + "").build()));
                }
            }
        }
        
        BeanSummary summary = (BeanSummary)Registry.getValue(RegistryType.SUMMARY_BEAN, entity.getEntityID());
        // The icon comes from the registry summary when one exists. Otherwise it is the remote
        // icon path followed by the entity's icon attribute.
        String icon = summary != null ? summary.getIcon() : IconViewFunction.getRemoteIconPath() + entity.getValue("RedCell.Config.EquipmentManager_Icon");
        
        
        return GridPresenter.create(true)
                .labelWidth(GridPresenter.LabelStyle.WIDTH_120)
                .policy(GridPresenter.Policy.SKIP_EMPTY_VALUES)
                .add("Model", IconViewFunction.create().applyExplicit(icon, entity.getValue("RedCell.Config.EquipmentManager_Model")))
                .add(entity, NVManager.getInstance().getBeanInfo(entity.getEntityType(), EQ_FIELDS), EQ_FIELDS)
                .add(components)
                .getComponent();
    }

    @Override
    public String renderTitle() {
        String stateStr ;
        switch(state){
        case UP: stateStr = " is up"; break;
        case DOWN: stateStr = " is down"; break;
        default: stateStr = " is indeterminate"; break;
        }
        // String.valueOf keeps a null value printable, so a null value yields "null is
        // indeterminate". An IP value yields "<ip> is up", "<ip> is down" or "<ip> is
        // indeterminate".
        return String.valueOf((Object) ttInfo.getValue()).concat(stateStr);
    }

    @Override
    public String styleClass() {
        // UP maps to green, DOWN to red, and UNKNOWN to yellow.
        switch(state){
        case UP: return "ttStateGreen";
        case DOWN: return "ttStateRed";
        default: return "ttStateYellow";
        }
    }
}
