/*
 * Builds a JSF form for adding or editing a northbound forwarding action of an automation rule,
 * and acts as the EL-addressed controller behind that form. A static create method registers a
 * fresh instance under the controller name and initializes it with the mode, rule, entry or
 * entries, and a callback controller. In ADD mode a new NorthboundActionData is seeded with SNMP
 * v2 defaults; in UPDATE mode the entry's own action data object is bound directly. getComponent
 * builds the form once, binding inputs to actionDTO properties and toggling fields through
 * isSnmpTrap, isHttpRest, isNotSyslog and isRenderTextBox. Apply and cancel hand the result back
 * through the controller's invokeAction.
 */
package com.obviro.netview.ui.component.rc.eventrules;

import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.ICustomComponent;
import com.obviro.netview.ui.component.editor.IActionController;
import com.obviro.netview.ui.component.editor.IActionController.ACTION;
import com.obviro.netview.ui.component.rc.eventrules.EventActionsPanel.ActionTableEntry;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nvcore.el.IController;
import com.obviro.nvcore.function.Functions;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvsi.eventrules.IEventRuleDefs.MessageType;
import com.obviro.nvsi.eventrules.model.AutomationRule;
import com.obviro.nvsi.eventrules.model.NorthboundActionData;
import com.obviro.nvsi.eventrules.model.RuleActionType;
import com.obviro.web.component.builders.core.CheckboxBuilder;
import com.obviro.web.component.builders.core.ComboSelectBuilder;
import com.obviro.web.component.builders.core.FormLayoutBuilder;
import com.obviro.web.component.builders.core.FormLayoutBuilder.FormColumnBuilder;
import com.obviro.web.component.builders.core.IPasswordBuilder;
import com.obviro.web.component.builders.core.InputIPV4Address;
import com.obviro.web.component.builders.core.InputTextBuilder;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.functions.ISelectItemFunction;
import com.obviro.web.component.input.ButtonImageType;
import com.obviro.web.component.layout.forms.ColumnStyle;
import com.obviro.web.component.style.domain.Corner;
import com.obviro.web.component.util.EL;
import com.google.common.collect.Lists;

import java.util.List;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;
import javax.faces.event.ValueChangeEvent;
import javax.faces.model.SelectItem;

//Create, Update, and Cancel a Northbound forwarding Action
public class NorthboundActionAddPanel implements ICustomComponent<UIComponent>, IController {
    /**
     * EL name that every expression built here points at; each create call registers its new
     * instance under this name.
     */
    static final String CONTROLLER = "northboundActionAddView";
    private IMessages msg;
    /**
     * Message category for field labels and button titles read from msg.
     */
    static final String VIEW_MSG_CAT = "view.eventrule.northboundAction.add";
    private PanelBuilder rootPanel;
    private AutomationRule ruleData;
    /**
     * Callback that receives ADD, UPDATE or CANCEL together with the entry when the user applies
     * or cancels.
     */
    private IActionController<ActionTableEntry> actionController;
    /**
     * Mode fixed at creation: initialize uses it to choose between a new DTO and the entry's data,
     * and applyAction uses it to decide whether to build a new entry.
     */
    private ACTION action;
    private ActionTableEntry actionEntry;
    private List<ActionTableEntry> actionEntries;
    /**
     * Form model; every input below binds to a property path under actionDTO.
     */
    private NorthboundActionData actionDTO;
    /**
     * Mirrors the include-source-address checkbox so the source address field can be shown or
     * hidden; it is seeded from the DTO on update and changed by onChecked.
     */
    private boolean isUseProxyChecked = false;
    private List<SelectItem> messageTypeItems;

    /**
     * Ports written into the DTO when the message type is chosen; for example, choosing SYSLOG
     * sets port 514.
     */
    private static final int PORT_NUM_SNMP_TRAP= 162;
    private static final int PORT_NUM_HTTP_REST = 8080;
    private static final int PORT_NUM_SYSLOG = 514;

    private static final String DEFAULT_COMMUNITY = "public";


    /**
     * With UPDATE, actionEntry must be non-null and hold NorthboundActionData, because initialize
     * casts its action data.
     */
    public static NorthboundActionAddPanel create(ACTION action, AutomationRule ruleData, ActionTableEntry actionEntry, IActionController<ActionTableEntry> actionController) {
        NorthboundActionAddPanel view = (NorthboundActionAddPanel) ComponentRegistry.register(CONTROLLER,  new NorthboundActionAddPanel());
        view.initialize(action, ruleData, actionEntry, null, actionController);
        return view;
    }
    /**
     * Passes a null single entry, so of the two modes only ADD builds a DTO without reading an
     * entry.
     */
    public static NorthboundActionAddPanel create(ACTION action, AutomationRule ruleData, List<ActionTableEntry> actionEntries, IActionController<ActionTableEntry> actionController) {
        NorthboundActionAddPanel view = (NorthboundActionAddPanel) ComponentRegistry.register(CONTROLLER,  new NorthboundActionAddPanel());
        view.initialize(action, ruleData, null, actionEntries, actionController);
        return view;
    }
    private void initialize(ACTION action, AutomationRule ruleData, ActionTableEntry actionEntry, List<ActionTableEntry> actionEntries, IActionController<ActionTableEntry> actionController) {
        try {
            // Labels and titles come from the NotificationMapping message type; getComponent and
            // getButtonPanel read from it.
            this.msg = MessageFactory.loadByType("NotificationMapping") ;

            // Turns each MessageType constant into a SelectItem through MessageTypeItem, giving
            // the combo its options in enum order.
            this.messageTypeItems = Functions.foreach(Lists.newArrayList(MessageType.values()), new MessageTypeItem());

            this.ruleData = ruleData;
            this.actionController = actionController;
            this.action = action;
            this.actionEntry = actionEntry;
            this.actionEntries = actionEntries;

            // Any mode other than UPDATE or ADD leaves actionDTO unset, yet the form bindings read
            // it.
            if (action == ACTION.UPDATE) {
                this.actionDTO = (NorthboundActionData)actionEntry.getActionData();
                // Shows the source address field at once when the stored action already includes
                // it.
                isUseProxyChecked = actionDTO.isIncludeSourceAddress();
            }
            else if (action == ACTION.ADD) {
                // New actions start as an SNMP v2 trap to port 162 with community "public", the
                // same values messageTypeChanged sets for SNMP_V2.
                this.actionDTO = new NorthboundActionData();
                actionDTO.setMessageType(MessageType.SNMP_V2);
                actionDTO.setPort(PORT_NUM_SNMP_TRAP);
                actionDTO.setCommunity(DEFAULT_COMMUNITY);
            }

        } catch (Exception e) {
            // Any failure during setup is printed, and the assignments after the failing step are
            // skipped.
            e.printStackTrace();
        }
    }

    @Override
    public UIComponent getComponent() {
        // The builder is made once and kept; later calls reuse it and call build on it again.
        if (rootPanel == null) {
            try {
                FormColumnBuilder settings = Component.formLayout()
                        .localization(msg, VIEW_MSG_CAT)
                        .title(msg.get(VIEW_MSG_CAT, "settingsTitle"))
                        .columnStyle(ColumnStyle.TOP_ALIGNED_LABELS)
                        .column();

                // The value reads through getMessageType, while the DTO is actually updated by the
                // onChange handler messageTypeChanged.
                ComboSelectBuilder messageTypeSelect = Component.comboSelection("messageType")
                        .ve("value",getAttributeEL("messageType"), MessageType.class)
                        .onChange(getAttributeEL("messageTypeChanged"), true)
                        .addItems(messageTypeItems);
                settings.addField(messageTypeSelect);

                // A destination IPv4 address is required and is written to actionDTO.address.
                InputIPV4Address destAddrField = Component.ipAddress("destAddress")
                        .required(true)
                        .partialSubmit(true)
                        .ve("value", this, "actionDTO.address", String.class);
                settings.addField(destAddrField);

                // The port field accepts digits only and binds as an Integer.
                InputTextBuilder destPortField = Component.inputText("destPort")
                        .width(120)
                        .required(true)
                        .partialSubmit(true)
                        .filterNumericOnly()
                        .ve("value", this, "actionDTO.port", Integer.class);
                settings.addField(destPortField);



                InputTextBuilder communityField = Component.inputText("community")
                        .width(120).ve("value", this, "actionDTO.community", String.class);
                // Community appears only for SNMP v2; username and password appear only for REST
                // calls, as decided by isSnmpTrap and isHttpRest.
                communityField.ve("rendered", this, "snmpTrap", Boolean.class);
                settings.addField(communityField);


                InputTextBuilder usernameField = Component.inputText("username")
                        .width(120).ve("value", this, "actionDTO.username", String.class);
                usernameField.ve("rendered", this, "httpRest", Boolean.class);
                settings.addField(usernameField);

                IPasswordBuilder passwordField = Component.iPassword("password")
                        .ve("value", this, "actionDTO.password", String.class);
                passwordField.ve("rendered", this, "httpRest", Boolean.class);
                settings.addField(passwordField);




                // The checkbox and the optional source address sit side by side in the two-column
                // grid from getComboComponent.
                settings.addField(Component.composite("useProxy", getComboComponent()));



                CheckboxBuilder useGenericTrapField = Component.checkbox("useGenericTrap")
                        .ve("value", this, "actionDTO.useGenericTrap", String.class);
                settings.addField(useGenericTrapField);

                CheckboxBuilder onlyOriginalVarBindsField = Component.checkbox("onlyOriginalVarBinds")
                        .ve("value", this, "actionDTO.onlyOriginalVarBinds", String.class);
                // Shown for every message type except SYSLOG.
                onlyOriginalVarBindsField.ve("rendered", this, "notSyslog", Boolean.class);
                settings.addField(onlyOriginalVarBindsField);

                FormLayoutBuilder settingsPanel = settings.end();
                // Assemble the root panel.
                rootPanel = Component.panel()
                        .style().width(690).end()
                        .add(settingsPanel)
                        .add(getButtonPanel());
            } catch (Throwable e) {
                e.printStackTrace();
                // On any build error, the form is replaced by a panel holding only the error
                // message as a label.
                rootPanel = Component.panel().add(Component.label().error().value(e.getMessage()));
            }
        }
        return rootPanel.build();
    }

    /**
     * A change to the checkbox calls onChecked, and the address field's rendered flag reads
     * isRenderTextBox, so ticking the box reveals the source address input.
     */
    public PanelBuilder getComboComponent() {
        return         Component.panel()
                .add(Component.grid()
                                .cols(2)
                                .add(Component.checkbox("useProxy1").onChange(EL.get(CONTROLLER, "onChecked")).ve("value", this, "actionDTO.includeSourceAddress", String.class))
                                .add(Component.ipAddress("destAddress1")
                                        .style().margin(Corner.LEFT, 50).end()
                                        .partialSubmit(true)
                                        .ve("value", this, "actionDTO.sourceAddressToUse", String.class)
                                        .ve("rendered", EL.get(CONTROLLER, "renderTextBox"), Boolean.class)
                                )
                );
    }
    public void onChecked(ValueChangeEvent e) {
         // Compares the new value's string form with "true", so either a Boolean true or the
         // string "true" sets the flag, and any other value clears it.
         if (e.getNewValue().toString().equals("true")) {
              isUseProxyChecked = true;
         }
        else {
             isUseProxyChecked = false;
         }
    }
    public boolean isRenderTextBox() {
        return isUseProxyChecked;
    }
    /**
     * Returns the same flag as isRenderTextBox.
     */
    public boolean getCheckedValue() {
        if (Boolean.valueOf(isUseProxyChecked) == null) {
            isUseProxyChecked = false;
        }
        return isUseProxyChecked;
    }

    /**
     * Apply, with a check icon, calls applyAction and cancel calls cancelAction on this
     * controller; apply's disabled state is bound to isApplyDisabled.
     */
    private UIComponent getButtonPanel() {
        return Component.panel()
                .style().margin(new int[]{0, 0, 5, 5}).end()
                .add(Component.buttonGroup()
                        .addTitleImageButton(msg.get(VIEW_MSG_CAT, "applyBtn"), false, EL.get(getELName(), "applyAction"), ButtonImageType.CHECK)
                        .ve("disabled", getAttributeEL("applyDisabled"), Boolean.class)
                        .end()
                        .addTitleImageButton(msg.get(VIEW_MSG_CAT, "cancelBtn"), true, EL.get(getELName(), "cancelAction"), ButtonImageType.CANCEL)
                        .end())
                .build();
    }

    @Override
    public String getELName() {
        return CONTROLLER;
    }

    /**
     * Always false, so apply stays enabled; the address and port still carry their own required
     * flags.
     */
    public boolean isApplyDisabled() {
        return false;
    }

    // Use this routine in place of EL.get()
    public String getAttributeEL(String attribute) {
        // Joins this controller's name with the attribute through EL.get, so each binding targets
        // the registered instance.
        return EL.get(getELName(), attribute);
    }

    public NorthboundActionData getActionDTO() {
        return actionDTO;
    }

    public void setMessageType(MessageType messageType) {
        // The message type is stored by messageTypeChanged.
    }
    public MessageType getMessageType()    {
        return actionDTO.getMessageType();
    }


    /**
     * Switching type resets type-specific fields. REST_CALL sets port 8080 and clears community
     * but keeps any username and password. SNMP_V2 restores port 162 and "public" and clears the
     * credentials. SYSLOG sets 514 and clears community and credentials.
     */
    public void messageTypeChanged(ValueChangeEvent e) {
        MessageType selection = (MessageType)e.getNewValue();
        actionDTO.setMessageType(selection);
        switch (selection) {
            case SNMP_V2 :
                actionDTO.setPort(PORT_NUM_SNMP_TRAP);
                actionDTO.setCommunity("public");
                actionDTO.setUsername("");
                actionDTO.setPassword("");
                break;
            case REST_CALL:
                actionDTO.setPort(PORT_NUM_HTTP_REST);
                actionDTO.setCommunity("");
                break;
            case SYSLOG:
                actionDTO.setPort(PORT_NUM_SYSLOG);
                actionDTO.setCommunity("");
                actionDTO.setUsername("");
                actionDTO.setPassword("");
                break;
        }
    }

    /**
     * Maps a message type to an option whose value is the enum constant and whose label is its
     * display name.
     */
    static class MessageTypeItem implements ISelectItemFunction<MessageType> {
        @Override
        public SelectItem apply(MessageType item) {
            return new SelectItem(item, item.getDisplayName());
        }
    }

    public void applyAction(ActionEvent e) {
        // A new entry is created only when adding; an update reuses the existing entry.
        if (this.action == ACTION.ADD) {
            actionEntry = new ActionTableEntry();
            actionEntry.setActionType(RuleActionType.FORWARD_NORTHBOUND_ACTION);
            actionEntry.setActionName(RuleActionType.FORWARD_NORTHBOUND_ACTION.getDisplayName());
        }
        // The description is rebuilt on every apply from the action type's description plus " as "
        // and the chosen type's display name, so an update reflects a changed type.
        actionEntry.setDescription(RuleActionType.FORWARD_NORTHBOUND_ACTION.getDescription()+" as "+getMessageType().getDisplayName());
        actionEntry.setActionData(actionDTO);

        // The controller gets the mode the panel was created with, ADD or UPDATE, and the filled
        // entry.
        actionController.invokeAction(action, actionEntry);
    }

    public void cancelAction(ActionEvent e) {
        // Notify the controller of the cancel without passing an entry
        actionController.invokeAction(ACTION.CANCEL, null);
    }


    /**
     * These three checks drive the rendered flags of the type-specific fields in getComponent.
     */
    public boolean isSnmpTrap() {
        return (actionDTO.getMessageType() == MessageType.SNMP_V2);
    }

    public boolean isHttpRest() {
        return (actionDTO.getMessageType() == MessageType.REST_CALL);
    }

    public boolean isNotSyslog() {return (actionDTO.getMessageType() != MessageType.SYSLOG); }

}
