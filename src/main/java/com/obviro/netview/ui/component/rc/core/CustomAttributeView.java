/*
 * Lets a user review and edit the custom attributes of one entity type inside a popup, then save
 * them all in one asynchronous call. initDataModel loads the attribute list into model, and
 * getComponent shows it in a sortable, paginated table above an inline editor. The Add button, a
 * row selection or the table's Edit button put a working CustomAttribute into currentSelection,
 * which the editor binds to through expressions on the registered id CID. Apply either appends the
 * new attribute to model or copies tooltip, enabled and label back onto the edited row. Delete
 * removes the row from model, keeping already-stored rows in pendingDeletes so that onAsyncExecute
 * can send them flagged as deleted. isSaving spans the save from onAsyncExecute to renderView, and
 * while it is set, closing is refused and no pending changes are reported.
 */
package com.obviro.netview.ui.component.rc.core;

import com.obviro.netview.common.function.EntityFunctions;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.common.view.BoolState;
import com.obviro.netview.common.view.columns.UserColumnFunctions;
import com.obviro.netview.common.view.columns.UserColumnFunctions.TableCellButton.CellButton;
import com.obviro.netview.common.view.columns.UserColumnFunctions.TableCellButton.TableCellRenderExpProvider;
import com.obviro.netview.controllers.NVManager;
import com.obviro.netview.controllers.NVThreadService;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.service.async.AsyncWrapper;
import com.obviro.netview.service.async.IAsyncView;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.IAsyncComponent;
import com.obviro.netview.ui.component.core.Notify;
import com.obviro.netview.ui.component.popup.IPopupContext;
import com.obviro.netview.ui.composite.table.domain.ITableSortProvider;
import com.obviro.netview.ui.composite.table.listeners.RowSelectionListener;
import com.obviro.netview.ui.composite.table.listeners.SelectionEvent;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nvcore.config.manager.IDataSourceHandler;
import com.obviro.nvcore.config.popup.IPopupCloseHook;
import com.obviro.nvcore.config.popup.IPopupPanel;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvsi.inventory.dsi.ICustomAttributeService;
import com.obviro.nvsi.transport.ReturnParams;
import com.obviro.nvsi.transport.model.CustomAttribute;
import com.obviro.transport.attributes.DataType;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.web.component.builders.base.IFormLayoutTrustee;
import com.obviro.web.component.builders.core.SimplePopupBuilder;
import com.obviro.web.component.common.ButtonType;
import com.obviro.web.component.layout.forms.ColumnStyle;
import com.obviro.web.component.layout.forms.InputGroup;
import com.obviro.web.component.util.EL;
import com.obviro.web.component.validator.ValidationResponse;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

import javax.faces.component.UIComponent;
import javax.faces.component.UIInput;
import javax.faces.event.ActionEvent;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;

public class CustomAttributeView implements IAsyncComponent<UIComponent>, IPopupContext,
        IAsyncView<AsyncWrapper<ReturnParams>>, RowSelectionListener, ITableSortProvider<CustomAttribute>,
        IPopupCloseHook,
        TableCellRenderExpProvider, IFormLayoutTrustee {

    /*  Message bundle keys    */
    public static final String        MSG_CAT       = "custom.attr.edit";
    /**
     * Bundle category for the editor popup header, read with the keys "new" and "edit".
     */
    public static final String        MSG_CAT_TITLE = "custom.attr.title";

    /*    Component IDs    */
    static final String               CID           = "CustomAttrEditor";

    /*    View State    */
    IPopupPanel<?, ?>                 popup;
    /**
     * Type key whose attributes are edited; it is passed to the service on load and on save, and
     * to the metadata refresh after a successful save.
     */
    String                            entityType;
    /**
     * Live list behind the table: Apply on an add appends to it, Delete removes from it, and the
     * save sends a copy of it.
     */
    List<CustomAttribute>             model;
    ICustomAttributeService           service;
    IMessages                         msg;
    /**
     * True from the start of onAsyncExecute until renderView; it disables Cancel, shows the saving
     * status, blocks closing and makes isChangesPending report false.
     */
    boolean                           isSaving;
    /**
     * True while the editor holds a new attribute rather than a copy of a row; it decides whether
     * Apply appends or copies back, and it disables the Add button.
     */
    boolean                           isAdding;
    /**
     * Editor popup builder; getComponent must run before onAddAction or onTableAction, because
     * both set its header.
     */
    SimplePopupBuilder                sp;
    int                               currentIdx;
    /**
     * Set by Apply and by Delete and never cleared in this class; it enables the Save button.
     */
    boolean                           isChangesPending;
    /**
     * Stored rows removed from the table; created on the first such delete, so it stays null until
     * then.
     */
    List<CustomAttribute>             pendingDeletes;

    /*   Form fields */
    Map<String, InputGroup>           inputs;
    /**
     * Working copy bound to the editor fields; a non-null value is what makes the editor visible.
     */
    CustomAttribute                   currentSelection;
    /**
     * Row that Apply writes back to when an existing attribute is edited.
     */
    CustomAttribute                   currentOrig;

    /**
     * Takes the handler's parent type key; when that key is null, the type comes from the first
     * selected entity and stays null if nothing is selected.
     */
    public CustomAttributeView(IDataSourceHandler<List<BeanEntity>> handler) {
        this(handler.getParentTypeKey());
        if (handler.getParentTypeKey() == null) {
            if (CollectionUtils.isNotEmpty(handler.getCurrentSelection())) {
                entityType = handler.getCurrentSelection().get(0).getEntityType();
            }
        }
    }

    /**
     * Registers this instance under CID so the expressions built in getComponent resolve to it;
     * the attribute list itself is not loaded until initDataModel.
     */
    public CustomAttributeView(String entityType) {
        this.entityType = entityType;
        this.service = ServiceFactory.get(ICustomAttributeService.class);
        this.msg = MessageFactory.loadAppBundle();
        ComponentRegistry.register(CID, this);

    }

    @Override
    public void initDataModel() {
        model = service.attributesForEntityType(entityType);

    }

    @Override
    public UIComponent getComponent() {
        // A null list means the load returned nothing: an error naming the type is shown, the
        // popup is closed and a bare text component is returned, so no table is built over null.
        if (model == null) {
            Notify.getInstance().error(msg.get(MSG_CAT, 3, entityType));
            popup.close();
            return Component.text().build();
        }

        // A fresh map for each build, so that retainInputs collects only this build's inputs for
        // clearInputs.
        inputs = Maps.newHashMap();

        // The label field is required only while the selection is enabled. The type combo is
        // rendered only when the selection reports added, and its value passes through
        // getCurrentDataType and setCurrentDataType as an enum name.
        sp = Component.simplePopup("mysimplePP")
                .ve("rendered", EL.get(CID, "editorVisible"), Boolean.class)
                .headerRemove()
                .body(Component.panel().styleCSS("margin-top:5px; min-height:100px; width:400px;")
                        .add(Component.formLayout()
                                .ve("rendered", EL.get(CID, "editorVisible"), Boolean.class)
                                .localization(msg, MSG_CAT).hideHints(true).retainInputs(this, inputs)
                                .columnStyle(ColumnStyle.INLINE_LABELS_LEFT)
                                .column().widthPercent(100)
                                .addField(Component.checkbox("enabled")
                                        .ve("value", EL.get(CID, "selection.enabled"), Boolean.class)
                                        .partialSubmit(true))
                                .addField(Component.inputText("label")
                                        .ve("value", EL.get(CID, "selection.label"), String.class)
                                        .partialSubmit(true)
                                        .ve("required", EL.get(CID, "selection.enabled"), Boolean.class))
                                .addField(Component.inputText("tooltip")
                                        .ve("value", EL.get(CID, "selection.tooltip"), String.class)
                                        .partialSubmit(true))

                                .addField(Component.comboSelection("type")
                                        .ve("rendered", EL.get(CID, "selection.added"), Boolean.class)
                                        .ve("value", EL.get(CID, "currentDataType"), String.class)
                                        .addItem(DataType.STRING.name(), EntityFunctions.DATATYPE_TO_DISPLAY.apply(DataType.STRING))
                                        .addItem(DataType.INT.name(), EntityFunctions.DATATYPE_TO_DISPLAY.apply(DataType.INT))
                                        .addItem(DataType.DATE.name(), EntityFunctions.DATATYPE_TO_DISPLAY.apply(DataType.DATE))
                                        .addItem(DataType.BOOL.name(), EntityFunctions.DATATYPE_TO_DISPLAY.apply(DataType.BOOL)))
                                .end())
                        .add(Component.panel().styleCSS("margin-top:8px;")
                                .add(Component.buttonGroup()
                                        .addButton(Component.button(ButtonType.APPLY).immediate(false).partialSubmit(false).id(null)
                                                .actionListener(EL.get(CID, "onAddCurrent")))
                                        .addButton(Component.button(ButtonType.CANCEL).id(null)
                                                .actionListener(EL.get(CID, "onCancelCurrent")))

                                )));

        // Table sorting goes through this class as sort provider id 1, with a default sort on
        // enabled. The last column carries the Edit and Delete cell buttons, which call
        // onTableAction. Save is disabled unless changes are pending.
        return Component.panel().styleCSS("min-width:600px;").autoPanelWidth()
                .add(sp)
                .add(Component.panelSection().heading(msg.get(MSG_CAT, 2))
                        .items()
                        .add(Component.button(ButtonType.ADD).ve("disabled", EL.get(CID, "adding"), Boolean.class)
                                .actionListener(EL.get(CID, "onAddAction")))
                        .end())
                .add(Component.table()
                        .bean("cabtab")
                        .defaultSortColumn("enabled", true)
                        .sort(true)
                        .sortProvider(this, 1)
                        .paginated(10)
                        .model(model)

                        .column("enabled", msg.get(MSG_CAT, "enabled"), UserColumnFunctions.boolIconState(BoolState.TRUE_FALSE), 70)
                        .column("attrName", msg.get(MSG_CAT, "name"))
                        .column("type", msg.get(MSG_CAT, "type"), UserColumnFunctions.enumToStringColumn(), 80)
                        .column("label", msg.get(MSG_CAT, "label"))
                        .column("tooltip", msg.get(MSG_CAT, "tooltip"))
                        .column("type", " ", UserColumnFunctions.cellButtons(EL.get(CID, "onTableAction"),
                                this, CellButton.EDIT, CellButton.DELETE)))
                .add(Component.buttonGroup()
                        .addButton(Component.button(ButtonType.SAVE).actionListener(EL.get(CID, "onSave"))
                                .ve("disabled", EL.not(CID, "changesPending"), Boolean.class))
                        .addButton(Component.button(ButtonType.CANCEL).actionListener(EL.get(CID, "onCancel"))
                                .ve("disabled", EL.field(CID, "isSaving"), Boolean.class))
                        .addStatus(EL.field(CID, "isSaving"), msg.get(MSG_CAT, 4)))
                .build();
    }

    @Override
    public String expressionForButton(CellButton button) {
        if (button == CellButton.DELETE) {
            return EL.get("dataItem", "userDefined");
        }
        return null;
    }

    /**
     * Writes STRING into a selection that has no type, so a new attribute saves as STRING even if
     * the combo is never submitted; with no selection the result is null.
     */
    public String getCurrentDataType() {
        if (currentSelection != null) {
            if (currentSelection.getType() == null) {
                currentSelection.setType(DataType.STRING);
            }

            return currentSelection.getType().name();
        }
        return null;
    }

    /**
     * Marks changes pending even when no field changed. In add mode the working object itself
     * joins model. In edit mode only tooltip, enabled and label are copied back, so the row keeps
     * its names and type. Either way the editor closes.
     */
    public void onAddCurrent(ActionEvent e) {
        isChangesPending = true;
        if (isAdding) {
            model.add(currentSelection);
        } else {
            // currentOrig is the row that was opened for editing, so later reordering or removal
            // of other rows does not change which row receives the values.
            CustomAttribute edited = currentOrig;
            edited.setTooltip(currentSelection.getTooltip());
            edited.setEnabled(currentSelection.isEnabled());
            edited.setLabel(currentSelection.getLabel());
        }

        currentSelection = null;
        isAdding = false;
    }

    /**
     * Drops the working copy; the table row is untouched, because edits only reach it through
     * Apply.
     */
    public void onCancelCurrent(ActionEvent e) {
        isAdding = false;
        currentSelection = null;
    }

    public boolean isChangesPending() {
        if (isSaving) {
            return false;
        }
        return isChangesPending;
    }

    /**
     * The combo value is applied only to a user-defined selection that reports added; for example
     * "INT" becomes DataType.INT. valueOf throws on any name outside the enum, and the combo
     * offers only STRING, INT, DATE and BOOL.
     */
    public void setCurrentDataType(String dataType) {

        if (dataType != null && currentSelection != null && currentSelection.isUserDefined()) {
            if (currentSelection.isAdded()) {
                currentSelection.setType(DataType.valueOf(dataType));
            }
        }

    }

    public boolean isAdding() {
        return isAdding;
    }

    public void onSave(ActionEvent e) {
        // The wrapper starts with a null result; onAsyncExecute fills in the service result or the
        // thrown error.
        NVThreadService.asyncSubmit(this, AsyncWrapper.create((ReturnParams) null));
    }

    public void onAddAction(ActionEvent e) {
        // Resets values left in the inputs from an earlier edit, so the fields show the new blank
        // attribute; the header's close action cancels the editor.
        clearInputs();
        isAdding = true;
        currentSelection = new CustomAttribute();

        sp.header(EL.get(CID, "onCancelCurrent"), null, msg.get(MSG_CAT_TITLE, "new"));

    }

    public void onCancel(ActionEvent e) {
        // Closes without saving.
        popup.close();
    }

    public CustomAttribute getSelection() {
        return currentSelection;
    }

    /**
     * Ignores the component and the submitted value and checks the working copy: an enabled
     * attribute with an empty label fails.
     */
    public ValidationResponse validate(UIComponent c, Object value) {
        if (currentSelection.isEnabled() && StringUtils.isEmpty(currentSelection.getLabel())) {
            return ValidationResponse.failed("Label must have a value when Attribute is Enabled");
        }

        return ValidationResponse.success();
    }

    @Override
    public void onAsyncExecute(AsyncWrapper<ReturnParams> userObject) {
        // The save list is a copy of model plus the stored rows deleted so far; for example, 3
        // remaining rows and 1 deleted stored row send 4 entries, the last flagged deleted. Any
        // Throwable is kept in the wrapper for renderView. With nothing pending, the service is
        // not called and an empty ReturnParams is returned.
        isSaving = true;
        if (isChangesPending) {
            try {
                List<CustomAttribute> saveModel = Lists.newArrayList(model);
                if (CollectionUtils.isNotEmpty(pendingDeletes)) {
                    saveModel.addAll(pendingDeletes);
                }

                userObject.setUserObject(service.updateAttributes(entityType, saveModel));

            } catch (Throwable t) {
                userObject.setThrowable(t);
            }
        } else {
            userObject.setUserObject(new ReturnParams());
        }
    }

    @Override
    public void renderView(AsyncWrapper<ReturnParams> userObject) {
        // There are three outcomes: a thrown error shows its message, a service error shows the
        // response message, and success notifies, refreshes the type's metadata and closes the
        // popup. Only the success path closes the popup, so the edits stay open after a failure.
        isSaving = false;
        if (userObject.hasError()) {
            Notify.getInstance().error(userObject.getThrowable().getMessage());
        } else {
            ReturnParams params = userObject.getUserObject();
            if (params.hasError()) {
                Notify.getInstance().error(params.getResponse().getMessage());
            } else {
                Notify.getInstance().success(msg.get(MSG_CAT, 5));
                NVManager.getInstance().refreshMeta(entityType);
                popup.close();
            }
        }
    }

    @Override
    public void setPopupReference(IPopupPanel<?, ?> popup) {
        this.popup = popup;
    }

    @Override
    public String getLoadingText() {
        return msg.get("custom.attr.loading");
    }

    public boolean isEditorVisible() {
        return currentSelection != null;
    }

    public void onTableAction(ActionEvent e) {
        // The clicked button and its row index come from the cell-button helper; an index outside
        // model is ignored.
        CellButton button = UserColumnFunctions.TableCellButton.getAction();
        currentIdx = UserColumnFunctions.TableCellButton.getIndex();

        if (currentIdx > -1 && currentIdx < model.size()) {

            if (button == CellButton.EDIT) {
                clearInputs();
                sp.header(EL.get(CID, "onCancelCurrent"), null, msg.get(MSG_CAT_TITLE, "edit"));
                // Edit opens a copy of the row and remembers the row itself for Apply.
                CustomAttribute orig = model.get(currentIdx);
                isAdding = false;
                currentOrig = orig;
                currentSelection = new CustomAttribute(orig.getInvAttrName(), orig.getAttrName(), orig.isEnabled(),
                        orig.getType(), orig.getLabel(), orig.getTooltip());
            } else if (button == CellButton.DELETE) {
                isChangesPending = true;
                CustomAttribute orig = model.get(currentIdx);
                // A row not yet stored is simply dropped; a stored row is flagged deleted and
                // kept, so the save can remove it.
                if (!orig.isAdded()) {
                    if (pendingDeletes == null) {
                        pendingDeletes = Lists.newArrayList();
                    }

                    orig.setDeleted(true);
                    pendingDeletes.add(orig);
                }
                model.remove(currentIdx);

            }
        }
    }

    /**
     * resetValue discards each input's submitted local value, so the fields read again from the
     * bound selection.
     */
    private void clearInputs() {
        for (InputGroup ig : inputs.values()) {
            UIInput in = ig.getInput();
            if (in != null) {
                in.resetValue();
            }
        }
    }

    @Override
    public void rowSelectionChange(SelectionEvent e) {
        isAdding = false;
        if (e.getSelectedRow() > -1) {
            // Edits work on a copy of the selected row; only Apply writes the fields back.
            clearInputs();
            currentIdx = e.getSelectedRow();
            CustomAttribute orig = model.get(currentIdx);
            currentOrig = orig;
            currentSelection = new CustomAttribute(orig.getInvAttrName(), orig.getAttrName(), orig.isEnabled(),
                    orig.getType(), orig.getLabel(), orig.getTooltip());
        } else {
            currentSelection = null;
        }
    }

    @Override
    public List<CustomAttribute> currentModelFor(int sortProviderId) {
        return model;
    }

    @Override
    public Comparable<?> valueFor(CustomAttribute bean, String columnName) {
        if (columnName.equals("enabled")) {
            return (bean.isEnabled());
        } else if (columnName.equals("type")) {
            return bean.getType();
        } else if (columnName.equals("attrName")) {
            return bean.getAttrName();
        } else if (columnName.equals("label")) {
            return bean.getLabel();
        }

        return bean.getTooltip();
    }

    @Override
    public boolean isClosePermitted() {
        return !isSaving;
    }

}
