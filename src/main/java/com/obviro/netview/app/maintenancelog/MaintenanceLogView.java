/*
 * Shows an equipment item's maintenance log history in a sortable, paginated table, with a
 * read-only comment pane below it. Users with write permission can add or edit entries through a
 * popup editor. The constructor registers the view under its EL name and checks write permission
 * once. initDataModel must run before getComponent so the rows, and the categories for writers,
 * are loaded from the maintenance-log service. Row selection sets commentText, which
 * getLogCommentsURL publishes as a text resource for the iframe. The add and edit handlers fill
 * the shared popup builder and raise popupPanelVisible; invokeAction saves through the service,
 * updates tableModel in place and hides the popup.
 */
package com.obviro.netview.app.maintenancelog;

import com.obviro.netview.common.NVContext;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.common.view.columns.UserColumnFunctions;
import com.obviro.netview.controllers.NVManager;
import com.obviro.netview.controllers.PermissionManager;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.builder.redcell.IFrameBuilder;
import com.obviro.netview.ui.component.IAsyncComponent;
import com.obviro.netview.ui.component.core.Notify;
import com.obviro.netview.ui.component.editor.IActionController;
import com.obviro.netview.ui.component.popup.IPopupContext;
import com.obviro.netview.ui.composite.table.builder.BeanTableBuilder;
import com.obviro.netview.ui.composite.table.domain.ITableSortProvider;
import com.obviro.netview.ui.composite.table.listeners.RowSelectionListener;
import com.obviro.netview.ui.composite.table.listeners.SelectionEvent;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nva.auth.IAuthentication;
import com.obviro.nvcore.app.ResourceType;
import com.obviro.nvcore.config.manager.AlertType;
import com.obviro.nvcore.config.manager.IDataSourceHandler;
import com.obviro.nvcore.config.popup.IPopupPanel;
import com.obviro.nvcore.el.IController;
import com.obviro.nvcore.listener.NVResourceProvider;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvsi.inventory.maintenancelog.IMaintenanceLogManagement;
import com.obviro.nvsi.inventory.maintenancelog.MaintenanceCategoryData;
import com.obviro.nvsi.inventory.maintenancelog.MaintenanceLogData;
import com.obviro.nvsi.transport.FunctionalPerm;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.beans.BeanSummary;
import com.obviro.web.component.builders.core.ButtonBuilder;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.builders.core.PanelSectionBuilder;
import com.obviro.web.component.builders.core.SimplePopupBuilder;
import com.obviro.web.component.input.ButtonImageType;
import com.obviro.web.component.style.WebColor;
import com.obviro.web.component.util.EL;
import com.obviro.web.component.util.FacesUtils;

import java.util.Date;
import java.util.List;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;

public class MaintenanceLogView
        implements IAsyncComponent<UIComponent>, IController, IActionController<MaintenanceLogData>,
                IPopupContext, RowSelectionListener, ITableSortProvider<MaintenanceLogData> {
    /**
     * Same value as the name registered in the constructor and returned by getELName, so every EL
     * expression built with either resolves to this instance.
     */
    static final String CID = "EqpMgrMaintenanceLogView";
    static final String VIEW_MSG_CAT = "view.maintlog";

    IDataSourceHandler<List<BeanEntity>> parent;
    /**
     * Rows behind the table, fetched in initDataModel; row indices from edit clicks and selection
     * events are looked up in this list, and invokeAction appends to it or replaces entries in it.
     */
    List<MaintenanceLogData> tableModel;
    String equipMgrOid;
    /**
     * Created anew in getComponent; onAddAction and onTableAction overwrite its header and body,
     * so getComponent must have run before either handler fires.
     */
    SimplePopupBuilder pp;
    /**
     * Bound to the popup's rendered attribute in getComponent, so setting it shows or hides the
     * editor on the next render.
     */
    boolean popupPanelVisible;
    IMessages msg;
    IPopupPanel<?, ?> popup;
    /**
     * Comments of the currently selected row, or null when no row is selected.
     */
    String commentText;
    /**
     * Session id, fetched on the first call to getLogCommentsURL that has comment text and reused
     * afterwards.
     */
    String session;
    List<MaintenanceCategoryData> serviceCategories;
    /**
     * Computed once in the constructor; it decides whether the edit column, the add button and
     * category loading are present.
     */
    boolean hasWritePerm;
    /**
     * Row chosen by the last EDIT click; the UPDATE branch of invokeAction writes the saved entry
     * back at this index.
     */
    private int editRowIndex;

    public MaintenanceLogView(String equipMgrOid, IDataSourceHandler<List<BeanEntity>> handler) {
        // Registration comes first so the EL expressions built later in getComponent and the
        // handlers find this object by name.
        ComponentRegistry.register("EqpMgrMaintenanceLogView", this);
        this.msg = MessageFactory.loadByType("RC_ServiceLog");
        this.equipMgrOid = equipMgrOid;
        this.hasWritePerm = hasWritePermission();
    }

    public UIComponent getComponent() {
        // The iframe URL is an EL binding to getLogCommentsURL, so each render shows the comments
        // of whichever row is selected at that time.
        IFrameBuilder commentViewer = new IFrameBuilder(null).type(IFrameBuilder.FrameType.CONFIG)
                .height(110).widthPercent(100)
                .veURL(EL.get(this.getELName(), "logCommentsURL"));

        // Provider id 1 is handed back to currentModelFor. The column property names are the same
        // keys valueFor switches on when sorting.
        BeanTableBuilder tblBuilder = Component.table().bean("svcLogTb")
                .model(this.tableModel).sortProvider(this, 1)
                .column("serviceCategory", this.msg.get("view.maintlog.categoryColumn"))
                .column("serviceType", this.msg.get("view.maintlog.typeColumn"))
                .column("serviceDate", this.msg.get("view.maintlog.dateColumn"))
                .column("technician", this.msg.get("view.maintlog.technicianColumn"))
                .rowSelectListener(this).paginated(6);
        // Only writers get the per-row EDIT button; it posts to onTableAction with actionId and
        // rowIndex request parameters.
        if (this.hasWritePerm) {
            tblBuilder.column("oid", "",
                    UserColumnFunctions.cellButtons(EL.get("EqpMgrMaintenanceLogView", "onTableAction"),
                            UserColumnFunctions.TableCellButton.CellButton.EDIT),
                    50);
        }
        this.pp = Component.simplePopup("logEditorPP");

        // From top to bottom: the editor popup, rendered while popupPanelVisible is true; the
        // entries section with the add button (rendered via isShowAddButton) and the table; the
        // comment section holding the iframe; the close button.
        return Component
                .panel().style().width(640).height(470).end()
                        .add(this.pp.ve("rendered", this, "popupPanelVisible", Boolean.class))
                                .add(Component.panelSection()
                                        .heading(this.msg.get("view.maintlog.titleEntries")).items()
                                        .add(Component.buttonGroup()
                                                .addTitleImageButton(
                                                        this.msg.get("view.maintlog.addBtn"), false,
                                                        EL.get(this.getELName(), "onAddAction"),
                                                        ButtonImageType.PLUS)
                                                .ve("rendered", this, "showAddButton",
                                                        Boolean.class)
                                        .build())
                                                .end()
                                .add(tblBuilder.<UIComponent>build()))
                        .add(Component.panelSection().heading(this.msg.get("view.maintlog.titleComment"))
                                .add(Component.panel().style().bgColor(WebColor.WHITE)
                                        .end().add(commentViewer)))
                                .add(getButtonPanel()).build();
    }

    private UIComponent getButtonPanel() {
        return Component.buttonGroup()
                .addCloseButton(EL.get(this.getELName(), "onClose")).build();
    }

    public boolean isPopupPanelVisible() {
        return this.popupPanelVisible;
    }

    public boolean isShowAddButton() {
        return this.hasWritePerm;
    }

    public void onAddAction(ActionEvent e) {
        // The new entry starts with this equipment's oid and the current time. The editor gets the
        // categories, which initDataModel loads only for writers, and this view as controller, so
        // a save comes back through invokeAction with ADD.
        MaintenanceLogData newLog = new MaintenanceLogData();
        newLog.setEquipmentOID(this.equipMgrOid);
        newLog.setServiceDate(new Date(System.currentTimeMillis()));
        this.pp.header(EL.get(this.getELName(), "onPopupClose"), null,
                this.msg.get("view.maintlog.titleAdd"));
        this.pp.body(MaintenanceLogEditor.createView(this.serviceCategories, newLog, this).getComponent());
        this.popupPanelVisible = true;
    }

    public void onTableAction(ActionEvent e) {
        // actionId must name a CellButton constant exactly; valueOf throws
        // IllegalArgumentException for any other name and NullPointerException when the parameter
        // is absent.
        UserColumnFunctions.TableCellButton.CellButton buttonClicked =
                UserColumnFunctions.TableCellButton.CellButton.valueOf(FacesUtils.getRequestParameter("actionId"));
        switch (buttonClicked) {
        case EDIT:
            this.popupPanelVisible = true;
            this.editRowIndex = Integer.parseInt(FacesUtils.getRequestParameter("rowIndex"));
            if (this.editRowIndex != -1) {
                // The edit title is filled with the selected entry's service date, rendered by its
                // toString.
                this.pp.header(EL.get(this.getELName(), "onPopupClose"), null,
                        this.msg.fetch("view.maintlog.titleEdit", new String[] {
                                this.tableModel.get(this.editRowIndex)
                                        .getServiceDate().toString() }));
                // The editor gets the row's copy() result rather than the row object; on save,
                // UPDATE puts the returned model back at editRowIndex.
                this.pp.body(
                        MaintenanceLogEditor.editView(this.tableModel.get(this.editRowIndex).copy(),
                                this).getComponent());
            }
        }
    }

    /**
     * Hides only the editor popup; onClose closes the host panel given through setPopupReference.
     */
    public void onPopupClose(ActionEvent e) {
        this.popupPanelVisible = false;
    }

    public void onClose(ActionEvent e) {
        // Does nothing when no host popup reference has been set.
        if (this.popup != null)
            this.popup.close();
    }

    public String getCommentText() {
        return this.commentText;
    }

    public String getLoadingText() {
        return this.msg.get("view.maintlog", "loading");
    }

    public void initDataModel() {
        // Any exception is printed and swallowed. If the history call fails, tableModel keeps its
        // previous value and the categories are not fetched.
        try {
            this.tableModel = getService().getMaintenanceLogHistory(this.equipMgrOid);
            if (this.hasWritePerm) {
                this.serviceCategories =
                        getService().getMaintenanceLogCategories("EquipmentManager");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getELName() {
        return "EqpMgrMaintenanceLogView";
    }

    /**
     * Registers the text under the fixed key "logComments" for the session, adding a trailing
     * newline. With no selection it registers a single space instead.
     */
    public String getLogCommentsURL() {
        if (this.commentText != null) {
            if (this.session == null) {
                this.session = NVManager.getSessionId();
            }
            return NVResourceProvider.register(this.session, "logComments",
                    ResourceType.TEXT_DYNAMIC, this.commentText + "\n", true);
        }

        return NVResourceProvider.register(this.session, "logComments", ResourceType.TEXT_DYNAMIC,
                " ", true);
    }

    /**
     * The popup is hidden only after the service call succeeds, so a failed save leaves the editor
     * open with its input and a warning.
     */
    public void invokeAction(IActionController.ACTION action, MaintenanceLogData model) {
        try {
            switch (action) {
            case ADD:
                // The service creates the entry; only the oid it returns is copied onto the edited
                // model before that model is appended to the table.
                MaintenanceLogData savedItem =
                        getService().createMaintenanceLog(model.getEquipmentOID(),
                                model.getTechnician(), model.getServiceDate(), model.getComments(),
                                model.getServiceCategoryCode(), model.getServiceTypeCode(), null);
                model.setOid(savedItem.getOid());
                this.tableModel.add(model);
                break;
            case UPDATE:
                getService().updateMaintenanceLog(model);
                // Replaces the row at the index recorded by the most recent EDIT click.
                this.tableModel.set(this.editRowIndex, model);
                break;
            default:
                break;
            }
            this.popupPanelVisible = false;
        } catch (Exception e) {
            e.printStackTrace();
            Notify.getInstance().show(AlertType.WARN, "", "The Maintenance log entry could not be saved.");
        }
    }

    public String validateAction(IActionController.ACTION action, MaintenanceLogData model) {
        // Returns null for every action and model; no checks are done here.
        return null;
    }

    /**
     * A null argument clears the reference. Otherwise the host title is built from the equipment's
     * name, looked up in the NVManager summary by equipMgrOid.
     */
    public void setPopupReference(IPopupPanel<?, ?> popup) {
        this.popup = popup;
        if (this.popup != null)
            this.popup.setTitle(this.msg.fetch("view.maintlog.title", new String[] {
                    NVManager.getInstance().getSummary().get(this.equipMgrOid).getName() }));
    }

    public void rowSelectionChange(SelectionEvent event) {
        if (event.isRowSelected()) {
            int selectedRow = event.getSelectedRow();
            // The selected row index is used directly as an index into tableModel.
            this.commentText = this.tableModel.get(selectedRow).getComments();
        } else {
            // Clearing the text makes getLogCommentsURL register a single space, which blanks the
            // comment pane.
            this.commentText = null;
        }
    }

    /**
     * The provider id is ignored; the same list is returned for any id.
     */
    public List<MaintenanceLogData> currentModelFor(int sortProviderId) {
        return this.tableModel;
    }

    /**
     * Maps the four data column names to their getters; any other column, such as the "oid" edit
     * column, yields null.
     */
    public Comparable<?> valueFor(MaintenanceLogData bean, String columnName) {
        if ("serviceCategory".equals(columnName))
            return bean.getServiceCategory();
        if ("serviceType".equals(columnName))
            return bean.getServiceType();
        if ("serviceDate".equals(columnName))
            return bean.getServiceDate();
        if ("technician".equals(columnName)) {
            return bean.getTechnician();
        }
        return null;
    }

    private IMaintenanceLogManagement getService() {
        return ServiceFactory.get(IMaintenanceLogManagement.class);
    }

    private boolean hasWritePermission() {
        // Returns true only with a non-null authentication that holds WRITE on
        // "RCCore:ConfigureMaintenanceLogs". A missing authentication, a denied check or any
        // exception gives false.
        try {
            IAuthentication auth = NVContext.getCurrent().getAuthentication();
            if ((auth == null) || (!PermissionManager.hasPermission(auth,
                    "RCCore:ConfigureMaintenanceLogs", FunctionalPerm.Permission.WRITE))) {
                return false;
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
