/*
 * Builds a snap-in panel holding a sortable two-column table (name, description) whose model is
 * bound through an expression to this widget's tableEntries list, using the accessor passed to
 * create. create must run before any refresh because it sets the handler, service, message bundle
 * and list that updateSnapIn reads. refresh and refreshDataModel both lead to updateSnapIn.
 * updateSnapIn empties the list and, when exactly one entity is selected, loads that rule from the
 * event rules service. It then adds rows whose shape depends on the rule's category; setContext
 * does nothing.
 */
package com.obviro.netview.ui.component.rc.eventrules;

import com.obviro.ddi.view.form.FormPresentation;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.rc.snapin.generic.AbstractSnapinWidget;
import com.obviro.netview.ui.composite.table.builder.BeanTableBuilder;
import com.obviro.netview.ui.composite.table.listeners.TableRefreshListener;
import com.obviro.netview.ui.composite.table.skins.SkinType;
import com.obviro.nvcore.config.manager.IDataSourceHandler;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvsi.alarms.IEventService;
import com.obviro.nvsi.eventrules.IEventRulesService;
import com.obviro.nvsi.eventrules.model.AutomationRule;
import com.obviro.nvsi.eventrules.model.CorrelationRule;
import com.obviro.nvsi.eventrules.model.DeviceAccessType;
import com.obviro.nvsi.eventrules.model.EventRule;
import com.obviro.nvsi.eventrules.model.EventRuleCategory;
import com.obviro.nvsi.eventrules.model.EventRuleType;
import com.obviro.nvsi.eventrules.model.RuleAction;
import com.obviro.nvsi.eventrules.model.SyslogEscalationCriteria;
import com.obviro.nvsi.eventrules.model.SyslogRule;
import com.obviro.nvsi.inventory.context.IWebContext;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.beans.BeanInfo;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.util.EL;
import com.google.common.collect.Lists;

import java.util.List;

import javax.faces.component.UIComponent;

import org.apache.commons.collections.CollectionUtils;

public class EventRuleActionSnapIn extends AbstractSnapinWidget implements TableRefreshListener {
	// NetView SI PBE - This should be an unique identifier for the snapin
	public static final String SNAP_ID = "snapin.eventrule.actioninfo";

	// NetView SI PBE - This table id should be unique for this component
	public static final String TABLE_ID = "ERTableId";

	BeanInfo eventRuleBeanInfo;
	/**
	 * Table builder kept so the panel built in create contains it; its rows come from tableEntries
	 * through the expression binding, not from this field.
	 */
	BeanTableBuilder bTable;
	// NetView SI PBE - Use a specific data source handler declared with the
	// appropriate type
	IDataSourceHandler<List<BeanEntity>> handler;
	IMessages msg;
	IEventRulesService service;

	PanelBuilder bRoot;
	List<RuleActionInfo> tableEntries;
	/**
	 * Expression base name for this widget; the table model expression combines it with
	 * "tableEntries" so the table reads getTableEntries.
	 */
	String accessor;

	@Override
	public UIComponent create(String accessor, BeanInfo entityType, IDataSourceHandler<List<BeanEntity>> handler) {
		this.accessor = accessor;
		this.handler = handler;
		// One bundle serves the column headers, the title and the device access label built in
		// updateSnapIn.
		this.msg = MessageFactory.loadByType("NotificationMapping");
		this.service = ServiceFactory.get(IEventRulesService.class);
		// The list is created once here and later cleared and refilled in place, so the table's
		// binding keeps pointing at the same object across refreshes.
		this.tableEntries = Lists.newArrayList();

		// Column keys "name" and "description" match the getters of RuleActionInfo, which is the
		// row type placed in tableEntries.
		this.bTable = Component.table().bean(TABLE_ID).style(SkinType.SIMPLE_CLEAN).sort(true)
				.column("name", msg.get("snapin.eventrule.actioninfo.tableCol1"))
				.column("description", msg.get("snapin.eventrule.actioninfo.tableCol2"))
				.modelEL(EL.get(accessor, "tableEntries")).retain();

		bRoot = Component.panel().retain().add(bTable);
		return bRoot.build();
	}

	@Override
	public String getTitle() {
		return msg.get("snapin.eventrule.actioninfo.title");
	}

	@Override
	public void refreshDataModel() {
		// NetView SI PBE - You can override this method to customize the data
		// association
		refresh();
	}

	@Override
	public void refresh() {
		// Add specific snapin refresh operations
		// NetView SI PBE - Add snapin update methods
		updateSnapIn();
	}

	@Override
	public void setContext(IWebContext ctx) {
		// NetView SI PBE - If the snapin provides for a drill down feature then
		// set this web context properly
	}

	/**
	 * Read by the table through the expression built in create.
	 */
	public List<RuleActionInfo> getTableEntries() {
		return tableEntries;
	}

	void updateSnapIn() {
		try {
			// NetView SI PBE - Make use the data source handler to obtain the
			// current selection
			tableEntries.clear();
			// The list was already cleared, so with no selection or more than one selected entity
			// the table shows no rows.
			if (handler.getCurrentSelection().size() == 1) {
				BeanEntity entity = handler.getCurrentSelection().get(0);

				// NetView SI PBE - Make use of the service interface to obtain
				// the data which you need
				EventRule ruleData = service.getRule(entity.getEntityID());

				// Automation rules give one row per RuleAction, holding only the action name. A
				// null or empty action list gives no rows.
				if (ruleData.getCategory() == EventRuleCategory.AUTOMATION) {
					AutomationRule autoRule = (AutomationRule) ruleData;
					List<RuleAction> actions = autoRule.getRuleActions();
					if (CollectionUtils.isNotEmpty(actions)) {
						for (RuleAction action : actions) {
							RuleActionInfo info = new RuleActionInfo();
							info.setName(action.getName());
							tableEntries.add(info);
						}
					}
				} else if (ruleData.getCategory() == EventRuleCategory.DEFINITION_OVERRIDE
						|| ruleData.getCategory() == EventRuleCategory.STREAM_BASED_CORRELATION) {
					// Both correlation categories give exactly one row. Its name defaults to the
					// rule type's name, and its description stays null unless the form exists and
					// the type is one of those handled below.
					CorrelationRule corrRule = (CorrelationRule) ruleData;
					FormPresentation fp = (FormPresentation) corrRule.getCorrelationForm();
					RuleActionInfo info = new RuleActionInfo();
					info.setName(corrRule.getType().getName());

					if (fp != null) {
						EventRuleType ruleType = corrRule.getType();
						if (ruleType == EventRuleType.DeviceAccess) {
							// For device access the name becomes the type name, a space, then the
							// "device.access" message filled with the access type's name.
							DeviceAccessType accessType = (DeviceAccessType) fp.getValueFor("accessType");
							String name = corrRule.getType().getName() + " "
									+ msg.get("device.access", accessType.getName());
							info.setName(name);
						} else if (ruleType == EventRuleType.FrequencyThreshold) {
							Integer thresholdCount = (Integer) fp.getValueFor("thresholdCount");
							Integer optionVal = (Integer) fp.getValueFor("transient");
							// A transient value of 0 selects Reject, and any other value selects
							// Suppress. For example, thresholdCount 5 with transient 0 gives
							// "Reject under threshold of 5".
							if (optionVal == 0) {
								info.setDescription("Reject under threshold of " + thresholdCount);
							} else {
								info.setDescription("Suppress under threshold of " + thresholdCount);
							}
						} else if (ruleType == EventRuleType.SetSeverity) {
							Integer severity = (Integer) fp.getValueFor("severity");
							// The severity form value is used directly as the index into the
							// severity text table.
							info.setDescription(IEventService.SEVERITY_TABLE_TEXT[severity]);
						} else if (ruleType == EventRuleType.StateFlutter) {
							Integer optionVal = (Integer) fp.getValueFor("transient");
							if (optionVal == 0) {
								info.setDescription("Reject Multi-State flutter");
							} else {
								info.setDescription("Suppress Multi-State flutter");
							}
						} else if (ruleType == EventRuleType.SetServiceAffecting) {
							Boolean serviceAffecting = (Boolean) fp.getValueFor("serviceAffecting");
							// The description is the literal text "true" or "false".
							info.setDescription(Boolean.toString(serviceAffecting));
						}
					}
					tableEntries.add(info);
				} else if (ruleData.getCategory() == EventRuleCategory.PROTOCOL_TRANSLATION) {
					// Within protocol translation, only SyslogEscalation rules add rows: one per
					// criteria item, named "Syslog Escalation" and described by the item's
					// category.
					if (ruleData.getType() == EventRuleType.SyslogEscalation) {
						SyslogRule syslogRule = (SyslogRule) ruleData;
						List<SyslogEscalationCriteria> criteria = syslogRule.getSyslogActions();
						if (CollectionUtils.isNotEmpty(criteria)) {
							for (SyslogEscalationCriteria item : criteria) {
								RuleActionInfo info = new RuleActionInfo();
								info.setName("Syslog Escalation");
								info.setDescription(item.getCategory());
								tableEntries.add(info);
							}
						}
					}
				}
			}
		} catch (Exception e) {
			// Any exception is printed and the method returns, so rows added before the failure
			// stay in the table.
			e.printStackTrace();
		}
	}

	/**
	 * Row bean for the table; both fields start null and are filled by updateSnapIn.
	 */
	public static class RuleActionInfo {
		String name;
		String description;

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getDescription() {
			return description;
		}

		public void setDescription(String description) {
			this.description = description;
		}
	}
}
