/*
 * Builds the wizard for creating, copying or editing a syslog escalation event rule, registered as
 * "ruleWizardView". The three create variants differ only in what they pass to initialize: nothing
 * builds a new rule, a rule object marks it as copied, and an OID loads an existing rule that
 * becomes read-only if it has an owner. getWizardStepPanels then builds three steps, numbered 1 to
 * 3: general, filter and syslog criteria. The wizard passes itself to the criteria step as its
 * editor state controller, so that step's popups can disable and re-enable the wizard tabs through
 * setState.
 */
package com.obviro.netview.ui.component.rc.eventrules;

import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.ui.component.IAsyncComponent;
import com.obviro.netview.ui.component.editor.IEditorStateController;
import com.obviro.netview.ui.component.popup.IPopupContext;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nvcore.config.manager.IDataSourceHandler;
import com.obviro.nvcore.config.manager.wizard.IWizardStep;
import com.obviro.nvcore.config.popup.IPopupPanel;
import com.obviro.nvsi.eventrules.model.EventRule;
import com.obviro.nvsi.eventrules.model.EventRuleCategory;
import com.obviro.nvsi.eventrules.model.EventRuleType;
import com.obviro.nvsi.eventrules.model.SyslogRule;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.filter.FilterCriteriaGroup;
import com.google.common.collect.Lists;

import java.util.List;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;

import org.apache.commons.lang.StringUtils;

public class SyslogWizardView<T extends EventRule> extends AbstractRuleWizard<SyslogRule> implements IAsyncComponent<UIComponent>,
		IPopupContext {
	final static String VIEW_MSG_CAT = "view.eventrule.wizard";
	private boolean isNew;

	private EventRuleFilterPanel<SyslogRule> filterPanel;

	public static SyslogWizardView<SyslogRule> create(IDataSourceHandler<List<BeanEntity>> parentHandler) {

		SyslogWizardView<SyslogRule> view = ComponentRegistry.register("ruleWizardView", new SyslogWizardView<>());
		view.initialize(null, null, parentHandler);
		return view;
	}

	public static SyslogWizardView<SyslogRule> create(String ruleOid, IDataSourceHandler<List<BeanEntity>> parentHandler) {

		SyslogWizardView<SyslogRule> view = ComponentRegistry.register("ruleWizardView", new SyslogWizardView<>());
		view.initialize(ruleOid, null, parentHandler);
		return view;
	}

	public static SyslogWizardView<SyslogRule> create(SyslogRule syslogRule, IDataSourceHandler<List<BeanEntity>> parentHandler) {

		SyslogWizardView<SyslogRule> view = ComponentRegistry.register("ruleWizardView", new SyslogWizardView<>());
		view.initialize(null, syslogRule, parentHandler);
		return view;
	}

	/**
	 * Any exception is only printed, which leaves ruleData unset for the later steps.
	 */
	private void initialize(String ruleOid, SyslogRule syslogRule, IDataSourceHandler<List<BeanEntity>> parentHandler) {

		try {
			this.parentHandler = parentHandler;
			msg = MessageFactory.loadByType("NotificationMapping");

			service = getService();

			// Without an OID the rule is new. A rule passed in is used as a copy. Otherwise the
			// service creates a fresh syslog escalation rule, and only that case sets wizardMode.
			if (ruleOid == null) {
				isNew = true;

				if (syslogRule != null) {
					ruleData = syslogRule;
					copiedRule = true;
				}
				else {
					ruleData = service.createRule(EventRuleCategory.PROTOCOL_TRANSLATION, EventRuleType.SyslogEscalation);
					wizardMode = true;
				}
			}
			else {
				ruleData = service.getRule(ruleOid);
				if (StringUtils.isNotEmpty(ruleData.getOwner())) {
					readOnly = true;
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected List<IWizardStep<SyslogRule>> getWizardStepPanels() {

		List<IWizardStep<SyslogRule>> views = Lists.newArrayList();

		IWizardStep<SyslogRule> wizardStep = EventRuleGeneralPanel.create(ruleData, null);
		wizardStep.setStep(1);
		views.add(wizardStep);

		filterPanel = EventRuleFilterPanel.create(ruleData);
		wizardStep = filterPanel;
		wizardStep.setStep(2);
		views.add(wizardStep);

		// The criteria step receives this wizard so that its popups can call setState.
		wizardStep = SyslogCriteriaPanel.create(ruleData, this);
		wizardStep.setStep(3);
		views.add(wizardStep);

		return views;
	}

	@Override
	public List<IWizardStep<SyslogRule>> getViews() {
		return views;
	}

	@Override
	public UIComponent getComponent() {
		return super.getWizardPanel();
	}

	@Override
	public void setPopupReference(IPopupPanel<?, ?> popup) {
		this.popup = popup;
		updatePopupTitle();
	}

	@Override
	public boolean isButtonsDisabled() {
		return false;
	}

	@Override
	public void saveAction(ActionEvent event) {
		// The filter panel's conditions are copied into the rule before the base save. This
		// depends on getWizardStepPanels having set filterPanel.
		FilterCriteriaGroup filterCriteria = filterPanel.getFilterData();
		ruleData.setFilterConditions(filterCriteria);
		super.saveAction(event);
	}

	@Override
	public String getLoadingText() {
		// Loading text is shown only when an existing rule is loaded by OID. New and copied rules
		// return null.
		if (!isNew) {
			return msg.get(VIEW_MSG_CAT, "loadingSyslog");
		}
		return null;
	}

	@Override
	public void initDataModel() {
	}

	/**
	 * DISABLED sets editorDisabled and locks the wizard tabs. Any other state unlocks them.
	 */
	@Override
	public void setState(IEditorStateController.STATE state) {
		editorDisabled = (state == IEditorStateController.STATE.DISABLED);
		setTabState(editorDisabled);
	}

}
