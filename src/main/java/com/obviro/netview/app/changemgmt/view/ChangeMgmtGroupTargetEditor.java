/*
 * Lets a user edit the target list of one compliance policy group in a popup. The constructor
 * registers the editor under a fixed EL name, so the EL bindings built in getComponent call back
 * into this instance. initDataModel loads the group and its targets into targetList. targetList is
 * the same list instance the table displays, so the add, delete and remove-all actions change it
 * in place. saveAction writes the target OIDs into the loaded group, saves it and closes. Closing
 * refreshes the caller's data handler only after a successful save.
 */
package com.obviro.netview.app.changemgmt.view;

import com.obviro.changemgmt.interfaces.dto.CompliancePolicyGroupDTO;
import com.obviro.netview.common.function.EntityFunctions;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.common.view.columns.UserColumnFunctions;
import com.obviro.netview.controllers.NVManager;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.IAsyncComponent;
import com.obviro.netview.ui.component.core.Notify;
import com.obviro.netview.ui.component.popup.IPopupContext;
import com.obviro.netview.ui.component.rc.core.EntitySelectionView;
import com.obviro.netview.ui.component.rc.core.domain.IEntitySelectorListener;
import com.obviro.netview.ui.component.rc.core.event.EntitySelectionEvent;
import com.obviro.netview.ui.composite.table.builder.EntityTableBuilder;
import com.obviro.netview.ui.composite.table.skins.SkinType;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nva.portal.log.Log;
import com.obviro.nva.portal.log.Logger;
import com.obviro.nvcore.config.manager.AlertType;
import com.obviro.nvcore.config.manager.IDataSourceHandler;
import com.obviro.nvcore.config.popup.IPopupPanel;
import com.obviro.nvcore.el.IController;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvsi.changemgmt.IChangeMgmtService;
import com.obviro.nvsi.transport.ReturnParams;
import com.obviro.nvsi.transport.SimpleModelParams;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.beans.BeanSummary;
import com.obviro.web.component.builders.composite.ButtonGroupBuilder;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.builders.core.PanelSectionBuilder;
import com.obviro.web.component.common.ButtonType;
import com.obviro.web.component.input.ButtonImageType;
import com.obviro.web.component.util.EL;
import com.obviro.web.component.util.FacesUtils;
import com.google.common.collect.Lists;

import java.util.List;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;

import org.apache.commons.collections.CollectionUtils;

/**
 * Popup controller for editing the targets of a compliance policy group.
 * This POJO holds the current state for the view.
 *
 */
public class ChangeMgmtGroupTargetEditor implements IController, IAsyncComponent<UIComponent>, IPopupContext, IEntitySelectorListener
{
    static Log LOG = Logger.getLogger(ChangeMgmtGroupTargetEditor.class);
    private static final String CONTROLLER_ID = "proscanTargetViewPanel";
    private static final String MSG_CAT = "group.target.edit";
    private IChangeMgmtService service;
    private String entityId;
    /**
     * Handed to the table as its data model, so the list is changed in place and never replaced
     * while the table is shown; replacing it would leave the table on the old list.
     */
    private List<BeanEntity> targetList = Lists.newArrayList();
    private IPopupPanel<?,?> popup;
    private IMessages msg;
    private IDataSourceHandler<List<BeanEntity>> handler;
    /**
     * Set only after a successful save; close() refreshes the handler only when this is true.
     */
    private boolean saved = false;
    private EntityTableBuilder implicitPanel;
    private EntitySelectionView.EntitySelectionViewBuilder entitySelector;
    /**
     * Backs isEquipmentPopupVisible, which decides whether the selection popup is rendered.
     */
    private boolean isAddingTargets;
    /**
     * Backs isAuthModified; Save stays disabled until an add, delete or remove-all sets this.
     */
    private boolean isModified = false;
    /**
     * Stays null until initInternal loads the group; saveAction writes the edited targets into
     * this object.
     */
    private CompliancePolicyGroupDTO policyModel;

    /**
     * The entity's OID identifies the group for every later service call and summary lookup.
     */
    public ChangeMgmtGroupTargetEditor(BeanEntity entity, IDataSourceHandler<List<BeanEntity>> handler) {
        this.entityId = EntityFunctions.toOid().apply(entity);
        service = ServiceFactory.get(IChangeMgmtService.class);
        msg = MessageFactory.load("localization.cm_messages");
        this.handler = handler;

        // register the controller
        ComponentRegistry.register(CONTROLLER_ID,this);
    }

    /**
     * Runs through initDataModel. It fetches the group first and loads the targets only if that
     * fetch succeeds. If either call fails, an error notification is shown and targetList keeps
     * its current contents. If the group fetch fails, policyModel stays null.
     */
    private void initInternal()
    {
        SimpleModelParams<CompliancePolicyGroupDTO> result = service.getCompliancePolicyGroup(entityId);

        if(result.isSuccess())
        {
            // Takes the first model entry as the group; a successful result is expected to hold at
            // least one entry.
            policyModel = result.getModel().get(0);
            List<String> targets = policyModel.getTargetOids();
            if(CollectionUtils.isEmpty(targets))
            {
                targets = Lists.newArrayList();
            }
            // Targets are fetched separately as full entities, because the table needs beans
            // rather than the group's OID strings.
            SimpleModelParams<BeanEntity> targetResult = service.getCompliancePolicyTargets(entityId);
            if(targetResult.isSuccess())
            {
                List<BeanEntity> allTargets = targetResult.getModel();
                if(CollectionUtils.isNotEmpty(allTargets))
                {
                    // Appends into the existing list instead of assigning a new one, so the
                    // table's data model stays the same instance.
                    targetList.addAll(allTargets);
                }
            }
            else
            {
                Notify.getInstance().error("Error loading targets",targetResult.getResponse().getMessage());
            }
        }
        else
        {
            Notify.getInstance().error("Error loading Group",result.getResponse().getMessage());
        }
    }

    @Override
    public String getELName()
    {
        return CONTROLLER_ID;
    }

    @Override
    public UIComponent getComponent()
    {
        PanelBuilder rootPanel = Component.panel()
                .id("proscanTargetRoot")
                .retain()
                .style()
                .width(675)
                .<PanelBuilder>end();
        try
        {
            // The action column posts to tableAction with a DELETE cell button. The table shows 6
            // rows per page.
            implicitPanel = Component.table()
                    .entity("targetTable", NVManager.getInstance().getBeanInfo("EquipmentManager"))
                    .sort(true)
                    .dataModel(targetList)
                    .style(SkinType.DEFAULT)
                    .column("entityId", MessageFactory.get("tablecolumn.name"), UserColumnFunctions.summary())
                    .column("action", MessageFactory.get("tablecolumn.action"),
                            UserColumnFunctions.cellButtons(EL.get(ChangeMgmtGroupTargetEditor.this.getELName(), "tableAction"),
                                    UserColumnFunctions.TableCellButton.CellButton.DELETE))
                    .paginated(6);

            // This local PanelBuilder shadows the field of the same name; this.implicitPanel,
            // added below, is the table built above.
            PanelBuilder implicitPanel = Component.panel()
                    .add(Component.panelSection()
                            .heading(msg.get(MSG_CAT,"title.implicit"))
                            .items()
                            .add(Component.button()
                                    .imageButton(ButtonImageType.MINUS,msg.get(MSG_CAT,"removeall.button"),true,EL.get(ChangeMgmtGroupTargetEditor.this.getELName(), "onRemoveAll"))
                                    .ve("rendered",EL.get(ChangeMgmtGroupTargetEditor.this.getELName(), "removeRendered"),Boolean.class)
                                    .onClick("if (!confirm('"+msg.get(MSG_CAT,"removeall.confirm")+"')) return false;"))
                            .add(Component.button()
                                    .imageButton(ButtonImageType.PLUS,msg.get(MSG_CAT,"add.button.title"),true,EL.get(ChangeMgmtGroupTargetEditor.this.getELName(), "addAction")))
                            .end())
                    .add(this.implicitPanel);

            // Allows several equipment or equipment-group entities to be picked; the picked ones
            // come back through selectionApplied.
            entitySelector = Component.entitySelectionPanel(Lists.newArrayList("EquipmentManager", "RC_EquipmentGroup"))
                    .listener(this)
                    .multiSelect(true)
                    .usedInPopup(true);

            ButtonGroupBuilder buttonPanel = Component.buttonGroup()
                    .addButton(ButtonType.SAVE,EL.get(ChangeMgmtGroupTargetEditor.this.getELName(), "saveAction"))
                    .ve("disabled", EL.not(ChangeMgmtGroupTargetEditor.this.getELName(), "authModified"),Boolean.class)
                    .end()
                    .addCloseButton(EL.get(ChangeMgmtGroupTargetEditor.this.getELName(), "closeAction"));

            rootPanel.add(Component.simplePopup("chgMgmtGroupTargetSelectPanId")
                    .ve("rendered",EL.get(ChangeMgmtGroupTargetEditor.this.getELName(), "equipmentPopupVisible"),Boolean.class)
                    .body(entitySelector));

            rootPanel.add(Component.panel()
                    .add(Component.panel()
                        .add(Component.panel()
                            .add(implicitPanel)))
                    .add(buttonPanel));

        }
        catch(Throwable e)
        {
            e.printStackTrace();
            rootPanel = Component.panel().add(Component.label().error().value(e.getMessage()));
        }
        return rootPanel.build();
    }

    //-- Actions
    public void addAction(ActionEvent event)
    {
        entitySelector.currentSelection(getOIDs());
        isAddingTargets = true;
        entitySelector.loadModel();
    }

    public boolean isRemoveRendered()
    {
        return CollectionUtils.isNotEmpty(targetList);
    }

    public void onRemoveAll(ActionEvent event)
    {
        targetList.clear();
        // Boolean.TRUE is auto-unboxed into the primitive flag.
        isModified = Boolean.TRUE;
    }

    /**
     * Returns a new list, empty when there are no targets, so the selector never gets null.
     */
    private List<String> getOIDs()
    {
        List<String> completeList = Lists.newArrayList();
        if(CollectionUtils.isNotEmpty(targetList))
        {
            completeList.addAll(EntityFunctions.toOid().each(targetList));
        }
        return completeList;
    }

    /**
     * Handle's save action
     */
    public void saveAction(ActionEvent event)
    {
        try
        {
            policyModel.setTargetOids(EntityFunctions.toOid().each(targetList));
            ReturnParams saveParams = service.saveCompliancePolicyGroup(policyModel);
            if(saveParams.isSuccess())
            {
                // Looks up the display name for the success message from the manager's summaries,
                // keyed by the group OID.
                BeanSummary summary = NVManager.getInstance().getSummary().get(entityId);
                Notify.getInstance()
                    .success(msg.fetch(MSG_CAT+".save",summary.getName()));
                saved = true;
                close();
            }
            else
            {
                Notify.getInstance().show(AlertType.ERROR,
                        msg.get(MSG_CAT+".save.error"),
                        saveParams.getResponse().getMessage(),
                        10);
            }
        } catch (Exception e) {
            Notify.getInstance().show(AlertType.ERROR,
                    msg.get(MSG_CAT+".save.error"),
                    "Exception: "+ e.getMessage(),
                    10);
            e.printStackTrace();
        }
    }

    /**
     * Handle's close action
     */
    public void closeAction(ActionEvent e)
    {
      close();
    }

    /**
     * The popup is closed first. The handler is refreshed only after a save, so cancelling leaves
     * the caller's data as it was.
     */
    private void close()
    {
        if (popup != null)
            popup.close();

        // if we saved refresh the data of the handler
        if (handler != null && saved)
            handler.refresh();
    }

    @Override
    public void setPopupReference(IPopupPanel<?, ?> popup) {
        this.popup = popup;
    }

    /**
     * Reads the button name and row from request parameters. valueOf throws on an unknown name and
     * parseInt throws on a missing row. The row is used as a position in targetList, so
     * List.remove(int) removes that element.
     */
    public void tableAction(ActionEvent e)
    {
        // get the button clicked from the request
        UserColumnFunctions.TableCellButton.CellButton buttonClicked =
            UserColumnFunctions.TableCellButton
                .CellButton.valueOf(FacesUtils.getRequestParameter("actionId"));
        int rowIndex = Integer.parseInt(FacesUtils.getRequestParameter("rowIndex"));
        switch(buttonClicked)
        {
            case DELETE:
                targetList.remove(rowIndex);
                isModified = true;
                break;
        }
    }

    @Override
    public void selectionApplied(EntitySelectionEvent event)
    {
        try
        {
            if(targetList == null)
            {
                targetList = Lists.newArrayList();
            }
            // Only selection events add entities. They are appended without checking whether
            // targetList already holds them.
            if(event.getType() == EntitySelectionEvent.Type.SELECT_MULTI
                || event.getType() == EntitySelectionEvent.Type.SELECT_SINGLE)
            {
                List<BeanEntity> beans = event.getSelection();
                if(CollectionUtils.isNotEmpty(beans))
                {
                    targetList.addAll(beans);
                }
                // Set even when the selection is empty, which still enables Save.
                isModified = true;
            }
            // close selector popup
            if(event.getType().isClosingAction())
            {
                isAddingTargets = false;
            }
        }
        catch (Exception e)
        {
            // Failures are only logged; the list keeps whatever was appended before the failure.
            LOG.error("Exception:", e);
        }
    }

    public boolean isEquipmentPopupVisible()
    {
        return isAddingTargets;
    }

    public boolean isAuthModified()
    {
        return isModified;
    }

    @Override
    public String getLoadingText()
    {
        return msg.get(MSG_CAT,"loading");
    }

    /**
     * Called through IAsyncComponent to load data, with getLoadingText supplying the text shown
     * meanwhile.
     */
    @Override
    public void initDataModel()
    {
        initInternal();
    }
}
