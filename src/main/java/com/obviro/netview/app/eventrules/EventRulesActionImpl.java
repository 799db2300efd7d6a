/*
 * Menu actions for event rules: wizard popups to create, open or copy a rule, rule deletion, the
 * audit popup, and the check that decides whether delete is offered. Open, copy, delete and audit
 * act only on a single selected rule. For open and copy, the rule's category and type attributes
 * pick which wizard edits it. Deletion completes asynchronously: deleteRule registers this object
 * under DELETE_KEY, and onMessage then shows a success or warning alert and refreshes. The rules
 * service is fetched on first use and kept.
 */
package com.obviro.netview.app.eventrules;

import com.obviro.netview.app.core.menu.BaseMenuActionImpl;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.messaging.DestinationTopics;
import com.obviro.netview.messaging.payload.PayloadAction;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.ui.component.IAsyncComponent;
import com.obviro.netview.ui.component.popup.panels.AsyncPopup;
import com.obviro.netview.ui.component.rc.eventrules.AutomationWizardView;
import com.obviro.netview.ui.component.rc.eventrules.CorrelationWizardView;
import com.obviro.netview.ui.component.rc.eventrules.SyslogWizardView;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvsi.eventrules.IEventRulesService;
import com.obviro.nvsi.eventrules.model.AutomationRule;
import com.obviro.nvsi.eventrules.model.CorrelationRule;
import com.obviro.nvsi.eventrules.model.EventRule;
import com.obviro.nvsi.eventrules.model.EventRuleCategory;
import com.obviro.nvsi.eventrules.model.EventRuleType;
import com.obviro.nvsi.eventrules.model.SyslogRule;
import com.obviro.nvsi.transport.ReturnParams;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.messaging.IMessageListener;
import com.obviro.transport.messaging.Message;
import com.obviro.transport.messaging.Topic;

import java.io.Serializable;
import java.util.List;

import javax.faces.event.ActionEvent;

public class EventRulesActionImpl extends BaseMenuActionImpl implements Serializable, IMessageListener<Topic> {

	private static final long serialVersionUID = -4144090725105028493L;
	public final static String FACTORY_ID = "ruleMenuAction";
	
	/**
	 * Title and icon message categories; the int keys below index entries inside them.
	 */
	private static final String MSGCAT = "popup.eventrule.title";
	private static final String MSGCAT_ICON = "popup.eventrule.icon";
	private static final int ICON_NEW_KEY = 0;
    private static final int ICON_OPEN_KEY = 1;
	
    private static final int NEW_AUTOMATION_KEY = 1;
    private static final int NEW_SYSLOG_KEY = 3;
    
    private static final int OPEN_AUTOMATION_KEY = 4;
    private static final int OPEN_CORRELATION_KEY = 5;
    private static final int OPEN_SYSLOG_KEY = 6;
    
    /**
     * Besides indexing a title, DELETE_KEY is the user key under which deleteRule registers, and
     * onMessage matches it.
     */
    private static final int DELETE_KEY = 7;

    /**
     * This title takes the rule type name as its argument.
     */
    private static final int NEW_PRE_PROCESSING_RULES_KEY = 10;
    
    private IEventRulesService service;
    private IMessages msg = MessageFactory.loadByType("NotificationMapping");

    @Override
	public void onMessage(final Message message) {
		// Only action-complete messages are handled; any other topic is ignored.
		if (message.getTopic().equals(DestinationTopics.ACTION_COMPLETE)) {
			final PayloadAction action = (PayloadAction) message.getPayload();
			// Negative user keys are skipped, and only DELETE_KEY has a branch; other keys fall
			// into the empty default.
			if (message.getUserKey() > -1) {
				switch (message.getUserKey()) {
				case DELETE_KEY:
					if(action.isSuccess()){
						getAlerts(message).success(msg.get("eventrule.deleted"));
					} else {
						getAlerts(message).warn(msg.get("eventrule.notDeleted"));
					}
					refresh();
					break;
				default:
				}
			}
		}
	}

	/**
	 * Creating without a rule OID opens the automation wizard for a new rule, with the "new" icon.
	 */
	public void newAutomationRule(final ActionEvent event) {
		IAsyncComponent<?> wizardComp = null;
        String title = msg.get(MSGCAT, NEW_AUTOMATION_KEY);

        wizardComp = AutomationWizardView.create(getHandler());
        
		final AsyncPopup popup = new AsyncPopup(title, msg.get(MSGCAT_ICON, ICON_NEW_KEY), wizardComp);
		getView().display(popup);

	}
	
	/**
	 * This handler and the six that follow differ only in the preset rule type they pass to
	 * newRule.
	 */
	public void newDeviceAccessRule(final ActionEvent event) {
		newRule(EventRuleType.DeviceAccess);
	}
	
	public void newFrequencyRule(final ActionEvent event) {
		newRule(EventRuleType.FrequencyThreshold);
	}
	
	public void newRejectRule(final ActionEvent event) {
		newRule(EventRuleType.RejectEvent);
	}
	
	public void newSetSeverityRule(final ActionEvent event) {
		newRule(EventRuleType.SetSeverity);
	}
	
	public void newStateFlutterRule(final ActionEvent event) {
		newRule(EventRuleType.StateFlutter);
	}
	
	public void newSuppressAlarmRule(final ActionEvent event) {
		newRule(EventRuleType.SuppressAlarm);
	}

	public void newSetServiceAffectingRule(final ActionEvent event) {
		newRule(EventRuleType.SetServiceAffecting);
	}
	
	
	
	/**
	 * Every preset type opens the correlation wizard. The title comes from
	 * NEW_PRE_PROCESSING_RULES_KEY with the type's getName() as its argument.
	 */
	private void newRule(final EventRuleType ruleType) {
		IAsyncComponent<?> wizardComp = null;
        String title = msg.get(MSGCAT, NEW_PRE_PROCESSING_RULES_KEY, new String[]{ruleType.getName()});

        wizardComp = CorrelationWizardView.create(getHandler(), ruleType);

		final AsyncPopup popup = new AsyncPopup(title, msg.get(MSGCAT_ICON, ICON_NEW_KEY), wizardComp);
		getView().display(popup);
	}
	
	public void newSyslogRule(final ActionEvent event) {

        IAsyncComponent<?> wizardComp = null;
        String title = msg.get(MSGCAT, NEW_SYSLOG_KEY);

        wizardComp = SyslogWizardView.create(getHandler());

		final AsyncPopup popup = new AsyncPopup(title, msg.get(MSGCAT_ICON, ICON_NEW_KEY), wizardComp);
		getView().display(popup);
	}

	/**
	 * Does nothing unless exactly one entity is selected.
	 */
	public void openRule(final ActionEvent event) {
		try {
			final List<BeanEntity> entities = getCurrentSelection();
			if (entities != null && entities.size() == 1) {
				final BeanEntity ruleEntity = entities.get(0);
				final String ruleOid = ruleEntity.getEntityID();
                final String ruleName = ruleEntity.getValue("com.obviro.redcell.notifications.NotificationMapping_Name");
				final String categoryName = ruleEntity.getValue("com.obviro.redcell.notifications.NotificationMapping_MappingCategory");
				final String typeName = ruleEntity.getValue("com.obviro.redcell.notifications.NotificationMapping_MappingType");
				
				IAsyncComponent<?> editorComp = null;
                String title = "";
                // Automation rules open the automation wizard. Definition-override or
                // stream-based-correlation rules open the correlation wizard. Protocol-translation
                // rules open the syslog wizard only when their type is SyslogEscalation. For any
                // other combination the title stays "" and editorComp stays null, and both are
                // still passed to the popup.
                if (categoryName.equals(EventRuleCategory.AUTOMATION.getName())) {
                    title = msg.get(MSGCAT, OPEN_AUTOMATION_KEY, new String[]{ruleName});
                    editorComp = AutomationWizardView.create(ruleOid, getHandler());
                } else if (categoryName.equals(EventRuleCategory.DEFINITION_OVERRIDE.getName()) ||
                		categoryName.equals(EventRuleCategory.STREAM_BASED_CORRELATION.getName())) {
                    title = msg.get(MSGCAT, OPEN_CORRELATION_KEY, new String[]{ruleName});
                    editorComp = CorrelationWizardView.create(ruleOid, getHandler());
                } else if (categoryName.equals(EventRuleCategory.PROTOCOL_TRANSLATION.getName())
                        && typeName.equals(EventRuleType.SyslogEscalation.getName())) {
                    title = msg.get(MSGCAT, OPEN_SYSLOG_KEY, new String[]{ruleName});
                    editorComp = SyslogWizardView.create(ruleOid, getHandler());
                }
				
				final AsyncPopup popup = new AsyncPopup(title, msg.get(MSGCAT_ICON, ICON_OPEN_KEY), editorComp);
				getView().display(popup);
			}
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}

	public void deleteRule(final ActionEvent event) {
		
		try {
			final List<BeanEntity> entities = getCurrentSelection();
			if (entities != null && entities.size() == 1) {
				final BeanEntity ruleEntity = entities.get(0);
				final String ruleOid = ruleEntity.getEntityID();
				// The returned token names the asynchronous delete. Registering it with DELETE_KEY
				// routes its completion message to onMessage.
				final ReturnParams params = getService().deleteRule(ruleOid);
				getListenerFactory().registerActionComplete(params.getToken(), this, DELETE_KEY, true);

                // The list refreshes here right away, and again in onMessage when the delete
                // completes.
                refresh();
			}
		} catch (final Exception e) {
			e.printStackTrace();
		}
		
	}
	
	public void copyRule(final ActionEvent event) {
		
		try {
			final List<BeanEntity> entities = getCurrentSelection();
			if (entities != null && entities.size() == 1) {
				final BeanEntity ruleEntity = entities.get(0);
				final String ruleOid = ruleEntity.getEntityID();
				// The service returns the copy; a null copy means no popup.
				final EventRule ruleCopy = getService().copyRule(ruleOid);
				if(ruleCopy != null) {
					final String ruleName = ruleCopy.getName();
					// The copy supplies the name, but category and type are read from the selected
					// original.
					final String categoryName = ruleEntity.getValue("com.obviro.redcell.notifications.NotificationMapping_MappingCategory");
					final String typeName = ruleEntity.getValue("com.obviro.redcell.notifications.NotificationMapping_MappingType");
					
					IAsyncComponent<?> editorComp = null;
	                String title = "";
	                if (categoryName.equals(EventRuleCategory.AUTOMATION.getName())) {
	                    title = msg.get(MSGCAT, OPEN_AUTOMATION_KEY, new String[]{ruleName});
	                    // Each branch casts the copy to the model class of its wizard; a mismatch
	                    // throws and is caught below.
	                    editorComp = AutomationWizardView.create((AutomationRule) ruleCopy, getHandler());
	                } else if (categoryName.equals(EventRuleCategory.DEFINITION_OVERRIDE.getName()) ||
	                		categoryName.equals(EventRuleCategory.STREAM_BASED_CORRELATION.getName())) {
	                    title = msg.get(MSGCAT, OPEN_CORRELATION_KEY, new String[]{ruleName});
	                    editorComp = CorrelationWizardView.create((CorrelationRule) ruleCopy, getHandler());
	                } else if (categoryName.equals(EventRuleCategory.PROTOCOL_TRANSLATION.getName())
	                        && typeName.equals(EventRuleType.SyslogEscalation.getName())) {
	                    title = msg.get(MSGCAT, OPEN_SYSLOG_KEY, new String[]{ruleName});
	                    editorComp = SyslogWizardView.create((SyslogRule) ruleCopy, getHandler());
	                }
					
					// Reuses the open title keys and icon, so the popup reads like opening a rule,
					// with the copy's name.
					final AsyncPopup popup = new AsyncPopup(title, msg.get(MSGCAT_ICON, ICON_OPEN_KEY), editorComp);
					getView().display(popup);
					
				}
			}
			
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}
	
	public void auditAction(final ActionEvent e) {
		// The audit popup opens only for a single selected rule, keyed by its entity ID.
		if (isSelected() && isSingleSelected()) {
			final String subjectOID = getSingleSelection().getEntityID();
			showAuditPopup(subjectOID);
		}
	
	}

	/**
	 * Delete is offered only for a single selection whose System attribute does not parse as true.
	 * parseBoolean ignores case, so "TRUE" hides delete, while null or "yes" shows it.
	 */
	public boolean isShowDelete() {
		if (isSelected() && isSingleSelected()) {
			// We don't allow deleting system defined rules
			final String val = getCurrentSelection().get(0).getValue("com.obviro.redcell.notifications.NotificationMapping_System");
			if(val == null || !Boolean.parseBoolean(val)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The service is fetched on first call and the same instance is returned afterwards.
	 */
	private IEventRulesService getService() {
		if (this.service == null) {
			this.service = ServiceFactory.get(IEventRulesService.class);
		}
		return this.service;
	}
	
}
