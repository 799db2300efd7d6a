/*
 * Drives a popup editor that creates or edits one authentication record. create registers the
 * instance under the EL name authEntityEditView and then calls initialize, which loads an existing
 * record (or makes a new ASCII one) and fills the equipment and role tables from the record's ID
 * lists. getComponent builds a three-tab UI whose bindings call back into this object by that EL
 * name. A selector popup adds entities through selectionApplied. saveAuthentication copies the
 * table OIDs into the record and submits it asynchronously: onAsyncExecute calls the service save
 * and renderView reports the result and closes the popup.
 */
package com.obviro.netview.ui.component.rc.auth;

import com.obviro.common.binder.ConfigurationException;
import com.obviro.common.binder.Factory;
import com.obviro.netview.common.function.EntityFunctions;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.common.view.columns.UserColumnFunctions;
import com.obviro.netview.common.view.columns.UserColumnFunctions.TableCellButton.CellButton;
import com.obviro.netview.controllers.NVManager;
import com.obviro.netview.controllers.NVThreadService;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.service.async.AsyncWrapper;
import com.obviro.netview.service.async.IAsyncView;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.IAsyncComponent;
import com.obviro.netview.ui.component.core.Notify;
import com.obviro.netview.ui.component.popup.IPopupContext;
import com.obviro.netview.ui.component.rc.core.EntitySelectionView;
import com.obviro.netview.ui.component.rc.core.domain.IEntitySelectorListener;
import com.obviro.netview.ui.component.rc.core.event.EntitySelectionEvent;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nvcore.config.manager.AlertType;
import com.obviro.nvcore.config.manager.IDataSourceHandler;
import com.obviro.nvcore.config.manager.columns.ColumnDescriptor;
import com.obviro.nvcore.config.popup.IPopupPanel;
import com.obviro.nvcore.el.IController;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvsi.inventory.auth.IAuthenticationService;
import com.obviro.nvsi.inventory.dsi.IDSIService;
import com.obviro.nvsi.transport.ModificationParams;
import com.obviro.nvsi.transport.ReturnParams;
import com.obviro.redcell.interfaces.equipment.auth.AuthenticationType;
import com.obviro.redcell.interfaces.equipment.auth.dto.AuthenticationDTO;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.beans.BeanInfo;
import com.obviro.transport.error.NVSError;
import com.obviro.transport.filter.Filter;
import com.obviro.web.component.builders.base.AbstractInputBuilder;
import com.obviro.web.component.builders.core.ComboSelectBuilder;
import com.obviro.web.component.builders.core.FormLayoutBuilder;
import com.obviro.web.component.builders.core.InputTextBuilder;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.builders.core.PanelSectionBuilder;
import com.obviro.web.component.builders.core.SimplePopupBuilder;
import com.obviro.web.component.builders.core.TabSetBuilder;
import com.obviro.web.component.common.ButtonType;
import com.obviro.web.component.ifw.html.HtmlCommandLink;
import com.obviro.web.component.ifw.html.HtmlPanelGroup;
import com.obviro.web.component.input.ButtonImageType;
import com.obviro.web.component.layout.forms.ColumnStyle;
import com.obviro.web.component.util.EL;
import com.obviro.web.component.util.FacesUtils;
import com.obviro.web.component.validator.ValidationResponse;
import com.google.common.collect.Lists;

import java.util.List;
import java.util.Map;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;

/**
 * Authentication View
 * 
 */
public class AuthEntityView implements IAsyncView<AsyncWrapper<ModificationParams>>, IAsyncComponent<UIComponent>, IController, IPopupContext,
        IDataSourceHandler<BeanEntity>, IEntitySelectorListener {

    /**
     * Message category for localized labels; the success message key is built by appending ".save"
     * to it.
     */
    private static final String VIEW_MSG_CAT = "view.auth.edit";
    /**
     * EL name this controller is registered under; every EL.get(CONTROLLER, ...) binding in the
     * built UI resolves to this instance, so registration in create must happen before the UI is
     * used.
     */
    private static final String CONTROLLER = "authEntityEditView";
    /**
     * Height of each tab body, which sits inside the 700x560 root panel.
     */
    private static final int PANEL_HEIGHT = 475;

    private BeanEntity entity;
    private IAuthenticationService service;
    private IMessages msg;

    /**
     * True when created without an entity; it sets input focus, makes the type combo writable,
     * lets a type change rebuild the record, and is passed to the id-uniqueness check.
     */
    private boolean isNew;
    private PanelBuilder rootPanel;
    private SimplePopupBuilder pp;
    private EntitySelectionView.EntitySelectionViewBuilder equipmentSelector;
    private EntitySelectionView.EntitySelectionViewBuilder roleSelector;
    /**
     * Type whose sub-view fills the second form column; ASCII for new records, otherwise read from
     * the loaded record.
     */
    private AuthenticationType selectedAuthType;
    /**
     * Record being edited; inputs bind to its properties through the "authDTO.*" value
     * expressions, and it is replaced when the type changes on a new record.
     */
    private AuthenticationDTO authDTO;
    /**
     * Type-specific sub-view resolved by getViewImpl; exposed to EL through getCurrentView.
     */
    private IAuthTypeView<AuthenticationDTO> currentViewImpl;
    private IPopupPanel<?, ?> popup;
    /**
     * Kept so setSelectAuthType can swap the type column and renderView can attach per-field save
     * messages.
     */
    private FormLayoutBuilder formPanel;
    private IDataSourceHandler<List<BeanEntity>> parentHandler;

    /**
     * Entities listed in the equipment table; their OIDs become the record's targets on save.
     */
    private List<BeanEntity> equipmentModel;
    /**
     * Entities listed in the user-group table; their OIDs become the record's roles on save.
     */
    private List<BeanEntity> roleModel;

    /**
     * Factory method for creating a {@link AuthEntityView} instance
     * 
     * @param entity
     * @param name
     * @param parentHandler
     * @return {@link AuthEntityView} instance
     */
    public static AuthEntityView create(BeanEntity entity, String name, IDataSourceHandler<List<BeanEntity>> parentHandler) {
        // register returns the registered object, cast back here; initialize runs only after the
        // instance is reachable under the EL name.
        AuthEntityView view = (AuthEntityView) ComponentRegistry.register(CONTROLLER, new AuthEntityView());
        view.initialize(entity, name, parentHandler);
        return view;
    }

    /**
     * No entity means initialize creates a new record of the default type.
     */
    public static AuthEntityView create(IDataSourceHandler<List<BeanEntity>> parentHandler) {
        return create(null, null, parentHandler);
    }

    /**
     * Attributes fetched for each equipment entity; they match the equipment table's columns.
     */
    private List<String> equipmentAttribs = Lists.newArrayList("RedCell.Config.EquipmentManager_IPAddress", "RedCell.Config.EquipmentManager_Hostname",
            "RedCell.Config.EquipmentManager_Vendor");
    private List<String> roleAttribs = Lists.newArrayList("RC-Role_Description");
    /**
     * Set while the equipment selector is open; together with addingRoles it drives
     * isSelectorRendered.
     */
    private boolean addingEquipment;
    private boolean addingRoles;
    /**
     * True from saveAuthentication until renderView; disables Save and Close and shows the saving
     * status.
     */
    private boolean isSaving;

    /* ** VALIDATORS ** */
    public ValidationResponse authIdValidator(UIComponent component, Object value) {
        // A null value passes; an empty string also passes because the lookup below runs only for
        // non-empty ids.
        if (value == null)
            return ValidationResponse.success();

        String authId = String.valueOf(value);
        if (authId.length() > 0) {
            // The service gets isNew plus the record's own oid and domain along with the typed id;
            // a true result fails validation with a message naming the id.
            boolean isAuthIdInUse = getService().isAuthIdInUse(isNew, authId, authDTO.getOid(), authDTO.getDomainId());
            if (isAuthIdInUse) {
                return ValidationResponse.failed("Id " + authId + " is already in use. Please select a unique id.");
            }
        }
        return ValidationResponse.success();
    }

    /* ** ACTION EVENTS ** */
    public void cancelAuthentication(ActionEvent e) {
        close();
    }

    /* ** METHODS ** */
    private void close() {
        // popup is only set through setPopupReference, so it can be null when the view is not
        // hosted in one.
        if (popup != null) {
            popup.close();
        }

        if (parentHandler != null) {
            // Refreshes the parent list on both cancel and a successful save.
            parentHandler.refresh();
        }
    }

    /**
     * Returns the authentication dto
     * 
     * @return
     */
    public AuthenticationDTO getAuthDTO() {
        return authDTO;
    }

    /**
     * Resolves the sub-view for the selected type, initializes it with its EL path, isNew and the
     * record, and returns its column; if no implementation exists or any step throws, a "No
     * Support for" title column is returned instead.
     */
    private FormLayoutBuilder.ColumnBuilder getAuthPanel() {
        try {
            if (selectedAuthType != null) {
                currentViewImpl = getViewImpl(selectedAuthType);
                if (currentViewImpl != null) { // check if view exists; else proceed to default
                    // The EL path is chained from the controller name and "currentView", which
                    // getCurrentView serves.
                    currentViewImpl.initialize(EL.chain(CONTROLLER, "currentView"), isNew, authDTO);
                    return currentViewImpl.getAuthPanel();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return Component.formColumn().titleText("No Support for: " + selectedAuthType.name());
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.obviro.nvcore.config.manager.IDataSourceHandler#getColumnDefinitions()
     */
    @Override
    public List<ColumnDescriptor> getColumnDefinitions() {
        // The view lays out its own tables in getEquipmentPanel and getRolePanel, so no column
        // definitions are supplied here.
        return null;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.obviro.netview.ui.component.IAsyncComponent#getComponent()
     */
    @Override
    public UIComponent getComponent() {
        // The builder tree is made once; later calls rebuild the component from the same builders,
        // so field values come from the bound properties.
        if (rootPanel == null) {
            try {
                // Column 0 holds the common fields (id, EMS flag, type combo) and the
                // type-specific column appended by addColumn becomes column 1, which
                // setSelectAuthType replaces. The type combo partially submits so that a change
                // reaches setSelectAuthType at once. The popup's rendered state is bound to
                // isSelectorRendered.
                formPanel = Component
                        .formLayout()
                        .id("authViewPanel")
                        .title(msg.get(VIEW_MSG_CAT, "column"))
                        .localization(msg, VIEW_MSG_CAT)
                        .hideHints(true)
                        .columnStyle(ColumnStyle.INLINE_LABELS_LEFT)
                        .column()
                        .widthPercent(100)
                        .addField(
                                Component.inputText("id").required(true).focus(isNew).ve("value", this, "authDTO.id", String.class).partialSubmit(true).validate()
                                        .callback(this, "authIdValidator"))
                        .addField(Component.checkbox("authEMS").ve("value", this, "authDTO.designatorForEMS", Boolean.class))
                        .addField(
                                Component.comboSelection("authType").autoSort().partialSubmit(true).readonly(!isNew).ve("value", this, "selectAuthType", String.class)
                                        .items(getValidAuthenticationTypes(), AuthFunctions.authTypeToItems())).end().addColumn(getAuthPanel());

                // POPUP PANEL
                pp = Component.simplePopup("popupSelectorPnlId").ve("rendered", EL.get(CONTROLLER, "selectorRendered"), Boolean.class);

                // root Panel container
                rootPanel = Component
                        .panel()
                        .style()
                        .size(700, 560)
                        .end()
                        .add(pp)
                        .add(Component
                                .tabset()
                                .tabsTop()
                                .selected(0)
                                .add(Component.tab().label(msg.get(VIEW_MSG_CAT, "general.tab"))
                                        .add(Component.panel().style().height(PANEL_HEIGHT).end().add(formPanel)))
                                .add(Component.tab().label(msg.get(VIEW_MSG_CAT, "equipment.tab")).add(getEquipmentPanel()))
                                .add(Component.tab().label(msg.get(VIEW_MSG_CAT, "usergroups.tab")).add(getRolePanel())))
                        .add(Component.buttonGroup().addButton(ButtonType.SAVE, EL.get(CONTROLLER, "saveAuthentication")).ve("disabled", EL.get(CONTROLLER, "saveInProgress"), Boolean.class).end()
                                .addButton(ButtonType.CLOSE, EL.get(CONTROLLER, "cancelAuthentication")).ve("disabled", EL.get(CONTROLLER, "saveInProgress"), Boolean.class).end()
                                .addStatusComponent(EL.get(CONTROLLER, "saveInProgress"), MessageFactory.get("status.saving")));
            } catch (Throwable e) {
                e.printStackTrace();
                // Any failure while building falls back to a panel holding only the error text, so
                // the popup still renders something.
                rootPanel = Component.panel().add(Component.label().error().value(e.getMessage()));
            }
        }
        return rootPanel.build();
    }

    /**
     * Bound as saveInProgress to disable the buttons and show the status text.
     */
    public boolean isSaveInProgress() {
        return isSaving;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.obviro.nvcore.config.manager.IDataSourceHandler#getCurrentSelection()
     */
    @Override
    public BeanEntity getCurrentSelection() {
        // Returns the entity field.
        return entity;
    }

    /**
     * Returns the current authentication view implementation
     * 
     * @return
     */
    public IAuthTypeView<AuthenticationDTO> getCurrentView() {
        return currentViewImpl;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.obviro.nvcore.el.IController#getELName()
     */
    @Override
    public String getELName() {
        return CONTROLLER;
    }

    /**
     * Getter for equipment model
     * 
     * @return
     */
    public List<BeanEntity> getEquipmentModel() {
        // Lazily creates an empty list so the table binding gets a list rather than null.
        if (equipmentModel == null) {
            equipmentModel = Lists.newArrayList();
        }

        return equipmentModel;
    }

    private PanelBuilder getEquipmentPanel() {

        // The table columns use the same IPAddress, Hostname and Vendor attributes that
        // refreshEquipmentModel fetches.
        BeanInfo eqBeanInfo = NVManager.getInstance().getBeanInfo("EquipmentManager");

        // The table shows 14 rows per page and binds its data to getEquipmentModel; each row's
        // delete cell button posts to tableAction, and the header buttons go to onAddEquipment and
        // onRemoveAllEquipment.
        return Component
                .panel()
                .style()
                .height(PANEL_HEIGHT)
                .end()
                .add(Component
                        .panelSection()
                        .heading(msg.get(VIEW_MSG_CAT, "equipment.title"))
                        .items()
                        .add(Component.button(ButtonType.ADD).actionListener(EL.get(CONTROLLER, "onAddEquipment")))
                        .add(Component
                                .button()
                                .title(msg.get(VIEW_MSG_CAT, "removeAll"))
                                .image(ButtonImageType.MINUS, msg.get(VIEW_MSG_CAT, "assocequipment.removeAll.tooltip"))
                                .actionListener(EL.get(CONTROLLER, "onRemoveAllEquipment"))).end())
                .add(Component
                        .panel()
                        .add(Component
                                .table()
                                .entity("equipTable", eqBeanInfo)
                                .paginated(14)
                                .columnSummary()
                                .column("RedCell.Config.EquipmentManager_IPAddress")
                                .column("RedCell.Config.EquipmentManager_Hostname")
                                .column("RedCell.Config.EquipmentManager_Vendor", "Vendor",
                                        UserColumnFunctions.summary("RedCell.Config.EquipmentManager_Vendor"))
                                .column("action", "Actions", 75,
                                        UserColumnFunctions.cellButtons(EL.get(CONTROLLER, "tableAction"), CellButton.DELETE))

                                .dataModelEL(EL.get(CONTROLLER, "equipmentModel"))));
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.obviro.nvcore.config.manager.IDataSourceHandler#getFilter()
     */
    @Override
    public Filter getFilter() {
        return null;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.obviro.nvcore.config.manager.IDataSourceHandler#getParentTypeKey()
     */
    @Override
    public String getParentTypeKey() {
        return null;
    }

    /**
     * Getter for roles model
     * 
     * @return
     */
    public List<BeanEntity> getRoleModel() {
        // Lazily creates an empty list for the role table binding.
        if (roleModel == null) {
            roleModel = Lists.newArrayList();
        }

        return roleModel;
    }

    private PanelBuilder getRolePanel() {

        // Same layout as the equipment tab, with one description column taken from roleAttribs.
        BeanInfo roleBeanInfo = NVManager.getInstance().getBeanInfo("RC-Role");

        // The add button opens the role selector through onAddRoles; remove-all clears roleModel
        // in place.
        return Component
                .panel()
                .style()
                .height(PANEL_HEIGHT)
                .end()
                .add(Component
                        .panelSection()
                        .heading(msg.get(VIEW_MSG_CAT, "usergroups.title"))
                        .items()
                        .add(Component.button(ButtonType.ADD).actionListener(EL.get(CONTROLLER, "onAddRoles")))
                        .add(Component
                                .button()
                                .title(msg.get(VIEW_MSG_CAT, "removeAll"))
                                .image(ButtonImageType.MINUS, msg.get(VIEW_MSG_CAT, "assocgroups.removeAll.tooltip"))
                                .actionListener(EL.get(CONTROLLER, "onRemoveAllRoles"))).end())
                .add(Component
                        .panel()
                        .add(Component
                                .table()
                                .entity("roleTable", roleBeanInfo)
                                .paginated(14)
                                .columnSummary()
                                .column("RC-Role_Description")
                                .column("action", "Actions", 75,
                                        UserColumnFunctions.cellButtons(EL.get(CONTROLLER, "tableAction"), CellButton.DELETE))
                                .dataModelEL(EL.get(CONTROLLER, "roleModel"))));
    }

    /**
     * Returns the authentication type as string
     * 
     * @return
     */
    public String getSelectAuthType() {
        // The enum name is the combo value, matching what AuthTypeItems puts in each SelectItem.
        return selectedAuthType.name();
    }

    private IAuthenticationService getService() {
        // Looks the service up lazily and caches it for every later call.
        if (service == null) {
            service = ServiceFactory.get(IAuthenticationService.class);
        }

        return service;
    }

    @SuppressWarnings("unchecked")
    private <T extends IAuthTypeView<AuthenticationDTO>> T getViewImpl(AuthenticationType authType) {
        try {
            // The lookup is keyed by the auth type; a ConfigurationException yields null, which
            // getAuthPanel treats as an unsupported type.
            return (T) Factory.getNamedInstance(IAuthTypeView.class, authType);
        } catch (ConfigurationException e) {
            e.printStackTrace();
            return null;
        }
    }

    private void initialize(BeanEntity entity, String name, IDataSourceHandler<List<BeanEntity>> parentHandler) {
        try {
            this.parentHandler = parentHandler;
            // Messages load first because getComponent and the success notice read them.
            msg = MessageFactory.load("localization.auth_messages");
            if (entity == null) {
                isNew = true;
                this.selectedAuthType = AuthenticationType.ASCII;
                // A new record comes from the service already shaped for the ASCII type.
                this.authDTO = getService().createAuthentication(selectedAuthType);
            } else {
                isNew = false;
                // An existing record is fetched by the entity's ID, and its stored type becomes
                // the selected type.
                this.authDTO = getService().getAuthentication(entity.getEntityID());
                this.selectedAuthType = authDTO.getAuthType();
            }

            // The record stores only IDs; the refresh methods fetch the entities so the tables can
            // show their attributes.
            List<String> targets = authDTO.getTargets();
            if (CollectionUtils.isNotEmpty(targets)) {
                refreshEquipmentModel(targets);
            }
            List<String> roles = authDTO.getRoles();
            if (CollectionUtils.isNotEmpty(roles)) {
                refreshRolesModel(roles);
            }

        } catch (Exception e) {
            // Errors are only printed, and create still returns the view.
            e.printStackTrace();
        }
    }

    /**
     * Used for figuring whether to display the selector panel
     * 
     * @return
     */
    public boolean isSelectorRendered() {
        // The selector popup shows while either kind of selection is in progress; selectionApplied
        // clears the flag on a closing action.
        return addingEquipment || addingRoles;
    }

    /**
     * Dummy setter - the selector is either (un)rendered when appropriate
     * 
     * @param noop
     */
    public void setSelectorRendered(boolean noop) {
    }

    /**
     * Called when user wants to add equipment to the authentication
     * 
     * @param e
     */
    public void onAddEquipment(ActionEvent e) {
        // Builds a multi-select equipment selector that reports back to this view, puts it in the
        // popup body, flags it open, preselects the OIDs already in the table and loads its data.
        try {
            BeanInfo eqBeanInfo = NVManager.getInstance().getBeanInfo("EquipmentManager");
            equipmentSelector = Component.entitySelectionPanel(eqBeanInfo).multiSelect(true).listener(this).usedInPopup(true);
            // The selector is told to constrain to the global domain only when the record's domain
            // id is 0.
            equipmentSelector.constrainGlobalDomain(authDTO != null && authDTO.getDomainId() == 0);
            pp.body(equipmentSelector);
            addingEquipment = true;
            equipmentSelector.currentSelection(EntityFunctions.toOid().each(equipmentModel));
            equipmentSelector.loadModel();
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Called when user wants to add roles to the authentication
     * 
     * @param e
     */
    public void onAddRoles(ActionEvent e) {
        // Same sequence as onAddEquipment for roles, without the domain constraint.
        try {
            BeanInfo roleBeanInfo = NVManager.getInstance().getBeanInfo("RC-Role");
            roleSelector = Component.entitySelectionPanel(roleBeanInfo).multiSelect(true).listener(this).usedInPopup(true);

            pp.body(roleSelector);
            addingRoles = true;
            roleSelector.currentSelection(EntityFunctions.toOid().each(roleModel));
            roleSelector.loadModel();
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }

    public void onRemoveAllEquipment(ActionEvent e) {
        // Clears the list in place; the table reads the same list through its data-model binding.
        if (CollectionUtils.isNotEmpty(equipmentModel)) {
            equipmentModel.clear();
        }
    }

    public void onRemoveAllRoles(ActionEvent e) {
        if (CollectionUtils.isNotEmpty(roleModel)) {
            roleModel.clear();
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.obviro.nvcore.config.manager.IDataSourceHandler#refresh()
     */
    @Override
    public void refresh() {
    }

    /**
     * Results are appended to what the model already holds, with no check against existing
     * entries; for example two target IDs fetch two equipment entities with the three attributes
     * in equipmentAttribs, both added to the table.
     */
    private void refreshEquipmentModel(List<String> targets) {
        if (equipmentModel == null) {
            equipmentModel = Lists.newArrayList();
        }
        if (CollectionUtils.isNotEmpty(targets)) {
            ReturnParams p = ServiceFactory.get(IDSIService.class).getEntitiesByID("EquipmentManager", equipmentAttribs, targets);
            if (p.isSuccess()) {
                equipmentModel.addAll(p.getResults());
            } else {
                // On failure the service message is shown and the model is left as it was.
                Notify.getInstance().error(p.getResponse().getMessage());
            }
        }
    }

    /**
     * Same as refreshEquipmentModel, fetching role entities with roleAttribs.
     */
    private void refreshRolesModel(List<String> roles) {
        if (roleModel == null) {
            roleModel = Lists.newArrayList();
        }
        if (CollectionUtils.isNotEmpty(roles)) {
            ReturnParams p = ServiceFactory.get(IDSIService.class).getEntitiesByID("RC-Role", roleAttribs, roles);
            if (p.isSuccess()) {
                roleModel.addAll(p.getResults());
            } else {
                Notify.getInstance().error(p.getResponse().getMessage());
            }
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.obviro.nvcore.config.manager.IDataSourceHandler#rendersForm()
     */
    @Override
    public boolean rendersForm() {
        // The view is not a form.
        return false;
    }

    /**
     * Called when the authentication needs to be saved.
     * 
     * @param event
     */
    public void saveAuthentication(ActionEvent event) {
        // Set before any work so the buttons disable at once.
        isSaving = true;
        // The wrapper starts without a result; onAsyncExecute attaches the save result to it
        // later.
        ModificationParams saveParams = null;
        // The record's targets and roles are rebuilt from the current tables before submitting;
        // for example two equipment rows give a two-OID targets list, and an empty table gives an
        // empty list, clearing the targets. NVThreadService then receives this view and the
        // wrapper.
        try {

            // Now, update targets
            List<?> targets = CollectionUtils.isNotEmpty(equipmentModel) ? EntityFunctions.toOid().each(equipmentModel) : Lists.newArrayList();
            authDTO.setTargets(targets);

            // ...and roles
            List<?> roles = CollectionUtils.isNotEmpty(roleModel) ? EntityFunctions.toOid().each(roleModel) : Lists.newArrayList();
            authDTO.setRoles(roles);

            // let's save
            NVThreadService.asyncSubmit(this, AsyncWrapper.create(saveParams));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.obviro.netview.ui.component.rc.core.domain.IEntitySelectorListener#selectionApplied(com.obviro.
     * netview.ui.component.rc.core.event.EntitySelectionEvent)
     */
    @Override
    public void selectionApplied(EntitySelectionEvent event) {
        // Any entity type other than EquipmentManager is treated as roles. A closing action clears
        // the matching flag, which hides the popup; any other action fetches the selected entities
        // by OID and appends them to the table.
        if (event.getEntityType().equals("EquipmentManager")) {
            if (event.getType().isClosingAction()) {
                addingEquipment = false;
            } else {
                refreshEquipmentModel(EntityFunctions.toOid().each(event.getSelection()));
            }
        } else {
            if (event.getType().isClosingAction()) {
                addingRoles = false;
            } else {
                refreshRolesModel(EntityFunctions.toOid().each(event.getSelection()));
            }
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.obviro.netview.ui.component.popup.IPopupContext#setPopupReference(com.obviro.nvcore.config
     * .popup.IPopupPanel)
     */
    @Override
    public void setPopupReference(IPopupPanel<?, ?> popup) {
        // Stored for close, which shuts the popup.
        this.popup = popup;
    }

    /**
     * Sets the authentication type, based on the type string
     * 
     * @param selectAuthType
     */
    public void setSelectAuthType(String selectAuthType) {
        // check if same auth type selected, and return
        if (selectedAuthType == AuthenticationType.valueOf(selectAuthType))
            return;

        // For a new record a fresh record of the chosen type is made, carrying over the typed id
        // and EMS flag (empty string and false when there was no record), and column 1 is rebuilt
        // for the new type. For an existing record only the type field changes, since the combo is
        // read-only then.
        try {
            selectedAuthType = AuthenticationType.valueOf(selectAuthType);
            if (isNew) {
                String enteredID = authDTO == null ? "" : authDTO.getId();
                boolean use4EMS = authDTO == null ? false : authDTO.isDesignatorForEMS();
                authDTO = getService().createAuthentication(selectedAuthType);
                authDTO.setId(enteredID);
                authDTO.setDesignatorForEMS(use4EMS);
                formPanel.setColumn(1, getAuthPanel());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Invoked on a table command link action (ACTION: event)
     * 
     * @param e
     */
    public void tableAction(ActionEvent e) {
        try {
            // The cell button posts actionId and rowIndex as request parameters; a missing or bad
            // value throws and is reported through Notify.
            CellButton buttonClicked = CellButton.valueOf(FacesUtils.getRequestParameter("actionId"));
            int rowIndex = Integer.parseInt(FacesUtils.getRequestParameter("rowIndex"));
            // The table is chosen by whether the clicked link's parent panel group id contains
            // "EquipmentManager"; otherwise the role table is used.
            boolean isEquipment = ((HtmlPanelGroup) ((HtmlCommandLink) e.getSource()).getParent()).getId().contains("EquipmentManager");

            switch (buttonClicked) {
            case DELETE:
                try {
                    // Removes by position in the bound list; an index out of range throws and its
                    // message is shown.
                    BeanEntity entityObj = isEquipment ? equipmentModel.remove(rowIndex) : roleModel.remove(rowIndex);
                    if (entityObj == null) {
                        Notify.getInstance().error("Unable to delete item due to internal model error. Please try again.");
                        break;
                    }
                } catch (Exception ex) {
                    Notify.getInstance().error(ex.getMessage());
                }
                break;
            default:
                break;
            }
        } catch (Exception ex) {
            Notify.getInstance().error(ex.getMessage());
            ex.printStackTrace();
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.obviro.nvcore.config.manager.IDataSourceHandler#updateView()
     */
    @Override
    public void updateView() {
        // Delegates to refresh, which does nothing.
        refresh();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.obviro.netview.service.async.IAsyncView#onAsyncExecute(com.obviro.netview.service.async.
     * AsyncWrapper)
     */
    @Override
    public void onAsyncExecute(AsyncWrapper<ModificationParams> wrapper) {
        try {
            // Runs off the request thread; if the save throws, only the throwable is set, so
            // renderView sees no result and shows the generic error.
            wrapper.setUserObject(getService().saveAuthentication(authDTO));
        } catch (Exception e) {
            e.printStackTrace();
            wrapper.setThrowable(e);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.obviro.netview.service.async.IAsyncView#renderView(com.obviro.netview.service.async.AsyncWrapper)
     */
    @Override
    public void renderView(AsyncWrapper<ModificationParams> wrapper) {
        // Cleared first so the buttons re-enable on every outcome.
        isSaving = false;
        ModificationParams saveParams = wrapper.getUserObject();
        if (saveParams == null) {
            Notify.getInstance().error("Error occured while saving authentication.");
            return;
        }
        // Error text picks the response message if it is non-empty, else the cause's message, else
        // a generic line; per-field messages are then attached to the form, which stays open.
        if (saveParams.hasError()) {
            NVSError response = saveParams.getResponse();
            if (StringUtils.isNotEmpty(response.getMessage())) {
                Notify.getInstance().show(AlertType.ERROR, "Error Occured", response.getMessage(), 10);
            } else if (response.getCause() != null) {
                Notify.getInstance().show(AlertType.ERROR, "Exception Occured", response.getCause().getMessage(), 10);
            } else {
                Notify.getInstance().error("Error occured: " + response.getMessage());
            }
            formPanel.setInputMessages(saveParams.getMessageMap());
        } else {
            // On success the popup closes and the parent refreshes before the notice is shown.
            close();

            // The message key becomes "view.auth.edit.save" with the record's id as its argument.
            Notify.getInstance().success(msg.fetch(VIEW_MSG_CAT + ".save", new String[] { authDTO.getId() }));
        }
    }

    /**
     * Keeps the enum values whose description is a key in the service's map, in enum order; for
     * example a map with two matching descriptions gives a two-element array. If the service call
     * fails, an error notice is shown and null is returned to the combo.
     */
    private AuthenticationType[] getValidAuthenticationTypes() {
        try {
            Map<String, String> authTypes = getService().getValidAuthenticationTypes();
            List<AuthenticationType> validTypes = Lists.newArrayList();
            for (AuthenticationType auth : AuthenticationType.values()) {
                if (authTypes.containsKey(auth.getDescription())) {
                    validTypes.add(auth);
                }
            }
            return validTypes.toArray(new AuthenticationType[validTypes.size()]);
        } catch (Exception e) {
            e.printStackTrace();
            Notify.getInstance().show(AlertType.ERROR, "Error Occured", "Could not retrieve valid authentication types.");
            return null;
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.obviro.nvcore.config.manager.IDataSourceHandler#initDataModel()
     */
    @Override
    public void initDataModel() {
    }

    @Override
    public String getLoadingText() {
        // No loading text is supplied.
        return null;
    }
}
