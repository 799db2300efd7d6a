/*
 * Menu actions for change-management compliance policies and policy groups: enable checks that a
 * menu can query, and handlers that act on the entities selected in the current view. Most
 * handlers read the selection from the base class and use its first entity. Group-specific
 * behaviour is chosen by testing the entity ID prefix, which appears as a literal in several
 * methods. Handlers call IChangeMgmtService or IDSIService, then show a popup or an alert. Texts
 * come from the "localization.cm_messages" bundle, which is loaded inside each handler. Failures
 * become error alerts in some handlers and only a printed stack trace in others.
 */
package com.obviro.netview.app.changemgmt;

import javax.faces.component.UIComponent;

import com.obviro.netview.app.changemgmt.schedule.ChangeMgmtScheduleDataHandler;
import com.obviro.netview.app.changemgmt.view.ChangeMgmtGroupEditor;
import com.obviro.netview.app.changemgmt.view.ChangeMgmtGroupTargetEditor;
import com.obviro.netview.app.changemgmt.view.ChangeMgmtPolicyEditor;
import com.obviro.netview.app.changemgmt.view.ChangeMgmtPolicyTargetEditor;
import com.obviro.netview.app.core.menu.BaseMenuActionImpl;
import com.obviro.netview.common.function.EntityFunctions;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.controllers.NVManager;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.builder.redcell.IFrameBuilder;
import com.obviro.netview.ui.component.core.Notify;
import com.obviro.netview.ui.component.popup.panels.AsyncPopup;
import com.obviro.netview.ui.component.popup.panels.DefaultTaskExecutionView;
import com.obviro.netview.ui.component.popup.panels.GenericPopup;
import com.obviro.netview.ui.component.popup.panels.JobPopup;
import com.obviro.netview.ui.component.rc.schedule.SchedulerViewContainer;
import com.obviro.nvcore.app.ResourceType;
import com.obviro.nvcore.config.manager.AlertType;
import com.obviro.nvcore.function.Functions;
import com.obviro.nvcore.listener.NVResourceProvider;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvsi.changemgmt.IChangeMgmtDefs;
import com.obviro.nvsi.changemgmt.IChangeMgmtService;
import com.obviro.nvsi.inventory.dsi.IDSIService;
import com.obviro.nvsi.schedule.model.ScheduleData;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.web.component.builders.core.PanelBuilder;

import javax.faces.event.ActionEvent;

import org.apache.commons.lang.StringUtils;

/**
 * Menu action handlers for change-management compliance policies and policy groups; groups are
 * told apart from plain policies only by the entity ID prefix
 * "com.obviro.redcell.changemgmt.CompliancePolicyGroup".
 */
public class ChangeMgmtActions extends BaseMenuActionImpl implements IChangeMgmtDefs 
{
	/**
	 * Message category keys read by index; the delete handler uses entries 0 and 1 on success, the
	 * refresh handler uses 0 and 2, and errors pair entry 0 with the exception message.
	 */
	static final String EXEC_MSG_CAT = "execute.compliance";
	static final String REF_MSG_CAT = "refresh.targets";
	static final String DEL_MSG_CAT = "delete.compliance";
	
    /**
     * True only for a single selection that is enabled and is either a group or a policy whose
     * target count attribute is present and above zero. For example, an enabled group gives true
     * whatever its count, an enabled policy with count 0 gives false, and an enabled policy
     * without the attribute also gives false.
     */
    public boolean isExecAllowed() 
    {
        if (isSingleSelected()) 
        {
            BeanEntity entity = getSingleSelection();
            // Value comparison with Boolean.TRUE: a disabled, missing or null value all fall
            // through to false, and any Boolean(true) instance matches.
            if (Boolean.TRUE.equals(entity.getTypedValue("CMCompliancePolicy_Enabled")))
            {
                if (isGroup(entity.getEntityID())) {
                    return true;
                }
                if (entity.hasAttribute("CMCompliancePolicy_TargetCount")) {
                    // The stored value is cast to Integer, and the test is strictly greater than
                    // zero, so a count of 0 leaves execution disabled.
                    return ((Integer) entity.getTypedValue("CMCompliancePolicy_TargetCount")) > 0;
                }
            }
        }
        return false;
    }

    /**
     * The same prefix string is repeated in executeCompliance, addTargets and open, so a change to
     * how groups are recognised has to be made in each place.
     */
    private boolean isGroup(String entityID) 
    {
        return entityID.startsWith("com.obviro.redcell.changemgmt.CompliancePolicyGroup");
    }

    /**
     * Only the first selected entity is run. Any Throwable from the lookup or the service call
     * ends as an error alert showing its message, and no job popup is shown.
     */
    public void executeCompliance(ActionEvent event) 
    {
        try 
        {
            String jobId = executeCompliance(
                        getCurrentSelection().get(0).getEntityID());
            // The job ID returned by the service goes into a JobPopup, with entry 0 of the execute
            // category as its text.
            getView().display(new JobPopup(jobId, MessageFactory.load("localization.cm_messages").get(EXEC_MSG_CAT,0)));
        } 
        catch (Throwable t) {
            getAlerts().error(t.getMessage());
        }
    }

    /**
     * Sends group IDs to executeComplianceGroup and every other ID to executeCompliance, using the
     * same prefix test as isGroup.
     */
    private String executeCompliance(String oid) throws Throwable { 
        IChangeMgmtService service = ServiceFactory.get(IChangeMgmtService.class);
        if (oid.startsWith("com.obviro.redcell.changemgmt.CompliancePolicyGroup")) 
        {
            return service.executeComplianceGroup(oid);
        }
        return service.executeCompliance(oid);
    }
    
    /**
     * Converts every selected entity to its OID and deletes them all in one service call.
     */
    public void deleteCompliances(ActionEvent event)
    {
        IMessages msg = MessageFactory.load("localization.cm_messages");
        try 
        {
            ServiceFactory.get(IChangeMgmtService.class).deleteCompliances(Functions.foreach(getCurrentSelection(), EntityFunctions.toOid()));
        	getAlerts().show(AlertType.SUCCESS, msg.get(DEL_MSG_CAT,0), msg.get(DEL_MSG_CAT,1));
            // The view is refreshed only after the service call succeeds. A failure skips the
            // success alert and this refresh, and goes to the catch block instead.
            refresh();
        } 
        catch (Throwable t) 
        {
        	t.printStackTrace();
            getAlerts().error(msg.get(DEL_MSG_CAT,0), t.getMessage());
        }
    }
    
    /**
     * Sends the OIDs of all selected entities in one call. Unlike deleteCompliances, this handler
     * does not refresh the view afterwards.
     */
    public void refreshTargets(ActionEvent event)
    { 
        IMessages msg = MessageFactory.load("localization.cm_messages");
        try {
	        ServiceFactory.get(IChangeMgmtService.class).refreshTargets(Functions.foreach(getCurrentSelection(), EntityFunctions.toOid()));
        	getAlerts().show(AlertType.SUCCESS, msg.get(REF_MSG_CAT,0), msg.get(REF_MSG_CAT,2));
        } 
        catch (Throwable t)  {
        	t.printStackTrace();
            getAlerts().error(msg.get(REF_MSG_CAT,0), t.getMessage());
        }
    }
    
    /**
     * Case-insensitive prefix test on the history status. A status starting with "Out" or "OUT"
     * gives true, while a null status, any other text or a multiple selection gives false.
     */
    public boolean isViewIssues()
    {
    	if (isSingleSelected()) 
        {
    		String status = getCurrentSelection().get(0).getValue("CMComplianceHistory_Status");
    		return (status !=null && status.toLowerCase().startsWith("out"));
        }
        return false;
    }
        
    /**
     * Expects a selection, since it reads element 0 without checking. The menu gate is
     * isViewIssues.
     */
    public void showIssues(ActionEvent event)
    {
        IMessages msg = MessageFactory.load("localization.cm_messages");
        // Registers the selected entry's details text as a dynamic text resource under the current
        // session ID, and gets back a URL that the iframe below can load.
        String url = NVResourceProvider.register(NVManager.getSessionId(), "vissues", ResourceType.TEXT_DYNAMIC, 
                getCurrentSelection().get(0).getValue("CMComplianceHistory_Details"), true);
        // The resource is shown in a config-type iframe inside a fixed 750 by 550 panel, with the
        // title and icon read from the "issue.viewer" bundle entries.
        getView().display(new GenericPopup(msg.get("issue.viewer", "title"), msg.get("issue.viewer", "icon"), 
                Component.panel().size(750, 550).add(Component.rc().iFrameViewer(url).type(IFrameBuilder.FrameType.CONFIG)).<UIComponent>build()));
    }
    
    /**
     * Does nothing unless there is a single selection. Groups get the group target editor and
     * policies the policy target editor, with the policy name filled into the title template.
     */
    public void addTargets(ActionEvent event)
    {
        IMessages msg = MessageFactory.load("localization.cm_messages");
        if (isSingleSelected()) 
        {
            BeanEntity entity = getCurrentSelection().get(0);
            if (entity != null) 
            {
                if (entity.getEntityID().startsWith("com.obviro.redcell.changemgmt.CompliancePolicyGroup")) 
                {
                    getView().display(new AsyncPopup(msg.fetch("group.target.viewer.title", new String[] {
                            entity.getValue("CMCompliancePolicy_Name")
                         }), "/images/application/ems.png", new ChangeMgmtGroupTargetEditor(entity, getHandler())));
                } 
                else 
                {
                    getView().display(new AsyncPopup(msg.fetch("policy.target.viewer.title", new String[] {
                                                        entity.getValue("CMCompliancePolicy_Name")
                                                     }), "/images/application/ems.png", new ChangeMgmtPolicyTargetEditor(entity, getHandler())));
                }
            }
        }
    }
    
    /**
     * Follows the same dispatch as addTargets, but opens the group or policy editor on the
     * selected entity instead of a target editor.
     */
    public void open(ActionEvent event) 
    {
    	IMessages msg = MessageFactory.load("localization.cm_messages");
        if (isSingleSelected()) 
        {
            BeanEntity entity = getCurrentSelection().get(0);
            if (entity != null) 
            {
                if (entity.getEntityID().startsWith("com.obviro.redcell.changemgmt.CompliancePolicyGroup")) 
                {
                    getView().display(new AsyncPopup(msg.fetch("group.edit.title", new String[] {
                                entity.getValue("CMCompliancePolicy_Name")
                            }), "/images/summary/c_policy.png", new ChangeMgmtGroupEditor(entity, getHandler())));
                } 
                else 
                {
                    getView().display(new AsyncPopup(msg.fetch("policy.edit.title", new String[] {
                                entity.getValue("CMCompliancePolicy_Name")
                            }), "/images/summary/c_policy.png", new ChangeMgmtPolicyEditor(entity, getHandler())));
                }
            }
        }
    }
    
    /**
     * The editor is built without an entity, so the popup creates a new group instead of editing
     * one.
     */
    public void newGroup(ActionEvent event)
    {
    	IMessages msg = MessageFactory.load("localization.cm_messages");
        getView().display(new AsyncPopup(msg.get("group.edit.title.new"), "/images/summary/c_policy.png",
        		new ChangeMgmtGroupEditor(getHandler())));
    }
    
    /**
     * Like newGroup, but the editor is built without an entity for a new policy.
     */
    public void newPolicy(ActionEvent event)
    {
    	IMessages msg = MessageFactory.load("localization.cm_messages");
        getView().display(new AsyncPopup(msg.get("policy.edit.title.new"), "/images/summary/c_policy.png",
        		new ChangeMgmtPolicyEditor(getHandler())));
    }
    
    /**
     * Requires both a selection and a single selection before passing the entity ID to the base
     * class audit popup.
     */
    public void openAudit(ActionEvent event) 
    {
        if (isSelected() && isSingleSelected()) 
        {
            String subjectOID = getSingleSelection().getEntityID();
            showAuditPopup(subjectOID);
        }
    }    
    public static final String FACTORY_ID = "ChangeMgmtMenuActions";
    
    /**
     * Loads any existing schedule for the selected policy and opens the scheduler in a popup. An
     * exception is only printed, so the user sees no alert.
     */
    public void schedule(ActionEvent event) 
    {
        try 
        {    
            if (isSingleSelected())
            {
                IChangeMgmtService service = ServiceFactory.get(IChangeMgmtService.class);
                IMessages msg = MessageFactory.load("localization.cm_messages");
                
                BeanEntity bEntity = getSingleSelection();
                String entityOid = bEntity.getEntityID();
                String name = (String) bEntity.getTypedValue("CMCompliancePolicy_Name");
                ScheduleData scheduleModel = service.getScheduleForProfile(entityOid);
                // isNew needs a non-null model with an empty schedule OID. For example, a model
                // with OID "" selects the key "policy.schedule.title.schedule.new", while a model
                // with an OID, or a null model, selects "policy.schedule.title.schedule.edit".
                boolean isNew = (scheduleModel != null && StringUtils.isEmpty(scheduleModel.getScheduleOID()));
                ChangeMgmtScheduleDataHandler<ScheduleData> discoveryScheduleHandler = new ChangeMgmtScheduleDataHandler<ScheduleData>(entityOid, scheduleModel);
                // The container pairs the schedule handler, which holds the entity OID and model,
                // with this action's handler.
                SchedulerViewContainer<ScheduleData, ChangeMgmtScheduleDataHandler<ScheduleData>> scheduleController = SchedulerViewContainer.create(discoveryScheduleHandler, getHandler());
                GenericPopup popup = new GenericPopup(msg.fetch("policy.schedule"+(isNew ? ".title.schedule.new"
                                                                                : ".title.schedule.edit"), new String[] { name  }), 
                                                                               msg.get("policy.schedule.title.schedule.icon"), scheduleController);
                getView().display(popup);
            }
        } 
        catch (Exception e) 
        {
            e.printStackTrace();
        }
    }
    
    /**
     * Looks up a fixed task definition in "RC-TaskDef". A null result is reported as the operation
     * not being available to the user; otherwise the task runs over the whole selection.
     */
    public void executeChangeDetermination(ActionEvent event) 
    {
        try 
        {    
            if (getCurrentSelection().size() > 0) 
            {
                IMessages msg = MessageFactory.load("localization.cm_messages");
                BeanEntity task = ServiceFactory.get(IDSIService.class).getEntityByID("RC-TaskDef", null,
                        "com.obviro.redcell.inventory.task.TaskDefinition::ExecuteChangeDetermination");
                    
                if (task == null)
                {
                   Notify.getInstance().error("The selected Operation (Change Determination) is not allowed/available for the user");
                }
                else
                {     
                    DefaultTaskExecutionView taskView = new DefaultTaskExecutionView(getCurrentSelection(), task);
                    String title = msg.get("execute.changeDetermination", 0);
                    AsyncPopup asyncPopup = new AsyncPopup(title, null, taskView);
                    // The task view is given its popup reference before the popup is displayed, so
                    // the view can already reach its popup when it is first shown.
                    taskView.setPopupReference(asyncPopup);
                    getView().display(asyncPopup);
                }
            }
        } 
        catch (Exception e) 
        {
            e.printStackTrace();
        }
    }
    /**
     * Same flow as executeChangeDetermination with a different task definition ID and title key.
     * It also reuses the same unavailable-operation error text.
     */
    public void executeProscan(ActionEvent event) 
    {
        try 
        {    
            if (getCurrentSelection().size() > 0) 
            {
                IMessages msg = MessageFactory.load("localization.cm_messages");
                BeanEntity task = ServiceFactory.get(IDSIService.class).getEntityByID("RC-TaskDef", null,
                        "com.obviro.redcell.inventory.task.TaskDefinition::ExecuteProscanForEquipment");
                 
                if (task == null)
                {
                   Notify.getInstance().error("The selected Operation (Change Determination) is not allowed/available for the user");
                }
                else
                {    
                    DefaultTaskExecutionView taskView = new DefaultTaskExecutionView(getCurrentSelection(), task);
                    String title = msg.get("execute.proscan", 0);
                    AsyncPopup asyncPopup = new AsyncPopup(title, null, taskView);
                    taskView.setPopupReference(asyncPopup);
                    getView().display(asyncPopup);
                }
            }
        } 
        catch (Exception e) 
        {
            e.printStackTrace();
        }
    }
    /**
     * Same flow again for the policy variant of the task. Here a null task is reported as the
     * feature not being installed or licensed.
     */
    public void executeProscanPolicy(ActionEvent event) 
    {
        try 
        {    
            if (getCurrentSelection().size() > 0) 
            {
                IMessages msg = MessageFactory.load("localization.cm_messages");  
                BeanEntity task = ServiceFactory.get(IDSIService.class)
                .getEntityByID("RC-TaskDef", null, "com.obviro.redcell.inventory.task.TaskDefinition::ExecuteProscanPolicyForEquipment");
                 
                if (task == null)
                {
                   Notify.getInstance().error("Change Determination feature is not installed or licensed");
                }
                else
                {    
	                DefaultTaskExecutionView taskView = new DefaultTaskExecutionView(getCurrentSelection(), task);
	                String title = msg.get("execute.proscanPolicy", 0);
	                AsyncPopup asyncPopup = new AsyncPopup(title, null, taskView);
	                taskView.setPopupReference(asyncPopup);
	                getView().display(asyncPopup);
                }
            }
        } 
        catch (Exception e) 
        {
            e.printStackTrace();
        }
    }	
}
