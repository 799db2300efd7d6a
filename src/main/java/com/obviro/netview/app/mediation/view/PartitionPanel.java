/*
 * Builds and drives the mediation-partition screen: a sortable, multi-select, paginated table with
 * add, search, import and export buttons, and an overlay panel that holds either the partition
 * editor or an IP-address search form. The instance registers itself under "MedPartitionCtrl", so
 * the EL expressions built here resolve back to its getters and action listeners. The flags
 * isEditInProgress, isSearchInProgress, isTesting and hasSearchStatus decide which parts render.
 * The model list is loaded through the mediation service, and editModel holds the partition being
 * edited or tested. The parent controller is told of EDITING, CANCEL and UPDATE steps. Searches
 * run asynchronously and finish in serviceAction, while row selections fetch full entities through
 * the DSI service for export.
 */
package com.obviro.netview.app.mediation.view;

import com.obviro.common.binder.Factory;
import com.obviro.netview.app.core.menu.DefaultActionImpl;
import com.obviro.netview.common.NVContext;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.common.view.columns.UserColumnFunctions;
import com.obviro.netview.controllers.NVManager;
import com.obviro.netview.service.IServiceCallback;
import com.obviro.netview.service.IServiceEvent;
import com.obviro.netview.service.ServiceExecutor;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.IAsyncComponent;
import com.obviro.netview.ui.component.core.Notify;
import com.obviro.netview.ui.component.editor.IActionController;
import com.obviro.netview.ui.component.rc.jobviewer.JobViewer;
import com.obviro.netview.ui.composite.table.builder.BeanTableBuilder;
import com.obviro.netview.ui.composite.table.domain.ITableSortProvider;
import com.obviro.netview.ui.composite.table.listeners.RowSelectionListener;
import com.obviro.netview.ui.composite.table.listeners.SelectionEvent;
import com.obviro.netview.ui.composite.table.skins.SkinType;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nva.portal.log.Log;
import com.obviro.nva.portal.log.Logger;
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
import com.obviro.redcell.interfaces.mediation.dto.PartitionDTO;
import com.obviro.transport.beans.AttributeListValue;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.beans.BeanSummary;
import com.obviro.transport.filter.Filter;
import com.obviro.web.component.builders.composite.ButtonGroupBuilder;
import com.obviro.web.component.builders.core.FormLayoutBuilder;
import com.obviro.web.component.builders.core.GridBuilder;
import com.obviro.web.component.builders.core.InputIPV4AddressExtBuilder;
import com.obviro.web.component.builders.core.LabelBuilder;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.builders.core.PanelSectionBuilder;
import com.obviro.web.component.builders.core.SimplePopupBuilder;
import com.obviro.web.component.common.ButtonType;
import com.obviro.web.component.ifw.html.HtmlPanelGroup;
import com.obviro.web.component.input.IPV4Mode;
import com.obviro.web.component.layout.forms.ColumnStyle;
import com.obviro.web.component.layout.popup.PanelPopup;
import com.obviro.web.component.style.WebColor;
import com.obviro.web.component.style.domain.ClearType;
import com.obviro.web.component.style.domain.Corner;
import com.obviro.web.component.util.EL;
import com.obviro.web.component.util.FacesUtils;
import com.google.common.collect.Lists;

import java.util.List;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.event.ActionEvent;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.SerializationUtils;

public class PartitionPanel implements IServiceCallback, IController, IAsyncComponent<UIComponent>, ITableSortProvider<PartitionDTO>, RowSelectionListener, IDataSourceHandler<List<BeanEntity>>, IPCViewSource<List<BeanEntity>, PanelPopup>
{
    private static Log                                LOG             = Logger.getLogger(PartitionPanel.class);

    private static final String                       CONTROLLER      = "MedPartitionCtrl";
    private static final String                       VIEW_MSG_CAT    = "partition.view.edit";
    private static final String                       TABLE_MSG_CAT   = "partition.view.edit.table";
    private IMessages                                 msg;
    private IMediationService                         service;
    private boolean                                   isSaving;
    private List<PartitionDTO>                     model;
    private BeanTableBuilder                   		   table;
    private boolean                                   isEditInProgress;
    private boolean                                   isSearchInProgress;
    boolean isControlPanel;
    /**
     * Row limit passed to getAllPartitions when the table model is loaded.
     */
    private int                                       maxRows         = 350;
    /**
     * Partition being edited, saved or tested. For EDIT it is a serialized copy of a row, for ADD
     * a new empty DTO, and for TEST the row object itself.
     */
    private PartitionDTO                           editModel;
    // Row of the existing partition being edited; doSave puts the edited copy back there.
    private int                                       editIndex;
    AttributeListValue                                rtEntries;
    PartitionEditor                                editView;
    HtmlPanelGroup                                    editForm;
    private boolean                                   isTesting;
    private IActionController<PartitionDTO>        parentController;
    private MediationControlPanelView                  parent;
    private String                                    ipAddress;
    /**
     * Message shown after a successful IP search. It stays null when nothing was found, which
     * isSearchFailed relies on.
     */
    String                                            searchResults;
    InputIPV4AddressExtBuilder                        ipSearchInput;
    /**
     * Set only once a search result has arrived, so the failure label stays hidden while a search
     * is pending.
     */
    boolean                                           hasSearchStatus;
    /**
     * Full entities for the selected table rows, fetched in rowSelectionChange. Export and
     * getCurrentSelection read them.
     */
    List<BeanEntity>                                  selectedBeans;
    IDSIService                                      dsiService;
    SimplePopupBuilder                               testPopup;

    /**
     * Registers this instance under CONTROLLER before any view is built, because the buttons,
     * rendered flags and editor binding all refer to that EL name. The mediation service is also
     * fetched eagerly here.
     */
    PartitionPanel(IActionController<PartitionDTO> parentController, MediationControlPanelView parent)
    {
        msg = MessageFactory.load("localization.mediation_messages");
        getService();
        dsiService = ServiceFactory.get(IDSIService.class);
        ComponentRegistry.register(CONTROLLER, this);
        this.parentController = parentController;
        this.parent = parent;
    }

    /**
     * Same as the two-argument constructor, and also records whether the panel is used in a
     * control panel.
     */
    public PartitionPanel(IActionController<PartitionDTO> parentController, MediationControlPanelView parent, boolean isControlPanel)
    {
        this(parentController, parent);
        this.isControlPanel = isControlPanel;
    }

    public void displayEditor()
    {

    }

    public boolean isSavingInProgress()
    {
        return isSaving;
    }

    /**
     * Fetches the mediation service on first use and caches it in the field.
     */
    private IMediationService getService()
    {
        if (service == null)
        {
            service = ServiceFactory.get(IMediationService.class);
        }
        return service;
    }

    public boolean isEditInProgress()
    {
        return isEditInProgress;
    }

    public void setEditInProgress(boolean isEditInProgress)
    {
        this.isEditInProgress = isEditInProgress;
    }

    /**
     * Builds the whole view. The table lists "oid" twice: first as a name column rendered from the
     * summary, then as an 85-pixel action column with EDIT, DELETE and TEST buttons that post to
     * tableAction. Sorting uses this class as provider id 1. If building fails, the stack trace is
     * printed and an empty panel is returned, so the page still renders.
     */
    @SuppressWarnings("unused")
    @Override
    public UIComponent getComponent()
    {
        try
        {
            table = Component.table().bean("medPartTbl").sort(true).sortProvider(this, 1).multiSelection(true).rowSelectListener(this).column("oid", msg.get(TABLE_MSG_CAT, "name"), UserColumnFunctions.summary("oid"))
            .column("description", msg.get(TABLE_MSG_CAT, "description")).column("domain", msg.get(TABLE_MSG_CAT, "domain")).column("routingEntries", msg.get(TABLE_MSG_CAT, "routingEntries"))
            .column("oid", msg.get(TABLE_MSG_CAT, "actions"), UserColumnFunctions.cellButtons(EL.get(getELName(), "tableAction"), UserColumnFunctions.TableCellButton.CellButton.EDIT, UserColumnFunctions.TableCellButton.CellButton.DELETE, UserColumnFunctions.TableCellButton.CellButton.TEST), 85).modelEL(EL
                    .get(getELName(), "model")).paginated(13).style(SkinType.DEFAULT);

            // The test-result popup renders only while isTestPopupVisible is true. doTest fills
            // its header and body later.
            testPopup = Component.simplePopup("testPartPopupId").ve("rendered", this, "testPopupVisible", Boolean.class);

            // The heading, buttons and table section render only while the overlay edit panel is
            // hidden, so the overlay and the table are never shown together.
            PanelBuilder panel = Component.panel().add(testPopup).add(buildEditorPanel())
                            .add(Component.panelSection().heading(msg.get("partition.view.edit", "title"))
                            .ve("rendered", EL.not(getELName(), "editPanelVisible"), Boolean.class).items()
                    .add(Component.button(ButtonType.ADD).title(msg.get("partition.view.edit", "button.add")).actionListener(EL.get(getELName(), "addPartition")))
                    .add(Component.button(ButtonType.SEARCH).title(msg.get("partition.view.edit", "button.search")).actionListener(EL.get(getELName(), "findPartition")))
                    .add(Component.buttonDropDown("prtImpBtn", msg.get("partition.view.edit", "button.impexp")).width(125).addItem("prtImportBtn", msg.get("partition.view.edit", "button.import"), EL.get(getELName(), "importPartition")).addItem("prtExSelBtn", msg.get("partition.view.edit", "button.exportsel"), EL.get(getELName(), "exportSelection")).addItem("prtExAllBtn", msg.get("partition.view.edit", "button.exportall"), EL.get(getELName(), "exportAll"))).end()
                    .add(Component.panel().style().height(425).clear(ClearType.BOTH).margin(Corner.TOP, 2).end().add(Component.panel().add(table))));

            return panel.build();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return Component.panel().build();
    }

    /**
     * Builds the overlay, which renders while editing or searching. Inside it, the editor section
     * renders only during an edit and the search section only during a search. The shared button
     * group follows both.
     */
    private UIComponent buildEditorPanel()
    {
        PanelBuilder editPanelBuilder = Component.panel().styleCSS("position:relative; z-index:10000; height:461px; ").overlayStyle().ve("rendered", this, "editPanelVisible", Boolean.class);
        editPanelBuilder.add(Component.panel().style().padding(new int[] { 5, 5, 5, 5 }).end().ve("rendered", this, "editInProgress", Boolean.class).add(Component.panelSection().heading(msg.get("partition.view.edit", "title")).add(buildPartitionEditor())));

        editPanelBuilder.add(buildPartitionSearchPanel());

        editPanelBuilder.add(getButtonPanel());

        return editPanelBuilder.build();
    }

    /**
     * Creates editForm once, with a message component tied to its client id. Later calls reuse the
     * same panel, clear its children and put in a new PartitionEditor made from the current
     * editModel. Because of this, editModel must be set before the call.
     */
    @SuppressWarnings("unused")
    private UIComponent buildPartitionEditor()
    {
    	if (editForm == null) {
			editForm = (HtmlPanelGroup) Component.panel().style().height(220).clear(ClearType.BOTH).margin(Corner.TOP, 2).end().build();
			// Add message component
			editForm.getChildren().add(Component.message("pEdMsgz").forComponent(editForm.getClientId(FacesContext.getCurrentInstance())).build());
		} else {
			editForm.getChildren().clear();
		}
        // The editor is bound under "MedPartitionCtrl.editView", which resolves through
        // getEditView to this field.
        editView = PartitionEditor.create(CONTROLLER+".editView", editModel, "p", getService(), true);
        editForm.getChildren().add(editView.getComponent());
        return editForm;
    }

    @SuppressWarnings("unused")
    private UIComponent buildPartitionSearchPanel()
    {
        // The IP field is required, so the form has to validate before searchAction can read its
        // value.
        ipSearchInput = Component.rc().ipAddressExtended("ipSearch").mode(IPV4Mode.DEFAULT).required(true).retain();
        FormLayoutBuilder searchForm = Component.formLayout().id("mpSrchPanel").hideHints(true).localization(msg, TABLE_MSG_CAT)
            .columnStyle(ColumnStyle.INLINE_LABELS_LEFT).column().widthPercent(70).addField(ipSearchInput).end();

        // One-column grid with three parts: the search form, an info label shown when
        // searchResults is not empty, and a red failure label shown when isSearchFailed is true.
        GridBuilder searchPanelBuilder = Component.grid().cols(1).style().height(100).widthPercent(100).end().add(Component.panel().add(searchForm)).add(Component.panel().add(Component.label().style().color(WebColor.ALARM_INFO).end().ve("value", this, "searchResults", String.class).ve("rendered", EL.notEmpty(CONTROLLER, "searchResults"), Boolean.class))).add(Component.panel()
            .add(Component.label().style().color(WebColor.CONSOLE_RED).end().value(msg.fetch("partition.view.edit.search.failed"))).ve("rendered", EL.get(CONTROLLER, "searchFailed"), Boolean.class));

        return Component.panel().style().padding(new int[] { 5, 5, 5, 5 }).end().ve("rendered", this, ("searchInProgress"), Boolean.class)
                .add(Component.panelSection().heading(msg.get("partition.view.edit", "search.title")).add(searchPanelBuilder)).build();
    }

    /**
     * Apply, Test and Cancel show during editing. Search and Close show during a search. Close is
     * immediate, so JSF runs it before validation and the required IP field cannot block leaving
     * the search. The status text shows while isTesting is true, and searchAction sets that flag.
     */
    private ButtonGroupBuilder getButtonPanel()
    {
        return Component.buttonGroup().enabledTopBorderLine(true)
        .addButton(Component.button(ButtonType.APPLY).ve("rendered", EL.not(CONTROLLER, ("searchInProgress")), Boolean.class).actionListener(EL.get(CONTROLLER, "applyAction")))
        .addButton(Component.button(ButtonType.SEARCH).id("srchBtn2").title(msg.get(VIEW_MSG_CAT, "button.search")).ve("rendered", this, ("searchInProgress"), Boolean.class).actionListener(EL.get(CONTROLLER, "searchAction")))
        .addButton(Component.button(ButtonType.TEST).id("prtTest").title(msg.get(VIEW_MSG_CAT, "button.test")).ve("rendered", EL.not(CONTROLLER, ("searchInProgress")), Boolean.class).actionListener(EL.get(CONTROLLER, "testAction")))
        .addButton(Component.button(ButtonType.CANCEL).ve("rendered", EL.not(CONTROLLER, ("searchInProgress")), Boolean.class).actionListener(EL.get(CONTROLLER, "cancelAction")))
        .addButton(Component.button(ButtonType.CLOSE).ve("rendered", EL.get(CONTROLLER, ("searchInProgress")), Boolean.class).actionListener(EL.get(CONTROLLER, "closeAction")).immediate(true))
        .addStatusComponent(EL.get(CONTROLLER, ("testing")), msg.get(VIEW_MSG_CAT, "button.search.status"))
        .noLeftMargin(true);
    }

    /**
     * Starts a new partition. It needs editForm to exist already, which getComponent ensures
     * through buildEditorPanel. The editor is rebuilt around a new empty DTO, and the parent is
     * told an edit has begun.
     */
    public void addPartition(ActionEvent e)
    {
    	editForm.getChildren().clear();
        editModel = new PartitionDTO();
        buildPartitionEditor();
        isEditInProgress = true;
        parentController.invokeAction(IActionController.ACTION.EDITING, null);
    }

    /**
     * Opens the overlay in search mode. The search itself starts only when the Search button calls
     * searchAction.
     */
    public void findPartition(ActionEvent e)
    {
        isSearchInProgress = true;
        parentController.invokeAction(IActionController.ACTION.EDITING, null);
    }

    public void testAction(ActionEvent e)
    {
        doTest();
    }

    /**
     * Clears the previous result and sets isTesting so the status text shows. It then starts an
     * asynchronous findPartition call tagged "SEARCH", and serviceAction matches that tag when the
     * result comes back. Errors raised while starting the call are only printed.
     */
    public void searchAction(ActionEvent e)
    {
        isTesting = true;
        hasSearchStatus = false;
        searchResults = null;
        ipAddress = ipSearchInput.getValue();

        try
        {
            ServiceExecutor.runAsync(getService(), this, "SEARCH").findPartition(ipAddress);
        }
        catch (Throwable t)
        {
            t.printStackTrace();
        }
    }

    /**
     * Leaves search mode and clears isTesting, which hides any pending search status.
     */
    public void closeAction(ActionEvent e)
    {
        isSearchInProgress = false;
        isTesting = false;

        parentController.invokeAction(IActionController.ACTION.CANCEL, null);
    }

    /**
     * isTesting serves both search status and test results, so the popup is suppressed while a
     * search is open. For example, during a running search both flags are true and this returns
     * false.
     */
    public boolean isTestPopupVisible()
    {
        return isTesting && !isSearchInProgress;
    }

    public void onTestResultsClose(ActionEvent e)
    {
        setTesting(false);
    }

    /**
     * Runs the partition test synchronously. A popup opens only when the call succeeds and returns
     * a job token. The header gets onTestResultsClose as its close listener and the partition name
     * in its title, and the body shows the job viewer for that token. Any other result shows an
     * error notice, and an exception shows a second error notice.
     */
    private void doTest()
    {
        try
        {

            ReturnParams results = getService().testPartition(editModel);
            if ((results.isSuccess()) && (results.getToken() != null))
            {
                setTesting(true);

                testPopup.header(EL.get(getELName(), "onTestResultsClose"), null, msg.fetch("partition.view.edit.test.title", new String[] { editModel.getName() }));
                testPopup.body(JobViewer.getViewerWrapped(results.getToken(), Boolean.TRUE.booleanValue(), Boolean.FALSE.booleanValue())).build();
            }
            else
            {
                Notify.getInstance().error(msg.fetch("partition.view.edit.test.error"));
            }
        }
        catch (Exception ex)
        {
            Notify.getInstance().error(msg.fetch("partition.view.edit.test.error2"));
            ex.printStackTrace();
        }
    }

    /**
     * Saves editModel through the service. On failure the editor stays open and the service
     * message is appended to the error notice.
     */
    private void doSave()
    {
        UpdateParams<PartitionDTO> result = getService().savePartition(editModel);
        if (result.isSuccess())
        {
            // A null oid together with a returned id means a new partition. It gets the id and is
            // appended to the table model. Otherwise its summary is refreshed, and an edited copy of
            // a row is put back in that row.
            if ((editModel.getOid() == null) && (result.getEntityId() != null))
            {
                editModel.setOid(result.getEntityId());
                model.add(editModel);
            }
            else
            {
                // model.set and model.add store the same editModel reference, so the routing
                // entries copied from the returned object further down also show in the table row.
                if (editModel.getOid() != null)
                    model.set(editIndex, editModel);
                NVManager.getInstance().refreshSummary(editModel.getOid());
            }
            if ((result.getUpdateObject() != null) && (result.getUpdateObject().getRoutingEntries() != null))
            {
                editModel.setRoutingEntries(result.getUpdateObject().getRoutingEntries());
            }

            Notify.getInstance().success(msg.fetch("partition.view.edit.save.success"));
            parentController.invokeAction(IActionController.ACTION.UPDATE, null);
            // Cleared only after a successful save, so a failed save leaves the editor open for
            // correction.
            isEditInProgress = false;
        }
        else
        {
            Notify.getInstance().error(msg.fetch("partition.view.edit.save.error") + " " + result.getResponse().getMessage());
        }
    }

    /**
     * The editor produces the edited DTO. It replaces editModel before saving, and doSave relies
     * on editIndex still pointing at its row.
     */
    public void applyAction(ActionEvent e)
    {
        editModel = editView.getResult();
        doSave();
    }

    public void cancelAction(ActionEvent e)
    {
        isEditInProgress = false;
        parentController.invokeAction(IActionController.ACTION.CANCEL, null);
    }

    /**
     * Reads the clicked button name and row index from request parameters. An unknown button name
     * makes valueOf throw, and a non-numeric index makes parseInt throw.
     */
    public void tableAction(ActionEvent e)
    {
        UserColumnFunctions.TableCellButton.CellButton buttonClicked = UserColumnFunctions.TableCellButton.CellButton.valueOf(FacesUtils.getRequestParameter("actionId"));
        int rowIndex = Integer.parseInt(FacesUtils.getRequestParameter("rowIndex"));

        switch (buttonClicked)
        {
            case EDIT:
                // A copy of the row is edited, so changes reach the row only with applyAction.
                editIndex = rowIndex;
                // SerializationUtils.clone makes a deep copy by serializing and deserializing the
                // row, so cancelling an edit leaves the table row unchanged.
                editModel = (PartitionDTO) SerializationUtils.clone(model.get(rowIndex));
                buildPartitionEditor();
                isEditInProgress = true;
                parentController.invokeAction(IActionController.ACTION.EDITING, null);
                break;
            case DELETE:
                doDelete(rowIndex);
                break;
            case TEST:
                // TEST works on the row object itself, not a copy.
                editModel = model.get(rowIndex);
                doTest();
        }
    }

    /**
     * Deletes on the server first and removes the row from the model only if that succeeds. An
     * empty or null model does nothing. An index outside the list throws, and that exception is
     * caught and printed like any other.
     */
    private void doDelete(int index)
    {
        try
        {
            if ((model != null) && (model.size() > 0))
            {
                PartitionDTO del = model.get(index);
                ReturnParams result = getService().deletePartition(model.get(index).getOid());
                if (result.isSuccess())
                {
                    model.remove(index);
                    Notify.getInstance().success(msg.fetch("partition.view.edit.delete.success", new String[] { del.getName() }));
                }
                else
                {
                    Notify.getInstance().error(String.format("Unable to delete Mediation Partition (%s). Error: %s", new Object[] { del.getName(), result.getResponse().getMessage() }));
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public List<PartitionDTO> getModel()
    {
        return model;
    }

    /**
     * True only after a search has answered with no match. For example, hasSearchStatus true with
     * searchResults null gives true, while a pending search has hasSearchStatus false and gives
     * false.
     */
    public boolean isSearchFailed()
    {
        return (hasSearchStatus) && ((searchResults == null) || (searchResults.length() == 0));
    }

    public void setSearchFailed(boolean failed)
    {
    }

    /**
     * The overlay shows during either an edit or a search.
     */
    public boolean isEditPanelVisible()
    {
        return (isEditInProgress) || (isSearchInProgress);
    }

    public String getLoadingText()
    {
        return msg.fetch("partition.view.edit.load.text");
    }

    /**
     * Must run before refreshDataModel, which clears the existing list and therefore needs it to
     * be non-null.
     */
    public void initDataModel()
    {
        model = Lists.newArrayList();
        updateModel();
    }

    public void refreshDataModel()
    {
        model.clear();
        updateModel();
    }

    public PartitionDTO getEditModel()
    {
        return editModel;
    }

    public void setEditModel(PartitionDTO editModel)
    {
        this.editModel = editModel;
    }

    public PartitionEditor getEditView()
    {
        return editView;
    }

    public void setEditView(PartitionEditor editView)
    {
        this.editView = editView;
    }

    public void setTesting(boolean isTesting)
    {
        this.isTesting = isTesting;
    }

    public boolean isTesting()
    {
        return isTesting;
    }

    public String getSearchResults()
    {
        return searchResults;
    }

    public void setSearchResults(String searchResults)
    {
        this.searchResults = searchResults;
    }

    public String getIpAddress()
    {
        return ipAddress;
    }

    public void setIpAddress(String ipAddress)
    {
        this.ipAddress = ipAddress;
    }

    public void setSearchInProgress(boolean isSearchInProgress)
    {
        this.isSearchInProgress = isSearchInProgress;
    }

    public boolean isSearchInProgress()
    {
        return isSearchInProgress;
    }

    public void setParent(MediationControlPanelView parent)
    {
        this.parent = parent;
    }

    public MediationControlPanelView getParent()
    {
        return parent;
    }

   

    public String getELName()
    {
        return CONTROLLER;
    }

    public String getEL(String attribute)
    {
        return EL.get(getELName(), attribute);
    }

   
    /**
     * Returns the same list whatever the provider id is.
     */
    public List<PartitionDTO> currentModelFor(int sortProviderId)
    {
        return model;
    }

    /**
     * Returns the sort key for a column. "oid" sorts by the summary name that NVManager holds for
     * the partition's oid. Columns not listed here, such as routingEntries, return null.
     */
    @SuppressWarnings("rawtypes")
    public Comparable<?> valueFor(PartitionDTO bean, String columnName)
    {
        if("oid".equals(columnName))
        {
            return NVManager.getInstance().getSummary().get(bean.getOid()).getName();
        }
        else if("name".equals(columnName))
        {
            return bean.getName();
        }
        else if("description".equals(columnName))
        {
            return bean.getDescription();
        }
        else if("domain".equals(columnName))
        {
            return bean.getDomain();
        }
        return null;
    }

    /**
     * Handles only events whose tag starts with "SEARCH". It clears isTesting to hide the status
     * and sets hasSearchStatus. On a non-empty result it builds a message from the searched IP and
     * the first match's name. Any other outcome leaves searchResults null, which makes
     * isSearchFailed true.
     */
    public void serviceAction(IServiceEvent event)
    {
        try
        {
            String type = (String)event.getUserObject();
            if (type.startsWith("SEARCH"))
            {
                SimpleModelParams<PartitionDTO> result = (SimpleModelParams<PartitionDTO>)event.getResult();


                isTesting = false;
                hasSearchStatus = true;
                if ((result != null) && (result.isSuccess()) && (result.getModel() != null) && (result.getModel().size() > 0))
                {
                    searchResults = msg.fetch("partition.view.edit.search.success", new String[] { ipAddress,

                    result.getModel().get(0).getName() });
                } else {
                    searchResults = null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


	/**
	 * Hands the import to a DefaultActionImpl, with this object as data source and the parent view
	 * as the place where popups are shown.
	 */
	public void importPartition(ActionEvent e) {
		DefaultActionImpl actionImpl = Factory.getInstance(DefaultActionImpl.class);
		actionImpl.setDataSourceHandler(this);
		actionImpl.setViewSource(getParent());
		actionImpl.importEntities(e);
    }
  
    
    /**
     * Does nothing unless the table has rows and at least one row is selected. The export then
     * works with this object as data source.
     */
    public void exportSelection(ActionEvent e) {
    	if (((model != null) && (model.size() > 0)) && ((selectedBeans != null) && (selectedBeans.size() > 0))) {
			DefaultActionImpl actionImpl = Factory.getInstance(DefaultActionImpl.class);
			actionImpl.setDataSourceHandler(this);
			actionImpl.setViewSource(getParent());
			actionImpl.exportEntities(e);
    	}
    }
    
    /**
     * Exports only when the model has at least one row.
     */
    public void exportAll(ActionEvent e) {
    	if ((model != null) && (model.size() > 0)) {
			DefaultActionImpl actionImpl = Factory.getInstance(DefaultActionImpl.class);
			actionImpl.setDataSourceHandler(this);
			actionImpl.setViewSource(getParent());
			actionImpl.exportEntitiesAll(e);
    	}
    }
 
	public boolean isNoTableSelection() {
    	return (selectedBeans == null || selectedBeans.size() == 0) ? true : false;
    }

	/**
	 * Rebuilds the selection from scratch. Indices past the end of the model are skipped, and the
	 * remaining rows' oids are used to fetch the full "Partition" entities. If no oid is collected
	 * or the fetch throws, selectedBeans stays as the empty list cleared above.
	 */
	@Override
	public void rowSelectionChange(SelectionEvent e) {
		if (selectedBeans == null) {
			selectedBeans = Lists.newArrayList();
		}
		List<String> selectedOids = Lists.newArrayList();
		selectedBeans.clear();
		for (Integer i : e.getSelectedRows()) {
			if (i >= model.size()) {
               continue;
			}
			selectedOids.add(model.get(i).getOid());
		}
		if (CollectionUtils.isNotEmpty(selectedOids)) {
			try {
				ReturnParams results = dsiService.getEntitiesByID("Partition", null, selectedOids);
				selectedBeans = results.getResults();
			} catch (Exception e1) {
			}
		}
	}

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
	 * Matches the "Partition" type used for the entity fetch and the summary load.
	 */
	@Override
	public String getParentTypeKey() {
		return "Partition";
	}
    
	/**
	 * Popups are shown and closed by the parent view, which is also the view source given to
	 * DefaultActionImpl.
	 */
	public void close(IPopupPanel<List<BeanEntity>, PanelPopup> popup) {
		this.getParent().close(popup);
	}
	
	@Override
	public void display(IPopupPanel<List<BeanEntity>, PanelPopup> popup) {
		this.getParent().display(popup);
	}

	@Override
	public void updateView() {
		// no implementation 
	}
	
	@Override
	public boolean rendersForm() {
		return false;
	}
	
	@Override
	public void refresh() {
	}
	
	public void alert(AlertType type, String title, String message) {
		// no implementation
	}
	
	public void alert(String icon, String title, String message, boolean displayGrowl) {
		// no implementation
	}

	public void alertGrowl(AlertType type, String title, String message) {
		// no implementation
	}

	/**
	 * Appends up to maxRows partitions to the existing model. It does not clear the list, so
	 * callers are expected to clear or recreate it first, as initDataModel and refreshDataModel
	 * do. The partition summaries are requested before the rows are added.
	 */
	private void updateModel()
    {
        try
        {
            SimpleModelParams<PartitionDTO> result =  getService().getAllPartitions(maxRows);
            // load partition summaries for the current instance
            NVManager.getInstance().getSummaries("Partition", NVContext.getCurrent().getInstanceId(), true);

            // On failure the model is left as it was, which is empty when called from
            // initDataModel or refreshDataModel, and the service message is shown.
            if (result.isSuccess()) {
                 model.addAll(result.getModel());
            } else {
               Notify.getInstance().error("Unable to get Mediation Partitions. Error: " + result.getResponse().getMessage());
            }
        }
        catch (Exception e)
        {
           e.printStackTrace();
        }
    }

}
