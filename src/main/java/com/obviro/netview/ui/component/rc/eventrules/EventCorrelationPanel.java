/*
 * Wizard step that shows the correlation settings form for an event rule. The factory methods
 * store the rule and its type; the wizard then calls create(accessor, handler), which replaces the
 * rule with the handler's model, makes the form read only when the rule has an owner, and builds
 * the panel shell once. For a CorrelationRule, the settings area shows the form already on the
 * rule, or fetches one from the rules service by rule type and stores it on the rule. The form
 * binds under accessor + ".presentation".
 */
package com.obviro.netview.ui.component.rc.eventrules;

import com.obviro.ddi.view.form.AbstractPresentation;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.rc.wizard.AbstractWizardStep;
import com.obviro.nvcore.config.manager.wizard.IWizardDataHandler;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvsi.eventrules.IEventRulesService;
import com.obviro.nvsi.eventrules.model.CorrelationRule;
import com.obviro.nvsi.eventrules.model.EventRule;
import com.obviro.nvsi.eventrules.model.EventRuleType;
import com.obviro.nvsi.transport.ValidationParams;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.style.WebColor;
import com.obviro.web.component.util.EL;
import com.obviro.web.component.validator.ValidationResponse;

import javax.faces.component.UIComponent;

public class EventCorrelationPanel<T extends EventRule> extends AbstractWizardStep<T> {

	static final String CONTROLLER = "eventRuleCorrelationPanel";
	static final String VIEW_MSG_CAT = "view.eventrule.correlation";
	private IMessages msg;
	private PanelBuilder rootPanel;
	private EventRule ruleData;
	private CorrelationRule correlationData;
	/**
	 * EL prefix received from the wizard; it must be set before showCorrelationSettingsPanel
	 * builds the bound form.
	 */
	private String accessor;
	private EventRuleType ruleType;
	private AbstractPresentation<?> fp;
	private PanelBuilder correlationSettingsPanel;
	/**
	 * Set when the rule has a non-empty owner; disables the settings form.
	 */
	private boolean readOnly;

	/**
	 * Create and initialize the component.
	 */
	public static EventCorrelationPanel create(EventRule ruleData) {
		// Uses the rule's own type; the overload below lets the caller supply a different one.
		EventCorrelationPanel view = new EventCorrelationPanel();
		view.initialize(ruleData, ruleData.getType());
		return view;
	}

	public static EventCorrelationPanel create(EventRule ruleData, EventRuleType ruleType) {
		EventCorrelationPanel view = new EventCorrelationPanel();
		view.initialize(ruleData, ruleType);
		return view;
	}

	private void initialize(EventRule ruleData, EventRuleType ruleType) {
		try {
			msg = MessageFactory.loadByType("NotificationMapping");
			this.ruleData = ruleData;
			this.ruleType = ruleType;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public UIComponent create(String accessor, IWizardDataHandler<T> handler) {
		this.accessor = accessor;
		this.ruleData = handler.getModel();
		// A null or empty owner leaves the form editable.
		if (ruleData.getOwner() != null && !ruleData.getOwner().isEmpty()) {
			readOnly = true;
		}
		// Only a CorrelationRule gets a settings form; any other rule shows just the heading and
		// the description.
		if (ruleData instanceof CorrelationRule) {
			correlationData = (CorrelationRule) ruleData;
		}
		// createPanel must run first because it creates the correlationSettingsPanel builder that
		// both branches below fill.
		UIComponent correlationPanel = createPanel();
		if (correlationData != null) {
			// A form already stored on the rule is shown again instead of a new one being fetched.
			if (correlationData.getCorrelationForm() != null) {
				fp = correlationData.getCorrelationForm();
				showCorrelationSettingsPanel();
			} else {
				createCorrelationSettingsPanel(ruleType);
			}
		}
		return correlationPanel;
	}

	@Override
	public Integer getStep() {
		return step;
	}

	@Override
	public String getTitle() {
		return msg.get(VIEW_MSG_CAT, "tab");
	}

	@Override
	public void setStep(int stepIndex) {
		this.step = stepIndex;
	}
	
	@Override
	public boolean validate(){
		return false;
	}

	private UIComponent createPanel() {
		if (rootPanel == null) {
			try {
				// Retained so the settings area can later be cleared and refilled without
				// rebuilding the whole panel.
				correlationSettingsPanel = Component.panel().style().margin(0, 5, 5, 5).end().retain();
				PanelBuilder mainPanel = Component
						.panel()
						.add(Component
								.panelSection()
								.heading(msg.get(VIEW_MSG_CAT, "titleId") + ruleType.getName())
								.add(correlationSettingsPanel)
								.add(Component.panel().style().margin(0, 0, 0, 5).end()
										.add(Component.text().h6().color(WebColor.DARK_GRAY).value(getCorrelationDescription(ruleType)))).<UIComponent>build());
				rootPanel = Component.panel().add(mainPanel).retain();
			} catch (Throwable e) {
				e.printStackTrace();
				// On failure, an error label is cached as the root, and later calls return it.
				rootPanel = Component.panel().add(Component.label().error().value(e.getMessage()));
			}
		}
		return rootPanel.build();
	}

	public EventRule getRuleData() {
		return ruleData;
	}

	public CorrelationRule getCorrelationData() {
		return correlationData;
	}

	public ValidationResponse ruleNameValidator(UIComponent component, Object value) {
		if (value == null)
			return ValidationResponse.success();

		String ruleName = String.valueOf(value);

		// Runs only for unsaved rules (null oid) with a non-empty name. The name is written to the
		// rule before the service validates it, so it stays set even when validation fails.
		if (ruleData.getOid() == null && ruleName.length() > 0) {
			ruleData.setName(ruleName);
			ValidationParams retParams = ServiceFactory.get(IEventRulesService.class).validateRule(ruleData);
			if (retParams.hasError()) {
				return ValidationResponse.failed(retParams.getResponse().getMessage());
			}
		}

		return ValidationResponse.success();
	}

	public void createCorrelationSettingsPanel(EventRuleType ruleType) {
		// On success the fetched form is stored on correlationData, which must be non-null; if the
		// service returns null, an error message naming the rule type replaces the settings area.
		fp = ServiceFactory.get(IEventRulesService.class).getCorrelationPresentation(ruleType);
		if (fp != null) {
			correlationData.setCorrelationForm(fp);
			showCorrelationSettingsPanel();
		} else {
			correlationSettingsPanel.clear();
			correlationSettingsPanel.add(Component.panel().style().margin(0, 0, 5, 0).end().add(Component.text().h3()
					.value("Could not retrieve form for: " + ruleType.getName())));
			correlationSettingsPanel.build();
		}
	}

	public void showCorrelationSettingsPanel() {
		correlationSettingsPanel.clear();
		// The form is bound through the chained EL accessor + "presentation" and is disabled when
		// readOnly.
		correlationSettingsPanel.add(Component.formLayout(fp, EL.chain(accessor, "presentation")).highlight(false).disabled(readOnly));
		correlationSettingsPanel.build();
	}


	private String getCorrelationDescription(EventRuleType ruleType) {
		String DESC_MSG_CAT = "view.eventrule.correlation.description";
		String retValue = "";

		// Any rule type not listed here gets an empty description.
		if (ruleType == EventRuleType.DeviceAccess)
			retValue = msg.get(DESC_MSG_CAT, "deviceAccess");
		else if (ruleType == EventRuleType.FrequencyThreshold)
			retValue = msg.get(DESC_MSG_CAT, "frequency");
		else if (ruleType == EventRuleType.RejectEvent)
			retValue = msg.get(DESC_MSG_CAT, "rejectEvent");
		else if (ruleType == EventRuleType.SetSeverity)
			retValue = msg.get(DESC_MSG_CAT, "setSeverity");
		else if (ruleType == EventRuleType.StateFlutter)
			retValue = msg.get(DESC_MSG_CAT, "stateFlutter");
		else if (ruleType == EventRuleType.SuppressAlarm)
			retValue = msg.get(DESC_MSG_CAT, "suppressAlarm");
		else if (ruleType == EventRuleType.SetServiceAffecting)
			retValue = msg.get(DESC_MSG_CAT, "setServiceAffecting");

		return retValue;
	}

	public AbstractPresentation<?> getPresentation() {
		return this.fp;
	}
}
