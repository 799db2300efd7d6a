/*
 * Presents polling-monitor data for one monitor/node subscription pair as a table entity, derived
 * from a single monitor BeanEntity. initialize reads the monitor OID, optional name and
 * subscription OID from that entity. initDataModel then builds an entity type name from the two
 * OIDs, registers snap-in layout flags for it, refreshes its metadata and initialises the
 * inherited entity. Settings changes push paging, column choices and widths into the table
 * preferences, the column registry, the performance service and the table view, and then refresh.
 */
package com.obviro.netview.app.core;

import com.obviro.netview.app.core.domain.EntitySettingsData;
import com.obviro.netview.app.core.domain.EntitySettingsPanel;
import com.obviro.netview.app.core.domain.IDropinPortletView;
import com.obviro.netview.common.function.EntityFunctions;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.controllers.NVManager;
import com.obviro.netview.controllers.support.PortletUtil;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.ui.component.core.Notify;
import com.obviro.netview.ui.component.popup.panels.AsyncPopup;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nvcore.config.manager.columns.ColumnDescriptor;
import com.obviro.nvcore.el.IController;
import com.obviro.nvcore.function.Functions;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvcore.registry.Registry;
import com.obviro.nvcore.registry.RegistryType;
import com.obviro.nvcore.registry.contexts.ViewContext;
import com.obviro.nvcore.registry.functions.IColumnRegistrant;
import com.obviro.nvsi.performance.IPerformance;
import com.obviro.transport.beans.AttributeInfo;
import com.obviro.transport.beans.BeanAttribute;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.web.component.ifw.menupopup.MenuPopup;

import java.util.List;
import java.util.Map;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;

import org.apache.commons.collections.CollectionUtils;

/**
 *
 * A variant implementation of EntityManager for Polling Monitor Data.
 * The object for which this EntityManager enables viewing of monitor data 
 * is represented by a combination of a monitor, and a monitor/node subscription
 * BeanEntities for which this viewer is enabled.
 *
 */
public class PMDataEntityManager extends EntityManager implements IDropinPortletView, IController {

    /**
     * Name under which the constructor registers this instance, and which getControllerName and
     * getELName both return.
     */
    private static final String CONTROLLER_ID = "monitorDataViewCtrlrz";

    private IPerformance      performanceService;
    
    /**
     * Set by initialize and combined with subscriptionOID in initDataModel, so initialize must run
     * before initDataModel.
     */
    private String            monitorOID; 
    /**
     * Stays null when the entity lacks the name attribute; getPortletTitle then drops the ": name"
     * suffix.
     */
    private String            monitorName; 
    private String            subscriptionOID;
    private IMessages         msg;

    /**
     * Prefix cut from the escaped subscription OID in createTypeName; its length plus two fixes
     * where the kept part starts.
     */
    private static final String SUBSCRIPTION_CLASS_NAME = "oware.polling.PollingSubscriptionDO";
    /**
     * Joins the kept monitor and subscription parts into one entity type name, as in 7+42.
     */
    private static final String TRENDABLE_KLUDGE_DELIM = "+";

    public PMDataEntityManager() {
        super();
        ComponentRegistry.register(CONTROLLER_ID, this);
        this.msg                  = MessageFactory.loadByType("PMDashboardView");
    }

    @Override
    public String getControllerName() {
        return CONTROLLER_ID;
    }

    @Override
    public MenuPopup getContextMenu() {
        return null;
    }

    @Override
    public void initialize(String accessor, BeanEntity entity) throws Exception {
        performanceService = ServiceFactory.get(IPerformance.class);
        monitorOID = entity.getEntityID();

        BeanAttribute attr = entity.getAttribute("com.obviro.broadscope.monitor.Monitor_Name");
        if (attr != null) {
            this.monitorName = attr.getValue();
        }
        // This attribute is read with no null guard, unlike the monitor name above; initDataModel
        // needs it to build the type name.
        this.subscriptionOID = entity.getAttribute("com.obviro.broadscope.monitor.Monitor_SubscriptionOID").getValue();
    }

    @Override
    public void initDataModel() {
        String  entityType = createTypeName(monitorOID, subscriptionOID);
        // Both flags are keyed by the derived type name, so each monitor/subscription pair gets
        // its own settings; they are registered before refreshMeta and initEntity run.
        Registry.register(RegistryType.SNAPIN_LAYOUT_NONE, entityType, Boolean.TRUE);                                                 // set flag where we don't have header/footer for snapins for this entityType
        Registry.register(RegistryType.SNAPIN_DEFAULT_EXCLUDE, entityType, true);						// snapins are registered as excluded by default.  Do this for monitor data entity

        NVManager.getInstance().refreshMeta(entityType);
        initEntity(entityType);
    }

    @Override
    public String getPortletTitle() {
        if(null != this.monitorName) {
            return this.msg.get( "view.monitor.data") + ": " + this.monitorName;
        }
        else {
            return this.msg.get( "view.monitor.data");
        }
    }

    @Override
    public UIComponent getView() {
        return getMaximized();
    }

    @Override
    protected void initSorting() {
        if (entity != null) {
            Map<String, AttributeInfo> attrs = entity.getAttributes();
            if (attrs != null && !attrs.isEmpty()) {
                // The first key in the attribute map's iteration order becomes the initial sort
                // column; with no attributes the sort column is left as it was.
                this.sortColumnName = attrs.keySet().iterator().next();
            }
        }
        this.descending   = true;
        this.oldSort      = this.sortColumnName;
        // Previous direction is set opposite to the current one, so the stored old state never
        // matches the new direction.
        this.oldDescending = !this.descending;
    }

    @Override
    public void onSettingsChanged(EntitySettingsData data) {
        tablePrefs().setMaxItems(data.getMaxItems());
        tablePrefs().setMaxItemsPerPage(data.getItemsPerPage());
        this.maxItems = data.getMaxItems();
        this.tableView.getPaginator().setMaxItems(this.maxItems);
        this.tableView.getPaginator().setTableRows(data.getItemsPerPage());
        this.tableView.rows(data.getItemsPerPage());

        boolean columnDataSaved = false;
        // isEqualCollection ignores order, so a reorder alone is caught only through
        // isColumnsReOrdered; either case rebuilds the attribute names and re-registers the
        // columns.
        if (!CollectionUtils.isEqualCollection(this.columns, data.getColumns()) || data.isColumnsReOrdered()) {
            this.attributes = Functions.foreach(data.getColumns(), EntityFunctions.COLUMN_TO_ATTRNAME, true);
            this.columns    = data.getColumns();

            Registry.registerColumns(this.entity.getEntityType(), new PMDataColumns());
            columnDataSaved = true;
        }

        // Widths are saved on a resize and also whenever the column set changed, so new columns
        // get stored widths.
        if (data.isColumnsReSized() || columnDataSaved) {
            tablePrefs().saveColumnWidths(PortletUtil.getColWidthPixelsMap(data));
            columnDataSaved = true;
        }

        if(columnDataSaved) {
            // Runs only if columns or widths changed; it sends the new attribute list to the
            // performance service and rebuilds the table columns. Preferences are stored and the
            // table refreshed on every call.
            this.performanceService.updateEntityPresentationAttributes(this.entity.getEntityType(), this.attributes);
            this.tableView.columns(this.columns);
            this.tableView.refreshColumns();
        }
        tablePrefs().store();
        refresh(true);
    }

    @Override
    protected List<ColumnDescriptor> getColumns(boolean resolve) {
        return getColumns();
    }

    @Override
    public String getELName() {
        return CONTROLLER_ID;
    }

    @Override
    public String getExportDocumentTitle() {
        return getPortletTitle();
    }

    @Override
    public void onTableSettings(ActionEvent e) {
        try {
            // The panel gets this manager as its listener, so confirming it leads back to
            // onSettingsChanged. Any failure while opening it is shown as an error notification.
            getPopupController().display(new AsyncPopup("Settings", null, new EntitySettingsPanel(this, this.entity, Boolean.TRUE.booleanValue(), Boolean.TRUE.booleanValue(), this.tableView.getColumnWidthsReSized())));
        } catch (Throwable t) {
            Notify.getInstance().error( t.getMessage() );
        }
    }

    @Override
    protected boolean isFilterSaveAllowed() {
        // Boolean.FALSE is unboxed to false; saved filters and quick search are both turned off
        // for this view.
        return Boolean.FALSE;
    }

    @Override
    protected boolean isQuickSearchAllowed() {
        return Boolean.FALSE;
    }

    @Override
    public String getHelpMarker() {
		return null;
	}

    private static String createTypeName(String pMonitorOID, String pSubscriptionOID) {
        String monitorID = updateOID(pMonitorOID);
        String subscriptionID = updateOID(pSubscriptionOID);

        //strip the class name prefix from both the monitor OID and the subscription OID.
        monitorID = monitorID.substring("com.obviro.broadscope.monitor.Monitor".length() + 2);
        subscriptionID = subscriptionID.substring(SUBSCRIPTION_CLASS_NAME.length() + 2);

        return monitorID + TRENDABLE_KLUDGE_DELIM + subscriptionID;
    }

    private static final String AT_SIGN_CODE = "_a_";
    private static final String CARAT_CODE   = "_c_";
    private static final String QUESTION_CODE = "_q_";
    private static final String LEFTPAREN_CODE = "_lp_";
    private static final String RIGHTPAREN_CODE = "_rp_";

    /**
     * Updates the passed oid so that anything which would be misconstrued as an OID
     * specifying character is replaced with some expected character sequence that
     * is not normally an OID character.
     */
    private static String updateOID(String oid) {
        // The replacement codes hold only letters and underscores, so later replacements never
        // touch earlier output. For example, a@b(c) becomes a_a_b_lp_c_rp_.
        return oid.replace("@",AT_SIGN_CODE).replace("^", CARAT_CODE).replace("?", QUESTION_CODE)
                .replace("(",LEFTPAREN_CODE).replace(")", RIGHTPAREN_CODE);
    }

    /**
     * Returns the outer columns field as it is at call time, so the registry follows later
     * reassignments made in onSettingsChanged.
     */
    private class PMDataColumns implements IColumnRegistrant {
        @Override
        public List<ColumnDescriptor> apply(ViewContext from) {
            return columns;
        }
    }
}
