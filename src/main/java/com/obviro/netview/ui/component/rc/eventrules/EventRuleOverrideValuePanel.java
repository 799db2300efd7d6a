/*
 * Builds a popup form for editing one data override of an automation event rule member, and passes
 * Apply or Cancel back to a parent action controller. create registers the panel under its EL name
 * and initialize stores the rule, member, override and filter panel. getComponent then rebuilds
 * the dropdown lists from the filter panel's value criteria and the rule's actions before laying
 * out the form, and the override's type decides which combo boxes are rendered and required. EL
 * change listeners write the chosen id, category, display name and data type into the shared
 * DataOverride, which applyAction hands back with ADD or UPDATE.
 */
package com.obviro.netview.ui.component.rc.eventrules;

import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.ICustomComponent;
import com.obviro.netview.ui.component.editor.IActionController;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nvcore.el.IController;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvsi.eventrules.IEventRuleDefs;
import com.obviro.nvsi.eventrules.IEventRulesService;
import com.obviro.nvsi.eventrules.model.AutomationRule;
import com.obviro.nvsi.eventrules.model.DataOverride;
import com.obviro.nvsi.eventrules.model.EventDefInfo;
import com.obviro.nvsi.eventrules.model.EventRule;
import com.obviro.nvsi.eventrules.model.EventRuleMember;
import com.obviro.nvsi.eventrules.model.RuleAction;
import com.obviro.nvsi.eventrules.model.TaskAction;
import com.obviro.nvsi.eventrules.model.TaskActionData;
import com.obviro.transport.attributes.DataType;
import com.obviro.transport.beans.AttributeInfo;
import com.obviro.transport.beans.BeanInfo;
import com.obviro.transport.filter.FilterCriteriaBase;
import com.obviro.transport.filter.FilterCriteriaGroup;
import com.obviro.transport.filter.FilterValueCriteria;
import com.obviro.web.component.builders.base.AbstractInputBuilder;
import com.obviro.web.component.builders.core.FormLayoutBuilder;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.common.ButtonType;
import com.obviro.web.component.layout.forms.ColumnStyle;
import com.obviro.web.component.util.EL;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;
import javax.faces.event.ValueChangeEvent;
import javax.faces.model.SelectItem;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;

/**
 * Input view for Event Rule data override values
 */
public class EventRuleOverrideValuePanel implements ICustomComponent<UIComponent>, IController {

	/**
	 * EL name the instance is registered under; getAttributeEL and both button bindings resolve
	 * against it, so they reach this panel only through the registry.
	 */
	private static final String CONTROLLER = "eprOverrideValue";
	private int popupWidth = 500;
	/**
	 * Placeholder only: getComponent sets it to 300 for action-param overrides and 250 for every
	 * other type.
	 */
	private int popupHeight = 0;

	//message resource bundle
	private static final String VIEW_MSG_CAT = "view.eventrule.override";
	private IMessages msg = MessageFactory.loadByType("NotificationMapping");

	//parent property sheet controller to invoke with changes
	private IActionController<DataOverride> actionListener;

	//the data override being edited
	private DataOverride overrideData;

	//the primary action for this input panel (add or update)
	private IActionController.ACTION action;  

	//list of filter criteria in the associated member rule (if any) for selection (used only with filter criteria override)
	private List<FilterValueCriteria<? extends Serializable>> filterCriteriaModel;
	/**
	 * Value is the attribute name, label the display name; entry 0 is always a blank item.
	 */
	private List<SelectItem> filterCriteriaItems;

	private List<SelectItem> actionItems;
	/**
	 * Items shown in the parameter combo for the currently selected action; categoryChanged
	 * refills this same list in place.
	 */
	private List<SelectItem> actionParamItems;
	/**
	 * Parameter items keyed by action name; every rule action gets an entry, an empty list when it
	 * is not a task action.
	 */
	private Map<String, List<SelectItem>> actionParamMap;

	/**
	 * Shared by filter attributes and action parameters, keyed by name, so a parameter with the
	 * same name as an attribute replaces its type (later put wins).
	 */
	private Map<String, DataType> dataTypeMap;

	//members rule filter panel (used only for filter criteria override)
	private EventRuleFilterPanel<AutomationRule> filterPanel;

	/**
	 * Only ever holds an AutomationRule; initialize rejects other rule types.
	 */
	private AutomationRule eventRuleData;
	private EventRuleMember memberData;

	public static EventRuleOverrideValuePanel create(
			IActionController<DataOverride> actionListener,
			EventRule eventRuleData,
			EventRuleMember memberData,
			DataOverride overrideData,
			EventRuleFilterPanel<AutomationRule> filterPanel,
			boolean isNew) {

		// Registration happens before initialize, so the registry holds the instance that is then
		// filled in.
		EventRuleOverrideValuePanel view = (EventRuleOverrideValuePanel)ComponentRegistry.register(CONTROLLER, new EventRuleOverrideValuePanel());
		view.initialize(actionListener, eventRuleData, memberData, overrideData, filterPanel, isNew);
		return view;

	}

	/**
	 * A non-automation rule raises IllegalStateException, which is caught and printed here, so
	 * create still returns the registered panel with its fields left unset.
	 */
	private void initialize(
			IActionController<DataOverride> actionListener,
			EventRule eventRuleData,
			EventRuleMember memberData,
			DataOverride overrideData,
			EventRuleFilterPanel<AutomationRule> filterPanel,
			boolean isNew) {

		try {
			this.actionListener = actionListener;
			if ((eventRuleData instanceof AutomationRule)) {
				this.eventRuleData = (AutomationRule)eventRuleData;
				this.memberData = memberData;
				this.overrideData = overrideData;
				this.filterPanel = filterPanel;
			} else {
				throw new IllegalStateException("Explicit membership only supported for automation rules");
			}

			dataTypeMap = new HashMap<String, DataType>();

			// Defaults to UPDATE; isNew switches it to ADD, which applyAction passes to the
			// listener.
			action = IActionController.ACTION.UPDATE;
			if (isNew) {
				action = IActionController.ACTION.ADD;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public UIComponent getComponent() {

		// Both loaders run on every build and replace the item lists, while dataTypeMap, created
		// once in initialize, keeps earlier entries.
		loadCriteriaOverrideItems();
		loadActionParamOverrideItems();

		//@formatter:off
		FormLayoutBuilder overridePanel = 
				Component
				.formLayout()
					.localization(msg, VIEW_MSG_CAT)
					.section(msg.get(VIEW_MSG_CAT, "titleProperties"))
					.columnStyle(ColumnStyle.INLINE_LABELS_LEFT) 
					.column()
						.addField(
								Component
								.comboSelection("filterCriteriaID")
								.ve("value", getAttributeEL("id"), String.class)
								.onChange(getAttributeEL("idChanged"), true)
								.elList(getAttributeEL("filterCriteriaItems"))
								.rendered(overrideData.getOverrideType() == IEventRuleDefs.OverrideType.FILTER_CRITERIA)
								.required(overrideData.getOverrideType() == IEventRuleDefs.OverrideType.FILTER_CRITERIA)
								)
						.addField(
							Component
							.comboSelection("category")
							.ve("value", getAttributeEL("category"), String.class)
							.onChange(getAttributeEL("categoryChanged"), true)
							.elList(getAttributeEL("actionItems"))
							.rendered(overrideData.getOverrideType() == IEventRuleDefs.OverrideType.ACTION_PARAM)
							.required(overrideData.getOverrideType() == IEventRuleDefs.OverrideType.ACTION_PARAM)
							)
						.addField(
								Component
								.comboSelection("actionParamID")
								.ve("value", getAttributeEL("id"), String.class)
								.onChange(getAttributeEL("idChanged"), true)
								.elList(getAttributeEL("actionParamItems"))
								.rendered(overrideData.getOverrideType() == IEventRuleDefs.OverrideType.ACTION_PARAM)
								.required(overrideData.getOverrideType() == IEventRuleDefs.OverrideType.ACTION_PARAM)
								)
						.addField(
							Component
							.inputText("valueString")
							.ve("value", this, "overrideData.valueString", String.class)
							.required(true)
							)

				//@formatter:on

				.end();

		//Set the popup height dynamically depending on the override type
		if (overrideData.getOverrideType() == IEventRuleDefs.OverrideType.ACTION_PARAM) {
			// The inner form panel gets popupHeight - 45 (255 here, 205 for other types), leaving
			// the rest for the button row.
			popupHeight = 300;
		} else {
			popupHeight = 250;
		}

		//Build view with custom sized panel and apply/cancel buttons
		return 
				Component.panel()
				.size(this.popupWidth, this.popupHeight)
				.add(Component.panel().style().height(popupHeight - 45).end()
						.add(overridePanel)
				)
				.add(getButtonPanel())
				.build();
	}

	/**
	 * Apply and Cancel are bound by EL to applyAction and cancelAction on the registered
	 * controller.
	 */
	private UIComponent getButtonPanel() {

		//@formatter:off
		return
		Component.buttonGroup()
		.addButton(ButtonType.APPLY, EL.get(CONTROLLER,"applyAction"))
		.end()
		.addButton(ButtonType.CANCEL, EL.get(CONTROLLER,"cancelAction"))
		.end()
		.build();
		//@formatter:on

	}

	/**
	 * Collects the value criteria of the member's filter panel as selectable override targets and
	 * records each attribute's data type; with no filter panel or no criteria only the blank item
	 * remains.
	 */
	private void loadCriteriaOverrideItems() {

		filterCriteriaItems = new ArrayList<SelectItem>();
		// Blank first entry means nothing is preselected for a new override.
		filterCriteriaItems.add(new SelectItem("", ""));
		filterCriteriaModel = new ArrayList<FilterValueCriteria<? extends Serializable>>();

		if (filterPanel != null) {
			FilterCriteriaGroup fcg = filterPanel.getFilterData();

			if (fcg != null) {
				List<FilterCriteriaBase> criteriaList = fcg.getCriteriaList();

				if (CollectionUtils.isNotEmpty(criteriaList)) {

					for (FilterCriteriaBase fc : criteriaList) {

						// Other FilterCriteriaBase subtypes are skipped and never offered.
						if (fc instanceof FilterValueCriteria<?>) {

							FilterValueCriteria<?> fvc = (FilterValueCriteria<?>)fc;

							filterCriteriaModel.add(fvc);

							AttributeInfo attrInfo = fvc.getAttribute();
							DataType dataType = attrInfo.getDataType();
							String attrName = attrInfo.getAttrName();
							// Falls back to the attribute name when the event definition gives no
							// display name.
							String attrLabel = getAttrLabel(attrName);

							filterCriteriaItems.add(new SelectItem(attrName, attrLabel));
							dataTypeMap.put(attrName, dataType);

						}

					}

				}

			}

		}

	}

	/**
	 * Builds the action list from every rule action and, for task actions, a parameter list from
	 * the keys of their attribute values.
	 */
	private void loadActionParamOverrideItems() {

		actionItems = new ArrayList<SelectItem>();
		actionItems.add(new SelectItem("", ""));

		actionParamItems = new ArrayList<SelectItem>();
		actionParamItems.add(new SelectItem("", ""));

		actionParamMap = new HashMap<String, List<SelectItem>>();

		if (eventRuleData != null) {

			List<RuleAction> actions = eventRuleData.getRuleActions();

			if (CollectionUtils.isNotEmpty(actions)) {

				for (RuleAction action : actions) {

					String actionName = action.getName();
					List<SelectItem> innerItemsList = new ArrayList<SelectItem>();
					actionParamMap.put(actionName, innerItemsList);

					actionItems.add(new SelectItem(actionName, actionName));

					switch (action.getActionType()) {
						case TASK_ACTION:

							TaskAction taskAction = (TaskAction)action;
							TaskActionData tad = taskAction.getActionData();

							if (tad != null) {

								Map<String, Object> actionParams = tad.getAttributeValues();

								if ((actionParams != null) && !(actionParams.isEmpty())) {

									for (String paramName : actionParams.keySet()) {

										// Example: "x_Retry-Count" gives the label "Retry Count";
										// a name without "_" gets an empty label, since
										// substringAfter returns "" when the separator is absent.
										String paramLabel = StringUtils.substringAfter(paramName, "_").replace('-', ' ');
										// Parameters are always typed STRING, whatever their
										// stored values are.
										DataType dataType = DataType.STRING;

										innerItemsList.add(new SelectItem(paramName, paramLabel));
										dataTypeMap.put(paramName, dataType);

									}

								}

							}

							break;
						default:
							break;

					}

				}

				if ((actionParamMap != null) && !(actionParamMap.isEmpty())) {
					if (overrideData != null) {
						// When editing an override whose category is already set, its parameters
						// are shown at once, without waiting for categoryChanged.
						List<SelectItem> items = actionParamMap.get(overrideData.getCategory());
						if ((items != null) && !(items.isEmpty())) {
							actionParamItems.addAll(items);
						}
					}
				}

			}

		}

	}

	@Override
	public String getELName() {
		return CONTROLLER;
	}

	//====== Panel Action Controller =========================

	public void applyAction(ActionEvent event) {

		try {

			// The same DataOverride instance that the form edited is passed back; any Throwable
			// from the listener is printed and swallowed.
			if (actionListener != null) {
				actionListener.invokeAction(action, overrideData);
			}

		} catch (Throwable t) {
			t.printStackTrace();
		}

	}

	public void cancelAction(ActionEvent event) {

		try {

			if (actionListener != null) {
				// Sends CANCEL with the edited object; edits already written through EL remain on
				// it.
				actionListener.invokeAction(IActionController.ACTION.CANCEL, overrideData);
			}

		} catch (Throwable t) {
			t.printStackTrace();
		}

	}

	//====== Getters/Setters =================================

	public DataOverride getOverrideData() {
		return overrideData;
	}

	/**
	 * Resets action like initialize does, but the item lists are rebuilt only on the next
	 * getComponent.
	 */
	public void setOverrideData(DataOverride overrideData, boolean isNew) {
		this.overrideData = overrideData;
		action = IActionController.ACTION.UPDATE;
		if (isNew) {
			action = IActionController.ACTION.ADD;
		}
	}

	/**
	 * Deliberately empty: the EL value binding ignores submitted values, and idChanged stores the
	 * id instead.
	 */
	public void setId(String id) {
	}

	public String getId() {
		return overrideData.getId();
	}

	/**
	 * Example: choosing "severity" from the filter list sets id "severity", the data type recorded
	 * for it, and the name from the matching item's label.
	 */
	public void idChanged(ValueChangeEvent e) {

		String selection = (String)e.getNewValue();
		overrideData.setId(selection);

		//retrieve the data type of the supplied attribute id (attribute ids must be unique) and set in overrideData
		if (dataTypeMap != null) {
			// Yields null when the id has no recorded type, for example the blank item.
			DataType dataType = dataTypeMap.get(overrideData.getId());
			overrideData.setDataType(dataType);
		}

		//set the non-VE value property of the member data override field
		if ((overrideData.getOverrideType() == IEventRuleDefs.OverrideType.FILTER_CRITERIA) && (filterCriteriaItems != null)) {
			// Every item is checked; if two share a value, the last one's label becomes the name.
			for (SelectItem item : filterCriteriaItems) {
				if (selection.equals((String)item.getValue())) {
					overrideData.setName(item.getLabel());
				}
			}
		} else if ((overrideData.getOverrideType() == IEventRuleDefs.OverrideType.ACTION_PARAM) && (actionParamItems != null)) {
			for (SelectItem item : actionParamItems) {
				if (selection.equals((String)item.getValue())) {
					overrideData.setName(item.getLabel());
				}
			}
		}

	}

	/**
	 * Empty for the same reason as setId; categoryChanged stores the category.
	 */
	public void setCategory(String category) {
	}

	public String getCategory() {
		return overrideData.getCategory();
	}

	//change event listener for action selection
	public void categoryChanged(ValueChangeEvent e) {

		String selection = (String)e.getNewValue();
		overrideData.setCategory(selection);

		// Clears in place so the EL-bound list keeps its identity; the blank entry is restored
		// first, and an unknown action leaves only it.
		actionParamItems.clear();
		actionParamItems.add(new SelectItem("", ""));
		List<SelectItem> items = actionParamMap.get(selection);
		if (items != null) {
			actionParamItems.addAll(items);
		}

	}

	public List<SelectItem> getFilterCriteriaItems() {
		return filterCriteriaItems;
	}

	public List<SelectItem> getActionItems() {
		return actionItems;
	}

	public List<SelectItem> getActionParamItems() {
		return actionParamItems;
	}

	//============= Private Helpers ================================

	public String getAttributeEL(String attribute) {
		// Builds an EL expression for the given property on this panel's controller name, for
		// example the "id" property or the "idChanged" listener.
		return EL.get(getELName(), attribute);
	}

	//retrieve the Attribute Label for a given attribute name
	private String getAttrLabel(String attrName) {

		// Starts from the attribute name, so any failure or missing lookup step returns it
		// unchanged.
		String attrLabel = attrName;

		try {

			EventDefInfo eventDefInfo = eventRuleData.getEventDef();

			if (eventDefInfo != null) {

				List<String> eventDefOIDs = eventDefInfo.getNotificationOids();

				// The label is looked up only when the event definition has exactly one
				// notification OID; zero or several keep the attribute name.
				if ((eventDefOIDs != null) && eventDefOIDs.size() == 1) {

					//retrieve the complete beaninfo from the event oid (should only be one for automation rules and we only support attribute filter criteria)
					BeanInfo beanInfo = ServiceFactory.get(IEventRulesService.class).getEventDefBeanInfo(eventRuleData.getCategory(), eventRuleData.getType(), eventDefOIDs.get(0));

					if (beanInfo != null) {

						//map must contain all event definition fields from the predefined event template, else use the attribute name
						AttributeInfo attrInfo = beanInfo.getAttributes().get(attrName);

						//retrieve the bind object field name to display to the user in the member wizard, else use the attribute name 
						if (attrInfo != null) {

							// The attribute's name from the event definition bean info becomes the
							// label if it is non-empty.
							String bindObjDefName = attrInfo.getName();

							if (StringUtils.isNotEmpty(bindObjDefName)) {
								attrLabel = bindObjDefName;
							}

						}

					}

				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return attrLabel;

	}

}
