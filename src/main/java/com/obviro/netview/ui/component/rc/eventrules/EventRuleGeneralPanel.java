/*
 * Builds the general step of an event rule wizard: a form with name, description and checkboxes
 * that depend on the rule category, each bound by an EL expression to this object's getters.
 * create(accessor, handler) takes the rule from the handler and marks the form read-only when the
 * rule has a non-empty owner. It then keeps a typed view of the rule for its category and builds
 * the panel, once, through createPanel. Fields call back into ruleNameValidator and
 * explicitMembershipChanged through the accessor expression. The name validator writes the typed
 * name into the rule before the event rules service checks it.
 */
package com.obviro.netview.ui.component.rc.eventrules;

import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.rc.wizard.AbstractWizardStep;
import com.obviro.nvcore.config.manager.wizard.IWizardDataHandler;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvsi.eventrules.IEventRulesService;
import com.obviro.nvsi.eventrules.model.AutomationRule;
import com.obviro.nvsi.eventrules.model.CorrelationRule;
import com.obviro.nvsi.eventrules.model.EventRule;
import com.obviro.nvsi.eventrules.model.EventRuleCategory;
import com.obviro.nvsi.eventrules.model.EventRuleType;
import com.obviro.nvsi.eventrules.model.SyslogRule;
import com.obviro.nvsi.transport.ValidationParams;
import com.obviro.web.component.builders.core.FormLayoutBuilder;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.layout.forms.ColumnStyle;
import com.obviro.web.component.style.WebColor;
import com.obviro.web.component.util.EL;
import com.obviro.web.component.validator.ValidationResponse;

import javax.faces.component.UIComponent;
import javax.faces.event.ValueChangeEvent;

public class EventRuleGeneralPanel<T extends EventRule> extends AbstractWizardStep<T>  {
	static final String CONTROLLER = "eventRuleGeneralPanel" ;
	/**
	 * Message category for the title, the section heading, the field labels and the copy-name
	 * failure text.
	 */
	static final String VIEW_MSG_CAT = "view.eventrule.general";
	
	/**
	 * Loaded in initialize and read by getTitle, the form builders and ruleNameValidator.
	 */
	private IMessages msg;
	
	/**
	 * Caches the panel builder, so the form is assembled on the first createPanel call only and
	 * later calls just rebuild from it.
	 */
	private PanelBuilder rootPanel ;
	private EventRule ruleData;
	private AutomationRule automationData;
	private CorrelationRule correlationData;
	private SyslogRule syslogData;
	/**
	 * Root of every EL binding, e.g. accessor "wiz" with property "name" yields
	 * "#{wiz.ruleData.name}".
	 */
	private String accessor;
	/**
	 * Only ever set to true in create, never cleared, and applied to every field of the form.
	 */
	private boolean readOnly;
	private AutomationWizardView wizardView;
	
	/**
	 * The rule passed here is replaced in create by the model the wizard handler supplies.
	 */
	public static EventRuleGeneralPanel create(EventRule ruleData, AbstractRuleWizard wizardView) {
		EventRuleGeneralPanel view = new EventRuleGeneralPanel();
		view.initialize(ruleData, wizardView);
		return view;
	}
	
	private void initialize(EventRule ruleData, AbstractRuleWizard wizardView) {
		try {
			
			msg = MessageFactory.loadByType("NotificationMapping");
			this.ruleData = ruleData;
			// The wizard view is kept only when it is an AutomationWizardView, the type
			// explicitMembershipChanged forwards to.
			if(wizardView != null && wizardView instanceof AutomationWizardView) {
				this.wizardView = (AutomationWizardView)wizardView;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public UIComponent create(String accessor, IWizardDataHandler<T> handler) {
		this.accessor = accessor;
		ruleData = (EventRule)handler.getModel();
		// A null or empty owner leaves the form editable; any other owner locks every field.
		if(ruleData.getOwner() != null && ! ruleData.getOwner().isEmpty()) {
			readOnly = true;
		}
		// At most one typed view of the rule is set here, and the automation or correlation form
		// branch in createPanel binds to that same field. The casts throw ClassCastException if the
		// category does not match the model's class.
		if(ruleData.getCategory() == EventRuleCategory.AUTOMATION) {
			automationData = (AutomationRule)ruleData;
		}else if (ruleData.getCategory() == EventRuleCategory.DEFINITION_OVERRIDE || ruleData.getCategory() == EventRuleCategory.STREAM_BASED_CORRELATION) {
			correlationData = (CorrelationRule)ruleData;
		}else if (ruleData.getCategory() == EventRuleCategory.PROTOCOL_TRANSLATION && ruleData.getType() == EventRuleType.SyslogEscalation) {
			syslogData = (SyslogRule)ruleData;
		}
		
		return createPanel();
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
		step = stepIndex;
	}
	
	@Override
	public boolean validate() {
		
		return false;
	}
	
	private UIComponent createPanel() {
		// The category branch runs only on the first call, so a later category change does not
		// alter the cached form.
		if(rootPanel == null) {
			try {
				FormLayoutBuilder generalForm ;
				// Automation rules add alarmOnly and explicitMembership, and they bind enabled
				// through automationData rather than ruleData.
				if(ruleData.getCategory() == EventRuleCategory.AUTOMATION) {
					generalForm =Component.formLayout()
						.localization(msg, VIEW_MSG_CAT)
						.section(msg.get(VIEW_MSG_CAT, "titleId"))
						.columnStyle(ColumnStyle.TOP_ALIGNED_LABELS)
					.column()
						.addField(Component.inputText("name").required(true).partialSubmit(true).readonly(readOnly).ve("value", getRuleDataEL("name"), String.class).size(100).validate().callback(EL.get(accessor, "ruleNameValidator")))
						.addField(Component.textarea().id("description").style().margin(new int[]{0,0,10,0}).width(520).height(70).bgColor(WebColor.WHITE).end().readonly(readOnly).resizble(false).ve("value", getRuleDataEL("description"), String.class))
						.addField(Component.checkbox("alarmOnly").readonly(readOnly).ve("value", getAutomationDataEL("alarmOnly"), Boolean.class))
						.addField(Component.checkbox("explicitMembership").readonly(readOnly).onChange(EL.get(accessor, "explicitMembershipChanged")).ve("value", getAutomationDataEL("explicitMembership"), Boolean.class))
						.addField(Component.checkbox("enabled").readonly(readOnly).ve("value", getAutomationDataEL("enabled"), Boolean.class))
					.end();
				}
				else if (ruleData.getCategory() == EventRuleCategory.DEFINITION_OVERRIDE || ruleData.getCategory() == EventRuleCategory.STREAM_BASED_CORRELATION) {
					generalForm =Component.formLayout()
						.localization(msg, VIEW_MSG_CAT)
						.section(msg.get(VIEW_MSG_CAT, "titleId"))
						.columnStyle(ColumnStyle.TOP_ALIGNED_LABELS)
					.column()
						.addField(Component.inputText("name").required(true).partialSubmit(true).readonly(readOnly).ve("value", getRuleDataEL("name"), String.class).size(100).validate().callback(EL.get(accessor, "ruleNameValidator")))
						.addField(Component.textarea().id("description").style().margin(new int[]{0,0,10,0}).width(520).height(70).bgColor(WebColor.WHITE).end().readonly(readOnly).resizble(false).ve("value", getRuleDataEL("description"), String.class))
						.addField(Component.checkbox("enabled").partialSubmit(true).readonly(readOnly).ve("value", getCorrelationDataEL("enabled"), Boolean.class))
					.end();
				}else {
					// Every category not handled above lands here and binds "enabled" through
					// the rule itself, as syslogData is set only for syslog escalation rules.
					generalForm =Component.formLayout()
						.localization(msg, VIEW_MSG_CAT)
						.section(msg.get(VIEW_MSG_CAT, "titleId"))
						.columnStyle(ColumnStyle.TOP_ALIGNED_LABELS)
					.column()
						.addField(Component.inputText("name").required(true).partialSubmit(true).readonly(readOnly).ve("value", getRuleDataEL("name"), String.class).size(100).validate().callback(EL.get(accessor, "ruleNameValidator")))
						.addField(Component.textarea().id("description").style().width(520).margin(new int[]{0,0,10,0}).height(70).bgColor(WebColor.WHITE).end().readonly(readOnly).resizble(false).ve("value", getRuleDataEL("description"), String.class))
						.addField(Component.checkbox("enabled").readonly(readOnly).ve("value", getRuleDataEL("enabled"), Boolean.class))
					.end();
				
				}
			
				
				PanelBuilder mainPanel = Component.panel().add(generalForm);
				rootPanel = Component.panel().add(mainPanel).retain();
			} catch (Throwable e) {
				e.printStackTrace();
				rootPanel = Component.panel().add(Component.label().error().value(e.getMessage())) ;
			}	
		}
		
		// build() runs on each call, producing a fresh component from the one cached builder.
		return rootPanel.build();
	}
	
	public EventRule getRuleData() {
		return ruleData;
	}
	
	public AutomationRule getAutomationData() {
		return automationData;
	}
	
	public CorrelationRule getCorrelationData() {
		return correlationData;
	}
	
	public SyslogRule getSyslogData() {
		return syslogData;
	}
	
	/**
	 * The EL helpers differ only in the middle segment, which must match a getter name on this
	 * class, e.g. "automationData" resolves through getAutomationData.
	 */
	private String getRuleDataEL(String prop) {
		return String.format("#{%s.%s.%s}", accessor, "ruleData", prop);
	}
	private String getAutomationDataEL(String prop) {
		return String.format("#{%s.%s.%s}", accessor, "automationData", prop);
	}
	private String getCorrelationDataEL(String prop) {
		return String.format("#{%s.%s.%s}", accessor, "correlationData", prop);
	}
	private String getSyslogDataEL(String prop) {
		return String.format("#{%s.%s.%s}", accessor, "syslogData", prop);
	}
	
	/**
	 * Null and empty input pass without a service call. A name such as "CopyOfRule" fails locally
	 * with the copyName message followed by "CopyOf". Any other name goes to the event rules
	 * service, and an error there fails with the service's own message.
	 */
	public ValidationResponse ruleNameValidator(UIComponent component, Object value) {
    	if(value == null) {
    		return  ValidationResponse.success();
    	}
    	String ruleName = String.valueOf(value);
    	if(ruleName.length() > 0){
    		// The prefix check is case-sensitive, so "copyofRule" still reaches the service.
    		if(ruleName.startsWith("CopyOf")) {
    			return ValidationResponse.failed(msg.get("view.eventrule.general", "copyName") + "CopyOf");
    		}else {
    			// The name is written into the rule first so that validateRule checks the typed
    			// value, and it stays on the rule even when validation fails.
    			ruleData.setName(ruleName);
        		ValidationParams retParams = ServiceFactory.get(IEventRulesService.class).validateRule(ruleData);
        		if(retParams.hasError()) 
        			return ValidationResponse.failed(retParams.getResponse().getMessage());
    		}
    		
    	}
    	return  ValidationResponse.success();
    }
	
	public void explicitMembershipChanged(ValueChangeEvent e) {
		// Unboxes the new checkbox value and passes it to the wizard view kept by initialize.
		boolean state = (boolean)e.getNewValue();
		wizardView.refreshExplicitMembership(state);
	}
	
}
