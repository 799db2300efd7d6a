/*
 * Shows an approval confirmation popup with an optional notification message for a
 * ServiceReviewTree. The constructor registers the popup under "svcApprovePopupView" and copies
 * the notify flag, scope and message from positions 0, 1 and 2 of reviewTree.approveOptions.
 * getComponent binds a checkbox, a scope radio group and a textarea to those fields through EL.
 * onApply writes the fields back as a new triple in the same order and then calls
 * reviewTree.approvalAction with the stored action. Both Apply and Cancel end in close, which
 * closes the popup and refreshes the parent handler when one is set.
 */
package com.obviro.netview.app.service.editor.services;

import com.obviro.common.collections.Tuples;
import com.obviro.netview.app.service.editor.services.vo.ReviewAction;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.ICustomComponent;
import com.obviro.netview.ui.component.popup.IPopupContext;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nvcore.config.manager.IDataSourceHandler;
import com.obviro.nvcore.config.popup.IPopupPanel;
import com.obviro.nvcore.el.IController;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.web.component.builders.base.IBaseBuilder;
import com.obviro.web.component.builders.core.CheckboxBuilder;
import com.obviro.web.component.builders.core.GridBuilder;
import com.obviro.web.component.builders.core.InputTextAreaBuilder;
import com.obviro.web.component.builders.core.LabelBuilder;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.builders.core.RadioSelectBuilder;
import com.obviro.web.component.builders.core.TextBuilder;
import com.obviro.web.component.common.ButtonType;
import com.obviro.web.component.style.domain.Corner;
import com.obviro.web.component.style.domain.FloatType;
import com.obviro.web.component.style.domain.ValueType;
import com.obviro.web.component.util.EL;

import java.util.List;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;
import javax.faces.event.ValueChangeEvent;
import javax.faces.model.SelectItem;

/**
 * Controller and view of the approve popup; getELName supplies the EL name that every binding in
 * the view uses.
 */
public class ApprovePopup implements ICustomComponent<UIComponent>, IController,
        IPopupContext {

    /**
     * EL name that the constructor registers; every value and action binding in the view resolves
     * through it.
     */
    static final String CONTROLLER = "svcApprovePopupView";

    static final String VIEW_MSG_CAT = "service.approve.popup";

    /** Scope defines which parts of the Service tree a message notification should be sent to when an batch approval/reject has
     * been requested. */
    enum NotifyScope {
        /**
         * getComponent offers these as radio values, and notifyScopeChanged maps them back by
         * comparing names.
         */
        SELECTION_ONLY, SELECTION_AND_SUBTREE;
    }

    private IMessages msg;

    private IPopupPanel<?, ?> popup;

    /**
     * Set only by initialize, which the constructor calls with null, so for instances built by the
     * constructor close skips the refresh.
     */
    private IDataSourceHandler<List<BeanEntity>> parentHandler;

    /** True if an approval notification message is enabled, false otherwise (default) */
    private boolean notifyEnabled;

    /** The message content to be used in the notification message (if enabled) */
    private String message;

    private ServiceReviewTree reviewTree;

    private ReviewAction reviewAction;

    /** The scope for approval notification, indicates which Service Tree elements should be notified when the approval/reject
     * has been requested */
    private NotifyScope scope;

    /**
     * Registration comes first so that EL bindings can reach this instance, and initialize then
     * loads the current options from reviewTree.
     */
    public ApprovePopup(ServiceReviewTree reviewTree, ReviewAction reviewAction) {
        ComponentRegistry.register(CONTROLLER, this);
        this.reviewTree = reviewTree;
        this.reviewAction = reviewAction;
        initialize(null, null);
    }

    /**
     * If approveOptions is null or holds the wrong types, the exception is printed and the fields
     * stay at false, null and null.
     */
    private void initialize(String contactId, IDataSourceHandler<List<BeanEntity>> parentHandler) {
        try {
            this.parentHandler = parentHandler;
            msg = MessageFactory.load("localization.services_messages");
            // Index 0 is unboxed to boolean, so a null entry there throws and is caught below.
            this.notifyEnabled = (Boolean) reviewTree.approveOptions.get(0);
            this.scope = (NotifyScope) reviewTree.approveOptions.get(1);
            this.message = (String) reviewTree.approveOptions.get(2);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public UIComponent getComponent() {

        // The checkbox uses partialSubmit, so a toggle of notifyEnabled reaches the server at once
        // and the sections whose rendered expression reads it can update.
        PanelBuilder optionsPanel =
                Component
                        .panel()
                        .style()
                        .width(420)
                        .end()
                        .add(Component.label().bold().value(getPromptMessage()))
                        .add(Component
                                .panel()
                                .style()
                                .margin(new int[]{15, 5, 10, 0})
                                .end()
                                .add(Component
                                        .checkbox("ncb")
                                        .style()
                                        .floating(FloatType.LEFT)
                                        .margin(Corner.RIGHT, 5)
                                        .end().partialSubmit(true)
                                        .ve("value", 
                                                EL.get(CONTROLLER,
                                                        "notifyEnabled"),
                                                Boolean.class))
                                .add(Component
                                        .text()
                                        .style()
                                        .margin(Corner.RIGHT, 2)
                                        .end()
                                        .value(msg.get(VIEW_MSG_CAT, "option"))));

        // the notification scope is only offered when approving all nodes
        if (reviewAction == ReviewAction.APPROVE_ALL) {
            // Items carry the enum constants; notifyScopeChanged later matches the submitted value
            // against their names.
            SelectItem selectionOnly =
                    new SelectItem(NotifyScope.SELECTION_ONLY, msg.get(
                            VIEW_MSG_CAT, "optionNotifySelected"));
            SelectItem selectionSubtree =
                    new SelectItem(NotifyScope.SELECTION_AND_SUBTREE, msg.get(
                            VIEW_MSG_CAT, "optionNotifyAll"));
            // Each change calls notifyScopeChanged through the EL binding, which keeps the scope
            // field in step with the radio group.
            RadioSelectBuilder scopeSelector =
                    Component
                            .radioSelect("scopeBtn")
                            .partialSubmit(true)
                            .onChange(getAttributeEL("notifyScopeChanged"),
                                    false).addItem(selectionOnly)
                            .addItem(selectionSubtree);
            // The scope row is rendered only while notifyEnabled is true.
            optionsPanel
                    .add(Component
                            .panel()
                            .style()
                            .margin(new int[]{15, 5, 10, 0})
                            .end()
                            .ve("rendered",
                                    EL.get(CONTROLLER, "notifyEnabled"),
                                    Boolean.class)
                            .add(
                                    Component
                                            .label()
                                            .style()
                                            .floating(FloatType.LEFT)
                                            .margin(new int[]{2, 4, 0, 0})
                                            .end()
                                            .value(msg.get(VIEW_MSG_CAT,
                                                    "optionScope"))
                                            .addColon())
                            .add(scopeSelector));
            // The radio control starts on SELECTION_ONLY, and the scope field is set to match
            // until the user changes the selection.
            scope = NotifyScope.SELECTION_ONLY;
            // Because scope was just reset, a scope copied from approveOptions by initialize is
            // replaced with SELECTION_ONLY each time an APPROVE_ALL view is built.
            scopeSelector.value(NotifyScope.SELECTION_ONLY).build();
        }

        // The message section and its textarea, bound to the message property, are also shown only
        // while notifications are enabled.
        optionsPanel
                .add(Component
                        .panelSection()
                        .heading(msg.get(VIEW_MSG_CAT, "title3"))
                        .ve("rendered", EL.get(CONTROLLER, "notifyEnabled"),
                                Boolean.class)
                        .add(Component
                                .textarea()
                                .id("apnId")
                                .rows(4)
                                .style()
                                .width(98, ValueType.PERCENT)
                                .end()
                                .partialSubmit(true)
                                .resizble(false)
                                .ve("value",
                                        EL.get(CONTROLLER, "message"),
                                        String.class)
                        )
                        .add(Component
                                .text()
                                .style()
                                .margin(Corner.RIGHT, 2)
                                .end()
                                .value(msg.get(VIEW_MSG_CAT, "note"))));

        return Component.panel().add(optionsPanel).add(getButtonPanel())
                .build();
    }

    /**
     * Apply is wired to onApply and Cancel to onCancel through this controller's EL name.
     */
    private UIComponent getButtonPanel() {
        return Component
                .grid()
                .cols(2)
                .add(Component
                        .buttonGroup()
                        .addButton(ButtonType.APPLY, getAttributeEL("onApply"))
                        .end()
                        .addButton(ButtonType.CANCEL, getAttributeEL("onCancel"))
                        .end()).build();
    }

    @Override
    public String getELName() {
        return CONTROLLER;
    }

    /**
     * For example, getAttributeEL("onApply") yields EL.get("svcApprovePopupView", "onApply").
     */
    public String getAttributeEL(String attribute) {
        return EL.get(getELName(), attribute);
    }

    @Override
    public void setPopupReference(IPopupPanel<?, ?> popup) {
        this.popup = popup;
    }

    /**
     * The options are written back and the action run only when approveOptions is non-null; any
     * exception is printed, and the popup closes in every case.
     */
    public void onApply(ActionEvent event) {
        try {
            if (reviewTree.approveOptions != null) {
                // Tuple order must match the indexes that initialize reads: flag at 0, scope at 1,
                // message at 2.
                reviewTree.approveOptions = new Tuples.T3(this.notifyEnabled, this.scope, this.message);
                reviewTree.approvalAction(reviewAction);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        close();
    }

    public void onCancel(ActionEvent e) {
        close();
    }

    /**
     * Null checks let close run before a popup reference is set and without a parent handler.
     */
    private void close() {
        if (popup != null) {
            popup.close();
        }
        if (parentHandler != null) {
            parentHandler.refresh();
        }
    }

    /**
     * Gets the prompt message for the current action being performed.
     */
    private String getPromptMessage() {
        // APPROVE maps to prompt1 and APPROVE_ALL to prompt2; any other action gets an empty
        // prompt.
        if (reviewAction == ReviewAction.APPROVE) {
            return msg.get(VIEW_MSG_CAT, "prompt1");
        } else if (reviewAction == ReviewAction.APPROVE_ALL) {
            return msg.get(VIEW_MSG_CAT, "prompt2");
        }
        return "";
    }

    public boolean isNotifyEnabled() {
        return notifyEnabled;
    }

    public void setNotifyEnabled(boolean notifyEnabled) {
        this.notifyEnabled = notifyEnabled;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public void notifyScopeChanged(ValueChangeEvent e) {
        if (e != null) {
            // Concatenation turns the value into a string, so an enum constant becomes its name,
            // for example "SELECTION_AND_SUBTREE". A null value becomes "null", which matches
            // neither branch and leaves scope unchanged.
            String value = e.getNewValue() + "";

            if (NotifyScope.SELECTION_ONLY.toString().equals(value)) {
                scope = NotifyScope.SELECTION_ONLY;
            } else if (NotifyScope.SELECTION_AND_SUBTREE.toString().equals(
                    value)) {
                scope = NotifyScope.SELECTION_AND_SUBTREE;
            }
        }
    }

}
