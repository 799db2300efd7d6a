/*
 * Shows one performance dashboard chosen by the user, or a prompt to choose one when none is
 * known. initialize finds the dashboard's OID from a user preference or a named locator,
 * initDataModel loads its entity and any saved date range, and getView builds the page once into
 * root. Selecting through the popup (selectionApplied) or saving in the editor (invokeAction)
 * replaces root's children with a new dashboard view. Both store the date range in the user-scoped
 * registry under VIEW_KEY plus the OID, and rangeChanged keeps that entry current. pc must exist
 * before any action runs, which getView ensures.
 */
package com.obviro.netview.app.performance.portlet;

import com.obviro.broadscope.pmi.dashboard.APMDashboardView;
import com.obviro.common.binder.ConfigurationException;
import com.obviro.common.binder.Factory;
import com.obviro.netview.app.performance.locators.DashboardLocator;
import com.obviro.netview.common.Preferences;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.common.view.GenericPopupController;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.core.Notify;
import com.obviro.netview.ui.component.editor.IActionController;
import com.obviro.netview.ui.component.popup.panels.AsyncPopup;
import com.obviro.netview.ui.component.popup.panels.GenericPopup;
import com.obviro.netview.ui.component.rc.apm.chart.APMDashboard;
import com.obviro.netview.ui.component.rc.apm.chart.APMDateRange;
import com.obviro.netview.ui.component.rc.apm.chart.IAPMDateRangeChangeListener;
import com.obviro.netview.ui.component.rc.apm.dashboard.DashboardEntityView;
import com.obviro.netview.ui.component.rc.core.domain.IEntitySelectorListener;
import com.obviro.netview.ui.component.rc.core.event.EntitySelectionEvent;
import com.obviro.nva.AdapterFactory;
import com.obviro.nvcore.app.IPortletView;
import com.obviro.nvcore.config.Scope;
import com.obviro.nvcore.config.portlet.PreferenceHook;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvcore.registry.Registry;
import com.obviro.nvsi.inventory.dsi.IDSIService;
import com.obviro.nvsi.monitor.IDashboardService;
import com.obviro.nvsi.transport.ReturnParams;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.error.NVSError;
import com.obviro.transport.error.NVSErrorType;
import com.obviro.web.component.builders.core.BasicBuilder;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.common.ButtonType;
import com.obviro.web.component.ifw.html.HtmlPanelGroup;
import com.obviro.web.component.style.Border;
import com.obviro.web.component.style.WebColor;
import com.obviro.web.component.style.domain.Corner;
import com.obviro.web.component.util.ContextUtil;
import com.obviro.web.component.util.EL;
import com.google.common.collect.Lists;

import java.util.List;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;

/**
 * Acts as its own selection listener, editor controller and date range listener, so the popups and
 * the chart report back to the same instance whose root they rebuild.
 */
public class DashboardPortlet implements IPortletView, IEntitySelectorListener, IActionController<BeanEntity>, IAPMDateRangeChangeListener {

    public static final String VIEW_KEY = "PMDashboard";
    public static final String PREF_KEY = "pref.dashboard";
    final static String MSGCAT = "performance.dashboards.portlet";

    /**
     * Date ranges are kept in the user scope of the registry, keyed by VIEW_KEY plus the dashboard
     * OID.
     */
    final Scope serviceScope = Scope.USER;
    APMDateRange dateRange = null;

    String accessor;
    IDSIService dsi;

    IMessages msg;
    BeanEntity data;
    HtmlPanelGroup root;
    GenericPopupController<List<BeanEntity>> pc;
    APMDashboard dash;
    IDashboardService dashboardService;
    NVSError error;
    /**
     * OID of the shown dashboard; stays null when neither the preference nor a locator yields one,
     * which leads getView to show the selection view.
     */
    private String dataOID;

    @Override
    public void initialize(String accessor) throws Exception {
        this.accessor = accessor;
        this.dsi = ServiceFactory.get(IDSIService.class);
        this.msg = MessageFactory.loadByType("PMDashboardView");

        Preferences prefs = Preferences.getInstance();
        // The stored preference wins; the locator named by "view.locator" is consulted only when
        // no dashboard has been saved yet.
        dataOID = prefs.getValue(PREF_KEY, null);
        if (dataOID == null) {
            String bindingKey = prefs.getValue("view.locator", null);
            if (bindingKey != null) {
                try {
                    // A ConfigurationException from this lookup is swallowed, leaving dataOID null
                    // so the user is asked to pick a dashboard.
                    DashboardLocator locator = Factory.getNamedInstance(DashboardLocator.class, bindingKey);
                    dataOID = locator.locate();
                } catch (ConfigurationException e) {
                }
            }
        }
    }

    @Override
    public void initDataModel() {
        if (dataOID != null) {
            try {
                // Looks up the PMDashboardView entity by its OID; only the first result is kept.
                ReturnParams params = dsi.getEntitiesByID("PMDashboardView", null, Lists.newArrayList(dataOID));
                // A service error or a thrown failure is kept in error, which getSelectionView
                // uses to show the error text in place of the prompt; data stays null in both
                // cases.
                if (params.hasError()) {
                    error = params.getResponse();
                } else if (params.getResults() != null && params.getResults().size() > 0) {
                    data = params.getResults().get(0);
                }
            } catch (Throwable t) {
                error = NVSError.create(NVSErrorType.GET_FAILED, t.getMessage());
            }
        }

        // Restores the range saved by selectionApplied, invokeAction or rangeChanged for this OID;
        // null when none is stored.
        dateRange = (APMDateRange)Registry.getScopedValue(serviceScope, VIEW_KEY + dataOID);
    }

    @Override
    public UIComponent getView() {
        // root is built once and kept; later selections and edits swap its children instead, so
        // the choice between selection view and dashboard view here only matters on first render.
        if (root == null) {
            this.root =
                (HtmlPanelGroup)Component.panel().add(this.data == null ? getSelectionView() : getDashboardView()).build();
        }
        // The popup form is added before root on every call, so pc exists before any action that
        // uses it can fire. Root's buttons and links submit with a form of their own.
        return
            Component.panel()
            .add(Component.form().add(getPopup()))
            .add(Component.form().add(root))
            .build();
    }

    protected UIComponent getSelectionView() {
        boolean isError = error != null;
        // With error set the label shows message 0 in error style, otherwise message 1; the
        // trailing space separates the text from the select button.
        String text = (isError? msg.get(MSGCAT, 0) : msg.get(MSGCAT, 1)) + " ";
        // The select button calls selectDashboardAction through the EL expression on this
        // portlet's accessor.
        return Component.panel()
            .add(
                Component.label()
                .largefont()
                .value(text)
                .error(isError)
                )
            .add(
                Component.button(ButtonType.SELECT)
                .actionListener(EL.get(accessor, "selectDashboardAction"))
                )
            .build();
    }

    protected UIComponent getDashboardView() {
        // A new chart object is made on each call, so dash always refers to the view currently in
        // root.
        dash = new APMDashboard(true, false);
        // the view is in the portlet's form, so its tables hold no form of their own
        dash.setSuppressTableForm(true);
        // Passes the restored or newly loaded date range, and registers this portlet so range
        // changes reach rangeChanged.
        dash.setoverrideDateRange(dateRange);
        dash.setDateChangeListener(this);
        // The dashboard shows exactly the one selected entity; data must be non-null here.
        dash.selection(Lists.newArrayList(data));
        dash.setSize(-1, -1);
        // Charts are initialized only after selection and date range are set.
        dash.initializeCharts();
        // The header floats the legend left and the links right; the empty zero-size panel with
        // clear:both ends those floats so the dashboard component starts below the header.
        return Component.panel()
            .add(
                Component.panel().style()
                .margin(Corner.BOTTOM, 5)
                .end()
                .hoverHighlightStyle()
                .background(WebColor.LIGHT_GRAY)
                .border(Border.SOLID.color(WebColor.BLACK))
                .add(
                    Component.panel()
                    .add(dash.getLegend())
                    .styleCSS("float:left;line-height:200%;")
                )
                .add(
                    Component.panel()
                    .add(getHeaderLinks())
                    .styleCSS("float:right;line-height:200%;")
                )
            )
            .add(
                Component.panel()
                .styleCSS("height:0px;width:0px;clear:both;")
                )
            .add(dash.getComponent())
            .build();
    }

    protected UIComponent getHeaderLinks() {
        // Two links, to select another dashboard and to edit this one, separated by " | " and
        // labelled by messages 2 and 3.
        return Component.panel()
        .add(
            Component.link()
            .action(EL.get(accessor, "selectDashboardAction"))
            .add(
                Component.text()
                .styleClass("txtEdit")
                .value(msg.get(MSGCAT, 2))
            )
            )
            .add(Component.text().value(" | "))
            .add(
                Component.link()
                .action(EL.get(accessor, "editDashboardAction"))
                .add(
                    Component.text()
                    .styleClass("txtEdit")
                    .value(msg.get(MSGCAT, 3))
                )
            )

            .build();
    }

    protected UIComponent getFooter() {
        // Reads the date string from dash, so it must run after getDashboardView has created it.
        return Component.panel().style()
        .margin(Corner.TOP, 5)
        .end()
        .add(
            Component.image()
            .imagePath("/images/application/calendar-blue.png")
            .textRight()
        )
        .add(
            Component.label().value(dash.getDateDisplayString()).largefont()
            .noLineHeight()
        )
        .build();
    }

    public void editDashboardAction(ActionEvent e) {
        // Needs data set, which holds whenever the header links exist, since they appear only in
        // the dashboard view.
        String viewName = data.getValue("com.obviro.broadscope.dashboard.DashboardView_Name");
        String icon = msg.get("editor.dashboards.title.edit.icon");
        // The editor view gets this portlet as its action listener; invokeAction rebuilds the
        // dashboard on UPDATE.
        DashboardEntityView view = DashboardEntityView.create(data.getEntityID(), null, false);
        view.setActionListener(this);
        AsyncPopup popup = new AsyncPopup(msg.fetch("editor.dashboards.title.edit", viewName), icon, view);
        // pc comes from getPopup, which getView always calls first.
        pc.display(popup);
    }

    public void selectDashboardAction(ActionEvent e) {
        // Single-choice selection of PMDashboardView entities, with the current dashboard
        // preselected when there is one; the chosen entity arrives in selectionApplied.
        pc.display(
            new GenericPopup(
                msg.get(MSGCAT, 4),
                (String)null,
                Component.entitySelectionPanel("PMDashboardView")
                .hideOverlayFloatPanel(true)
                .multiSelect(false)
                .currentSelection(data != null ? Lists.newArrayList(data.getEntityID()) : null)
                .listener(this)
                .<UIComponent>build()
                )
            );
    }

    public BeanEntity getModel() {
        return data;
    }

    private UIComponent getPopup() {
        // Created once with id "dppc" and reused across getView calls.
        if (pc == null)
            pc = GenericPopupController.create("dppc", null);
        return pc.getComponent();
    }

    @Override
    public boolean supportsMultiDomain() {
        return false;
    }

    @Override
    public PreferenceHook getPreferences() {
        return null;
    }

    @Override
    public void selectionApplied(EntitySelectionEvent event) {
        // The popup is closed first, even when the selection is empty, in which case nothing else
        // changes.
        pc.close(null);
        if (event.getSelection() != null && event.getSelection().size() > 0) {
            this.data = event.getSelection().get(0);
            try {
                Preferences prefs = Preferences.getInstance();
                // Saves the choice under PREF_KEY so initialize finds it next time.
                prefs.setValue(PREF_KEY, data.getEntityID());
                prefs.store();

                updatePortletTitle();

                // Fetches the dashboard's own date range and records it under its OID, the same
                // key initDataModel reads.
                APMDashboardView dashboardView = getDashboardService().getDashboardView(data.getEntityID());
                dateRange = APMDashboard.getDateRange(dashboardView);
                Registry.setScopedValue(serviceScope, VIEW_KEY + dashboardView.getOid(), dateRange);
            } catch (Throwable t) {
                // Any failure in storing, titling or fetching the range is only reported; the view
                // is still switched below, then keeping the previous dateRange if the fetch did
                // not complete.
                Notify.getInstance().error("Error storing preference:", t.getMessage());
            }
            // root exists here because getView built it before the popup could fire.
            root.getChildren().clear();
            root.getChildren().add(getDashboardView());
        }
    }

    private void updatePortletTitle() {
        // Sets both the portlet title and a temporary title in the context; skipped when there is
        // no data or no name.
        if (data != null) {
            String title = data.getValue("com.obviro.broadscope.dashboard.DashboardView_Name");
            if (title != null) {
                AdapterFactory.getPortlet().setPortletTitle(title);
                ContextUtil.setTemporaryPortletTitle(title);
            }
        }

    }

    @Override
    public void invokeAction(ACTION action, BeanEntity model) {
        // Only UPDATE is handled. Unlike selectionApplied, failures here are not caught and the
        // preference is not changed.
        if (action == ACTION.UPDATE) {
            data = model;
            updatePortletTitle();
            APMDashboardView dashboardView = getDashboardService().getDashboardView(data.getEntityID());
            dateRange = APMDashboard.getDateRange(dashboardView);
            Registry.setScopedValue(serviceScope, VIEW_KEY + dashboardView.getOid(), dateRange);
            root.getChildren().clear();
            root.getChildren().add(getDashboardView());
        }
    }

    @Override
    public String validateAction(ACTION action, BeanEntity model) {
        return null;
    }

    @Override
    public boolean isAsyncPreferred() {
        return true;
    }

    @Override
    public void rangeChanged(APMDashboardView view, APMDateRange dateRange) {
        // Null views are ignored; otherwise the new range replaces the stored one so the next
        // initDataModel restores it.
        if (view != null)
            Registry.setScopedValue(serviceScope, VIEW_KEY + view.getOid(), dateRange);

    }

    private IDashboardService getDashboardService() {
        // Looked up on first use and cached.
        if (dashboardService == null)
            dashboardService = ServiceFactory.get(IDashboardService.class);
        return dashboardService;
    }

}
