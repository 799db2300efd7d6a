/*
 * Runs the inspection step of the discovery wizard and shows its progress. create builds a
 * grouped, paginated results table, an action combo, a start/stop button, an auth-edit popup and a
 * three-stage status strip. startInspectionAction saves new auths, resets the row list shared by
 * the wizard model and the table, registers this object on the inspection topic and starts a
 * service job. onMessage then merges each batch of rows, moves an InspectPhase forward, adds to
 * progress counters and refreshes the strip. A finish message or a user stop gives every row its
 * final status and re-enables the wizard buttons; the nested functions build the status text and
 * icon pairs.
 */
package com.obviro.netview.app.discovery.wizard;

import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.common.view.columns.ColumnFunctions;
import com.obviro.netview.common.view.columns.UserColumnFunctions;
import com.obviro.netview.messaging.ListenerFactory;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.core.Notify;
import com.obviro.netview.ui.component.editor.IActionController;
import com.obviro.netview.ui.component.rc.wizard.AbstractWizardStep;
import com.obviro.netview.ui.composite.table.builder.GroupTableBuilder;
import com.obviro.netview.ui.composite.table.domain.ITableSortProvider;
import com.obviro.netview.ui.composite.table.skins.SkinType;
import com.obviro.nva.portal.log.Log;
import com.obviro.nva.portal.log.Logger;
import com.obviro.nvcore.config.manager.AlertType;
import com.obviro.nvcore.config.manager.columns.ColumnDescriptor;
import com.obviro.nvcore.config.manager.wizard.IWizardDataHandler;
import com.obviro.nvcore.config.manager.wizard.IWizardStep;
import com.obviro.nvcore.el.IController;
import com.obviro.nvcore.function.IFunction;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvcore.util.IPValidator;
import com.obviro.nvsi.inventory.discovery.DiscoveryAuthDTO;
import com.obviro.nvsi.inventory.discovery.DiscoveryDTO;
import com.obviro.nvsi.inventory.discovery.DiscoveryNetworkDTO;
import com.obviro.nvsi.inventory.discovery.IDiscoveryService;
import com.obviro.nvsi.inventory.discovery.InspectionAuthData;
import com.obviro.nvsi.inventory.discovery.InspectionInitData;
import com.obviro.nvsi.inventory.discovery.InspectionMessageType;
import com.obviro.nvsi.inventory.discovery.InspectionPayload;
import com.obviro.nvsi.inventory.discovery.InspectionResultType;
import com.obviro.nvsi.inventory.discovery.InspectionRowData;
import com.obviro.nvsi.inventory.discovery.InspectionStatus;
import com.obviro.nvsi.transport.ReturnParams;
import com.obviro.transport.messaging.IMessageListener;
import com.obviro.transport.messaging.Message;
import com.obviro.transport.messaging.Topic;
import com.obviro.web.component.builders.core.CheckboxBuilder;
import com.obviro.web.component.builders.core.ComboSelectBuilder;
import com.obviro.web.component.builders.core.GridBuilder;
import com.obviro.web.component.builders.core.ImageBuilder;
import com.obviro.web.component.builders.core.LabelBuilder;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.builders.core.SimplePopupBuilder;
import com.obviro.web.component.functions.IGroupRecordFunction;
import com.obviro.web.component.ifw.ext.models.TableRecordGroup;
import com.obviro.web.component.ifw.ext.models.TableRecordGroupBean;
import com.obviro.web.component.style.Margin;
import com.obviro.web.component.style.domain.Corner;
import com.obviro.web.component.style.domain.TextAlign;
import com.obviro.web.component.style.domain.VAlignType;
import com.obviro.web.component.util.EL;
import com.obviro.web.component.util.FacesUtils;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;
import javax.faces.event.ValueChangeEvent;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;

/**
 * UI Controller for Discovery Wizard Inspect Panel.
 */
public class DiscoveryWizardInspect extends AbstractWizardStep<DiscoveryDTO> implements
        IDiscoveryDefs, IController, IMessageListener<Topic>,
        ITableSortProvider<InspectionRowData>, IInspectStep, IInspectDefs, IActionController<InspectionRowData>, IDiscoveryStep {

    private static final Log LOG = Logger.getLogger(DiscoveryWizardInspect.class);
    private PanelBuilder rootPanel;
    private IMessages msg = MessageFactory.load("localization.discovery_profile_messages");
    private DiscoveryDTO model; //wizard model
    /**
     * Rows shown in the results table. startInspectionAction replaces this list on each run and
     * hands the same instance to the wizard model and to groupTable, so edits made here appear in
     * both without copying.
     */
    private List<InspectionRowData> tableModel = Lists.newArrayList();
    private IDiscoveryService service;
    final static String CONTROLLER = "ControllerInspectionPanel";
    private GroupTableBuilder groupTable;
    /**
     * Job token returned by the service when a start succeeds. stopInspection needs it to stop the
     * job and to decide whether to remove the listener.
     */
    private String inspectionJob;
    /**
     * Package-private flag read by EL through isInspecting(). It disables the action combo, shows
     * the spinner and switches the button between start and stop.
     */
    boolean isInspecting;
    private InspectionInitData inspectionInitData;
    private PanelBuilder statusPanel;
    private SimplePopupBuilder authPanel;
    private GridBuilder statusGrid;
    private LabelBuilder statText;
    private LabelBuilder pingText;
    private LabelBuilder hostText;
    private LabelBuilder authText;
    private ImageBuilder pingImg = Component.image().imagePath("/images/clear.gif").vertAlignMiddle();
    private ImageBuilder hostImg = Component.image().imagePath("/images/clear.gif").vertAlignMiddle();
    private ImageBuilder authImg = Component.image().imagePath("/images/clear.gif").vertAlignMiddle();
    /**
     * Running count of rows reported as previously discovered. getTotal subtracts it from total,
     * so progress text counts only devices that are really inspected.
     */
    private int prevKnown = 0;
    /**
     * Device count taken from the DISCOVERY_INIT payload. It is the denominator of the progress
     * text after prevKnown is subtracted.
     */
    private int total = 0;
    private int currentPing = 0;
    private int currentResolve = 0;
    private int currentAuthValid = 0;
    /**
     * Copied from the init payload by updateRTMSettings. When both flags are true,
     * updateTableModel marks newly added unlicensed rows as licensed.
     */
    private boolean isRTMEnabled = false;
    private boolean isRTMCanManageDefault = false;
    /**
     * Stays null until the first DISCOVERY_INIT message. updateStatusPanel and abortStatus treat
     * null as "no phase" and leave the stage labels unchanged.
     */
    private InspectPhase currentPhase;
    /**
     * Switches the view between the main controls and the auth test popup. The combo, the button
     * and the status panel render only while this is false, and the popup renders only while it is
     * true.
     */
    private boolean inspectTestPanelVisible = false;
    /**
     * Set to true when tableAction opens the test panel, and to false after invokeAction stores
     * the edited row.
     */
    private boolean editAuthEnabled = true;
    private IWizardDataHandler<DiscoveryDTO> handler; //parent wizard handler
    /**
     * Prefix of the section heading. create reads it, so initialize must run before create for the
     * "1. " value to show.
     */
    private String titleNumber = "6. ";

    /**
     * Entries of the action combo; title entries only label the combo.
     */
    enum InspectionAction {

        /**
         * SELECT_TITLE is not added to the combo. ACTION_TITLE is the entry the combo always
         * shows, and choosing it matches no case in actionChanged, so nothing happens.
         */
        ACTION_TITLE(true), SELECT_TITLE(true), SELECT_ALL(false), SELECT_NONE(false), SELECT_SUCCESS(false);
        boolean title;

        InspectionAction(boolean title) {
            this.title = title;
        }

        boolean isTitle() {
            return title;
        }
    }

    /**
     * Builds the step's component tree once and keeps references to the table, labels, images and
     * popup so that later events can change them in place. If the wizard model is already flagged
     * for inspection, the job starts right after the tree is built.
     */
    @Override
    public UIComponent create(String accessor, IWizardDataHandler<DiscoveryDTO> parentHandler) {

        handler = parentHandler;
        model = parentHandler.getModel();
        isInspecting = model.isInspection();

        try {
            // The table reads rows through InspectionDataFunction, which makes each row a group
            // whose children are its auths. Sorting is handed to this class through
            // currentModelFor and valueFor, with statusMsg as the default sort column. The second
            // field names protocolType and authId match InspectionAuthData properties read
            // elsewhere in this class, and the discover column takes two renderers, DiscoverColumn
            // and AuthUseColumn.
            groupTable = Component.table().group("inspectResults").style(SkinType.DEFAULT).wrapColumns(true)
                    .dataModel(tableModel, InspectionDataFunction.instance, false)
                    .paginated(14).paginatorMaxPages(10)
                    .sortProvider(this, 0).defaultSortColumn("statusMsg")
                    .column("discover", "use", msg.get("wizard.discovery.inspect", "discover"), new DiscoverColumn(msg, accessor), new AuthUseColumn(), 59)
                    .column("ipAddress", "protocolType", msg.get("wizard.discovery.inspect", "ipAddress"), null, null, 100)
                    .column("hostname", "authId", msg.get("wizard.discovery.inspect", "hostname"))
                    .column("vendor", "propSummary", msg.get("wizard.discovery.inspect", "vendor"))
                    .column("statusMsg", "statusMsg", msg.get("wizard.discovery.inspect", "statusMsg"),
                            UserColumnFunctions.iconWithText("/images/discovery/", "statusIcon", "statusMsg"),
                            UserColumnFunctions.iconWithText("/images/discovery/", "statusIcon", "statusMsg"))
                    .column("pinged", null, msg.get("wizard.discovery.inspect", "pinged"), ColumnFunctions.asBoolean(), null, 50)
                    .column("licensed", null, msg.get("wizard.discovery.inspect", "licensed"), ColumnFunctions.asBoolean(), null, 68);
            // These labels start with their "clear" texts. updateStatusPanel later swaps them for
            // pending, progress, finished or stopped texts.
            statText = Component.label().value(msg.get("wizard.discovery.inspect", "status.title"));
            pingText = Component.label().value(msg.get("wizard.discovery.inspect", "status.ping.clear"));
            hostText = Component.label().value(msg.get("wizard.discovery.inspect", "status.host.clear"));
            authText = Component.label().value(msg.get("wizard.discovery.inspect", "status.auth.clear"));
            // Seven cells make one strip: a title, then an icon and text pair for each of ping,
            // hostname resolution and auth validation. The fixed widths add up to 590 pixels.
            statusGrid = Component
                    .grid()
                    .cols(7)
                    .add(Component.panel().style().width(125).end().add(statText))
                    .add(Component.panel().style().width(20).end().add(pingImg))
                    .add(Component.panel().style().width(135).end().add(pingText))
                    .add(Component.panel().style().width(20).end().add(hostImg))
                    .add(Component.panel().style().width(135).end().add(hostText))
                    .add(Component.panel().style().width(20).end().add(authImg))
                    .add(Component.panel().style().width(135).end().add(authText));
            // Hidden while the auth test popup is open, so the strip and the popup never show
            // together.
            statusPanel = Component.panel()
                    .style().size(828, 20).end()
                    .retain()
                    .ve("rendered", EL.not(accessor, "inspectTestPanelVisible"), Boolean.class)
                    .add(statusGrid);
            // Partial, immediate submit sends each selection straight to actionChanged. The value
            // binding always reads back ACTION_TITLE, so the combo returns to its heading after
            // every choice.
            ComboSelectBuilder actionCombo = Component.comboSelection("actionCombo")
                    .ve("disabled", EL.get(accessor, "inspecting"), Boolean.class)
                    .ve("value", EL.get(accessor, "actionValue"), String.class)
                    .ve("rendered", EL.not(accessor, "inspectTestPanelVisible"), Boolean.class)
                    .style().valign(VAlignType.MIDDLE).end()
                    .onChange(EL.get(accessor, "actionChanged"))
                    .partialSubmit(true)
                    .immediate(true)
                    .addItem(InspectionAction.ACTION_TITLE, msg.get("wizard.discovery.inspect", "actions"))
                    .addItem(InspectionAction.SELECT_ALL, msg.get("wizard.discovery.inspect", "actions.selectAll"))
                    .addItem(InspectionAction.SELECT_NONE, msg.get("wizard.discovery.inspect", "actions.deselectAll"))
                    .addItem(InspectionAction.SELECT_SUCCESS, msg.get("wizard.discovery.inspect", "actions.selectComplete"));

            // Starts with no body. tableAction fills it with a DiscoveryInspectionTestPanel for
            // the chosen device.
            authPanel = Component.simplePopup("aEditPnl").ve("rendered", EL.get(accessor, "inspectTestPanelVisible"), Boolean.class);

            rootPanel = Component.panel()
                    .style().height(502).end()
                    .add(Component.panelSection().heading(titleNumber + msg.get("wizard.discovery.inspect", "title"))
                            .items()
                            .add(Component.image().spinningImage().ve("rendered", EL.get(accessor, "inspecting"), Boolean.class).build())
                            .add(Component.addEventPhase(actionCombo))
                            .add(Component.button()
                                    .immediate(true)
                                    .style().valign(VAlignType.MIDDLE).width(99).end()
                                    .actionListener(EL.get(accessor, "inspectionAction"))
                                    .ve("value", EL.get(accessor, "buttonTitle"), String.class)
                                    .ve("title", EL.get(accessor, "buttonTooltip"), String.class)
                                    .ve("rendered", EL.not(accessor, "inspectTestPanelVisible"), Boolean.class)
                            )
                            .end()
                            .add(
                                    Component.panel()
                                            .style().margin(Margin.of(Corner.TOP, 5)).end()
                                            .add(groupTable)
                            )
                            .add(authPanel)
                            .add(Component.panel().style().height(8).end())
                            .add(statusPanel)
                    )
                    ;
        } catch (Exception e) {
            // If any builder step throws, the whole step is replaced by one error label that shows
            // the exception message.
            e.printStackTrace();
            rootPanel = Component.panel().add(Component.label().error().value(e.getMessage()));
        }

        // Runs after the tree is built because startInspectionAction rebinds groupTable and would
        // fail if groupTable were still null.
        if (isInspecting) {
            startInspectionAction();
        }
        return rootPanel.build();
    }

    public boolean isInspecting() {
        return isInspecting;
    }

    public boolean isEditAuthEnabled() {
        return editAuthEnabled;
    }

    /**
     * Always reports the heading entry, which keeps the combo acting as a menu rather than holding
     * the last selection.
     */
    public String getActionValue() {
        return InspectionAction.ACTION_TITLE.toString();
    }

    /**
     * The selection is handled in actionChanged, so the posted value is ignored here.
     */
    public void setActionValue(String selection) {
    }

    /**
     * Handler to Action selected change event listener.
     * @param e
     */
    public void actionChanged(ValueChangeEvent e) {
        // The posted value must be the name of an InspectionAction constant, because valueOf maps
        // the string back to the enum.
        InspectionAction action = InspectionAction.valueOf(String.valueOf(e.getNewValue()));

        try {
            // Each case changes only the discover flag of the rows and does not rebind the table.
            // Rows that do not allow discovery are never selected by SELECT_ALL or SELECT_SUCCESS,
            // but SELECT_NONE clears every row.
            switch (action) {
                case SELECT_ALL:
                    if (CollectionUtils.isNotEmpty(tableModel)) {
                        for (InspectionRowData device : tableModel) {
                            // select only non-excluded devices
                            if (device.isAllowDiscovery()) {
                                device.setDiscover(true);
                            }
                        }
                    }
                    break;
                case SELECT_NONE:
                    if (CollectionUtils.isNotEmpty(tableModel)) {
                        for (InspectionRowData device : tableModel) {
                            device.setDiscover(false);
                        }
                    }
                    break;
                // Only rows whose result type is exactly READY_TO_DISCOVER are picked, so rows
                // marked READY_TO_DISCOVER_MISSING_OPTIONAL stay as they were.
                case SELECT_SUCCESS:
                    if (CollectionUtils.isNotEmpty(tableModel)) {
                        for (InspectionRowData device : tableModel) {
                            if (device.isAllowDiscovery()
                                    && device.getInspectionResultType() == InspectionResultType.READY_TO_DISCOVER) {
                                device.setDiscover(true);
                            }
                        }
                    }
                    break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Handler to start Inspection Button event listener.
     * @param e
     */
    public void inspectionAction(ActionEvent e) {
        // The button toggles: it starts a job when none is running and stops the current job
        // otherwise.
        if (!isInspecting()) {
            startInspectionAction();
        } else {
            stopInspectionAction();
        }
    }

    /**
     * The button text and tooltip follow the same flag, so they flip together with the action the
     * button will run next.
     */
    public String getButtonTitle() {
        if (!isInspecting()) {
            return msg.get("wizard.discovery.inspect", "start.title");
        } else {
            return msg.get("wizard.discovery.inspect", "stop.title");
        }
    }

    public String getButtonTooltip() {
        if (!isInspecting()) {
            return msg.get("wizard.discovery.inspect", "start.tooltip");
        } else {
            return msg.get("wizard.discovery.inspect", "stop.tooltip");
        }
    }
    /**
     * Start Inspection API.
     */
    @Override
    public void startInspection() {
        startInspectionAction();
    }

    /**
     * Order matters here. Auths are saved first, then the row list is reset, the listener is
     * registered and the service is called. Each failure path re-enables the wizard buttons and
     * removes the listener.
     */
    public void startInspectionAction() {

        // CUSTOM and EXECUTE stay disabled while a job runs. stopInspection, or the catch below,
        // enables them again.
        handler.disableButton(true, IWizardDataHandler.WizardActionType.CUSTOM);
        handler.disableButton(true, IWizardDataHandler.WizardActionType.EXECUTE);

        try {

            // Persist new auths
            processNewAuths();

            // Register Inspection message listener, start service mediator.
            // initiate call to service, provide auth selections.
            isInspecting = true;
            // A new list is used rather than clearing the old one. The model and the table are
            // pointed at it explicitly, so rows from a previous run do not carry over.
            tableModel = Lists.newArrayList();
            model.setInspectionData(tableModel);
            groupTable.dataModel(tableModel, InspectionDataFunction.instance, false);

            // Registering before the service call lets messages published as soon as the job
            // starts reach onMessage.
            ListenerFactory.getInstance().registerListener(IDiscoveryService.INSPECTION_TOPIC, this);
            LOG.info("Inspection Listener Started.");

            // The service gets the whole wizard model, including the auth oids just written by
            // processNewAuths.
            ReturnParams results = getService().startInspection(model);

            if (results.isSuccess()) {
                inspectionJob = results.getToken();
                LOG.info("Inspection Listener Job: " + inspectionJob);
            } else {
                // When the service refuses, the listener is dropped and the flag is cleared.
                // stopInspectionAction then finalises the empty table (count 0), re-enables the
                // buttons through stopInspection and shows the stopped notice.
                Notify.getInstance().error("Inspection Not Started", results.getResponse().getMessage());
                ListenerFactory.getInstance().removeListener(IDiscoveryService.INSPECTION_TOPIC, this);
                isInspecting = false;
                stopInspectionAction();
            }
        } catch (Throwable ex) {
            // An unexpected error reverses what was done so far: buttons enabled, flag cleared,
            // listener removed. The message is then shown to the user.
            LOG.error("Exception occured while starting inspection", ex);
            isInspecting = false;
            handler.disableButton(false, IWizardDataHandler.WizardActionType.CUSTOM);
            handler.disableButton(false, IWizardDataHandler.WizardActionType.EXECUTE);
            ListenerFactory.getInstance().removeListener(IDiscoveryService.INSPECTION_TOPIC, this);
            Notify.getInstance().error("Inspection Not Started", ex.getMessage());
        }
    }

    /**
     * The service saves auths flagged as new and returns a map from auth model id to the stored
     * oid. Each matching new auth in every network is then marked not new, and both the DTO and
     * its auth model get the oid. Example: the map holds {a1 -> X}, so a new auth whose model id
     * is a1 gets oid X on both objects and is no longer new. New auths whose id is not in the map
     * stay new.
     */
    private void processNewAuths() {
        Map<String, String> updatedAuths = getService().persistNewAuths(model);
        if(MapUtils.isNotEmpty(updatedAuths)) {
            Map<Long, DiscoveryNetworkDTO> networkMap = model.getNetworks();
            if(networkMap != null && MapUtils.isNotEmpty(networkMap)) {
                for(DiscoveryNetworkDTO networkDTO : networkMap.values())   {
                    if(CollectionUtils.isNotEmpty(networkDTO.getAuths()))   {
                        for(DiscoveryAuthDTO auth : networkDTO.getAuths())  {
                            if(auth.isNew())   {
                                String id = auth.getAuthModel().getId();
                                if(updatedAuths.containsKey(id)) {
                                    auth.setNew(false);
                                    String newAuthOid = updatedAuths.get(id);
                                    auth.setAuthOid(newAuthOid);
                                    auth.getAuthModel().setOid(newAuthOid);
                                }
                            }
                        }
                    }
                }
            }

        }
    }

    /**
     * The user-stop path. It finalises the row statuses and counts the devices ready for
     * discovery, then stops the job as a user action so that the service is told and the status
     * strip shows stopped stages.
     */
    public void stopInspectionAction() {

        try {
            int canDiscoverCount = updateTableModelOnFinish();
            stopInspection(true); // user action
            // Picks the message by count. A count of 1 uses the singular deviceReady text; any
            // other count, 0 included, fills devicesReady with the number, for example "3".
            Notify.getInstance().show(AlertType.INFO, msg.get("wizard.discovery.inspect", "stopped"), canDiscoverCount==1 ? msg.get("wizard.discovery.inspect", "deviceReady") : msg.fetch("wizard.discovery.inspect.devicesReady", canDiscoverCount + ""));
        }
        catch (Throwable t) {
            LOG.error("Exception occured during stopInspectionAction:",t);
        }

    }
    public DiscoveryDTO getModel() {
        return model;
    }

    @Override
    public Integer getStep() {
        return step;
    }

    @Override
    public String getTitle() {
         return msg.get("wizard.discovery.inspect", "tab");
    }

    @Override
    public boolean validate() {
        return true;
    }

    @Override
    public void setStep(int stepIndex) {
        this.step = stepIndex;
    }

    /**
     * Steps sort by their step number, so the wizard can order this step among its siblings.
     */
    @Override
    public int compareTo(IWizardStep<DiscoveryDTO> o) {
        return getStep().compareTo(o.getStep());
    }

    @Override
    public String getELName() {
        return CONTROLLER;
    }

    /**
     * Looks up the discovery service on first use and caches it in the field for later calls.
     */
    private IDiscoveryService getService() {
        if (service == null) {
            service = ServiceFactory.get(IDiscoveryService.class);
        }
        return service;
    }

    /**
     * Turns one result row into a table group. The row is the parent record and each of its
     * InspectionAuthData entries becomes a child record, so a row with three auths shows as one
     * parent with three children. The single shared instance holds no state.
     */
    static class InspectionDataFunction implements IGroupRecordFunction<InspectionRowData, InspectionRowData> {

        // provides parent InspectionRowData object with child InspectionAuthData objects
        static InspectionDataFunction instance = new InspectionDataFunction();

        @Override
        public TableRecordGroupBean<InspectionRowData> apply(InspectionRowData data) {
            TableRecordGroupBean<InspectionRowData> parent = new TableRecordGroupBean<InspectionRowData>(false);
            parent.setData(data);
            if (CollectionUtils.isNotEmpty(data.getAuths())) {
                for (InspectionAuthData auth : data.getAuths()) {
                    TableRecordGroup<InspectionAuthData> child = new TableRecordGroup<InspectionAuthData>();
                    child.setData(auth);
                    parent.addChildNode(child);
                }
            }
            return parent;
        }
    }

    /**
     * The numbers give the phase order. updateStatusPanel compares them to mark earlier stages
     * finished. For example, AUTH_VALIDATION (3) is greater than ICMP (1), so the ping stage shows
     * its finished tick.
     */
    enum InspectPhase {

        NOT_STARTED(-1), START(0), ICMP(1), HOSTNAME_RESOLUTION(2), AUTH_VALIDATION(3), FINISHED(4);
        private int phase;

        InspectPhase(int phase) {
            this.phase = phase;
        }

        public int phase() {
            return phase;
        }
    }

    /**
     * Called for each message on the inspection topic. Every branch that returns still runs the
     * finally block, so the status strip is refreshed after every message, including failed ones.
     * Row-bearing messages add their list size to a counter and merge the rows into the table.
     */
    @Override
    public void onMessage(Message message) {
        try {

            // Handle message received: Payload messages sent from service layer.
            InspectionPayload payload = (InspectionPayload) message.getPayload();
            InspectionMessageType messageType = payload.getMessageType();
            LOG.info("Inspection Message Received: " + messageType.name() + " - " +
                    (payload.getData() != null ? payload.getData().getClass().getName() : "null payload data"));

            switch (messageType) {

                // Sets up a run: reads the RTM flags and the device total, and enters START. The
                // finally block then resets the three counters and shows hourglasses.
                case DISCOVERY_INIT:
                    inspectionInitData = (InspectionInitData) payload.getData();
                    updateRTMSettings();
                    total = inspectionInitData.getTotal();
                    currentPhase = InspectPhase.START;
                    return;
                // All three ping outcomes count toward the ping stage. A batch of 5 rows adds 5 to
                // currentPing.
                case ICMP_NO_PING:
                case ICMP_RESPONSE:
                case ICMP_NO_RESPONSE:
                    currentPhase = InspectPhase.ICMP;
                    updateICMPCount(((List<InspectionRowData>) payload.getData()).size());
                    updateTableModel((List<InspectionRowData>) payload.getData());
                    return;

                case HOSTNAME_RESOLVE:
                    currentPhase = InspectPhase.HOSTNAME_RESOLUTION;
                    updateHostnameCount(((List<InspectionRowData>) payload.getData()).size());
                    updateTableModel((List<InspectionRowData>) payload.getData());
                    return;

                // The phase is not changed here. The batch size goes to prevKnown, which lowers
                // the denominator from getTotal in later progress texts.
                case PREVIOUSLY_DISCOVERED:
                    updatePreviouslyKnownCount(((List<InspectionRowData>) payload.getData()).size());
                    updateTableModel((List<InspectionRowData>) payload.getData());
                    return;

                // Exclusion results only merge rows. They change neither the counters nor the
                // phase.
                case RESPONSE_LOCALLY_EXCLUDED:
                    updateTableModel((List<InspectionRowData>) payload.getData());
                    return;

                case RESPONSE_GLOBALLY_EXCLUDED:
                    updateTableModel((List<InspectionRowData>) payload.getData());
                    return;

                // No break follows, so these results fall into the auth cases below. They leave
                // the switch through that break and reach the shared table update after it.
                case SUCCESS_DISCOVERY:
                case FAILURE_DISCOVERY:
                    currentPhase = InspectPhase.AUTH_VALIDATION;
                    updateAuthValidationCount(((List<InspectionRowData>) payload.getData()).size());

                case REQUIRED_AUTHS:
                case SUPPORTED_AUTHS:
                    // These map to DiscoveryAuthDTOs which correlate to Auth IDs presently
                    // no model collection associated with these messages has been developed at this point.
                    // @todo: implement REQUIRED_AUTHS and SUPPORTED_AUTHS
                    break;

                // Natural end of the job. Rows are finalised and stopInspection(false) re-enables
                // the buttons without asking the service to stop. abortStatus is also skipped, so
                // the finished ticks set by the strip refresh stay.
                case DISCOVERY_FINISH:
                    currentPhase = InspectPhase.FINISHED;
                    int canDiscoverCount = updateTableModelOnFinish();
                    stopInspection(false);
                    Notify.getInstance().show(AlertType.INFO, msg.get("wizard.discovery.inspect", "complete"), canDiscoverCount==1 ? msg.get("wizard.discovery.inspect", "deviceReady") : msg.fetch("wizard.discovery.inspect.devicesReady", canDiscoverCount + ""));
                    return;

                // Unknown message types are only logged. The table is left untouched.
                default:
                    LOG.warn("Not handled message: TODO: " + payload.getMessageType());
                    return;
            }
            // Reached only by the cases that break out of the switch: the two auth-validation
            // results and the two auth-list messages. Their payload is merged as a row list.
            updateTableModel((List<InspectionRowData>) payload.getData());

        } catch (Throwable e) {
            LOG.error("Exception during Inspection.onMessage: ", e);
        } finally {
            // The strip is refreshed even when a cast or an update throws, so the user still sees
            // the counters reached so far.
            updateStatusPanel();
        }
    }

    /**
     * Without init data the RTM flags keep their earlier values.
     */
    private void updateRTMSettings() {
        if(inspectionInitData != null) {
            isRTMEnabled = inspectionInitData.isRtmEnabled();
            isRTMCanManageDefault = inspectionInitData.isCanManageDefaultRTM();
        }
    }


    /**
     * These helpers only add to their counters. Only the START branch of updateStatusPanel sets
     * the three phase counters back to zero, and prevKnown is not reset there.
     */
    private void updatePreviouslyKnownCount(int size) {
        prevKnown += size;
    }

    private void updateICMPCount(int count) {
        currentPing += count;
    }

    private void updateHostnameCount(int count) {
        currentResolve += count;
    }

    private void updateAuthValidationCount(int count) {
        currentAuthValid += count;
    }

    /**
     * Example: total 10 with 3 previously known gives 7. That is the denominator in texts such as
     * "4 of 7".
     */
    private int getTotal() {
        return total - prevKnown;
    }

    /**
     * Linear search by IP address. If a row matches, the loop breaks with i at its position. If
     * none matches, i ends at the list size and is turned into -1, and a null address also gives
     * -1. Example: with three rows and the match in the second, the result is 1; with no match, i
     * reaches 3 and -1 is returned.
     */
    public int getIndexOfInspectionRowData(String ipAddress) {
        int i = 0;
        for(InspectionRowData row : tableModel) {
            if(ipAddress != null && ipAddress.equals(row.getIpAddress())) {
                break;
            }
            i++;
        }

        // The size check catches the no-match case, and the null check covers a null address even
        // when the list is empty.
        if(i >= tableModel.size() || ipAddress == null) {
            i = -1;
        }

        return i;
    }

    /**
     * Maps the current phase onto the three stages. A stage equal to the phase shows a running
     * icon with count/total, a stage before the phase shows a finished tick, and a later stage is
     * left as it was. The panel is then rebuilt so the new texts and images take effect.
     */
    private void updateStatusPanel() {
        try {
            // Entering a run clears the stage counters and puts every stage into pending with an
            // hourglass.
            if (currentPhase == InspectPhase.START) {
                currentPing = 0;
                currentAuthValid = 0;
                currentResolve = 0;
                pingText.value(msg.get("wizard.discovery.inspect", "status.ping.pending"));
                hostText.value(msg.get("wizard.discovery.inspect", "status.host.pending"));
                authText.value(msg.get("wizard.discovery.inspect", "status.auth.pending"));
                pingImg.imagePath("/images/application/hourglass.png");
                hostImg.imagePath("/images/application/hourglass.png");
                authImg.imagePath("/images/application/hourglass.png");
            } else {
                // Example: in ICMP with currentPing 4, total 10 and prevKnown 2, the ping text is
                // filled with "4" and "8". The host and auth stages are untouched because their
                // phase numbers are higher than ICMP's.
                if (currentPhase != null && currentPhase == InspectPhase.ICMP) {
                    pingText.value(msg.fetch("wizard.discovery.inspect.status.ping.update", String.valueOf(currentPing), String.valueOf(getTotal())));
                    pingImg.imagePath("/images/job/running.gif");
                } else if (currentPhase != null && currentPhase.phase() > InspectPhase.ICMP.phase()) {
                    // Any phase after ICMP, including FINISHED, counts as a completed ping stage.
                    pingText.value(msg.get("wizard.discovery.inspect", "status.ping.finished"));
                    pingImg.imagePath("/images/application/tick.png");
                }
                if (currentPhase != null && currentPhase == InspectPhase.HOSTNAME_RESOLUTION) {
                    hostText.value(msg.fetch("wizard.discovery.inspect.status.host.update", String.valueOf(currentResolve), String.valueOf(getTotal())));
                    hostImg.imagePath("/images/job/running.gif");
                } else if (currentPhase != null && currentPhase.phase() > InspectPhase.HOSTNAME_RESOLUTION.phase()) {
                    hostText.value(msg.get("wizard.discovery.inspect", "status.host.finished"));
                    hostImg.imagePath("/images/application/tick.png");
                }
                if (currentPhase != null && currentPhase == InspectPhase.AUTH_VALIDATION) {
                    authText.value(msg.fetch("wizard.discovery.inspect.status.auth.update", String.valueOf(currentAuthValid), String.valueOf(getTotal())));
                    authImg.imagePath("/images/job/running.gif");
                } else if (currentPhase != null && currentPhase.phase() > InspectPhase.AUTH_VALIDATION.phase()) {
                    authText.value(msg.get("wizard.discovery.inspect", "status.auth.finished"));
                    authImg.imagePath("/images/application/tick.png");
                }
            }

            // Runs even when currentPhase is null, in which case no label changed.
            statusPanel.build();
        }
        catch (Throwable t) {
            LOG.error("Exception occured during updateStatusPanel:",t);
        }
    }

    /**
     * Marks the interrupted stage and every later stage as stopped with a red icon. In START or
     * FINISHED no case matches, so the labels stay as they are and the panel is only rebuilt.
     */
    private void abortStatus() {

        try {

            // Without a phase nothing is changed, not even a rebuild.
            if (currentPhase != null) {
                // falls through: the current phase and all later ones are marked stopped
                switch (currentPhase) {
                    case ICMP:
                        pingText.value(msg.get("wizard.discovery.inspect", "status.ping.stopped"));
                        pingImg.imagePath("/images/application/redesclamation.png");
                    case HOSTNAME_RESOLUTION:
                        hostText.value(msg.get("wizard.discovery.inspect", "status.host.stopped"));
                        hostImg.imagePath("/images/application/redesclamation.png");
                    case AUTH_VALIDATION:
                        authText.value(msg.get("wizard.discovery.inspect", "status.auth.stopped"));
                        authImg.imagePath("/images/application/redesclamation.png");
                }
                statusPanel.build();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Merges one batch into the table. Matching relies on InspectionRowData equality through
     * contains and indexOf. A known row takes the new data through mergeWith, and a new row is
     * appended. In both cases the pending status tuple is recomputed and the row is marked as
     * still testing.
     */
    private void updateTableModel(List<InspectionRowData> data) {


        try
        {

            // update records if present else add them
            for (InspectionRowData newRow : data) {
                // contains and indexOf each scan the list, so a batch of n rows over m rows costs
                // about n times m comparisons.
                if (tableModel.contains(newRow)) {
                    InspectionRowData currentRow = tableModel.get(tableModel.indexOf(newRow));
                    currentRow.mergeWith(newRow);
                    currentRow.updateStatus(InspectionPendingFunction.get().apply(currentRow));
                    currentRow.setTesting(true);
                } else {
                    // Licensing is changed only for rows seen for the first time. Rows already in
                    // the table keep whatever mergeWith leaves.
                    if (isRTMEnabled && !newRow.isLicensed() && isRTMCanManageDefault) {
                        newRow.setLicensed(true);
                    }
                    tableModel.add(newRow);
                    newRow.updateStatus(InspectionPendingFunction.get().apply(newRow));
                    newRow.setTesting(true);
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            // Rebinding in finally keeps the table in step with the list even when one row's merge
            // throws part way through the batch.
            groupTable.dataModel(tableModel, InspectionDataFunction.instance, false);
        }
    }

    /**
     * Turns off the testing mark on each row and applies the final status function, which also
     * sets each row's result type. Returns how many discoverable rows are ready. The wizard model
     * is passed so the ping-only option can change the result.
     */
    private int updateTableModelOnFinish() {
        int canDiscoverCount = 0;

        try
        {

            // An empty table returns 0 at once, but the finally block still rebinds the table
            // before the method returns.
            if(tableModel.isEmpty()) {
                return 0;
            }

            for (InspectionRowData row : tableModel) {
                row.setTesting(false);
                row.updateStatus(InspectionFinishedFunction.get(model).apply(row));
                // && binds tighter than ||, so the last condition reads (NOT_IDENTIFIED and
                // ICMP_NO_PING). A row counts if it allows discovery and is ready, ready with
                // optional auths missing, or unidentified because it was not pinged.
                if (row.isAllowDiscovery() &&
                        (row.getInspectionResultType() == InspectionResultType.READY_TO_DISCOVER ||
                        row.getInspectionResultType() == InspectionResultType.READY_TO_DISCOVER_MISSING_OPTIONAL ||
                        row.getInspectionResultType() == InspectionResultType.NOT_IDENTIFIED && row.getInspectionStatus() == InspectionStatus.ICMP_NO_PING)) { canDiscoverCount++; }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            // Rebinding here shows the final statuses even if a row threw part way through the
            // loop.
            groupTable.dataModel(tableModel, InspectionDataFunction.instance, false);
        }

        return canDiscoverCount;

    }

    /**
     * Stop Inspection
     * Called from parent popup controller, or internally
     * @param isUserAction action performed by user, stop service call
     */
    private void stopInspection(boolean isUserAction) {
        // The wizard buttons are enabled again on every stop, whether or not a job token exists.
        try {

            // Reverses the disabling done in startInspectionAction.
            handler.disableButton(false, IWizardDataHandler.WizardActionType.CUSTOM);
            handler.disableButton(false, IWizardDataHandler.WizardActionType.EXECUTE);

            // The listener is removed, the service stopped and isInspecting cleared only when a
            // job token was received.
            if (inspectionJob != null) {

                try {
                    LOG.info("Inspection Event Listener being removed.");
                    ListenerFactory.getInstance().removeListener(IDiscoveryService.INSPECTION_TOPIC, this);
                    LOG.info("Inspection Event Listener removed.");
                }
                catch (Throwable t) {
                    LOG.error("Exception thrown removing event listener",t);
                }
                try {
                    // Only a user stop asks the service to end the job. On DISCOVERY_FINISH the
                    // job has already ended, so it is not called. A refused stop is shown and
                    // logged, but the flag below is still cleared.
                    if (isUserAction) {
                        LOG.info("Inspection Service Stopping.");
                        ReturnParams result = getService().stopInspection(inspectionJob);
                        if (result.isSuccess()) {
                            LOG.info("Inspection Service Stopped.");
                        } else {
                            Notify.getInstance().error("Unable to stop Inspection", result.getResponse().getMessage());
                            LOG.error("Inspection Service Not stopped due to error:" + result.getResponse().getMessage(),result.getResponse().getCause());
                        }
                    }
                    // Cleared after the stop attempt so the button text flips back to start.
                    isInspecting = false;
                } catch (Throwable ex) {
                    ex.printStackTrace();
                }

                // A user stop before the job finished marks the remaining stages as stopped. A
                // finished run keeps its ticks.
                if (isUserAction && currentPhase != InspectPhase.FINISHED) {
                    abortStatus();
                }
            }
        }
        catch (Throwable t) {
            LOG.error("Exception thrown stopping inspection", t);
        }
    }

    /**
     * Returns Model Collection.
     * @param sortProviderId IDs
     * @return List of models.
     */
    @Override
    public List<InspectionRowData> currentModelFor(int sortProviderId) {
        // There is only one table, so the provider id is ignored and the live row list is returned
        // for sorting.
        return tableModel;
    }

    /**
     * Gives the sort key for a column. The IP column uses IPValidator.convertIPToNumber rather
     * than the address text, and other columns return the row's own values. Any column not listed,
     * discover for example, returns 0 for every row, so all its rows sort as equal.
     */
    @Override
    public Comparable<?> valueFor(InspectionRowData bean, String columnName) {
        if ("ipAddress".equals(columnName)) {
            return IPValidator.convertIPToNumber(bean.getIpAddress());
        } else if ("hostname".equals(columnName)) {
            return bean.getHostname();
        } else if ("vendor".equals(columnName)) {
            return bean.getVendor();
        } else if ("statusMsg".equals(columnName)) {
            return bean.getStatusMsg();
        } else if ("pinged".equals(columnName)) {
            return bean.isPinged();
        } else if ("licensed".equals(columnName)) {
            return bean.isLicensed();
        }
        return 0;
    }


    /**
     * Renders the discover cell of a parent row. It holds a selection checkbox and two wrench
     * links that open the auth test panel for a device missing required or optional auths. Each
     * link posts the row index, the IP address and the column value, and tableAction uses only the
     * IP to find the row.
     */
    static class DiscoverColumn extends ColumnFunctions.ColumnView {

        // Links for Missing Auths.
        public static final String ACTION_PARAM = "actionId";
        public static final String ROW_INDEX_PARAM = "rowIndex";
        public static final String COL_ID_PARAM = "colId";
        private static final String LNK_REQ_ID = "cblReq_";
        private static final String LNK_OPT_ID = "cblOpt_";
        public static final String IP_PARAM = "ipId";
        private IMessages msg;
        String accessor;

        DiscoverColumn(IMessages msg, String accessor) {
            super(0);
            this.msg = msg;
            this.accessor = accessor;
        }

        @Override
        public UIComponent apply(ColumnDescriptor col) {

           // The ordinals of InspectionStatus are spliced into the EL text when the column is
           // built. The whole cell renders only for rows whose inspectionStatusCode equals the
           // ICMP_RESPONSE or ICMP_NO_PING ordinal.
           PanelBuilder pb = Component.panel().id("btnGrp")
                            .style().width(38).end()
                   .ve("rendered"
                       , ""
                       + "#{"
                       + "( dataItem.data.inspectionStatusCode == " + InspectionStatus.ICMP_RESPONSE.ordinal()
                       + " ) or dataItem.data.inspectionStatusCode == " + InspectionStatus.ICMP_NO_PING.ordinal()
                       + "}", Boolean.class)
                   ;

           // Inside the cell, ICMP_RESPONSE rows show their controls only after testing ends,
           // while ICMP_NO_PING rows show them at once. The checkbox appears only when discovery
           // is allowed and no required auth is missing. Each wrench link is hidden for
           // ICMP_NO_PING rows.
           pb.add(Component.panel()
                .ve("rendered"
                   , ""
                   + "#{"
                   + "( dataItem.data.testing == false and dataItem.data.inspectionStatusCode == " + InspectionStatus.ICMP_RESPONSE.ordinal()
                   + " ) or dataItem.data.inspectionStatusCode == " + InspectionStatus.ICMP_NO_PING.ordinal()
                   + "}", Boolean.class
                   ).add(Component.checkbox("discCol")
                        .ve("value", getELValue(col), Boolean.class)
                        .partialSubmit(true)
                        .styleCSS("vertical-align:initial;")
                        .ve("rendered", "#{dataItem.data.allowDiscovery == true and dataItem.data.missingRequiredAuths == false}", Boolean.class)
                   )
                   .add( Component.link()
                         .action(EL.get(accessor,"tableAction"))
                         .style().padding(Corner.LEFT, 17).end()
                         .id(LNK_REQ_ID)
                         .title(msg.get("wizard.discovery.inspect", "missingRequiredAuths"))
                         .param(ROW_INDEX_PARAM, "#{idx.index}")
                         .param(IP_PARAM, "#{dataItem.data.ipAddress}")
                         .param(COL_ID_PARAM, getELValue(col))
                         .ve("rendered", "#{dataItem.data.missingRequiredAuths == true and  dataItem.data.inspectionStatusCode != " + InspectionStatus.ICMP_NO_PING.ordinal() + "}", Boolean.class)
                                .add(Component.image().imagePath("/images/discovery/wrench--error.gif"))
                   )
                   .add(Component.link()
                                .action(EL.get(accessor, "tableAction"))
                                .id(LNK_OPT_ID)
                                .title(msg.get("wizard.discovery.inspect", "missingOptionalAuths"))
                                .param(ROW_INDEX_PARAM, "#{idx.index}")
                                .param(IP_PARAM, "#{dataItem.data.ipAddress}")
                                .param(COL_ID_PARAM, getELValue(col))
                                .ve("rendered", "#{dataItem.data.missingSupportedAuths == true and  dataItem.data.inspectionStatusCode != " + InspectionStatus.ICMP_NO_PING.ordinal() + "}", Boolean.class)
                                .add(Component.image().imagePath("/images/discovery/wrench--exclamation.png"))
                        )
           )
               ;

            // The builder is built once per call, giving a new component each time the column
            // asks.
            return pb.build()
                   ;
        }
    }

    /**
     * Renders the cell of a child auth row as a centred, read-only checkbox bound to the column
     * value. It appears only where the auth's success flag is true.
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
                    .readonly(true)
                    .partialSubmit(true)
                    .ve("rendered", "#{dataItem.data.success == true}", Boolean.class)
                    ;

            return cbx.build();
        }
    }

    /**
     * Builds the {text, icon} pair shown while a job runs. Statuses not listed in the switch leave
     * both entries null. The message bundle is loaded once into the shared instance.
     */
    static class InspectionPendingFunction implements IFunction<InspectionRowData, String[]> {

        // prepare status text while in progress
        private static final String SEPARATOR = "/";
        private static final String INSPECTION_DEVICE_VALID_MSG = "Valid Auths: ";
        private static final String INSPECTION_DEVICE_PENDING_MSG = "Pending";
        private static final String INSPECTION_DEVICE_GEAR_ICON = "gear.png";
        private IMessages msg = MessageFactory.load("localization.discovery_profile_messages");;
        static InspectionPendingFunction instance = new InspectionPendingFunction();

        static InspectionPendingFunction get() {
            return instance;
        }

        @Override
        public String[] apply(InspectionRowData data) {

            // Element 0 is the status text and element 1 the icon file name, the order
            // updateStatus receives.
            String[] statusTuple = new String[2];

            switch(data.getInspectionStatus()) {
                case ICMP_NO_RESPONSE:
                    statusTuple[0] = InspectionStatus.ICMP_NO_RESPONSE.getDescription();
                    statusTuple[1] = InspectionStatus.ICMP_NO_RESPONSE.getIcon();
                    break;
                case ICMP_NO_PING:
                    statusTuple[0] = InspectionStatus.ICMP_NO_PING.getDescription();
                    statusTuple[1] = InspectionStatus.ICMP_NO_PING.getIcon();
                    break;
                case PREVIOUSLY_DISCOVERED:
                    statusTuple[0] = InspectionStatus.PREVIOUSLY_DISCOVERED.getDescription();
                    statusTuple[1] = InspectionStatus.PREVIOUSLY_DISCOVERED.getIcon();
                    break;
                case ICMP_RESPONSE:
                    // A responding device with no auth results yet shows "Pending" with the gear
                    // icon.
                    if(CollectionUtils.isEmpty(data.getAuths())) {
                        statusTuple[0] = INSPECTION_DEVICE_PENDING_MSG;
                        statusTuple[1] = INSPECTION_DEVICE_GEAR_ICON;
                    }
                    else {
                        // Example: three auths, two of them successful, give "Valid Auths: 2/3".
                        statusTuple[0] = INSPECTION_DEVICE_VALID_MSG + ValidAuthCountFunction.get().apply(data.getAuths()) + SEPARATOR + data.getAuths().size();
                        statusTuple[1] = INSPECTION_DEVICE_GEAR_ICON;
                    }
                    break;
                case RESPONSE_LOCALLY_EXCLUDED:
                    statusTuple[0] = msg.get("wizard.discovery.inspect.device", "local.exclude");
                    statusTuple[1] = InspectionStatus.RESPONSE_LOCALLY_EXCLUDED.getIcon();
                    break;
                case RESPONSE_GLOBALLY_EXCLUDED:
                    statusTuple[0] = msg.get("wizard.discovery.inspect.device", "global.exclude");
                    statusTuple[1] = InspectionStatus.RESPONSE_GLOBALLY_EXCLUDED.getIcon();
                    break;
            }

            return statusTuple;
        }
    }

    /**
     * Builds the final {text, icon} pair for a row and writes its InspectionResultType. Pinged
     * rows and rows marked as not pinged go through the same decision tree. One shared instance
     * keeps the wizard model and a text buffer between calls.
     */
    static class InspectionFinishedFunction implements IFunction<InspectionRowData, String[]>, IInspectDefs {

        // prepare status text for finished
        private static final Object SEPARATOR = ", ";
        /**
         * Single instance returned by get. Its model field keeps the last non-null model passed
         * in.
         */
        private static InspectionFinishedFunction instance = new InspectionFinishedFunction();
        private IMessages msg = MessageFactory.load("localization.discovery_profile_messages");;
        /**
         * Shared scratch buffer. It is cleared before each use in the auth-matching branch.
         */
        private StringBuilder buffer = new StringBuilder();
        DiscoveryDTO model;

        /**
         * A null argument keeps the previously stored model rather than clearing it.
         */
        static InspectionFinishedFunction get(DiscoveryDTO model) {
            if(model!=null) {
                instance.model = model;
            }
            return instance;
        }

        @Override
        public String[] apply(InspectionRowData from) {
            String[] statusTuple = new String[2];

            // Only statuses listed here fill the tuple. Any other status leaves both entries null
            // and the result type unchanged.
            switch (from.getInspectionStatus()) {
                case ICMP_NO_RESPONSE:
                    statusTuple[0] = InspectionStatus.ICMP_NO_RESPONSE.getDescription();
                    statusTuple[1] = InspectionStatus.ICMP_NO_RESPONSE.getIcon();
                    break;
                case ICMP_NO_PING:
                case ICMP_RESPONSE:
                    // Branch order: auths and required auths, then auths only, then required only,
                    // then nothing. The first branch checks required groups before supported ones.
                    // Both ready outcomes show the same ready text; only the result type tells
                    // them apart.
                    if(CollectionUtils.isNotEmpty(from.getAuths()) && MapUtils.isNotEmpty(from.getRequiredAuths()))   {
                        List<String> validAuthProtocols = ValidAuthProtocolFunction.get().apply(from.getAuths());
                        // Cleared here because the buffer keeps the text from the previous row.
                        buffer.setLength(0);
                        buffer.append(getMissingAuths(validAuthProtocols, from.getRequiredAuths()));
                        if (buffer.length() > 0) {
                            // insert puts the localized label in front of the comma-joined group
                            // names. For example, missing groups B and C become the label followed
                            // by "B, C".
                            statusTuple[0] = buffer.insert(0, msg.get("wizard.discovery.inspect.device", "missing.auths")).toString();
                            statusTuple[1] = "redesclamation.png";
                            from.setInspectionResultType(InspectionResultType.AUTHS_MISSING);
                        }
                        else {
                            // The buffer is empty at this point, since this branch runs only when
                            // no required group was missing. Its length now shows only whether a
                            // supported group is missing.
                            buffer.append(getMissingAuths(validAuthProtocols, from.getSupportedAuths()));
                            if(buffer.length() > 0) {
                                statusTuple[0] = msg.get("wizard.discovery.inspect.device", "ready.to.discover");
                                statusTuple[1] = "tick.png";
                                from.setInspectionResultType(InspectionResultType.READY_TO_DISCOVER_MISSING_OPTIONAL);
                            }
                            else {
                                statusTuple[0] = msg.get("wizard.discovery.inspect.device", "ready.to.discover");
                                statusTuple[1] = "tick.png";
                                from.setInspectionResultType(InspectionResultType.READY_TO_DISCOVER);
                            }
                        }
                    }
                    else if(CollectionUtils.isNotEmpty(from.getAuths())) {
                        // With no required-auth map, the text lists the ids of the successful
                        // auths, joined with ", ".
                        List<String> validAuthNames = ValidAuthNameFunction.get().apply(from.getAuths());
                        if(CollectionUtils.isNotEmpty(validAuthNames)) {
                            statusTuple[0] = msg.get("wizard.discovery.inspect.device", "valid.auths") + prepareList(validAuthNames);
                            statusTuple[1] = "tick.png";
                            from.setInspectionResultType(InspectionResultType.VALID_AUTHS);
                        }
                        else {
                            statusTuple[0] = msg.get("wizard.discovery.inspect.device", "no.valid.auths");
                            statusTuple[1] = "redesclamation.png";
                            // With the ping-only option set, a device with no valid auth still
                            // counts as ready, though optional auths are missing. Otherwise it is
                            // NO_VALID_AUTHS.
                            if(model != null && model.getOptions()!=null && model.getOptions().isManagePingOnly()) {
                             from.setInspectionResultType(InspectionResultType.READY_TO_DISCOVER_MISSING_OPTIONAL);
                            }
                            else {
                             from.setInspectionResultType(InspectionResultType.NO_VALID_AUTHS);
                            }
                        }
                    }
                    else if(MapUtils.isNotEmpty(from.getRequiredAuths())) {
                            // No auth results but required groups listed: every required group
                            // name is shown as missing.
                            statusTuple[0] = msg.get("wizard.discovery.inspect.device", "missing.auths") + prepareList(from.getRequiredAuths().keySet());
                            statusTuple[1] = "redesclamation.png";
                            from.setInspectionResultType(InspectionResultType.AUTHS_MISSING);
                    }
                    else {
                        // With no auths and no requirements the device is not identified. The
                        // ping-only option turns the result into READY_TO_DISCOVER, while the text
                        // still says not identified.
                        statusTuple[0] = msg.get("wizard.discovery.inspect.device", "not.identified");
                        statusTuple[1] = "redesclamation.png";
                        if(model != null && model.getOptions()!=null && model.getOptions().isManagePingOnly()) {
                            from.setInspectionResultType(InspectionResultType.READY_TO_DISCOVER);
                        }
                        else {
                            from.setInspectionResultType(InspectionResultType.NOT_IDENTIFIED);
                        }
                    }
                    break;
                case PREVIOUSLY_DISCOVERED:
                    statusTuple[0] = InspectionStatus.PREVIOUSLY_DISCOVERED.getDescription();
                    statusTuple[1] = InspectionStatus.PREVIOUSLY_DISCOVERED.getIcon();
                    break;
                case RESPONSE_LOCALLY_EXCLUDED:
                    statusTuple[0] = msg.get("wizard.discovery.inspect.device", "local.exclude");
                    statusTuple[1] = InspectionStatus.RESPONSE_LOCALLY_EXCLUDED.getIcon();
                    break;
                case RESPONSE_GLOBALLY_EXCLUDED:
                    statusTuple[0] = msg.get("wizard.discovery.inspect.device", "global.exclude");
                    statusTuple[1] = InspectionStatus.RESPONSE_GLOBALLY_EXCLUDED.getIcon();
                    break;
            }
            return statusTuple;
        }

        /**
         * Collects the keys of groups whose protocol list shares no protocol with the valid list,
         * joined with ", " in the map's iteration order. Example: valid [snmp] and groups {A:
         * [snmp, ssh], B: [wmi]} give "B". An empty or null map gives an empty builder.
         */
        private StringBuilder getMissingAuths(List<String> validAuthProtocols, Map<String, List<String>> authMap) {
            StringBuilder missing = new StringBuilder();
            if(MapUtils.isNotEmpty(authMap)) {
                boolean isFirst = true;
                Iterator<Map.Entry<String, List<String>>> iter = authMap.entrySet().iterator();

                while (iter.hasNext()) {
                    Map.Entry<String, List<String>> entry = iter.next();
                    List<String> protocolList = entry.getValue();
                    // containsAny needs only one shared protocol to satisfy a group. Group A above
                    // is satisfied by snmp alone.
                    if(!CollectionUtils.containsAny(validAuthProtocols, protocolList)) {
                        if (!isFirst) {
                            missing.append(SEPARATOR);
                        }
                        missing.append(entry.getKey());
                        isFirst = false;
                    }
                }
            }
            return missing;
        }

        /**
         * Joins the items with ", ". An empty or null collection gives an empty string, so the
         * label is shown on its own.
         */
        private String prepareList(Collection<String> list) {
            if (CollectionUtils.isNotEmpty(list)) {
                boolean isFirst = true;
                StringBuilder s = new StringBuilder();
                for (String item : list) {
                    if (!isFirst) {
                        s.append(SEPARATOR);
                    }
                    s.append(item);
                    isFirst = false;
                }
                return s.toString();
            }
            return "";
        }
    }

    /**
     * Counts the auths whose success flag is set. The list is read without a null check; the
     * pending function calls it only after checking the auths are not empty.
     */
    static class ValidAuthCountFunction implements IFunction<List<InspectionAuthData>, Integer> {

        // Counts valid auths from device
        static ValidAuthCountFunction instance = new ValidAuthCountFunction();
        static ValidAuthCountFunction get() {return instance;}

        @Override
        public Integer apply(List<InspectionAuthData> from) {
            int count = 0;
            for(InspectionAuthData auth : from) {
                if(auth.isSuccess()) {count++;}
            }
           return count;
        }
    }

    /**
     * Returns the protocol type strings of successful auths, in list order, for matching against
     * the required and supported groups. Null or empty input gives an empty list.
     */
    static class ValidAuthProtocolFunction implements IFunction<List<InspectionAuthData>, List<String>> {

        static ValidAuthProtocolFunction instance = new ValidAuthProtocolFunction();
        static ValidAuthProtocolFunction get() {return instance;}

        @Override
        public List<String> apply(List<InspectionAuthData> from) {
             List<String> list = new ArrayList<>();
            if(CollectionUtils.isNotEmpty(from)) {
                for (InspectionAuthData auth : from) {
                    if(auth.isSuccess()) {
                        list.add(auth.getProtocolType().type());
                    }
                }
            }
            return list;
        }
    }

    /**
     * Returns the ids of successful auths, in list order, for the valid-auths text. Null or empty
     * input gives an empty list.
     */
    static class ValidAuthNameFunction implements IFunction<List<InspectionAuthData>, List<String>> {

        static ValidAuthNameFunction instance = new ValidAuthNameFunction();
        static ValidAuthNameFunction get() {return instance;}

        @Override
        public List<String> apply(List<InspectionAuthData> from) {
            List<String> list = new ArrayList<>();
            if(CollectionUtils.isNotEmpty(from)) {
                for (InspectionAuthData auth : from) {
                    if(auth.isSuccess()) {
                        list.add(auth.getAuthId());
                    }
                }
            }
            return list;
        }
    }

    /**
     * Called from a wrench link in the discover column. It opens the auth popup for the clicked
     * device and builds a test panel in UPDATE mode with this object as its callback, so saving
     * comes back through invokeAction.
     */
    public void tableAction(ActionEvent e) {

        // activate auth edit panel for Inspection Testing, for chosen device model.
        editAuthEnabled = true;

        // IP param is posted from link
        String ipAddress = FacesUtils.getRequestParameter(DiscoverColumn.IP_PARAM);
        // The row is found by the posted IP rather than the posted row index, which refers to the
        // row's place on the page.
        int rowIndex = getIndexOfInspectionRowData(ipAddress);
        // model based on rowIndex and param value
        InspectionRowData deviceModel = rowIndex >= 0 ? tableModel.get(rowIndex) : null;
        if(deviceModel == null) return;
        inspectTestPanelVisible = true;
        // The popup body is replaced on each click, so only the most recently chosen device is
        // edited.
        DiscoveryInspectionTestPanel testPanel = DiscoveryInspectionTestPanel.create(ACTION.UPDATE, deviceModel, this);
        authPanel.body(testPanel.getComponent());
    }

    /**
     * Callback from the test panel with the edited row. The popup closes, the row takes its place
     * in the list and the table is rebound.
     */
    @Override
    public void invokeAction(ACTION action, InspectionRowData model) {

        try {
            // Save Auths for current model being tested from DiscoveryInspectionTestPanel controller
           inspectTestPanelVisible = false;
           // The position comes from indexOf, which uses equality. If the row is not in the list,
           // indexOf gives -1 and set throws; the catch logs it and the finally still rebinds the
           // table.
           tableModel.set(tableModel.indexOf(model), model);
           editAuthEnabled = false;
      } catch (Throwable e) {
           LOG.error("Excpetion occured during invokeAction:", e);
       } finally {
           groupTable.dataModel(tableModel, InspectionDataFunction.instance, false);
       }
    }

    public boolean isInspectTestPanelVisible() {
        return inspectTestPanelVisible;
    }

    @Override
    public String validateAction(ACTION action, InspectionRowData row) {
        return null;
    }

    /**
     * Only an INSPECT launch changes the heading number. Other launch types keep "6. ".
     */
    @Override
    public void initialize(LaunchType launchType) {
        if(launchType == LaunchType.INSPECT)    {
            titleNumber = "1. ";
        }
    }

    /**
     * Stops a running job as a user action: the service is told to stop and unfinished stages are
     * marked stopped. It does nothing when no job is running.
     */
    @Override
    public void abortInspection() {
        if(isInspecting()) {
         stopInspection(true);
        }
    }
}
