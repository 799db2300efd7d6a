/*
 * Builds a JSF dialog for adding or editing an email/SMS action on an automation rule. The static
 * create methods register the instance under CONTROLLER, so that EL strings such as
 * "emailActionAddView.applyAction" reach it. initialize then either adopts an existing entry's
 * EmailActionData (UPDATE) or creates a fresh entry with empty address lists (ADD). getComponent
 * builds the form once, binding inputs to actionEntry, actionDTO or the getter/setter pairs below.
 * Apply requires at least one address list to be non-empty, then hands the completed entry to the
 * action controller. The name validator rejects names already used in the table or by the rules
 * service.
 */
package com.obviro.netview.ui.component.rc.eventrules;

import com.obviro.ddi.view.form.validation.VText;
import com.obviro.ddi.view.form.validation.VText.PatternType;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.ICustomComponent;
import com.obviro.netview.ui.component.core.Notify;
import com.obviro.netview.ui.component.editor.IActionController;
import com.obviro.netview.ui.component.editor.IActionController.ACTION;
import com.obviro.netview.ui.component.rc.eventrules.EventActionsPanel.ActionTableEntry;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nvcore.config.manager.AlertType;
import com.obviro.nvcore.el.IController;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvsi.eventrules.IEventRulesService;
import com.obviro.nvsi.eventrules.model.AutomationRule;
import com.obviro.nvsi.eventrules.model.EmailActionData;
import com.obviro.nvsi.eventrules.model.RuleActionType;
import com.obviro.transport.attributes.DataType;
import com.obviro.transport.beans.AttributeListValue;
import com.obviro.web.component.builders.base.AbstractInputBuilder;
import com.obviro.web.component.builders.core.EditableListBuilder;
import com.obviro.web.component.builders.core.FormLayoutBuilder;
import com.obviro.web.component.builders.core.GridBuilder;
import com.obviro.web.component.builders.core.InputTextAreaBuilder;
import com.obviro.web.component.builders.core.InputTextBuilder;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.builders.core.TabBuilder;
import com.obviro.web.component.builders.core.TabSetBuilder;
import com.obviro.web.component.input.ButtonImageType;
import com.obviro.web.component.layout.forms.ColumnStyle;
import com.obviro.web.component.layout.forms.InputType;
import com.obviro.web.component.style.WebColor;
import com.obviro.web.component.util.EL;
import com.obviro.web.component.validator.RegExpTypes;
import com.obviro.web.component.validator.ValidationResponse;

import java.util.List;

import javax.faces.component.UIComponent;
import javax.faces.component.UIInput;
import javax.faces.event.ActionEvent;

import org.apache.commons.collections.CollectionUtils;

/**
 * Acts as both the view and its own EL controller, and keeps all edit state in the fields below
 * until Apply or Cancel is pressed.
 */
public class EmailActionAddPanel implements ICustomComponent<UIComponent>, IController {

	/**
	 * Used as the registry key and as the EL root returned by getELName, so every EL string built
	 * by getAttributeEL resolves against the instance registered in create.
	 */
	static final String CONTROLLER = "emailActionAddView";
	private IMessages msg;
	/**
	 * Category prefix for every msg.get lookup and for the localization of the form layouts.
	 */
	static final String VIEW_MSG_CAT = "view.eventrule.emailAction.add";
	private PanelBuilder rootPanel;
	private AutomationRule ruleData;
	private IActionController<ActionTableEntry> actionController;
	private ACTION tableAction;
	private ActionTableEntry actionEntry;
	private List<ActionTableEntry> actionEntries;

	private EmailActionData actionDTO;
	/**
	 * Set only for UPDATE; it stays null for ADD, and the name validator handles ADD on its own.
	 */
	private String origActionName; //keeps track of name prior to making a change.

	/**
	 * Create, initialize and register the component.
	 */
	public static EmailActionAddPanel create(ACTION action, AutomationRule ruleData, List<ActionTableEntry> actionEntries, ActionTableEntry actionEntry,
			IActionController<ActionTableEntry> actionController) {
		// The instance is registered before it is initialized, so the EL name points at the same
		// object that initialize fills.
		EmailActionAddPanel view = ComponentRegistry.register(CONTROLLER, new EmailActionAddPanel());
		view.initialize(action, ruleData, actionEntry, actionEntries, actionController);
		return view;
	}

	/**
	 * For creating a new Email Action (no existing entry)
	 */
	public static EmailActionAddPanel create(ACTION action, AutomationRule ruleData, List<ActionTableEntry> actionEntries,
			IActionController<ActionTableEntry> actionController) {
		EmailActionAddPanel view = ComponentRegistry.register(CONTROLLER, new EmailActionAddPanel());
		view.initialize(action, ruleData, null, actionEntries, actionController);
		return view;
	}

	private void initialize(ACTION action, AutomationRule ruleData, ActionTableEntry actionEntry, List<ActionTableEntry> actionEntries,
			IActionController<ActionTableEntry> actionController) {
		try {
			msg = MessageFactory.loadByType("NotificationMapping");
			this.ruleData = ruleData;
			this.actionController = actionController; //registered controller
			this.tableAction = action;
			this.actionEntry = actionEntry;
			this.actionEntries = actionEntries;

			// For UPDATE, actionEntry must be non-null and hold EmailActionData. A null entry or
			// another data type throws, the catch below swallows it, and actionDTO stays null.
			if (action == ACTION.UPDATE) //for Updating, actionEntry will only have data
			{
				actionDTO = (EmailActionData) actionEntry.getActionData();
				origActionName = actionEntry.actionDataName;
			} else if (action == ACTION.ADD) {
				//Initialize actionEntry for location on EventRule
				this.actionEntry = new ActionTableEntry(); //was null			-- entry to set data onto
				this.actionEntry.setActionName(RuleActionType.EMAIL_ACTION.getDisplayName());
				this.actionEntry.setActionType(RuleActionType.EMAIL_ACTION);

				// Both address lists start empty and typed as STRING, so the editable lists have a
				// typed value to bind to; the SMS length limit defaults to 250.
				actionDTO = new EmailActionData();
				actionDTO.setAddresses(new AttributeListValue());
				actionDTO.getAddresses().setType(DataType.STRING);
				actionDTO.setSmsAddresses(new AttributeListValue());
				actionDTO.getSmsAddresses().setType(DataType.STRING);
				actionDTO.setSmsMaxLength(250);
			}
		} catch (Exception e) {
			// Failures are only printed, so the panel can be left partly initialized.
			e.printStackTrace();
		}
	}

	/**
	 * Create the view
	 */
	@Override
	public UIComponent getComponent() {
		// The view is built once; later calls only rebuild the cached root builder, and the field
		// values persist because they live in actionEntry and actionDTO.
		if (rootPanel == null) {
			try {
				// Pixel height of the email header textarea; the footer uses a fixed 32.
				int tAreaHeight = 55;
				int addrListSize = 5; //Number of list Items to show

				TabSetBuilder tabSet = Component.tabset().tabsTop().immediate(Boolean.FALSE).selected(0).retain();
				tabSet.style().margin(5, 0, 0, 0);

				VText vt = new VText();
				vt.setRegExp(PatternType.EMAIL);
				// Each row of the list is a text input validated against the email pattern, and
				// the list's value is actionDTO's address list, which validateEmailAction later
				// checks for emptiness.
				EditableListBuilder emailList = Component.editableList("addresses").setSize(addrListSize)
						.add(Component.inputText("emAddInpt").validate().pattern(RegExpTypes.EMAIL)).value(actionDTO.getAddresses());

				// Holds the SMS recipients, which are also validated as email addresses and bound
				// to actionDTO's SMS address list.
				EditableListBuilder smsList = Component.editableList("smsAddresses").setSize(addrListSize)
						.add(Component.inputText("smsAddressesInpt").validate().pattern(RegExpTypes.EMAIL)).value(actionDTO.getSmsAddresses());

				// The name field is bound to actionEntry.actionDataName, is required, and uses
				// partial submit so emailActionNameValidator runs when it changes. The checkbox
				// writes actionDTO.notifyContact.
				FormLayoutBuilder namePanel = Component
						.formLayout()
						.highlight(Boolean.TRUE)
						.bgColor(WebColor.LIGHT_GRAY)
						.localization(msg, VIEW_MSG_CAT)
						.columnStyle(ColumnStyle.TOP_ALIGNED_LABELS)
						.column()
						.widthPercent(100)
						.addField(
								Component.inputText("emailDescription").width(350).ve("value", this, "actionEntry.actionDataName",
										String.class).partialSubmit(true).validate().callback(this, "emailActionNameValidator")
										.required(true)).addField(Component.checkbox("notifyOption").ve("value", this, "actionDTO.notifyContact", Boolean.class))
						.end();

				// Subject binds straight to actionDTO. Header and footer bind through this
				// controller's emailHeader and emailFooter properties, which forward to actionDTO.
				// The SMS form below does the same for smsBody and limits smsMaxLength to at most
				// four numeric characters.
				FormLayoutBuilder emailConfigPanel = Component
						.formLayout()
						.hideHints(true)
						.localization(msg, VIEW_MSG_CAT)
						.columnStyle(ColumnStyle.TOP_ALIGNED_LABELS)
						.column()
						.widthPercent(100)
						.addField(msg.get(VIEW_MSG_CAT, "addresses"), emailList) //extra field type
						.addField(
								Component.inputText("emailSubject").width(550).ve("value", this, "actionDTO.subject", String.class))

						.addField(

								Component.textarea().id("emailHeader").style().width(550).height(tAreaHeight)
										.bgColor(WebColor.WHITE).end().partialSubmit(true).resizble(false)
										.ve("value", getAttributeEL("emailHeader"), String.class)) //This should support partial submit so "addField" can be used.
						.addField(

								Component.textarea().id("emailFooter").style().width(550).height(32).bgColor(WebColor.WHITE).end()
										.partialSubmit(true).resizble(false).ve("value", getAttributeEL("emailFooter"), String.class))

						.end();

				//SMS Configuration panel
				FormLayoutBuilder smsConfigPanel = Component
						.formLayout()
						.localization(msg, VIEW_MSG_CAT)
						.hideHints(true)
						.columnStyle(ColumnStyle.TOP_ALIGNED_LABELS)
						.column()
						.widthPercent(100)
						.addField(msg.get(VIEW_MSG_CAT, "smsAddresses"), smsList)
						.addField(

								Component.inputText("smsSubject").width(550).ve("value", this, "actionDTO.smsSubject", String.class))
						.addField(
								msg.get(VIEW_MSG_CAT, "smsMaxLength"),
								null,
								(UIInput) Component.textarea().id("smsBody").style().width(550).height(90).bgColor(WebColor.WHITE).end().partialSubmit(true)
										.ve("value", getAttributeEL("smsBody"), String.class).resizble(false).build(), InputType.LIST).addField(
								Component.inputText("smsMaxLength").width(30).filterNumericOnly().maxLength(4).ve("value", this, "actionDTO.smsMaxLength", Integer.class))
						.end();

				// The email form goes on the first tab and the SMS form on the second; the tab set
				// opens on index 0.
				TabBuilder panelTab = Component.tab().label(msg.get(VIEW_MSG_CAT, "tab1"))
						.add(Component.panelSection().heading(msg.get(VIEW_MSG_CAT, "emailTitle")).add(emailConfigPanel).add(Component.panel().styleClass("clearfix")));
				tabSet.add(panelTab);// add  tabs

				// SMS TAB
				panelTab = Component.tab().label(msg.get(VIEW_MSG_CAT, "tab2"))
						.add(Component.panelSection().heading(msg.get(VIEW_MSG_CAT, "smsTitle")).add(smsConfigPanel).add(Component.panel().styleClass("clearfix")));

				tabSet.add(panelTab);// add  tabs

				// A two-column grid pairs the info icon with the fixed hint text explaining {}
				// variable substitution.
				PanelBuilder hintArea = Component
						.panel()
						.hoverHighlightStyle()
						.background(WebColor.LIGHT_GRAY)
						.style()
						.margin(3, 0, 0, 0)
						.padding(3)
						.height(30)
						.end()
						.add(Component.grid().cols(2).add(Component.image().imagePath(infoImage).style().margin(0, 10, 0, 5).end())
								.add(Component.text().value(getHintText())).<UIComponent>build());

				// Layout is a fixed 690px width with a 580px minimum height: the name form on top,
				// then the tab set and hint, then the buttons.
				rootPanel = Component.panel()
						.styleCSS("width:690px;")
						.add(
								Component.panel().styleCSS("min-height:580px;")
										.add(Component.panel().add(namePanel))
										.add(Component.panel().style().margin(4, 0, 0, 0).end().add(tabSet).add(hintArea)))
						.add(getButtonPanel());
			} catch (Throwable e) {
				e.printStackTrace();
				// Any Throwable during construction is replaced by an error label, which is cached
				// in rootPanel, so later calls show the same error.
				rootPanel = Component.panel().add(Component.label().error().value(e.getMessage()));
			}
		}
		return rootPanel.build();
	}

	/**
	 * Apply's disabled state reads the applyDisabled property (isApplyDisabled), and the two
	 * buttons call applyAction and cancelAction through EL on this controller.
	 */
	private UIComponent getButtonPanel() {
		//Adding buttons to bottom of panel
		return Component.buttonGroup()
				.addTitleImageButton(msg.get(VIEW_MSG_CAT, "applyBtn"), false, EL.get(getELName(), "applyAction"), ButtonImageType.CHECK)
				.ve("disabled", getAttributeEL("applyDisabled"), Boolean.class).end()

				.addTitleImageButton(msg.get(VIEW_MSG_CAT, "cancelBtn"), true, EL.get(getELName(), "cancelAction"), ButtonImageType.CANCEL).end().build();

	}

	@Override
	public String getELName() {
		return CONTROLLER;
	}

	/**
	 * Always returns false, so the Apply button is always enabled.
	 */
	public boolean isApplyDisabled() {
		return Boolean.FALSE;
	}

	public String getAttributeEL(String attribute) {
		return EL.get(getELName(), attribute);
	}

	public EmailActionData getActionDTO() {
		return actionDTO;
	}

	public ActionTableEntry getActionEntry() {
		return actionEntry;
	}

	/**
	 * These pairs forward straight to actionDTO and need it to be non-null, as it is after a
	 * successful ADD or UPDATE initialize.
	 */
	public Boolean isNotifyContact() {
		return actionDTO.isNotifyContact();
	}

	public void setNotifyContact(boolean notifyContact) {
		actionDTO.setNotifyContact(notifyContact);
	}

	public String getEmailHeader() {
		return actionDTO.getHeader();
	}

	public void setEmailHeader(String header) {
		actionDTO.setHeader(header);
	}

	public String getEmailFooter() {
		return actionDTO.getFooter();
	}

	public void setEmailFooter(String footer) {
		actionDTO.setFooter(footer);
	}

	public String getSmsBody() {
		return actionDTO.getSmsBody();
	}

	public void setSmsBody(String smsBody) {
		actionDTO.setSmsBody(smsBody);
	}

	private String getHintText() {
		return "Did you know that variables from the event can be substituted into the Subject, Header or Footer using {}.\nFor example: {Name} event with severity {Severity} was received at {RecvTime}. Refer to help for a complete list of available variables.";
	}

	/**
	 * Stops without notifying the controller when both address lists are empty; the user sees the
	 * warning and the dialog stays open.
	 */
	public void applyAction(ActionEvent e) {
		if (!validateEmailAction()) {
			return;
		}

		//TODO:Is this initialized beforehand?
		if (tableAction == ACTION.ADD && actionEntry == null) {
			//add new entry with the default email action values.
			actionEntry = new ActionTableEntry();
			actionEntry.setActionName(RuleActionType.EMAIL_ACTION.getDisplayName());
			actionEntry.setDescription(RuleActionType.EMAIL_ACTION.getDescription());
			actionEntry.setActionType(RuleActionType.EMAIL_ACTION);
		}

		//Description is set to the entered action name.
		actionEntry.setDescription(actionEntry.getActionDataName());

		actionEntry.setActionData(actionDTO);
		// The controller receives the original ADD or UPDATE action along with the completed
		// entry.
		actionController.invokeAction(tableAction, actionEntry);
	}

	public void cancelAction(ActionEvent e) {
		// Cancel passes a null entry, so the controller must not read it for CANCEL.
		actionController.invokeAction(ACTION.CANCEL, null);
	}

	/**
	 * A null value passes. An empty name skips the duplicate check. ADD always checks. UPDATE
	 * checks only when the name differs from origActionName: keeping "Ops" as "Ops" passes without
	 * a service call, while changing it to "NOC" is checked. The table check runs first, and the
	 * service is asked only if the table has no match.
	 */
	public ValidationResponse emailActionNameValidator(UIComponent component, Object value) {
		if (value == null)
			return ValidationResponse.success();

		String actionName = String.valueOf(value);

		boolean hasChanged = false;

		//Make sure we actually changed the name for a Rule
		if (origActionName != null && !origActionName.equals(actionName)) {
			hasChanged = true;
		}
		if (actionName.length() > 0 && (tableAction == ACTION.ADD || (hasChanged))) {
			if (checkDuplicateActionName(actionName) || ServiceFactory.get(IEventRulesService.class).isActionNameUsed(actionName)) {
				return ValidationResponse.failed(msg.get(VIEW_MSG_CAT, "duplicateAction"));
			}
		}
		return ValidationResponse.success();
	}

	private boolean validateEmailAction() {
		// Either list alone is enough; only when both are empty is the warning shown and false
		// returned.
		if (actionDTO.getAddresses().isEmpty() && actionDTO.getSmsAddresses().isEmpty()) {
			Notify.getInstance().show(AlertType.WARN, "", msg.get(VIEW_MSG_CAT, "noAddress"));

			return Boolean.FALSE;
		}

		return Boolean.TRUE;
	}

	/**
	 * Checks whether another email action in the table already uses the given name.
	 */
	private boolean checkDuplicateActionName(String emailActionName) {
		// A null or empty table means no duplicate. The entry being edited is skipped by identity
		// so it never matches itself, only EMAIL_ACTION entries are compared, and the comparison
		// is case-sensitive.
		if (CollectionUtils.isNotEmpty(actionEntries)) {
			for (ActionTableEntry tableEntry : actionEntries) {
				if (tableEntry != actionEntry && tableEntry.actionType == RuleActionType.EMAIL_ACTION) {
					if (emailActionName.equals(tableEntry.getActionDataName())) {
						return Boolean.TRUE;
					}
				}
			}
		}
		return Boolean.FALSE;
	}

	private static final String infoImage = "/images/job/info.png";
}
