/*
 * Provides a popup editor for one binding object definition, which it loads from the event service
 * by OID. It shows the definition's read-only properties, a correlation-type combo and a
 * forced-conversion checkbox. A paginated table lists the latent-mined varbinds, a selector popup
 * adds new ones, and Save and Cancel buttons close the editor. Each row change edits two lists
 * together: the table rows in varbindEntries and the OID list that getMineVarBindObjects returns.
 * create registers and initializes the instance, and getComponent builds the component tree once.
 * After that, the page calls back through EL expressions under the controller name. Those
 * callbacks share the popupPanelVisible, saving and editorDisabled flags.
 */
package com.obviro.netview.ui.component.rc.bindobjdefs;

import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.common.view.columns.UserColumnFunctions;
import com.obviro.netview.controllers.NVManager;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.IAsyncComponent;
import com.obviro.netview.ui.component.core.Notify;
import com.obviro.netview.ui.component.editor.IEditorStateController;
import com.obviro.netview.ui.component.popup.IPopupContext;
import com.obviro.netview.ui.component.rc.core.EntitySelectionView;
import com.obviro.netview.ui.component.rc.core.domain.IEntitySelectorListener;
import com.obviro.netview.ui.component.rc.core.event.EntitySelectionEvent;
import com.obviro.netview.ui.composite.table.builder.BeanTableBuilder;
import com.obviro.netview.ui.composite.table.skins.SkinType;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nvcore.config.manager.IDataSourceHandler;
import com.obviro.nvcore.config.popup.IPopupPanel;
import com.obviro.nvcore.el.IController;
import com.obviro.nvcore.function.Functions;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvsi.alarms.BindingObjectDefinition;
import com.obviro.nvsi.alarms.IEventDefs.BindObjectCorrelationType;
import com.obviro.nvsi.alarms.IEventDefs.NotificationVarBindAssocType;
import com.obviro.nvsi.alarms.IEventService;
import com.obviro.nvsi.transport.ModificationParams;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.beans.BeanInfo;
import com.obviro.web.component.builders.composite.ButtonGroupBuilder;
import com.obviro.web.component.builders.core.FormLayoutBuilder;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.builders.core.PanelSectionBuilder;
import com.obviro.web.component.builders.core.SimplePopupBuilder;
import com.obviro.web.component.functions.ISelectItemFunction;
import com.obviro.web.component.input.ButtonImageType;
import com.obviro.web.component.layout.forms.ColumnStyle;
import com.obviro.web.component.util.EL;
import com.obviro.web.component.util.FacesUtils;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;
import javax.faces.event.ValueChangeEvent;
import javax.faces.model.SelectItem;

import org.apache.commons.collections.CollectionUtils;

/**
 * Serves as both the component builder and the EL controller, so the actions and value bindings in
 * the built tree resolve back to this same instance.
 */
public class BindObjectDefinitionView implements IAsyncComponent<UIComponent>, IController, IPopupContext, IEditorStateController,
IEntitySelectorListener {

    /**
     * Registered name of the instance; every EL expression here, including those built in
     * getAttributeEL and getELName, resolves through it.
     */
    private static final String CONTROLLER       = "bindObjDefEditView";
    private static final String VIEW_MSG_CAT     = "view.bindobjdef";

    /**
     * Fixed size of the root panel, in the units that PanelBuilder.size takes.
     */
    private static final int    POPUP_WIDTH      = 700;
    private static final int    POPUP_HEIGHT     = 635;
    /**
     * Message category for association-type labels; loadBindingsTable and selectionApplied both
     * look up their row labels here.
     */
    private static final String VAR_BIND_ASSOC_TYPE_MSG_CAT="view.eventdef.varbindAssociationType";

    /**
     * Refreshed by close after a successful save so the parent list shows the change; may be null.
     */
    private IDataSourceHandler<List<BeanEntity>> parentHandler;
    /**
     * The definition being edited; the combo writes its correlation type here, and
     * saveBindObjDefData sends the whole object to the service.
     */
    private BindingObjectDefinition bindObjDefData;

    private List<SelectItem> correlationTypeItems;
    /**
     * Rows of the bindings table, kept parallel to the mined OID list: each add in
     * selectionApplied and each delete in tableAction touches both.
     */
    private List<BindingsTableEntry> varbindEntries;
    private IMessages msg;
    private IEventService service;

    private BeanTableBuilder bindingsTable;
    private PanelBuilder             rootPanel;

    private EntitySelectionView.EntitySelectionViewBuilder selectionView;

    private IPopupPanel<?,?>         popup;
    private SimplePopupBuilder       pp;
    private boolean                  popupPanelVisible;

    /**
     * True only while a save call is in progress; it disables the buttons and makes cancel do
     * nothing.
     */
    private boolean                  saving                 =false;
    /**
     * Set to this in initialize, so setState calls from the add and selection handlers reach this
     * instance's setState.
     */
    private IEditorStateController    editorController;
    private boolean editorDisabled;

    /**
     * Reused across selector openings; it is cleared and refilled each time rather than replaced.
     */
    private List<String> excludeList;

    /**
     * Registers the instance before initializing it so the controller name resolves as soon as the
     * component is built; eventdefId is used as the binding object OID.
     */
    public static BindObjectDefinitionView create(String eventdefId,IDataSourceHandler<List<BeanEntity>> parentHandler)
    {
        BindObjectDefinitionView view = ComponentRegistry.register(CONTROLLER,new BindObjectDefinitionView());
        view.initialize(eventdefId,  parentHandler);
        return view;
    }

    /**
     * The order matters: msg must be loaded before loadBindingsTable looks up labels, and service
     * before getBindObjDefinition. Any exception is printed and swallowed, leaving later fields
     * null, so the failure surfaces in getComponent's error panel.
     */
    private void initialize(String bindObjDefOid,IDataSourceHandler<List<BeanEntity>> parentHandler)
    {
        try
        {
            this.parentHandler = parentHandler;
            this.editorController = this;
            msg= MessageFactory.loadByType("EM_Alarm");
            // Maps each BindObjectCorrelationType constant to a SelectItem through
            // CorrelationTypeSelectItem, giving one combo entry per constant.
            correlationTypeItems = Functions.foreach(Lists.newArrayList(BindObjectCorrelationType.values()),
                    new CorrelationTypeSelectItem());
            service = getService();
            bindObjDefData=service.getBindObjDefinition(bindObjDefOid);
            loadBindingsTable();

        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Builds the tree only on the first call and caches the builder in rootPanel; later calls only
     * call build again on that cached builder.
     */
    @Override
    public UIComponent getComponent()
    {
        if (rootPanel == null)
        {
            try
            {
                FormLayoutBuilder editFieldPanel=Component.formLayout()
                .localization(msg, VIEW_MSG_CAT)
                .section(msg.get(VIEW_MSG_CAT,"titleProperties"))
                .columnStyle(ColumnStyle.INLINE_LABELS_LEFT)
                .column()
                    .addField(Component
                        .text()
                        .value(bindObjDefData.getBindObjOid()),
                        "bindObjOid", msg.get(VIEW_MSG_CAT, "bindObjOid"))
                    .addField(Component
                        .text()
                        .value(bindObjDefData.getName()),
                        "name",msg.get(VIEW_MSG_CAT, "name"))
                    .addField(Component
                            .textarea()
                            .id("description")
                            .rows(3)
                            .style()
                                .width(325)
                                .end()
                            .resizble(false)
                            .readonly(true)
                            .ve("value", getAttributeEL("bindObjDefData.description"), String.class))
                    .addField(Component
                            .text()
                            .value(bindObjDefData.getMibName()),
                            "mibName",msg.get(VIEW_MSG_CAT, "mibName"))
                    .addField(Component
                            .text()
                            .value(bindObjDefData.getType()),
                            "type",msg.get(VIEW_MSG_CAT, "type"))
                    .addField(Component
                            .comboSelection("correlationType")
                            .ve("value", getAttributeEL("correlationType"),
                                    BindObjectCorrelationType.class)
                                    .onChange(getAttributeEL("correlationTypeChanged"),true)
                                    .addItems(correlationTypeItems)
                              )
                .addField(Component.checkbox("forcedConversion")
                        .ve("value", this,
                                 "bindObjDefData.forcedConversion", Boolean.class)
                        .onChange(EL.get(CONTROLLER, "forcedConversionChanged")))
                .end();                 

                // Must run before bindingsPanel is assembled, because the panel adds the
                // bindingsTable field.
                buildBindingsTable();

                PanelSectionBuilder bindingsPanel = Component.panelSection()
                                        .heading(msg.get(VIEW_MSG_CAT,"titleBindings"))
                                        .items()
                                            .add(getBindingsButtonPanel())
                                            .end()
                                        .add(bindingsTable);


                // Describes the entity type offered by the selector; selectionApplied reads that
                // type's Name and ObjectOID attributes.
                BeanInfo bInfo=NVManager.getInstance().getBeanInfo("NotificationBindingObjectDefinition");

                selectionView = Component
                        .entitySelectionPanel(bInfo).multiSelect(true).listener(this)
                        .usedInPopup(true);

                // Rendered only while popupPanelVisible is true, which addBindingAction sets and a
                // closing selection event clears.
                pp = Component.simplePopup("bindObjDefSelectorPopupPanId")
                        .ve("rendered", EL.get(CONTROLLER, "popupPanelVisible"),
                                Boolean.class);
                pp.body(selectionView);

                rootPanel = Component.panel().size(POPUP_WIDTH, POPUP_HEIGHT)
                    .add(editFieldPanel)
                    .add(pp)
                    .add(bindingsPanel)
                    .add(getButtonPanel());
            }
            catch (Throwable e)
            {
                e.printStackTrace();
                // Replaces the panel with an error label; because rootPanel is then non-null,
                // later calls show this panel and do not retry the build.
                rootPanel = Component.panel().add(Component.label().error().value(e.getMessage()));
            }
        }
        return rootPanel.build();
    }

    /**
     * Applies the combo selection straight to the definition; this is why the setter below is
     * empty.
     */
    public void correlationTypeChanged(ValueChangeEvent e) {
        BindObjectCorrelationType selection = (BindObjectCorrelationType) e.getNewValue();
        bindObjDefData.setCorrelationType(selection);
    }

    // The value is applied in correlationTypeChanged.
    public void setCorrelationType(BindObjectCorrelationType correlationType) {
    }

    public BindObjectCorrelationType getCorrelationType() {
        return bindObjDefData.getCorrelationType();
    }
    
    
    /**
     * Shows two rows per page, so five entries give three pages. The second varbindOid column
     * renders a delete button whose click goes to tableAction.
     */
    private void buildBindingsTable() {
        int PAGE_SIZE=2;
        bindingsTable = Component.table()
                .bean("actionsTable")
                .sort(true)
                .column("varbindName", msg.get(VIEW_MSG_CAT, "tableColVarName"))
                    .column("varbindOid", msg.get(VIEW_MSG_CAT, "tableColVarOID"))
                    .column("varbindAssocType", msg.get(VIEW_MSG_CAT, "varbindAssocType"))
                    .column("varbindOid", msg.get(VIEW_MSG_CAT, "varbindAction"),
                            UserColumnFunctions.cellButtons(EL.get(CONTROLLER, "tableAction"),
                                    UserColumnFunctions.TableCellButton.CellButton.DELETE))
                .modelEL(EL.get(CONTROLLER, "varbindEntries"))
                .paginated(PAGE_SIZE).style(SkinType.DEFAULT);
    }
    
    /**
     * Rebuilds the rows from the stored mined OIDs, making one service lookup per OID for its
     * name; every row is labelled with the LATENT_MINED association type.
     */
    private void loadBindingsTable() {
        List<String> varBindsLatentMined=bindObjDefData.getMineVarBindObjects();
        varbindEntries=Lists.newArrayList();
        for (String minedBindObjDefOID : varBindsLatentMined) {
            BindingObjectDefinition minedBindObjDef=service.getBindObjDefinition(minedBindObjDefOID);
            varbindEntries.add(new BindingsTableEntry(
                    minedBindObjDef.getName(),
                    minedBindObjDefOID,
                    msg.get(VAR_BIND_ASSOC_TYPE_MSG_CAT, NotificationVarBindAssocType.LATENT_MINED.getValue())));
        }
    }

    /**
     * Only single or multi select events add rows. A bean whose OID is already in the mined list
     * is skipped, so selecting an existing varbind again adds nothing. The closing check runs
     * separately for any event type that closes; it hides the popup and re-enables the buttons.
     */
    @Override
    public void selectionApplied(EntitySelectionEvent event)
    {
        if (event.getType()==EntitySelectionEvent.Type.SELECT_MULTI || event.getType()==EntitySelectionEvent.Type.SELECT_SINGLE)
        {
            List<BeanEntity> beans = event.getSelection();
            if (CollectionUtils.isNotEmpty(beans)) {
                List<String> varBindsLatentMined=bindObjDefData.getMineVarBindObjects();
                for (BeanEntity entity : beans) {
                    String name=entity.getAttribute("NotificationBindingObjectDefinition_Name").getValue();
                    String oid=entity.getAttribute("NotificationBindingObjectDefinition_ObjectOID").getValue();
                    // The label key "L" is used directly here, while loadBindingsTable uses the
                    // LATENT_MINED value.
                    String type=msg.get(VAR_BIND_ASSOC_TYPE_MSG_CAT,"L");
                    BindingsTableEntry entry=new BindingsTableEntry(name,oid,type);
                    if (!varBindsLatentMined.contains(oid)) {
                        varBindsLatentMined.add(oid);
                        varbindEntries.add(entry);
                    }
                }
            }
        }
        if (event.getType().isClosingAction())
        {
            popupPanelVisible = false;
            editorController.setState(STATE.ENABLED);
        }
    }

    /**
     * Reads the clicked action and the row index from request parameters. An unknown actionId
     * makes valueOf throw IllegalArgumentException, and a missing or non-numeric rowIndex makes
     * parseInt throw NumberFormatException.
     */
    public void tableAction (ActionEvent e) {
        UserColumnFunctions.TableCellButton.CellButton  buttonClicked = UserColumnFunctions.TableCellButton.CellButton
                .valueOf(FacesUtils.getRequestParameter("actionId"));
        int rowIndex = Integer.parseInt(FacesUtils
                .getRequestParameter("rowIndex"));
        switch (buttonClicked)
            {
            case DELETE:
                // Removes the row at that index in varbindEntries, then removes the first matching
                // OID from the mined list so the two lists stay in step.
                BindingsTableEntry removedEntry=varbindEntries.remove(rowIndex);
                bindObjDefData.getMineVarBindObjects().remove(removedEntry.getVarbindOid());
                break;

            }
    }

    public boolean isPopupPanelVisible()
    {
        return popupPanelVisible;
    }
    
    
    public List<BindingsTableEntry>getVarbindEntries() {
        return varbindEntries;
    }

    /**
     * The button opens the selector popup through addBindingAction.
     */
    private ButtonGroupBuilder getBindingsButtonPanel() {
        return Component.buttonGroup()
                .addTitleButton(msg.get(VIEW_MSG_CAT, "addBindingBtn"),
                        true, EL.get(CONTROLLER, "addBindingAction"), null).end();
    }
    
    /**
     * Both buttons are disabled whenever isButtonsDisabled returns true, that is while saving or
     * while the selector popup holds the editor disabled.
     */
    private UIComponent getButtonPanel() {
       return Component.grid().cols(2)
               .add(Component.buttonGroup()
            .addTitleImageButton(msg.fetch(VIEW_MSG_CAT+".saveBtn"),
                    false, getAttributeEL("saveBindObjDef"),
                    ButtonImageType.DISK).ve("disabled",
                        getAttributeEL("buttonsDisabled"), Boolean.class).end()
            .addTitleImageButton(msg.fetch(VIEW_MSG_CAT+".cancelBtn"), true,
                    getAttributeEL("cancelBindObjDef"), ButtonImageType.CANCEL)
            .ve("disabled", getAttributeEL("buttonsDisabled"), Boolean.class).end())
            .build();        
    }
    
    
    /**
     * Passes a fresh copy of the current mined OIDs to the selector as its current selection, then
     * loads its model. The editor buttons stay disabled until selectionApplied receives a closing
     * event.
     */
    public void addBindingAction (ActionEvent e) {
        popupPanelVisible = true;
        if (excludeList==null)
            excludeList=new ArrayList<String>();
        else
            excludeList.clear();
        excludeList.addAll(Lists.newArrayList(bindObjDefData.getMineVarBindObjects()));
        selectionView.currentSelection(excludeList);
        selectionView.loadModel();
        editorController.setState(STATE.DISABLED);
    }

    /**
     * On success, the popup closes and the parent refreshes before the notice with the
     * definition's name is shown. On failure, the response message is shown and the editor stays
     * open for another attempt.
     */
    public void saveBindObjDef(ActionEvent event)
    {
        try
        {
            // While saving is true, isButtonsDisabled returns true and cancelBindObjDef does
            // nothing. If saveBindObjectDefinition throws, the catch below resets it.
            saving = true;
            ModificationParams saveParams = service
                    .saveBindObjectDefinition(bindObjDefData);
            if (saveParams.isSuccess())
            {
                close();
                Notify.getInstance().success(
                        msg.fetch(VIEW_MSG_CAT + ".save", new String[]{bindObjDefData.getName()}));
            }
            else
            {
                Notify.getInstance().error(
                        saveParams.getResponse().getMessage());
            }
            saving = false;
        }
        catch (Exception e)
        {
            saving = false;
            e.printStackTrace();
            Notify.getInstance().error(e.toString());
        }
    }
    
    public BindingObjectDefinition getBindObjDefData() {
        return bindObjDefData;
    }

    /**
     * Each step is skipped when its reference is null, for example when no popup reference was
     * set.
     */
    private void close()
    {
        if (popup != null)
            popup.close();
        if (parentHandler != null)
            parentHandler.refresh();
    }
    

    /**
     * Does nothing while a save is in progress. Unlike close, it does not refresh the parent, so
     * unsaved edits to the loaded definition are not shown there.
     */
    public void cancelBindObjDef(ActionEvent e)
    {
        if (!saving)
        {
            if (popup != null)
                popup.close();
        }
    }

    /**
     * Builds an expression for an attribute of this controller, such as the saveBindObjDef action
     * or the buttonsDisabled property.
     */
    public String getAttributeEL(String attribute)
    {
        return EL.get(getELName(), attribute);
    }

    @Override
    public String getELName()
    {
        return CONTROLLER;
    }

    @Override
    public void setPopupReference(IPopupPanel<?, ?> popup)
    {
        this.popup = popup;
    }

    /**
     * Only DISABLED sets the flag; any other state clears it.
     */
    @Override
    public void setState(STATE state)
    {
        editorDisabled = (state == STATE.DISABLED);
    }

    /**
     * Read by the disabled bindings on the Save and Cancel buttons.
     */
    public boolean isButtonsDisabled()
    {
        return saving || editorDisabled;
    }

    /**
     * Returning null supplies no loading text.
     */
    @Override
    public String getLoadingText()
    {
        return null;
    }

    @Override
    public void initDataModel()
    {
    }

    /**
     * Looks the service up on first use only; initialize stores the result in the same field.
     */
    private IEventService getService(){
        if( service == null ){
            service = ServiceFactory.get(IEventService.class);
        }
        return service;
    }
    
    public void forcedConversionChanged(ValueChangeEvent e) {
        Boolean value=(Boolean)e.getNewValue();
    }
    
    /**
     * Row bean for the bindings table. The column names varbindName, varbindOid and
     * varbindAssocType resolve to these getters, and tableAction uses the OID to remove the
     * matching mined entry.
     */
    public static class BindingsTableEntry {

        String varbindName;
        String varbindOid;
        String varbindAssocType;

        BindingsTableEntry(String varbindName,String varbindOid,String varbindAssocType) {
            this.varbindName=varbindName;
            this.varbindOid=varbindOid;
            this.varbindAssocType=varbindAssocType;
        }
        public String getVarbindName() {
            return varbindName;
        }
        public void setVarbindName(String varbindName) {
            this.varbindName = varbindName;
        }
        public String getVarbindOid() {
            return varbindOid;
        }
        public void setVarbindOid(String varbindOid) {
            this.varbindOid = varbindOid;
        }
        public String getVarbindAssocType() {
            return varbindAssocType;
        }
        public void setVarbindAssocType(String varbindAssocType) {
            this.varbindAssocType = varbindAssocType;
        }
    }

    /**
     * Uses the enum constant itself as the item value and its display name as the label, so the
     * combo's selection converts back to a BindObjectCorrelationType in correlationTypeChanged.
     */
    static class CorrelationTypeSelectItem implements
            ISelectItemFunction<BindObjectCorrelationType> {

        @Override
        public SelectItem apply(BindObjectCorrelationType item) {
            return new SelectItem(item, item.getDisplayName());
        }
    }
}
