/*
 * Backs a JSF page section that lists mediation servers in a sortable, paginated, multi-select
 * table and lets the user add, edit, delete, test, import and export them. initDataModel fills the
 * model list from the mediation service. getComponent builds the table and an overlay editor, both
 * bound by EL to the controller name registered in the constructor. Action methods such as
 * addMedServer, tableAction, applyAction and cancelAction move editModel and the edit flags
 * through an edit cycle and tell the parent controller at each step. The partition part of the
 * editor either picks an existing partition through a summary field and entity selector, or
 * creates one through a PartitionEditor that applyAction saves before the server.
 */
package com.obviro.netview.app.mediation.view;

import com.obviro.common.binder.Factory;
import com.obviro.netview.app.core.menu.DefaultActionImpl;
import com.obviro.netview.app.eventmgmt.SeverityFunctions;
import com.obviro.netview.common.NVContext;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.common.view.columns.UserColumnFunctions;
import com.obviro.netview.common.view.columns.UserColumnFunctions.TableCellButton.CellButton;
import com.obviro.netview.controllers.NVManager;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.IAsyncComponent;
import com.obviro.netview.ui.component.core.Notify;
import com.obviro.netview.ui.component.core.SummarySelection;
import com.obviro.netview.ui.component.editor.IActionController;
import com.obviro.netview.ui.component.rc.core.EntitySelectionView;
import com.obviro.netview.ui.component.rc.core.domain.IEntitySelectorListener;
import com.obviro.netview.ui.component.rc.core.event.EntitySelectionEvent;
import com.obviro.netview.ui.component.rc.jobviewer.JobViewer;
import com.obviro.netview.ui.composite.table.builder.BeanTableBuilder;
import com.obviro.netview.ui.composite.table.domain.ITableSortProvider;
import com.obviro.netview.ui.composite.table.listeners.RowSelectionListener;
import com.obviro.netview.ui.composite.table.listeners.SelectionEvent;
import com.obviro.netview.ui.composite.table.skins.SkinType;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nva.portal.log.Log;
import com.obviro.nva.portal.log.Logger;
import com.obviro.nvcore.app.faces.FacesMessages;
import com.obviro.nvcore.config.manager.AlertType;
import com.obviro.nvcore.config.manager.IDataSourceHandler;
import com.obviro.nvcore.config.manager.IPCViewSource;
import com.obviro.nvcore.config.manager.columns.ColumnDescriptor;
import com.obviro.nvcore.config.popup.IPopupPanel;
import com.obviro.nvcore.el.IController;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvsi.inventory.dsi.IDSIService;
import com.obviro.nvsi.inventory.mediation.IMediationService;
import com.obviro.nvsi.inventory.mediation.UpdateParams;
import com.obviro.nvsi.transport.ReturnParams;
import com.obviro.nvsi.transport.SimpleModelParams;
import com.obviro.nvsi.transport.ValidationResultType;
import com.obviro.redcell.interfaces.mediation.dto.MediationServerDTO;
import com.obviro.redcell.interfaces.mediation.dto.PartitionDTO;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.beans.BeanSummary;
import com.obviro.transport.error.NVSErrorType;
import com.obviro.transport.filter.Filter;
import com.obviro.web.component.builders.composite.ButtonGroupBuilder;
import com.obviro.web.component.builders.core.FormLayoutBuilder;
import com.obviro.web.component.builders.core.SimplePopupBuilder;
import com.obviro.web.component.common.ButtonType;
import com.obviro.web.component.ifw.html.HtmlPanelGroup;
import com.obviro.web.component.layout.forms.ColumnStyle;
import com.obviro.web.component.layout.forms.InputType;
import com.obviro.web.component.layout.popup.PanelPopup;
import com.obviro.web.component.style.domain.ClearType;
import com.obviro.web.component.style.domain.Corner;
import com.obviro.web.component.util.EL;
import com.obviro.web.component.util.FacesUtils;
import com.obviro.web.component.validator.ValidationResponse;
import com.google.common.collect.Lists;

import java.util.List;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.SerializationUtils;

/**
 * Panel for viewing, editing and testing Mediation Servers.
 *
 */
public class MedServerPanel implements IController, IAsyncComponent<UIComponent>, ITableSortProvider<MediationServerDTO>,
    IEntitySelectorListener, RowSelectionListener, IDataSourceHandler<List<BeanEntity>>, IPCViewSource<List<BeanEntity>, PanelPopup> {

    private static Log LOG = Logger.getLogger(MedServerPanel.class);

    /**
     * Name under which this instance is registered in ComponentRegistry and through which the
     * built components' EL expressions reach its getters and action methods; getELName returns it
     * too.
     */
    private static final String CONTROLLER = "MedServCtrl";
    /**
     * Message categories: editor and section labels come from the first, table headers and form
     * field labels from the second.
     */
    private static final String VIEW_MSG_CAT = "med.view.edit";
    private static final String TABLE_MSG_CAT = "med.view.edit.table";

    private IMessages msg;

    private IMediationService service;

    private boolean isSaving;
    /**
     * Drives the test popup through isTestPopupVisible and the status text in the button row;
     * doTest sets it when a test job starts and onTestResultsClose clears it.
     */
    private boolean isTesting;

    /**
     * Server list from the last successful initDataModel call, null before that. tableAction,
     * doDelete and rowSelectionChange index it directly, and applyAction adds or replaces entries
     * in place.
     */
    private List<MediationServerDTO> model;
    private BeanTableBuilder table;
    /**
     * Returned by isEditPanelVisible: true renders the edit overlay and hides the list section.
     */
    private boolean isEditInProgress;
    boolean isControlPanel;

    /**
     * Upper bound on the number of servers requested from getAllMedServers.
     */
    private int maxRows = 350;

    /**
     * Server bound by EL to the name, description and IP fields; null outside an edit. For a test
     * started from the table it is the row object itself, not a copy.
     */
    private MediationServerDTO editModel;
    // Row of the existing server being edited; applyAction puts the edited copy back there.
    private int editIndex;
    /**
     * Selector for Partition entities, rebuilt on each buildPartitionEditor call; this object is
     * its listener, so selectionApplied receives the pick.
     */
    private EntitySelectionView.EntitySelectionViewBuilder partitionSelector;

    /**
     * Field showing the chosen partition; created on the first existing-partition form build and
     * reused afterwards, with its OID kept in step with editModel's partitionOID.
     */
    private SummarySelection partitionSelection;
    /**
     * Partition being created in new-partition mode; applyAction stores its assigned OID here
     * after saving it.
     */
    private PartitionDTO partition;
    private PartitionEditor editView;
    /**
     * Container whose children buildPartitionEditorForm swaps between the new-partition editor and
     * the existing-partition field.
     */
    private HtmlPanelGroup partitionEditPanel;
    /**
     * Picks which partition form is shown and whether applyAction saves a new partition first;
     * also disables whichever partition button matches the current mode.
     */
    private boolean newPartition;
    private IActionController<MediationServerDTO> parentController;
    private MediationControlPanelView parent;
    /**
     * While true the selector replaces the partition form and Apply, Test and Cancel are disabled;
     * onPartitionSelection sets it and any closing selector event clears it.
     */
    private boolean partitionSelectorVisible;
    /**
     * Edit overlay, built once; later buildEditorPanel calls empty and refill this same instance.
     */
    private HtmlPanelGroup medEditPanel;

    /**
     * Bean entities for the selected table rows, fetched by rowSelectionChange and handed out as
     * the current selection for export.
     */
    List<BeanEntity> selectedBeans;

    IDSIService dsiService;

    /**
     * Popup whose header and body doTest fills with a test job's viewer; it renders only while
     * isTesting is true.
     */
    SimplePopupBuilder testPopup;

    /**
     * Loads the mediation bundle, looks up both services and registers under CONTROLLER before any
     * component is built, since every EL expression built later resolves through that name.
     */
    MedServerPanel(IActionController<MediationServerDTO> parentController, MediationControlPanelView parent) {
        this.msg = MessageFactory.load("localization.mediation_messages");
        // Called only to cache the mediation service; the returned value is not needed here.
        this.getService();

        this.dsiService = ServiceFactory.get(IDSIService.class);

        ComponentRegistry.register(CONTROLLER, (IController) this);
        this.parentController = parentController;
        this.setParent(parent);

    }

    /**
     * Same as the two-argument constructor, also recording the control panel flag.
     */
    public MedServerPanel(IActionController<MediationServerDTO> parentController, MediationControlPanelView parent,
        boolean isControlPanel) {
        this(parentController, parent);
        this.isControlPanel = isControlPanel;

    }

    public void displayEditor() {

    }

    public boolean isSavingInProgress() {
        return isSaving;
    }

    /**
     * Looks the mediation service up on first use and caches it, so later calls in this class
     * reuse one instance.
     */
    private IMediationService getService() {
        if (service == null)
            service = ServiceFactory.get(IMediationService.class);
        return service;
    }

    /**
     * Builds the test popup, the edit overlay and a section with Add, an import/export drop-down
     * and the server table; the section renders only while no edit is open. Any exception while
     * building is printed and an empty panel is returned instead.
     */
    @Override
    public UIComponent getComponent() {
        try {
            // Rows come from getModel through EL, 13 per page. Sorting goes through valueFor with
            // provider id 1, and selections go to rowSelectionChange. The second oid column
            // carries the Edit, Delete and Test cell buttons, all of which call tableAction.
            table =
                Component.table().bean("ms1ervTbl").sort(true).sortProvider(this, 1).multiSelection(true)
                    .rowSelectListener(this)
                    .column("alarmSeverity", msg.get(TABLE_MSG_CAT, "alarmSeverity"), SeverityFunctions.getColumnSeverityForBeanTable())
                    .column("oid", msg.get(TABLE_MSG_CAT, "name"), UserColumnFunctions.summary("oid"))
                    .column("description", msg.get(TABLE_MSG_CAT, "description")).column("partitionOID", msg.get(TABLE_MSG_CAT, "partition"), UserColumnFunctions.summary("partitionOID"))
                    .column("ipAddress", msg.get(TABLE_MSG_CAT, "ipAddress"))
                    .column("oid", msg.get(TABLE_MSG_CAT, "actions"),
                        UserColumnFunctions.cellButtons(EL.get(getELName(), "tableAction"), CellButton.EDIT, CellButton.DELETE, CellButton.TEST), 85)
                    .modelEL(EL.get(getELName(), "model")).paginated(13).style(SkinType.DEFAULT);

            testPopup = Component.simplePopup("testMedPopupId").ve("rendered", this, "testPopupVisible", Boolean.class);

            return Component.panel().add(testPopup).add(buildEditorPanel()).add(Component.panelSection().heading(msg.get(VIEW_MSG_CAT, "title"))
                    .ve("rendered", EL.not(getELName(), "editPanelVisible"), Boolean.class).items()
                    .add(Component.button(ButtonType.ADD).title(msg.get(VIEW_MSG_CAT, "button.add")).actionListener(EL.get(getELName(), "addMedServer")))
                    .add(Component.buttonDropDown("msImpBtn", msg.get(VIEW_MSG_CAT, "button.impexp")).width(125)
                        .addItem("msImportBtn", msg.get(VIEW_MSG_CAT, "button.import"), EL.get(getELName(), "importMedServer"))
                        .addItem("msExSelBtn", msg.get(VIEW_MSG_CAT, "button.exportsel"), EL.get(getELName(), "exportSelection"))
                        .addItem("msExAllBtn", msg.get(VIEW_MSG_CAT, "button.exportall"), EL.get(getELName(), "exportAll"))).end())

                    .add(Component.panel().style().height(425).clear(ClearType.BOTH).margin(Corner.TOP, 2).end()
                        .add(Component.panel().add(table)))
                .build();
        } catch (Exception e) {
            e.printStackTrace();
            return Component.panel().build();
        }

    }

    /**
     * Creates the overlay on first use, otherwise clears it, then adds the server form, the
     * partition editor and the button row again, so the partition part follows the current
     * newPartition and editModel.
     */
    private UIComponent buildEditorPanel() {

        if (medEditPanel == null)
            medEditPanel = (HtmlPanelGroup) Component.panel().styleCSS("position:relative; z-index:10000; ")
                .style().padding(5,5,5,5).end().overlayStyle().ve("rendered", this, "editPanelVisible", Boolean.class).build();
        else
            medEditPanel.getChildren().clear();

        // Fields bind to editModel through the CONTROLLER name; the required name also passes
        // through medIdValidator for uniqueness.
        FormLayoutBuilder generalColumnBuilder =
            Component.formLayout().id("ms11EdtPanel").hideHints(true).title(this.msg.get(VIEW_MSG_CAT, "title"))
                .localization(msg, TABLE_MSG_CAT).columnStyle(ColumnStyle.INLINE_LABELS_LEFT).column().widthPercent(70)
                .addField(Component.inputText("name").required(true).ve("value", EL.get(CONTROLLER, "editModel.name"), String.class).validate()
                    .callback(this, "medIdValidator"))
                .addField(Component.inputText("description").ve("value", EL.get(CONTROLLER, "editModel.description"), String.class))
                .addField(Component.ipAddress("ipAddress").required(true).ve("value", EL.get(CONTROLLER, "editModel.ipAddress"), String.class)).end();

        medEditPanel.getChildren().add(Component.panel().style().padding(5,5,5,5).end().add(generalColumnBuilder).add(buildPartitionEditor())
            .add(getButtonPanel()).build());

        return medEditPanel;
    }

    /**
     * Builds a fresh selector and two alternating panels: the selector while
     * partitionSelectorVisible is true, otherwise the new/existing buttons over the partition
     * form. The buttons are immediate, so their listeners run without the form being validated
     * first.
     */
    private UIComponent buildPartitionEditor() {

        partitionSelector = Component.entitySelectionPanel("Partition").listener(this).multiSelect(false);

        return Component.panel().style().padding(5,5,5,5).height(400).end()
            .add(Component.panel().ve("rendered", EL.get(CONTROLLER, "partitionSelectorVisible"), Boolean.class)
            	.add(partitionSelector))
            .add(Component.panel().ve("rendered", EL.not(CONTROLLER, "partitionSelectorVisible"), Boolean.class)
                .add(Component.panelSection().heading(msg.get(VIEW_MSG_CAT, "partition.title.existing")).items()
                    .add(Component.button(ButtonType.ADD).title(msg.get(VIEW_MSG_CAT, "button.partition.new"))
                        .actionListener(EL.get(getELName(), "addNewPartition")).ve("disabled", EL.get(CONTROLLER, "newPartition"), Boolean.class).immediate(true))
                    .add(Component.button(ButtonType.SELECT).title(msg.get(VIEW_MSG_CAT, "button.partition.existing"))
                        .actionListener(EL.get(getELName(), "addExistingPartiton"))
                        .ve("disabled", EL.not(CONTROLLER, "newPartition"), Boolean.class).immediate(true))
                    .end())
                .add(buildPartitionEditorForm()))
            .build();
    }

    /**
     * Fills the reused container with either a PartitionEditor over partition (new mode) or a
     * required summary field preset from editModel (existing mode). Clearing first means a mode
     * switch replaces the form rather than adding a second one.
     */
    private UIComponent buildPartitionEditorForm() {
        if (partitionEditPanel == null)
            partitionEditPanel = (HtmlPanelGroup) Component.panel().build();
        partitionEditPanel.getChildren().clear();
        if (newPartition) {
            // A partition that already has an OID was saved earlier, so new mode starts over from
            // an empty DTO instead of editing it again as new.
            if (partition == null || partition.getOid() != null)
                partition = new PartitionDTO();
            editView = PartitionEditor.create(CONTROLLER + ".editView", partition, "mp", getService(), true);
            partitionEditPanel.getChildren()
                .add(Component.panel().style().height(220).clear(ClearType.BOTH).margin(Corner.TOP, 2).end()
                    .add(editView.getComponent())
                    .build());

        } else {
            // Its selection action calls onPartitionSelection, which opens the entity selector.
            if (partitionSelection == null)
                partitionSelection = new SummarySelection("partitionSelection", null, EL.get(getELName(), "onPartitionSelection"), 40);
            partitionSelection.setRequired(true);
            // Only a non-null OID is copied in, so a value left from an earlier edit stays unless
            // the caller clears it.
            if (editModel != null && editModel.getPartitionOID() != null)
                partitionSelection.setOID(editModel.getPartitionOID());
            FormLayoutBuilder partitionColumnBuilder =
                Component.formLayout().id("mspartEdtPanel").hideHints(true).localization(msg, TABLE_MSG_CAT).columnStyle(ColumnStyle.INLINE_LABELS_LEFT)
                    .column().widthPercent(70).addField("Partition", null, partitionSelection, InputType.SUMMARY_SELECTION).end();

            partitionEditPanel.getChildren()
                .add(Component.panel().style().height(220).clear(ClearType.BOTH).margin(Corner.TOP, 2).end().add(partitionColumnBuilder)
                    .build());

        }
        return partitionEditPanel;
    }

    /**
     * Loads the selector's entities and shows it in place of the partition form; selectionApplied
     * hides it again.
     */
    public void onPartitionSelection(ActionEvent e) {

        partitionSelector.loadModel();
        partitionSelectorVisible = true;

    }

    /**
     * True only while editing a server without a partition, an empty OID counting the same as
     * null.
     */
    public boolean isPartitionRendered() {
        return editModel != null && (editModel.getPartitionOID() == null || editModel.getPartitionOID().length() == 0);
    }

    /**
     * Apply, Test and Cancel are disabled while the partition selector is open; the status
     * component shows a test status text bound to isTesting.
     */
    private ButtonGroupBuilder getButtonPanel() {

        ButtonGroupBuilder builder =
            Component.buttonGroup().enabledTopBorderLine(true).noLeftMargin(true)
                .addButton(Component.button(ButtonType.APPLY).id("applyBtn1").ve("disabled", EL.get(CONTROLLER, "partitionSelectorVisible"), Boolean.class)
                    .actionListener(EL.get(CONTROLLER, "applyAction")))
                .addButton(Component.button(ButtonType.TEST).id("medTest").title(msg.get(VIEW_MSG_CAT, "button.med.test"))
                    .ve("disabled", EL.get(CONTROLLER, "partitionSelectorVisible"), Boolean.class).actionListener(EL.get(CONTROLLER, "testAction")))
                .addButton(Component.button(ButtonType.CANCEL).id("cancelBtn1").ve("disabled", EL.get(CONTROLLER, "partitionSelectorVisible"), Boolean.class)
                    .actionListener(EL.get(CONTROLLER, "cancelAction")))
                .addStatusComponent(EL.get(CONTROLLER, "testing"), msg.get(VIEW_MSG_CAT, "button.med.test.status"));

        return builder;
    }

    public void testAction(ActionEvent e) {
        doTest();

    }

    /**
     * Asks the service to test editModel. Only a success carrying a job token opens the popup with
     * a viewer for that token; a success without a token gets the same error as a failure, and an
     * exception a second error message.
     */
    private void doTest() {

        try {

            ReturnParams results = getService().testMedServer(editModel);
            if (results.isSuccess() && results.getToken() != null) {
                setTesting(true);
                testPopup.header(EL.get(getELName(), "onTestResultsClose"), null, msg.fetch("med.view.edit.test.title", editModel.getName()));
                testPopup.body(JobViewer.getViewerWrapped(results.getToken(), Boolean.TRUE, Boolean.FALSE)).build();
            } else {
                Notify.getInstance().error(msg.fetch("med.view.edit.test.error"));
            }

        } catch (Exception ex) {
            Notify.getInstance().error(msg.fetch("med.view.edit.test.error2"));
            ex.printStackTrace();
        }

    }

    /**
     * Starts a new-server edit with a blank model in existing-partition mode, then tells the
     * parent an edit has begun.
     */
    public void addMedServer(ActionEvent e) {

        isEditInProgress = true;
        editModel = new MediationServerDTO();
        newPartition = false;
        // Rebuilt after newPartition is reset so the partition part opens in existing-partition
        // mode.
        buildEditorPanel();
        // The build above leaves a null partition OID untouched in the reused field, so a
        // partition from an earlier edit is cleared here.
        if (partitionSelection != null)
            partitionSelection.setOID(null);
        parentController.invokeAction(IActionController.ACTION.EDITING, null);
    }

    /**
     * Both handlers switch mode and rebuild only the partition form, leaving the server fields as
     * they are.
     */
    public void addExistingPartiton(ActionEvent e) {
        newPartition = false;
        buildPartitionEditorForm();
    }

    public void addNewPartition(ActionEvent e) {
        newPartition = true;
        buildPartitionEditorForm();
    }

    /**
     * Checks that a non-empty name is unique. The name is written into editModel for the service
     * call and restored if taken, so a rejected name doesn't stay in the model; null and empty
     * values pass, leaving emptiness to the required check.
     */
    public ValidationResponse medIdValidator(UIComponent component, Object value) {
        if (value == null)
            return ValidationResponse.success();
        String name = String.valueOf(value);
        if (name.length() > 0) {
            String origVal = editModel.getName();
            editModel.setName(name);
            // Any result other than SUCCESS counts as the name being taken.
            boolean isIdInUse = ValidationResultType.SUCCESS != getService().isMediationServerUnique(editModel).getResult();

            if (isIdInUse) {
                editModel.setName(origVal);
                return ValidationResponse.failed("Name " + name + " is already in use. Please select a unique id.");
            }
        }
        return ValidationResponse.success();
    }

    /**
     * Saves the edited server through the service, updates the local model and notifies the
     * parent; failures and warnings are reported through Notify.
     */
    public void applyAction(ActionEvent e) {

        try {
            // An OID of null or the literal text "null" both mark a server not yet stored.
            boolean isNew = editModel != null && (editModel.getOid() == null || "null".equals(editModel.getOid()));

            // A new partition, with the routing entries of its editor, has to be saved first. Its
            // server-assigned OID becomes the server's partitionOID, and the server save below
            // depends on it. If the partition save fails, the method returns and the server is
            // never saved.
            if (newPartition) {
                UpdateParams<PartitionDTO> result = getService().savePartition(editView.getResult());
                if (!result.isSuccess()) {
                    Notify.getInstance().error(msg.fetch("med.view.edit.save.error1") + " " + result.getResponse().getMessage());
                    return;
                }

                // Without a returned id the partition is still reported as saved, but editModel
                // keeps its old partition, so the check below can still stop the server save.
                if (result.getEntityId() != null) {
                    partition.setOid(result.getEntityId());
                    editModel.setPartitionOID(partition.getOid());
                    parentController.invokeAction(IActionController.ACTION.ADD, null);
                }

                Notify.getInstance().success(msg.fetch("med.view.edit.save.success"));

            }

            // Only a null OID stops here and keeps the editor open; an empty one is handled next.
            if (editModel.getPartitionOID() == null) {

                FacesMessages messages = Factory.getInstance(FacesMessages.class);
                messages.addError(this.partitionSelection, "Required", "Partition field is required.");
                return;
            }

            try {
                // An empty partition OID is sent to the service as null.
                if (editModel.getPartitionOID() != null && editModel.getPartitionOID().length() == 0)
                    editModel.setPartitionOID(null);

                UpdateParams<MediationServerDTO> result = getService().saveMedServer(editModel);

                // A WARN response counts as saved and takes the update path below.
                if (!result.isSuccess() && result.getResponse().getType() != NVSErrorType.WARN)
                    Notify.getInstance().error(msg.fetch("med.view.edit.save.error") + " " + result.getResponse().getMessage());
                else {
                    // Only a new server with an assigned id goes into the local model. An edited
                    // one is a copy of its row, so it is put back there and its summary refreshed.
                    if (isNew && result.getEntityId() != null) {
                        editModel.setOid(result.getEntityId());
                        model.add(editModel);
                    } else {
                        if (!isNew)
                            model.set(editIndex, editModel);
                        NVManager.getInstance().refreshSummary(editModel.getOid());
                    }

                    // Takes the partition the service reports back, when it reports one.
                    if (result.getUpdateObject() != null && result.getUpdateObject().getPartitionOID() != null)
                        editModel.setPartitionOID(result.getUpdateObject().getPartitionOID());
                    // On a warning isEditInProgress keeps its value, so an open editor stays open
                    // with its model; only a plain success closes it.
                    if (result.getResponse() != null && result.getResponse().getType() == NVSErrorType.WARN) {
                        Notify.getInstance().warn(msg.fetch("med.view.edit.save.success") + result.getResponse().getMessage());
                    } else {
                        Notify.getInstance().success(msg.fetch("med.view.edit.save.success"));
                        isEditInProgress = false;
                    }

                    // Sent after both a plain success and a warning.
                    parentController.invokeAction(IActionController.ACTION.UPDATE, null);
                }
                // The edit model is dropped once the edit panel closes, so the next edit or
                // add has to set a new one.
                if (!isEditInProgress)
                    editModel = null;

            } catch (Throwable t) {
                t.printStackTrace();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Closes the editor without saving. The model was a copy or a new DTO, so table rows are
     * unchanged.
     */
    public void cancelAction(ActionEvent e) {
        isEditInProgress = false;
        editModel = null;
        parentController.invokeAction(IActionController.ACTION.CANCEL, null);
    }

    /**
     * Dispatches the table's cell buttons: actionId names the CellButton constant and rowIndex the
     * row. A missing or non-matching parameter makes valueOf or parseInt throw.
     */
    public void tableAction(ActionEvent e) {

        CellButton buttonClicked = CellButton.valueOf(FacesUtils.getRequestParameter("actionId"));
        int rowIndex = Integer.parseInt(FacesUtils.getRequestParameter("rowIndex"));
        switch (buttonClicked) {
            case EDIT:
                // rowIndex is treated as an index into the full model list, not into the current
                // page. A copy of the row is edited, so changes reach the row only with applyAction.
                editIndex = rowIndex;
                editModel = (MediationServerDTO) SerializationUtils.clone(model.get(rowIndex));

                newPartition = false;
                buildEditorPanel();
                isEditInProgress = true;
                // The field exists here, because buildEditorPanel just built the
                // existing-partition form with newPartition false.
                partitionSelection.setOID(editModel.getPartitionOID());
                parentController.invokeAction(IActionController.ACTION.EDITING, null);

                break;

            case DELETE:
                doDelete(rowIndex);
                break;
            case TEST:
                // The row object itself is tested, and editModel stays set to it afterwards.
                editModel = model.get(rowIndex);
                doTest();
                break;
            default:
                break;
        }
    }

    /**
     * Deletes the server at index through the service and removes it from the model only when the
     * service succeeds, naming it in either message. A null or empty model does nothing;
     * exceptions are printed.
     */
    private void doDelete(int index) {
        try {
            if (model != null && model.size() > 0) {
                MediationServerDTO del = model.get(index);

                ReturnParams result = getService().deleteMedServer(model.get(index).getOid());
                if (result.isSuccess()) {
                    model.remove(index);
                    Notify.getInstance().success(msg.fetch("med.view.edit.delete.success", del.getName()));
                } else {
                    Notify.getInstance().error(String.format("Unable to delete Mediation Server (%s). Error: %s", del.getName(), result.getResponse().getMessage()));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public List<MediationServerDTO> getModel() {
        return model;
    }

    public boolean isEditPanelVisible() {
        return isEditInProgress;
    }

    public boolean isTestPopupVisible() {
        return isTesting;
    }

    /**
     * Clearing isTesting hides both the popup and the test status text.
     */
    public void onTestResultsClose(ActionEvent e) {
        setTesting(false);
    }

    @Override
    public String getLoadingText() {
        return msg.fetch("med.view.edit.load.text");
    }

    /**
     * Loads up to maxRows servers into model and asks NVManager for Partition summaries of the
     * current instance. On failure the previous model stays and an error is shown; exceptions are
     * printed.
     */
    @Override
    public void initDataModel() {
        try {
            SimpleModelParams<MediationServerDTO> result = getService().getAllMedServers(maxRows);
            NVManager.getInstance().getSummaries("Partition", NVContext.getCurrent().getInstanceId(), true);
            if (result.isSuccess()) {
                model = result.getModel();
            } else
                Notify.getInstance().error("Unable to get Mediation Servers. Error: " + result.getResponse().getMessage());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public MediationServerDTO getEditModel() {
        return editModel;
    }

    public void setEditModel(MediationServerDTO editModel) {
        this.editModel = editModel;
    }

    public PartitionEditor getEditView() {
        return editView;
    }

    public void setEditView(PartitionEditor editView) {
        this.editView = editView;
    }

    public boolean isNewPartition() {
        return newPartition;
    }

    public void setNewPartition(boolean newPartition) {
        this.newPartition = newPartition;
    }

    public boolean isTesting() {
        return isTesting;
    }

    public void setPartitionSelectorVisible(boolean partitionSelectorVisible) {
        this.partitionSelectorVisible = partitionSelectorVisible;
    }

    public boolean isPartitionSelectorVisible() {
        return partitionSelectorVisible;
    }

    public EntitySelectionView.EntitySelectionViewBuilder getPartitionSelector() {
        return partitionSelector;
    }

    public void setPartitionSelector(EntitySelectionView.EntitySelectionViewBuilder partitionSelector) {
        this.partitionSelector = partitionSelector;
    }

    public SummarySelection getPartitionSelection() {
        return partitionSelection;
    }

    public void setPartitionSelection(SummarySelection partitionSelection) {
        this.partitionSelection = partitionSelection;
    }

    public void setTesting(boolean isTesting) {
        this.isTesting = isTesting;
    }

    public void setParent(MediationControlPanelView parent) {
        this.parent = parent;
    }

    public MediationControlPanelView getParent() {
        return parent;
    }

    @Override
    public String getELName() {
        return CONTROLLER;
    }

    public String getEL(String attribute) {
        return EL.get(getELName(), attribute);
    }

    /**
     * The provider id is ignored; the one model list is returned for any id.
     */
    @Override
    public List<MediationServerDTO> currentModelFor(int sortProviderId) {
        return this.model;
    }

    /**
     * Name and partition columns sort by the name in NVManager's summary map keyed by OID;
     * description and IP by the raw fields. Any other column, such as alarm severity, gets null.
     */
    @Override
    public Comparable<?> valueFor(MediationServerDTO bean, String columnName) {
        if ("oid".equals(columnName))
            return NVManager.getInstance().getSummary().get(bean.getOid()).getName();
        else if ("description".equals(columnName))
            return bean.getDescription();
        else if ("partitionOID".equals(columnName))
            return NVManager.getInstance().getSummary().get(bean.getPartitionOID()).getName();
        else if ("ipAddress".equals(columnName))
            return bean.getIpAddress();
        return null;
    }

    /**
     * A single partition pick goes into both editModel and the summary field, but only while an
     * edit is open. Any closing event, with or without a pick, hides the selector.
     */
    @Override
    public void selectionApplied(EntitySelectionEvent event) {

        if (event.getType() == EntitySelectionEvent.Type.SELECT_SINGLE && event.getSelection() != null && event.getSelection().size() > 0
            && event.getEntityType().equals("Partition") && this.editModel != null) {
            editModel.setPartitionOID(event.getSelection().get(0).getEntityID());
            partitionSelection.setOID(event.getSelection().get(0).getEntityID());

        }

        if (event.getType().isClosingAction())
            partitionSelectorVisible = false;

    }

    /**
     * Runs the import through a DefaultActionImpl with this panel as data source and the parent
     * view as view source; close and display below hand popups on to that same parent.
     */
    public void importMedServer(ActionEvent e) {
        DefaultActionImpl actionImpl = Factory.getInstance(DefaultActionImpl.class);
        actionImpl.setDataSourceHandler(this);
        actionImpl.setViewSource(getParent());
        actionImpl.importEntities(e);
    }

    /**
     * Exports only when the model and the row selection are both non-empty; otherwise the click
     * does nothing.
     */
    public void exportSelection(ActionEvent e) {

        if (this.model != null && this.model.size() > 0 && selectedBeans != null && selectedBeans.size() > 0) {
            DefaultActionImpl actionImpl = Factory.getInstance(DefaultActionImpl.class);
            actionImpl.setDataSourceHandler(this);
            actionImpl.setViewSource(getParent());
            actionImpl.exportEntities(e);
        }

    }

    /**
     * Runs only when the model holds at least one server.
     */
    public void exportAll(ActionEvent e) {
        if (this.model != null && this.model.size() > 0) {
            DefaultActionImpl actionImpl = Factory.getInstance(DefaultActionImpl.class);
            actionImpl.setDataSourceHandler(this);
            actionImpl.setViewSource(getParent());
            actionImpl.exportEntitiesAll(e);
        }
    }

    /**
     * True when there are no servers at all, whatever the row selection.
     */
    public boolean isNoTableSelection() {
        return this.model == null || this.model.size() == 0;
    }

    /**
     * Maps selected row indices to OIDs, skipping indices past the model's end, and fetches the
     * MedServer entities for them. The list is cleared first, so with no valid rows, or when the
     * fetch throws, the selection is empty.
     */
    @Override
    public void rowSelectionChange(SelectionEvent e) {
        if (selectedBeans == null)
            selectedBeans = Lists.newArrayList();
        List<String> selectedOids = Lists.newArrayList();
        selectedBeans.clear();
        for (Integer i : e.getSelectedRows()) {
            if (i >= model.size())
                continue;
            selectedOids.add(model.get(i).getOid());
        }

        if (CollectionUtils.isNotEmpty(selectedOids)) {
            try {
                ReturnParams results = dsiService.getEntitiesByID("MedServer", null, selectedOids);
                selectedBeans = results.getResults();
            } catch (Exception e1) {
            }
        }
    }

    /**
     * Filter and column definitions are not supplied; both getters return null.
     */
    @Override
    public Filter getFilter() {
        return null;
    }

    @Override
    public List<ColumnDescriptor> getColumnDefinitions() {
        return null;
    }

    @Override
    public List<BeanEntity> getCurrentSelection() {
        return selectedBeans;
    }

    /**
     * Entity type key, the same one rowSelectionChange uses to fetch selected entities.
     */
    @Override
    public String getParentTypeKey() {
        return "MedServer";
    }

    @Override
    public void refresh() {
    }

    @Override
    public boolean rendersForm() {
        return false;
    }

    @Override
    public void updateView() {
    }

    public void alert(AlertType type, String title, String message) {

    }

    public void alert(String icon, String title, String message, boolean displayGrowl) {

    }

    public void alertGrowl(AlertType type, String title, String message) {

    }

    public void close(IPopupPanel<List<BeanEntity>, PanelPopup> popup) {
        getParent().close(popup);

    }

    @Override
    public void display(IPopupPanel<List<BeanEntity>, PanelPopup> popup) {
        getParent().display(popup);
    }

}
