/*
 * Shows five KPI readings for one port in a snap-in panel: transmit and receive power,
 * temperature, current and voltage. create stores the accessor and handler, lists the KPI
 * attribute names, and builds components bound through EL to the model fields and to hasData.
 * create fetches no statistics itself. refresh, refreshDataModel and the refresh button all run
 * updateStatistics, which resolves a port id, queries the KPI service, and passes the result to
 * updateModel. updateModel rewrites the DOMStats bean and the hasData flag that the view reads.
 */
package com.obviro.netview.app.port.snapin;

import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.rc.snapin.generic.AbstractSnapinWidget;
import com.obviro.netview.ui.composite.table.builder.EntityTableBuilder;
import com.obviro.nva.portal.log.Log;
import com.obviro.nva.portal.log.LogFactory;
import com.obviro.nvcore.config.manager.IDataSourceHandler;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvsi.inventory.context.IWebContext;
import com.obviro.nvsi.inventory.dsi.IDSIService;
import com.obviro.nvsi.performance.IKPIService;
import com.obviro.nvsi.performance.KPIData;
import com.obviro.nvsi.performance.KPIPoint;
import com.obviro.nvsi.performance.KPIReturnParams;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.beans.BeanInfo;
import com.obviro.web.component.builders.core.FormLayoutBuilder;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.common.ButtonType;
import com.obviro.web.component.layout.forms.ColumnStyle;
import com.obviro.web.component.style.domain.FloatType;
import com.obviro.web.component.util.EL;
import com.google.common.collect.Lists;

import java.util.List;
import java.util.Map;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;

public class DOMStatsSnapIn extends AbstractSnapinWidget {

    /**
     * Prefix of the title message key read in getTitle.
     */
    public static final String SNAP_ID = "DOMSummarySnpId";

    public static final String VIEW_MSG_CAT = "dom.port.stats";

    /**
     * KPI attribute names, used both for the query and as keys into the returned value map.
     */
    private static final String ATTR_NAME_TEMPERATURE="DDIKpiDOMPortTemperature";
    private static final String ATTR_NAME_VOLTAGE="DDIKpiDOMPortVoltage";
    private static final String ATTR_NAME_CURRENT="DDIKpiDOMPortCurrent";
    private static final String ATTR_NAME_TX_POWER="DDIKpiDOMPortTxPower";
    private static final String ATTR_NAME_RX_POWER="DDIKpiDOMPortRxPower";

    protected static final Log log = LogFactory .getLog(DOMStatsSnapIn.class);

    BeanInfo entityType;

    EntityTableBuilder table;

    IDataSourceHandler<List<BeanEntity>> handler;

    IMessages msg;

    PanelBuilder bRoot;

    String accessor;

    boolean isEquipmentSnap = false;

    boolean isSubComponentSnap = false;

    /**
     * Bound to the rendered attributes: when true the stats panel shows, when false only the
     * no-data text does.
     */
    boolean hasData=false;
    /**
     * updateStatistics returns at once while this is null, so create's call to getService is what
     * enables refreshes.
     */
    IKPIService kpiService;
    IDSIService dsiService;
    List<String> kpiAttrList;
    /**
     * Set from the port entity's CLI name attribute when a context is present.
     */
    String cliName;

    DOMStats model;

    /**
     * Holds each reading as text produced by getDataValue. Each field is a number string, or null
     * when the attribute had no points, or "" when the query failed or the attribute was absent.
     */
    public class DOMStats {

        private String xmitPower;

        public String getXmitPower() {
            return xmitPower;
        }

        public void setXmitPower(String xmitPower) {
            this.xmitPower = xmitPower;
        }

        public String getRecvPower() {
            return recvPower;
        }

        public void setRecvPower(String recvPower) {
            this.recvPower = recvPower;
        }

        public String getTemperature() {
            return temperature;
        }

        public void setTemperature(String temperature) {
            this.temperature = temperature;
        }

        public String getCurrent() {
            return current;
        }

        public void setCurrent(String current) {
            this.current = current;
        }

        public String getVoltage() {
            return voltage;
        }

        public void setVoltage(String voltage) {
            this.voltage = voltage;
        }

        private String recvPower;
        private String temperature;
        private String current;
        private String voltage;
    }

    /**
     * msg and model must be assigned before the builders run, because the form localizes through
     * msg and the EL bindings read model and hasData.
     */
    @Override
    public UIComponent create(String accessor, BeanInfo entityType,
            IDataSourceHandler<List<BeanEntity>> handler) {
        if (log.isDebugEnabled()) {
            log.debug("creating DOMStatsSnapin");
        }

        this.accessor = accessor;
        this.entityType = entityType;
        this.handler = handler;
        this.model=new DOMStats();

        this.kpiAttrList = Lists.newArrayListWithExpectedSize(5);
        kpiAttrList.add(ATTR_NAME_TEMPERATURE);
        kpiAttrList.add(ATTR_NAME_VOLTAGE);
        kpiAttrList.add(ATTR_NAME_CURRENT);
        kpiAttrList.add(ATTR_NAME_TX_POWER);
        kpiAttrList.add(ATTR_NAME_RX_POWER);

        bRoot = Component.panel().retain();
        msg = MessageFactory.loadByType("Port");

        // Five text fields bound to model properties, labelled from the dom.port.stats category.
        // The whole form is rendered only when hasData is true.
        FormLayoutBuilder statsPanel = Component.formLayout().localization(msg,
                VIEW_MSG_CAT)
                .columnStyle(ColumnStyle.INLINE_LABELS_LEFT)
                .ve("rendered", EL.get(accessor, "hasData"),
                        Boolean.class)
                .column()
                .addField(
                        Component.text().ve("value", EL.get(accessor, "model.xmitPower"),String.class),"xmitPower"
                        )
                        .addField(
                                Component.text().ve("value", EL.get(accessor, "model.recvPower"),String.class), "recvPower"
                                )
                                .addField(
                                        Component.text().ve("value", EL.get(accessor,
                                                "model.temperature"),String.class), "temperature"
                                        )
                                        .addField(
                                                Component.text().ve("value", EL.get(accessor, "model.current"),String.class), "current"
                                                )
                                                .addField(
                                                        Component.text().ve("value", EL.get(
                                                                accessor, "model.voltage"),String.class), "voltage")
                                                        .end();
        // services
        getService();
        getDSIService();

        // bRoot gets two children. The first is a panel with a minimum height of 200px, holding a
        // hasData-gated panel with the refresh button and also the stats form. The second is a
        // panel whose no-data text shows only when hasData is false.
        bRoot
        .add(
                Component.panel()
                .styleCSS("min-height:200px;")
                .add(
                        Component.panel()
                        .ve("rendered", EL.get(
                                accessor, "hasData"),
                                Boolean.class)
                                .add(
                                        Component.panel()
                                        .style().floating(
                                                FloatType.RIGHT)
                                                .end())
                                                .add(
                                                        Component.button(
                                                                ButtonType.REFRESH_SMALL)
                                                                .actionListener(
                                                                        EL
                                                                        .get(
                                                                                accessor,
                                                                        "onRefreshStats"))))
                                                                        .add(statsPanel))
                                                                        .add(
                                                                                Component.panel()
                                                                                .add(
                                                                                        Component.text()
                                                                                        .value(
                                                                                                msg
                                                                                                .get("dom.port.stats.nodata"))
                                                                                                .ve(
                                                                                                        "rendered",
                                                                                                        EL
                                                                                                        .not(
                                                                                                                accessor,
                                                                                                                "hasData"),
                                                                                                                Boolean.class)));

        return bRoot.build();
    }

    public DOMStats getModel(){
        return model;
    }

    /**
     * msg is assigned in create, so create must run before the title is read.
     */
    @Override
    public String getTitle() {
        return msg.get(SNAP_ID + ".title");
    }

    /**
     * Read by EL as property "hasData".
     */
    public boolean isHasData() {
        return hasData;
    }

    /**
     * Action listener of the refresh button, bound by EL as onRefreshStats.
     */
    public void onRefreshStats(ActionEvent e) {
        updateStatistics();
    }

    public void refreshDataModel() {
        refresh();
    }

    @Override
    public void refresh() {
        updateStatistics();
    }

    /**
     * When a context is set, updateStatistics takes the port id from it instead of from the
     * handler's selection.
     */
    @Override
    public void setContext(IWebContext ctx) {
        this.context = ctx;
    }

    /**
     * Returns only the first point of the first series in the attribute's value map. Example: a
     * series with points 2 and 5 yields "2.0", because the value is converted to double before
     * being concatenated with "". An attribute present with no points gives null. A failed result,
     * a null map or a missing key gives "".
     */
    private String getDataValue(String attrName, KPIReturnParams kpiResults) {
        if (kpiResults.isSuccess()) {
            Map<String, KPIData> values = kpiResults.getValues();
            if (values != null) {
                if (values.containsKey(attrName)) {
                    KPIData data = values.get(attrName);
                    if (data.getValues() != null
                            && data.getValues().values() != null
                            && !data.getValues().isEmpty()) {
                        List<KPIPoint> pts = data.getValues().values()
                                .iterator().next();
                        if (pts != null && !pts.isEmpty()) {
                            Number val = pts.get(0).getValue();
                            return val.doubleValue() + "";
                        }
                    }
                    // no data points for the attribute
                    return null;
                }
            }
        }
        return "";
    }

    /**
     * Lazily obtains the service once and caches it in the field.
     */
    private IDSIService getDSIService() {
        if (dsiService == null) {
            dsiService = ServiceFactory.get(IDSIService.class);
        }
        return dsiService;
    }

    private IKPIService getService() {
        if (kpiService == null) {
            kpiService = ServiceFactory.get(IKPIService.class);
        }
        return kpiService;
    }

    /**
     * The port id comes from the context when one is set. Otherwise it comes from the handler, but
     * only when exactly one entity is selected. With zero or several selected, nothing is fetched
     * and the model keeps its previous values.
     */
    private void updateStatistics() {
        String portID = null;
        if (kpiService == null)
            return;
        if (this.context != null) {
            portID = this.context.getId();
            // Looks up the port entity only to read its CLI name; the KPI query below uses portID
            // directly.
            BeanEntity entity= getDSIService().getEntityByID(entityType.getEntityType(),null,portID );
            cliName = entity.getAttribute("RedCell.Config.Port_CLIName").getValue();
        } else if (handler.getCurrentSelection().size() == 1) {
            portID = handler.getCurrentSelection().get(0).getEntityID();
        }
        if (portID != null) {
            KPIReturnParams kpiResults = getService().getKpiDataByInterface(
                    portID, kpiAttrList);
            updateModel(kpiResults);

        }

    }

    /**
     * hasData is cleared first, so a failed query hides the stats panel while leaving the old
     * model values in place.
     */
    private void updateModel(KPIReturnParams kpiResults) {
        hasData = false;
        if (kpiResults.isSuccess()) {
            model.setCurrent(getDataValue(ATTR_NAME_CURRENT,kpiResults));
            model.setRecvPower(getDataValue(ATTR_NAME_RX_POWER,kpiResults));
            model.setXmitPower(getDataValue(ATTR_NAME_TX_POWER,kpiResults));
            model.setTemperature(getDataValue(ATTR_NAME_TEMPERATURE,kpiResults));
            model.setVoltage(getDataValue(ATTR_NAME_VOLTAGE,kpiResults));
            // Any non-null field sets hasData. An absent attribute yields "", which is non-null
            // and so still counts. Only attributes present with no points yield null.
            if((model.current != null)||(model.recvPower!=null)||(model.xmitPower !=null)||(model.temperature!=null)||(model.voltage !=null)){
                hasData = true;
            }
        }
    }
}
