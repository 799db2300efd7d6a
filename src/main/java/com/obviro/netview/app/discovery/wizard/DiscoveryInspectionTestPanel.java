/*
 * Builds and drives a panel for testing authentications against one inspected device. The panel
 * shows an auth table, Test/Create/Add/Close buttons, an edit sub-panel, a per-communication-type
 * summary table and a status line, all bound by EL to this instance under its registered
 * controller name. Pressing Test marks the selected auths as pending, subscribes to the inspection
 * topic and starts the discovery service's test. Each incoming message then merges results into
 * the auth list and the summary, and advances the phase that drives the status text and disables
 * the buttons. Add, create and edit open sub-panels that call back validateAction and
 * invokeAction, and Close hands the model to the outer action controller.
 */
package com.obviro.netview.app.discovery.wizard;

import com.obviro.common.collections.Tuples;
import com.obviro.common.pattern.IValueEnum;
import com.obviro.netview.app.discovery.wizard.inspect.CommunicationTypeWrapper;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.common.view.columns.ColumnFunctions;
import com.obviro.netview.common.view.columns.UserColumnFunctions;
import com.obviro.netview.controllers.NVManager;
import com.obviro.netview.messaging.ListenerFactory;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.ICustomComponent;
import com.obviro.netview.ui.component.core.Notify;
import com.obviro.netview.ui.component.editor.IActionController;
import com.obviro.netview.ui.composite.table.builder.BeanTableBuilder;
import com.obviro.netview.ui.composite.table.listeners.RowSelectionListener;
import com.obviro.netview.ui.composite.table.listeners.SelectionEvent;
import com.obviro.netview.ui.composite.table.skins.SkinType;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nva.portal.log.Log;
import com.obviro.nva.portal.log.Logger;
import com.obviro.nvcore.config.manager.columns.ColumnDescriptor;
import com.obviro.nvcore.el.IController;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvsi.inventory.auth.IAuthenticationService;
import com.obviro.nvsi.inventory.auth.ProtocolType;
import com.obviro.nvsi.inventory.discovery.DiscoveryAuthDTO;
import com.obviro.nvsi.inventory.discovery.IDiscoveryService;
import com.obviro.nvsi.inventory.discovery.InspectionAuthData;
import com.obviro.nvsi.inventory.discovery.InspectionInitData;
import com.obviro.nvsi.inventory.discovery.InspectionMessageType;
import com.obviro.nvsi.inventory.discovery.InspectionPayload;
import com.obviro.nvsi.inventory.discovery.InspectionRowData;
import com.obviro.nvsi.inventory.discovery.InspectionStatus;
import com.obviro.nvsi.transport.ModificationParams;
import com.obviro.redcell.interfaces.equipment.auth.CommunicationType;
import com.obviro.redcell.interfaces.equipment.auth.dto.AuthenticationDTO;
import com.obviro.transport.beans.BeanSummary;
import com.obviro.transport.messaging.IMessageListener;
import com.obviro.transport.messaging.Message;
import com.obviro.transport.messaging.Topic;
import com.obviro.web.component.builders.core.CheckboxBuilder;
import com.obviro.web.component.builders.core.GridBuilder;
import com.obviro.web.component.builders.core.ImageBuilder;
import com.obviro.web.component.builders.core.LabelBuilder;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.ifw.html.HtmlPanelGroup;
import com.obviro.web.component.style.domain.Corner;
import com.obviro.web.component.style.domain.TextAlign;
import com.obviro.web.component.util.EL;
import com.obviro.web.component.util.FacesUtils;
import com.google.common.collect.Lists;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang.StringUtils;

/**
 * Acts as the EL controller for its own view, the row listener of the auth table, the action
 * controller for the add/edit sub-panels and the listener for inspection messages, so one instance
 * holds all panel state.
 */
public class DiscoveryInspectionTestPanel
        implements ICustomComponent<UIComponent>, IController, IDiscoveryDefs, IInspectDefs, RowSelectionListener, IActionController<DiscoveryAuthDTO>,
        IMessageListener<Topic> {

    /**
     * Message category shared by the status label and the auth summary table headings.
     */
    private static final String INSPECT_AUTHTEST_MSG_CAT = "wizard.discovery.inspect.auth.test";
    /**
     * Style classes returned by getDeviceStatusStyleClass for the device status text; blue is the
     * fallback.
     */
    private static final String TEXT_BOLD_TEXT_BLUE      = "text-bold text-blue";
    private static final String TEXT_BOLD_TEXT_RED       = "text-bold text-red";
    private static final String TEXT_BOLD_TEXT_GREEN     = "text-bold text-green";
    /**
     * Path prefix joined with the status icon file names for the device, the auth rows and the
     * summary rows.
     */
    private static final String IMAGES_DISCOVERY         = "/images/discovery/";
    private static Log          LOG                      = Logger.getLogger(DiscoveryInspectionTestPanel.class);
    /**
     * Name under which create registers the instance; every EL expression built in getComponent
     * resolves against it.
     */
    private static final String CONTROLLER               = "ControllerInspectionTextPanel";

    /**
     * Action handed unchanged to the outer controller when Close is pressed.
     */
    private IActionController.ACTION         action;
    private InspectionRowData                model;
    /**
     * Rows behind the auth table; taken from the model in initialize, or a new empty list when the
     * model has none.
     */
    private List<InspectionAuthData>         auths;
    private IMessages                        msg;
    private IDiscoveryService                service;
    private IActionController<InspectionRowData> actionController;
    private InspectionInitData               inspectionInitData;
    private BeanTableBuilder                 table;
    private int                              selectedRow;
    private HtmlPanelGroup                   authEditPanel;
    private DiscoveryAuthAddEditPanel  addAuthPanel;
    private DiscoveryAuthNewEditPanel  newAuthPanel;
    /**
     * True while an add, create or edit sub-panel is shown; it hides the summary and status panels
     * and disables the top buttons.
     */
    private boolean                          editing;
    /**
     * Row index from the last table button click; invokeAction UPDATE writes into this row and
     * validateAuth skips it.
     */
    private int                              editingRow;

    /**
     * Status line text and image, bound by EL and rewritten by updateStatusPanel.
     */
    private String                           authTextValue;
    private String                           authImgValue;

    /**
     * Registers a new panel under the controller name before initializing it, so EL lookups find
     * this instance; returns null if either step throws, and callers must allow for that.
     */
    public static DiscoveryInspectionTestPanel create(IActionController.ACTION action, InspectionRowData model,
            IActionController<InspectionRowData> actionController) {
        try {
            DiscoveryInspectionTestPanel view = (DiscoveryInspectionTestPanel) ComponentRegistry.register(CONTROLLER,
                    new DiscoveryInspectionTestPanel());
            view.initialize(action, model, actionController);
            return view;
        } catch (Exception e) {
            e.printStackTrace();
            LOG.error("create returning null");
            return null;
        }
    }

    /**
     * Denominator of the status counts: set to the full auth count when a test starts, then
     * replaced by the total in the DISCOVERY_INIT message.
     */
    private int                                           total               = 0;
    /**
     * Distinct AuthOids that succeeded in the current test; its size is the numerator of the
     * status counts.
     */
    private List<String>                                  currentValidAuths   = Lists.newArrayList();
    /**
     * Post-incremented by createAuthAction, so the first created DTO gets 0, the next 1, and so
     * on.
     */
    private int                                           authHashCodeIndex   = 0;
    /**
     * Starts at FINISHED so the buttons are enabled before any test; any other phase keeps them
     * disabled.
     */
    private DiscoveryWizardInspect.InspectPhase                    currentPhase        = DiscoveryWizardInspect.InspectPhase.FINISHED;
    private BeanTableBuilder                              authDetailsTable;

    /**
     * One wrapper per communication type seen in the required or supported maps; entries are added
     * and updated but never removed.
     */
    private Map<CommunicationType, CommunicationTypeWrapper> authDetailsModel    = new HashMap<>();
    /**
     * Keyed by communication type names, which buildAuthSummaryModel resolves to enum values.
     */
    private Map<String, List<String>>                     requiredAuths;
    private Map<String, List<String>>                     supportedAuths;

    /**
     * Replaces whatever the edit area holds with an add panel for an empty DTO; that panel reports
     * back through validateAction and invokeAction with ADD.
     */
    public void addAuthAction(ActionEvent e) {
        authEditPanel.getChildren().clear();
        editing = true;
        DiscoveryAuthDTO authDTO = new DiscoveryAuthDTO();
        addAuthPanel = DiscoveryAuthAddEditPanel.create(IActionController.ACTION.ADD, authDTO, this);
        authEditPanel.getChildren().add(addAuthPanel.getComponent());
    }

    /**
     * Like addAuthAction, but marks the DTO as new and selected, so validateAction first saves it
     * through the authentication service and copies the stored oid back before the row is added.
     */
    public void createAuthAction(ActionEvent e) {
        authEditPanel.getChildren().clear();
        editing = true;
        DiscoveryAuthDTO model = new DiscoveryAuthDTO();
        model.setHashCodeIndx(authHashCodeIndex++);
        model.setNew(true);
        model.setSelected(true);
        newAuthPanel = DiscoveryAuthNewEditPanel.create(IActionController.ACTION.ADD, model, this);
        authEditPanel.getChildren().add(newAuthPanel.getComponent());
    }

    public void applyAction(ActionEvent e) {
        // keep only the first successful auth of each communication type in use
        adjustUsageOnSuccessAuths(model.getAuths());
        // The outer controller is only invoked when validation returns an empty or null message;
        // otherwise the message is shown as an error notification.
        String error = actionController.validateAction(action, model);
        if (StringUtils.isEmpty(error)) {
            actionController.invokeAction(action, model);
        } else {
            Notify.getInstance().error("Unable to apply changes", error);
        }
    }

    /**
     * Walks the list in order and keeps the use flag only on the first successful auth of each
     * communication type; failed auths are left alone. Example: SSH ok, SNMP ok, SSH ok gives the
     * third row use false. The argument comes from model.getAuths().
     */
    private void adjustUsageOnSuccessAuths(List<InspectionAuthData> auths) {
        List<CommunicationType> used = Lists.newArrayList();
        if (CollectionUtils.isNotEmpty(auths)) {
            for (InspectionAuthData auth : auths) {
                if (auth.isSuccess()) {
                    if (used.contains(auth.getCommunicationType())) {
                        auth.setUse(false);
                        continue;
                    }
                    used.add(auth.getCommunicationType());
                }
            }
        }
    }

    /**
     * Passes CANCEL and the model to the outer controller without the usage adjustment that
     * applyAction does.
     */
    public void cancelAction(ActionEvent e) {
        actionController.invokeAction(IActionController.ACTION.CANCEL, model);
    }

    public String getAttributeEL(String attribute) {
        return EL.get(getELName(), attribute);
    }

    public String getAuthImgValue() {
        return authImgValue;
    }

    public List<InspectionAuthData> getAuths() {
        return auths;
    }

    public String getAuthTextValue() {
        return authTextValue;
    }

    /**
     * Builds the whole view. The auth table is retained, paginated at four rows and sorted by
     * protocol type. Its use column is a checkbox and its actions column has Edit and Delete
     * buttons that post to tableAction. Edit and Delete are bound to the negation of editing. Any
     * exception yields null.
     */
    @Override
    public UIComponent getComponent() {
        try {
            table = Component.table().bean("devAuths").style(SkinType.DEFAULT).retain()
                    .wrapColumns(true).rowSelectListener(this).model(auths).paginated(4)
                    .paginatorMaxPages(10)
                    .defaultSortColumn("protocolType")
                    .column("use", msg.get("wizard.discovery.inspect", "use"), new AuthUseColumn(), 47)
                    .column("authId", msg.get("wizard.discovery.inspect", "authId"))
                    .column("protocolTypeDisplay", msg.get("wizard.discovery.inspect", "protocolType"), 110)
                    .column("propSummary", msg.get("wizard.discovery.inspect", "authParams"), 180)
                    .column("statusMsg", msg.get("wizard.discovery.inspect", "statusMsg"), UserColumnFunctions.iconWithText(IMAGES_DISCOVERY, "statusIcon", "statusMsg"))
                    .column("authOid", MessageFactory.get("tablecolumn.actions"),
                            UserColumnFunctions.cellButtons(EL.get(CONTROLLER, "tableAction"), EL.not(CONTROLLER, "editing"),
                                    UserColumnFunctions.TableCellButton.CellButton.EDIT, UserColumnFunctions.TableCellButton.CellButton.DELETE), 65);

            // Sub-panel shown only while editing; its children are swapped by addAuthAction,
            // createAuthAction and tableAction, and cleared by invokeAction.
            authEditPanel = (HtmlPanelGroup) Component.panel().ve("rendered", EL.get(CONTROLLER, "editing"), Boolean.class).build();

            LabelBuilder statusText = Component.label().value(msg.get(INSPECT_AUTHTEST_MSG_CAT, "status"));
            LabelBuilder authText = Component.label().ve("value", EL.get(CONTROLLER, "authTextValue"), String.class);
            ImageBuilder authImg = Component.image().ve("value", EL.get(CONTROLLER, "authImgValue"), String.class).vertAlignMiddle();
            // Four cells: the fixed status label, the phase image, the phase text, and the device
            // status image with the model's status message in a style picked by
            // getDeviceStatusStyleClass.
            GridBuilder statusGrid = Component.grid().cols(4)
                    .add(Component.panel().style().width(120).end().add(statusText))
                    .add(Component.panel().style().width(20).end().add(authImg))
                    .add(Component.panel().style().width(135).end().add(authText))
                    .add(Component.panel().style().width(135).end()
                            .add(Component.panel().style().width(200).end()
                                    .add(Component.image().ve("value", EL.get(CONTROLLER, "deviceStatusImage"), String.class).textRight())
                                    .add(Component.text().ve("value", EL.get(CONTROLLER, "model.statusMsg"), String.class)
                                            .ve("styleClass", EL.get(CONTROLLER, "deviceStatusStyleClass"), String.class))));

            PanelBuilder statusPanel = Component.panel().hoverHighlightStyle()
                    .ve("rendered", EL.not(CONTROLLER, "editing"), Boolean.class).retain().add(statusGrid);

            String title = msg.get("wizard.discovery.inspect.test.title") + " " + model.getIpAddress();
            if (StringUtils.isNotBlank(model.getHostname())) {
                title += "( " + model.getHostname() + " )";
            }
            // The four buttons share the disabledButtons binding, so they are all disabled while
            // editing or while a test is running; Close is wired to applyAction.
            return Component.panel().styleCSS("padding: 5px; width:800px;")
                    .add(
                            Component.grid().widthPercent(100)
                                    .cols(3).colSpan(3).on(1, 0).colSpan(3).on(2, 0).colSpan(3).on(3, 0)
                                    .add(Component.panel().style().width(350).margin(5).end().add(Component.text().h3().value(title)))
                                    .add(Component.panel())
                                    .add(
                                            Component.panel().style().margin(5).textAlign(TextAlign.RIGHT).end()
                                                    .add(Component.button().title(msg.get("wizard.discovery.inspect.test.button", "test"))
                                                            .actionListener(EL.get(CONTROLLER, "testAuthAction"))
                                                            .ve("disabled", EL.get(CONTROLLER, "disabledButtons"), Boolean.class))
                                                    .add(Component.button().title(msg.get("wizard.discovery.inspect.test.button", "create"))
                                                            .style().margin(Corner.LEFT, 5).end()
                                                            .actionListener(EL.get(CONTROLLER, "createAuthAction"))
                                                            .ve("disabled", EL.get(CONTROLLER, "disabledButtons"), Boolean.class))
                                                    .add(Component.button().title(msg.get("wizard.discovery.inspect.test.button", "add"))
                                                            .style().margin(Corner.LEFT, 5).end()
                                                            .actionListener(EL.get(CONTROLLER, "addAuthAction"))
                                                            .ve("disabled", EL.get(CONTROLLER, "disabledButtons"), Boolean.class))
                                                    .add(Component.button().title(msg.get("wizard.discovery.inspect.test.button", "close"))
                                                            .actionListener(getAttributeEL("applyAction")).style().margin(Corner.LEFT, 5).end()
                                                            .ve("disabled", EL.get(CONTROLLER, "disabledButtons"), Boolean.class))
                                    )
                                    .add(table)
                                    .add(authEditPanel)
                                    .add(getAuthSummaryPanel())
                                    .add(statusPanel)
                    ).build();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The summary table reads its rows through EL from getAuthDetailsModel on each render, so
     * updates to the wrapper map show up without rebuilding; the whole section is hidden while
     * editing.
     */
    private PanelBuilder getAuthSummaryPanel() {
        authDetailsTable = Component.table().bean("requiredAuthTable").style(SkinType.DEFAULT).retain()
                .wrapColumns(true).modelEL(EL.get(CONTROLLER, "authDetailsModel")).paginated(5)
                .column("stateIcon", msg.get(INSPECT_AUTHTEST_MSG_CAT, "colStatus"), UserColumnFunctions.iconWithText(IMAGES_DISCOVERY, "stateIcon", "stateMsg"), 80)
                .column("type", msg.get(INSPECT_AUTHTEST_MSG_CAT, "colCommType"))
                .column("required", msg.get(INSPECT_AUTHTEST_MSG_CAT, "colRequired"), new AuthRequiredColumn())
                .column("auth", msg.get(INSPECT_AUTHTEST_MSG_CAT, "colAuthUsed"), UserColumnFunctions.summary("auth"))
                .column("protocolType", msg.get(INSPECT_AUTHTEST_MSG_CAT, "colProtocolUsed"));
        return Component.panel().style().widthPercent(100).padding(Corner.TOP, 12).end()
                .ve("rendered", EL.not(CONTROLLER, "editing"), Boolean.class)
                .add(Component.text().h3().value(msg.get(INSPECT_AUTHTEST_MSG_CAT, "title")))
                .add(authDetailsTable);
    }


    /**
     * Renders Yes or No from the row's required flag; the two texts have opposite conditions, so
     * at most one shows.
     */
    static class AuthRequiredColumn extends ColumnFunctions.ColumnView {
        AuthRequiredColumn() {
            super(1);
        }

        @Override
        public UIComponent apply(ColumnDescriptor cd) {
            return Component.panel()
                    .add(Component.text().value("Yes").ve("rendered", "#{dataItem.required == true}", Boolean.class))
                    .add(Component.text().value("No").ve("rendered", "#{dataItem.required == false}", Boolean.class))
                    .build();
        }
    }

    /**
     * Only REQUIRED_AUTHS and SUPPORTED_AUTHS replace their map from the first row and trigger a
     * rebuild; any other type returns with no change. An empty list throws, and the exception is
     * absorbed by onMessage's catch.
     */
    private void updateAuthSummaryModel(InspectionMessageType messageType, List<InspectionRowData> dataList) {
        if (messageType == InspectionMessageType.REQUIRED_AUTHS) {
            InspectionRowData data = dataList.get(0);
            requiredAuths = data.getRequiredAuths();
        } else if (messageType == InspectionMessageType.SUPPORTED_AUTHS) {
            InspectionRowData data = dataList.get(0);
            supportedAuths = data.getSupportedAuths();
        } else {
            return;
        }
        buildAuthSummaryModel();
    }

    /**
     * Takes the sorted union of keys from both maps, resolves each to a communication type, adds a
     * wrapper when missing and sets its required flag from the required map. Example: required
     * {SNMP} and supported {SNMP, SSH} give SNMP required and SSH not required. Existing wrappers
     * keep their other state.
     */
    private void buildAuthSummaryModel() {
        Set<String> allCommTypes = new TreeSet<>();
        if (MapUtils.isNotEmpty(requiredAuths)) {
            allCommTypes.addAll(requiredAuths.keySet());
        }
        if (MapUtils.isNotEmpty(supportedAuths)) {
            allCommTypes.addAll(supportedAuths.keySet());
        }
        // With both maps empty the summary is left exactly as it was.
        if (CollectionUtils.isEmpty(allCommTypes)) {
            return;
        }

        try { // isolate logic
            if (CollectionUtils.isNotEmpty(allCommTypes)) {
                for (String commType : allCommTypes) {
                    // If resolving throws, the catch below ends the loop, so types later in sorted
                    // order are not added on this pass.
                    CommunicationType cType = IValueEnum.Resolver.resolve(CommunicationType.class, commType);

                    boolean required = requiredAuths != null && requiredAuths.containsKey(commType);
                    if (!authDetailsModel.containsKey(cType)) {
                        authDetailsModel.put(cType, new CommunicationTypeWrapper(cType, required));
                    }

                    CommunicationTypeWrapper cWrapper = authDetailsModel.get(cType);
                    cWrapper.setRequired(required);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns a new list on each call, ordered by the hash map rather than the sorted order used
     * when building.
     */
    public List<CommunicationTypeWrapper> getAuthDetailsModel() {
        return Lists.newArrayList(authDetailsModel.values());
    }

    /**
     * Maps each communication type with a successful auth to its AuthOid and protocol. When
     * several auths of one type succeed, put keeps the last in list order.
     */
    private Map<CommunicationType, Tuples.T2<String, ProtocolType>> getSuccessAuths(List<InspectionAuthData> auths) {
        Map<CommunicationType, Tuples.T2<String, ProtocolType>> map = new HashMap();
        if (CollectionUtils.isNotEmpty(auths)) {
            for (InspectionAuthData auth : auths) {
                if (auth.isSuccess()) {
                    map.put(auth.getCommunicationType(), new Tuples.T2(auth.getAuthOid(), auth.getProtocolType()));
                }
            }
        }
        return map;
    }

    /**
     * Checkbox bound to the column's bean property, submitted partially on each toggle, and
     * rendered only for rows that allow testing.
     */
    static class AuthUseColumn extends ColumnFunctions.ColumnView {
        AuthUseColumn() {
            super(1);
        }

        @Override
        public UIComponent apply(ColumnDescriptor col) {
            CheckboxBuilder cbx = Component.checkbox("cbCol")
                    .ve("value", getELValue(col), Boolean.class)
                    .style().widthPercent(100).textAlign(TextAlign.CENTER).end()
                    .partialSubmit(true)
                    .ve("rendered", "#{dataItem.allowTesting == true}", Boolean.class);
            return cbx.build();
        }
    }

    @Override
    public String getELName() {
        return CONTROLLER;
    }

    public InspectionRowData getModel() {
        return model;
    }

    public int getSelectedRow() {
        return selectedRow;
    }

    /**
     * Fetched from the service factory on first use and cached for the panel's lifetime.
     */
    private IDiscoveryService getService() {
        if (service == null) {
            service = ServiceFactory.get(IDiscoveryService.class);
        }
        return service;
    }

    private int getTotal() {
        return total;
    }

    /**
     * Returns the index of the first matching row, or auths.size() when nothing matches or the
     * list is empty; updateTableModel uses that size value as its signal to append. Example: with
     * three rows and no match the result is 3.
     */
    private int indexOfAuth(InspectionAuthData auth) {
        int i = 0;
        if (CollectionUtils.isNotEmpty(auths)) {
            if (StringUtils.isNotEmpty(auth.getAuthOid())) {
                for (InspectionAuthData authItem : auths) {
                    // first try matching on the AuthOid.
                    if (auth.getAuthOid().contains(authItem.getAuthOid())) {
                        return i;
                    }
                    i++;
                }
            } else {
                // no AuthOid: match on id, protocol type and port
                for (InspectionAuthData authItem : auths) {
                    // Without an AuthOid a row matches on equal authId, the same protocol type
                    // constant and equal port under ==.
                    if (auth.getAuthId().equals(authItem.getAuthId()) &&
                            auth.getProtocolType() == authItem.getProtocolType() &&
                            auth.getPort() == authItem.getPort()) {
                        return i;
                    }
                    i++;
                }
            }
        }
        return i;
    }

    /**
     * Loads messages, captures the model, auths and outer controller, and resets the status line
     * to its cleared text. It then rebuilds the summary from the model's required and supported
     * maps and marks types that already have successful auths. On a new instance the wrapper map
     * is empty, so the clear step changes nothing. Exceptions are only printed, so create can
     * return a partly initialized panel.
     */
    private void initialize(IActionController.ACTION action, InspectionRowData model, IActionController<InspectionRowData> actionController) {
        try {
            msg = MessageFactory.load("localization.discovery_profile_messages");
            this.model = model;
            this.auths = model.getAuths();
            if (this.auths == null ) {
                this.auths = Lists.newArrayList();
            }
            this.action = action;
            this.actionController = actionController;
            // force clear at start.
            this.authTextValue = msg.get("wizard.discovery.inspect", "status.auth.clear");
            authImgValue = "/images/clear.gif"; //just to clear it out
            requiredAuths = model.getRequiredAuths();
            supportedAuths = model.getSupportedAuths();
            clearAuthSummaryModel();
            buildAuthSummaryModel();
            updateAuthSummaryModelWithSuccessAuths();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Callback from the sub-panels after validation. UPDATE copies port, retries, timeout and
     * types into the row at editingRow but leaves its AuthOid unchanged. ADD appends a new row
     * named from the inventory summary entry of the oid, with use and testing enabled. Every
     * action, CANCEL included, then ends editing and empties the edit area.
     */
    @Override
    public void invokeAction(ACTION action, DiscoveryAuthDTO model) {
        if (action == ACTION.UPDATE) {
            InspectionAuthData rowData = this.model.getAuths().get(editingRow);
            rowData.setRetries(model.getRetries());
            rowData.setPort(model.getPort());
            rowData.setTimeout(model.getTimeout());
            rowData.setProtocolType(model.getProtocolType());
            rowData.setCommunicationType(model.getCommunicationType());
        } else if (action == ACTION.ADD) {
            //created new authData based on the model
            InspectionAuthData newAuth = new InspectionAuthData();
            newAuth.setAuthOid(model.getAuthOid());
            newAuth.setCommunicationType(model.getCommunicationType());
            newAuth.setProtocolType(model.getProtocolType());
            newAuth.setPort(model.getPort());
            newAuth.setRetries(model.getRetries());
            newAuth.setTimeout(model.getTimeout());
            newAuth.setIpAddress(this.model.getIpAddress());
            newAuth.setAuthId(NVManager.getInstance().getSummary().get(model.getAuthOid()).getName());
            newAuth.setVendor(this.model.getVendor());
            newAuth.setUse(true);
            newAuth.setAllowTesting(true);
            this.model.addAuth(newAuth);
        }
        editing = false;
        authEditPanel.getChildren().clear();
    }

    public boolean isEditing() {
        return editing;
    }

    /**
     * Disabled while a sub-panel is open or while a test has not reached FINISHED.
     */
    public boolean isDisabledButtons() {
        return (editing || currentPhase != DiscoveryWizardInspect.InspectPhase.FINISHED);
    }

    public String getDeviceStatusImage() {
        return IMAGES_DISCOVERY + model.getStatusIcon();
    }

    /**
     * VALID_AUTHS is grouped with the failure results as red; only the two ready-to-discover
     * results are green, and every unlisted result type falls through to blue.
     */
    public String getDeviceStatusStyleClass() {
        switch (model.getInspectionResultType()) {

            case AUTHS_MISSING:
            case NO_VALID_AUTHS:
            case VALID_AUTHS:
            case NOT_IDENTIFIED:
                return TEXT_BOLD_TEXT_RED;
            case READY_TO_DISCOVER:
            case READY_TO_DISCOVER_MISSING_OPTIONAL:
                return TEXT_BOLD_TEXT_GREEN;
        }
        return TEXT_BOLD_TEXT_BLUE;
    }

    /**
     * Rows that both allow testing and are selected become Pending with the gear icon;
     * updateTableModelOnFinish later uses that icon to find rows that never got a result. The
     * finally block pushes the list to the table even if marking fails.
     */
    private void markAuthsInUse(List<InspectionAuthData> auths) {
        try {
            if (CollectionUtils.isNotEmpty(auths)) {
                for (InspectionAuthData auth : auths) {
                    if (auth.isAllowTesting() && auth.isUse()) {
                        auth.setStatusMsg("Pending");
                        auth.setStatusIcon("gear.png");
                    }
                }
            }
        } finally {
            table.model(auths);
            table.build();
        }
    }

    /**
     * Main handler for inspection messages while a test runs. The payload cast and type read sit
     * outside the try, so a failure there skips the status refresh. Every other path ends with
     * updateStatusPanel, so the status text follows each phase change.
     */
    @Override
    public void onMessage(Message message) {
        InspectionPayload payload = (InspectionPayload) message.getPayload();
        InspectionMessageType messageType = payload.getMessageType();
        try {
            switch (messageType) {
                case DISCOVERY_INIT:
                    inspectionInitData = (InspectionInitData) payload.getData();
                    // Replaces the total set in testAuthAction with the count the service reports.
                    total = inspectionInitData.getTotal();
                    // set model to start
                    currentPhase = DiscoveryWizardInspect.InspectPhase.START;
                    break;
                case ICMP_RESPONSE:
                case ICMP_NO_RESPONSE:
                    currentPhase = DiscoveryWizardInspect.InspectPhase.ICMP;
                    updateTableModel(payload.getData());
                    break;
                case HOSTNAME_RESOLVE:
                    currentPhase = DiscoveryWizardInspect.InspectPhase.HOSTNAME_RESOLUTION;
                    updateTableModel(payload.getData());
                    break;

                // Updates the rows without changing the phase.
                case PREVIOUSLY_DISCOVERED:
                    updateTableModel(payload.getData());
                    break;

                case SUCCESS_DISCOVERY: // Success valid authentication pair
                    currentPhase = DiscoveryWizardInspect.InspectPhase.AUTH_VALIDATION;
                    // Counts successful AuthOids from the incoming row before merging it, so the
                    // AUTH_VALIDATION status shows the new count.
                    updateAuthValidationCount(payload.<List<InspectionRowData>>getData().get(0).getAuths());
                    updateTableModel(payload.getData());
                    updateAuthSummaryModelWithSuccessAuths();
                    break;

                case FAILURE_DISCOVERY: // failed discovery with a particular auth
                    currentPhase = DiscoveryWizardInspect.InspectPhase.AUTH_VALIDATION;
                    updateTableModel(payload.getData());
                    break;

                case REQUIRED_AUTHS:
                case SUPPORTED_AUTHS:
                    updateTableModel(payload.getData());
                    // Rows merge first; the summary map is then replaced and success marks
                    // reapplied, since a rebuild can add wrappers that lack them.
                    updateAuthSummaryModel(messageType, payload.getData());
                    updateAuthSummaryModelWithSuccessAuths();
                    break;

                case DISCOVERY_FINISH: // end of discovery for this session
                    currentPhase = DiscoveryWizardInspect.InspectPhase.FINISHED;
                    updateTableModelOnFinish();
                    testingCompleteAuthSummaryModel();
                    // Unsubscribes after finishing, so messages published on the topic later do
                    // not reach this panel until the next Test registers it again.
                    ListenerFactory.getInstance().removeListener(IDiscoveryService.INSPECTION_TOPIC, this);
                    break;

                case RESPONSE_LOCALLY_EXCLUDED:
                    model.setInspectionStatus(InspectionStatus.RESPONSE_LOCALLY_EXCLUDED);
                    updateTableModel(payload.getData());
                    break;
                case RESPONSE_GLOBALLY_EXCLUDED:
                    model.setInspectionStatus(InspectionStatus.RESPONSE_GLOBALLY_EXCLUDED);
                    updateTableModel(payload.getData());
                    break;
                default:
                    System.out.println("Not handled message: TODO: " + payload.getMessageType());
                    break;
            }
        } catch (Exception e) {
            System.out.println("Exception during onMessage: " + e.getMessage());
            e.printStackTrace();
        } finally {
            updateStatusPanel();
        }
    }

    /**
     * For each summary wrapper, applies the AuthOid and protocol of a successful auth of the same
     * type. An SNMP wrapper with no SNMP success is also satisfied by an SNMPv3 success and takes
     * that auth's values. Example: only SNMPv3 succeeded with oid X, so the SNMP wrapper records X
     * and its protocol. Wrappers are never reset here; clearAuthSummaryModel does that when a test
     * starts.
     */
    private void updateAuthSummaryModelWithSuccessAuths() {
        if (MapUtils.isEmpty(authDetailsModel)) {
            return; // there is nothing to make updates
        }

        // Reads the auths field, which updateTableModel merges results into.
        Map<CommunicationType, Tuples.T2<String, ProtocolType>> successAuthsTypes = getSuccessAuths(auths);

        try { // isolate logic from onMessage
            for (CommunicationTypeWrapper cTypeWrapper : authDetailsModel.values()) {
                CommunicationType cType = cTypeWrapper.getCommunicationType();
                boolean success = false;
                if (successAuthsTypes.containsKey(cType)) {
                    success = true;
                } else if (CommunicationType.SNMP.equals(cType)) { // special rule just ignore protocol levels
                    if (successAuthsTypes.containsKey(CommunicationType.SNMPv3)) {
                        success = true; // a successful SNMPv3 auth also counts for SNMP
                        cType = CommunicationType.SNMPv3;
                    }
                }

                if (success) {
                    Tuples.T2<String, ProtocolType> t2 = successAuthsTypes.get(cType);
                    cTypeWrapper.successOnAuth(t2.e0, t2.e1);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears every wrapper and flags it as testing; called by initialize and by testAuthAction
     * before results arrive.
     */
    private void clearAuthSummaryModel() {
        if (MapUtils.isNotEmpty(authDetailsModel)) {
            for (CommunicationTypeWrapper detail : authDetailsModel.values()) {
                detail.clear();
                detail.setTesting(true);
            }
        }
    }

    /**
     * Called on DISCOVERY_FINISH to drop the testing flag on every wrapper.
     */
    private void testingCompleteAuthSummaryModel() {
        if (MapUtils.isNotEmpty(authDetailsModel)) {
            for (CommunicationTypeWrapper detail : authDetailsModel.values()) {
                detail.setTesting(false);
            }
        }
    }

    @Override
    public void rowSelectionChange(SelectionEvent e) {
        selectedRow = e.getSelectedRow();
    }

    public void setAuthImgValue(String authImgValue) {
        this.authImgValue = authImgValue;
    }

    public void setAuths(List<InspectionAuthData> auths) {
        this.auths = auths;
    }

    public void setAuthTextValue(String authTextValue) {
        this.authTextValue = authTextValue;
    }

    public void setEditing(boolean editing) {
        this.editing = editing;
    }

    public void setSelectedRow(int selectedRow) {
        this.selectedRow = selectedRow;
    }

    /**
     * Reads the clicked button and row index from request parameters; a missing or non-numeric
     * rowIndex throws from parseInt. The index is stored in editingRow for both buttons and points
     * into model.getAuths().
     */
    public void tableAction(ActionEvent e) {
        UserColumnFunctions.TableCellButton.CellButton buttonClicked = UserColumnFunctions.TableCellButton.CellButton.valueOf(FacesUtils.getRequestParameter("actionId"));
        int rowIndex = Integer.parseInt(FacesUtils.getRequestParameter("rowIndex"));
        editingRow = rowIndex;
        switch (buttonClicked) {
            // Copies the row into a DTO that is not new and opens the add/edit panel in UPDATE
            // mode with the row's protocol type preselected.
            case EDIT:
                editing = true;
                authEditPanel.getChildren().clear();
                InspectionAuthData rowData = model.getAuths().get(rowIndex);
                DiscoveryAuthDTO authDTO = new DiscoveryAuthDTO();
                authDTO.setAuthOid(rowData.getAuthOid());
                authDTO.setCommunicationType(rowData.getCommunicationType());
                authDTO.setProtocolType(rowData.getProtocolType());
                authDTO.setNew(false);
                authDTO.setPort(rowData.getPort());
                authDTO.setRetries(rowData.getRetries());
                authDTO.setTimeout(rowData.getTimeout());
                addAuthPanel = DiscoveryAuthAddEditPanel.create(ACTION.UPDATE, authDTO, this);
                addAuthPanel.setSelectType(rowData.getProtocolType().type());
                authEditPanel.getChildren().add(addAuthPanel.getComponent());
                break;
            case DELETE:
                // Removes the row at once, shifting every later row down one index.
                model.getAuths().remove(rowIndex);
                break;
        }
    }

    /**
     * Order matters: the listener is registered before the service starts so early messages are
     * not missed. The status is set to START and refreshed first, which shows the pending text and
     * disables the buttons. Example: five auths with two selected set total to 5 until
     * DISCOVERY_INIT supplies its own count.
     */
    public void testAuthAction(ActionEvent e) {
        if (validToTestAuths()) {
            total = model.getAuths().size();
            currentValidAuths.clear();
            currentPhase = DiscoveryWizardInspect.InspectPhase.START;
            updateStatusPanel();
            clearAuthSummaryModel();
            markAuthsInUse(model.getAuths());
            ListenerFactory.getInstance().registerListener(IDiscoveryService.INSPECTION_TOPIC, this);
            getService().startInspectionTest(model);
        }
    }

    /**
     * Requires a non-empty list with at least one selected auth, and warns the user about
     * whichever check fails.
     */
    private boolean validToTestAuths() {
        if (CollectionUtils.isEmpty(auths)) {
            Notify.getInstance().warn(msg.get("wizard.discovery.inspect", "warning.no.auths"));
            return false;
        }
        boolean hasSelected = false;
        for (InspectionAuthData auth : auths) {
            // Accumulates with OR, so one selected row anywhere is enough.
            hasSelected = auth.isUse() || hasSelected;
        }

        if (!hasSelected) {
            Notify.getInstance().warn(msg.get("wizard.discovery.inspect", "warning.no.selected.auths"));
            return false;
        }
        return true;
    }

    /**
     * Adds each successful AuthOid once, so the count is of distinct oids across all
     * SUCCESS_DISCOVERY messages of a test.
     */
    private void updateAuthValidationCount(List<InspectionAuthData> list) {
        if (CollectionUtils.isNotEmpty(list)) {
            for (InspectionAuthData auth : list) {
                if (auth.isSuccess() && !currentValidAuths.contains(auth.getAuthOid())) {
                    currentValidAuths.add(auth.getAuthOid());
                }
            }
        }
    }

    /**
     * START resets the counts and shows pending. AUTH_VALIDATION shows valid-of-total with a
     * running image, and phases ranked above it show the finished count with a tick. Example: 2
     * valid of 5 passes "2" and "5" to the message. Phases ranked at or below AUTH_VALIDATION
     * other than START leave the text and image unchanged.
     */
    private void updateStatusPanel() {
        if (currentPhase == DiscoveryWizardInspect.InspectPhase.START) {
            currentValidAuths.clear();
            authTextValue = msg.get("wizard.discovery.inspect", "status.auth.pending");
            authImgValue = "/images/application/hourglass.png";
        } else if (currentPhase == DiscoveryWizardInspect.InspectPhase.AUTH_VALIDATION) {
            authTextValue = msg.fetch("wizard.discovery.inspect.status.auth.update",
                    new String[]{String.valueOf(currentValidAuths.size()), String.valueOf(getTotal())});
            authImgValue = "/images/job/running.gif";
        } else if (currentPhase.phase() > DiscoveryWizardInspect.InspectPhase.AUTH_VALIDATION.phase()) {
            authTextValue = msg.fetch("wizard.discovery.inspect.status.auth.finishedCount",
                    new String[]{String.valueOf(currentValidAuths.size()), String.valueOf(getTotal())});
            authImgValue = "/images/application/tick.png";
        }
    }

    /**
     * Merges the first auth of the first incoming row into auths, copies any non-empty required or
     * supported maps into the model and recomputes its status. Example: rows [a, b, c] and a match
     * on b give idx 1, so the incoming auth replaces b; no match gives 3 and is appended. The
     * finally block rebuilds the table even for empty data or a failure.
     */
    private void updateTableModel(List<InspectionRowData> data) {
        try {
            if (data != null && data.size() > 0) {
                InspectionRowData newRow = data.get(0); // there should only be one

                if (newRow.getAuths() != null && newRow.getAuths().size() > 0) {
                    InspectionAuthData auth = newRow.getAuths().get(0); // there should only be one
                    // idx is the index of the matching auth, or the size of the list when there is no match
                    int idx = indexOfAuth(auth);
                    if (idx >= auths.size()) {
                        auths.add(auth);
                    } else {
                        InspectionAuthData authCurrent = auths.get(idx);
                        // keep the current AuthOid and swap in the incoming auth
                        auth.setAuthOid(authCurrent.getAuthOid());
                        auths.remove(idx);
                        auths.add(idx, auth);
                    }
                }

                if (MapUtils.isNotEmpty(newRow.getRequiredAuths())) {
                    model.setRequiredAuths(newRow.getRequiredAuths());
                }
                if (MapUtils.isNotEmpty(newRow.getSupportedAuths())) {
                    model.setSupportedAuths(newRow.getSupportedAuths());
                }

                // apply the pending availability rules.
                model.updateStatus(DiscoveryWizardInspect.InspectionPendingFunction.get().apply(model));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            table.model(auths);
            table.build();
        }
    }

    /**
     * Rows still showing the gear icon never received a result, so they are marked Failed before
     * the finished status is computed. The inner try lets the status step run even if marking
     * fails. An empty auth list returns early, yet the finally block still rebuilds the table.
     */
    private void updateTableModelOnFinish() {
        try {
            if (model.getAuths().isEmpty()) {
                return;
            }
            try {
                if (auths != null && auths.size() > 0) {
                    for (InspectionAuthData authItem : model.getAuths()) {
                        if ("gear.png".equals(authItem.getStatusIcon())) {
                            authItem.setStatusMsg("Failed");
                            authItem.setStatusIcon("failed.png");
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Complete model update for available discovery session
            model.updateStatus(DiscoveryWizardInspect.InspectionFinishedFunction.get(null).apply(model));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            table.model(auths);
            table.build();
        }
    }

    /**
     * Returns null when the action may proceed and a message otherwise. ADD checks duplicates
     * against every row, while UPDATE skips the row being edited. A new auth is saved here, and
     * its stored oid is copied to the DTO so the later ADD row refers to it.
     */
    @Override
    public String validateAction(ACTION action, DiscoveryAuthDTO model) {
        String error = null;
        switch (action) {
            case CANCEL:
                break;
            case ADD:
            case UPDATE:
                if (!validateAuth(model, action == ACTION.UPDATE ? editingRow : -1)) {
                    return "Invalid auth. Authentication already exists for this type.";
                }

                if (model.isNew()) {
                    error = saveNewAuth(model.getAuthModel());
                    if (StringUtils.isEmpty(error))
                        model.setAuthOid(model.getAuthModel().getOid());
                }
                break;
            default:
                System.out.println("Unknown Action: " + action);
                break;
        }
        return error;
    }

    /**
     * Saves through the authentication service and returns the service's message on error. On
     * success it notifies the user, stores the new entity id as the DTO's oid and returns null; an
     * exception becomes an error message.
     */
    private String saveNewAuth(AuthenticationDTO authenticationDTO) {
        try {
            IAuthenticationService authService = ServiceFactory.get(IAuthenticationService.class);
            ModificationParams result = authService.saveAuthentication(authenticationDTO);
            if (result.hasError()) {
                return result.getResponse().getMessage();
            }

            Notify.getInstance().success(msg.fetch("wizard.discovery.inspect.auth.new.saved", new String[]{authenticationDTO.getId()}));
            authenticationDTO.setOid(result.getEntityId());
            return null;
        } catch(Exception e) {
            e.printStackTrace();
            return "Error occured saving new Auth: " + e.getMessage();
        }
    }

    /**
     * An auth is a duplicate only when AuthOid, communication type and protocol type all match an
     * existing row other than the row at skipRow.
     */
    private boolean validateAuth(DiscoveryAuthDTO auth, int skipRow) {
        List<InspectionAuthData> currentAuths = model.getAuths();
        // Example: rows (A, SNMP, v2) and (A, SSH, ssh) while editing row 0 to (A, SSH, ssh)
        // collides with row 1 and returns false; editing row 0 to (A, SNMP, v2) passes, because
        // row 0 is skipped.
        for (int i = 0; i < currentAuths.size(); i++) {
            if (i == skipRow) {
                continue;
            }
            InspectionAuthData currentAuth = currentAuths.get(i);
            if (currentAuth.getAuthOid().equals(auth.getAuthOid()) &&
                    currentAuth.getCommunicationType() == auth.getCommunicationType() &&
                        currentAuth.getProtocolType() == auth.getProtocolType()) {
                return false;
            }
        }
        return true;
    }
}
