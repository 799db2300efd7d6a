/*
 * Menu handlers for tasks, each invoked with a JSF ActionEvent: delete, remove a schedule, open
 * popups to create or edit, and execute. Most handlers act only on a single selection, either
 * loading the task's TaskParams or parsing its entity ID, and then call a back-end service
 * obtained through ServiceFactory. The schedule and task-data services are looked up on first use
 * and cached in fields. Handlers end by refreshing the handler or reporting through getAlerts().
 */
package com.obviro.netview.registry.et.action;

import com.obviro.netview.app.action.ActionAssocSelection;
import com.obviro.netview.app.action.ActionInputAction;
import com.obviro.netview.app.core.menu.BaseMenuActionImpl;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.ui.component.popup.panels.JobPopup;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvsi.adaptivecli.IACLIDefs;
import com.obviro.nvsi.inventory.dsi.IDSIService;
import com.obviro.nvsi.inventory.task.ITaskDataService;
import com.obviro.nvsi.inventory.task.ITaskExecutionService;
import com.obviro.nvsi.inventory.task.ITaskService;
import com.obviro.nvsi.inventory.task.model.TaskParams;
import com.obviro.nvsi.schedule.IScheduleService;
import com.obviro.nvsi.transport.ReturnParams;
import com.obviro.transport.beans.BeanEntity;
import com.google.common.collect.Lists;

import javax.faces.event.ActionEvent;

public class TaskActionImpl extends BaseMenuActionImpl implements IACLIDefs{
    
    static public final String FACTORY_ID = "TaskMenuActions";
    static final String MSG_CATEGORY = "menu.eqmgr";
    private IMessages msg = MessageFactory.load("localization.rctask");
    private IScheduleService scheduleService;
    private ITaskDataService taskService;
    
    /**
     * The task's schedule id decides the deletion. A non-empty id removes the schedule through
     * IScheduleService, while a null or empty one (e.g. "") deletes the RC-Task entity by its task
     * OID.
     */
    public void deleteAction(ActionEvent e) {
        if (isSingleSelected()) {
          BeanEntity entity = getCurrentSelection().get(0);
          TaskParams taskParams = ServiceFactory.get(ITaskService.class)
              .getTask(entity.getEntityID());

          // a schedule id means this is a scheduled task
          if (taskParams.getScheduleId() != null && !(taskParams.getScheduleId().isEmpty())) {
            getService().deleteSchedule(Lists.newArrayList(taskParams.getScheduleId()));
          } else {
            ServiceFactory.get(IDSIService.class)
                .deleteEntities("RC-Task", Lists.newArrayList(taskParams.getTaskOid()));
          }
        }
        getAlerts().success("Selection Deleted.");
        getHandler().refresh();
    }
    
    /**
     * Unlike deleteAction, this removes the schedule through ITaskExecutionService and passes the
     * entity ID rather than the schedule id; a task with no schedule id is left unchanged.
     */
    public void removeSchedule(ActionEvent e) {
      if (isSingleSelected()) {
        BeanEntity entity = getCurrentSelection().get(0);
        TaskParams taskParams = ServiceFactory.get(ITaskService.class)
            .getTask(entity.getEntityID());
        if (taskParams.getScheduleId() != null && !(taskParams.getScheduleId().isEmpty())) {
          ServiceFactory.get(ITaskExecutionService.class)
              .removeSchedule(entity.getEntityID());
        }
      }
     
      getHandler().refresh();
  }
    
    /**
     * Any Throwable from building or showing the popup is caught and shown as an error alert
     * carrying its message.
     */
    public void newAction(ActionEvent e) {
        try {
            if(isSingleSelected()) {
                IMessages msg = MessageFactory.loadByType("localization.rctask");
                showPopupAsync(msg.get("action.execute.selection"), ActionAssocSelection.getIcon(), ActionAssocSelection.create(getHandler()));                
            }
        } catch (Throwable t) {
            getAlerts().error(t.getMessage());
        }
    }
    
    /**
     * The popup opens without an icon, and its title comes from a bundle loaded on each call.
     */
    public void editAction(ActionEvent e) {
        if (isSingleSelected()) {
            IMessages msg = MessageFactory.load("localization.rctask");
            showPopupAsync(msg.get("task.data.editor.edit.title"), null, ActionInputAction.saveActionTask(getHandler()));
        }
    }
    
  /**
   * The service is looked up on the first call and reused afterwards; getTaskService works the
   * same way.
   */
  private IScheduleService getService() {
    if (scheduleService == null) {
      scheduleService = ServiceFactory.get(IScheduleService.class);
    }
    return scheduleService;
  }
  
  public void executeAction(ActionEvent event) {
    try {      
      BeanEntity entity = getSingleSelection();
      // The entity ID must parse as a long, e.g. "42" gives 42L; otherwise the
      // NumberFormatException is caught below and shown as an alert.
      Long actionDataId = Long.parseLong(entity.getEntityID());
      ReturnParams result = getTaskService().executeActionData(actionDataId);
      if(result.isSuccess()) {
          // On success, the returned token is the job id shown in JobPopup; when the result is not
          // a success, nothing is displayed.
          String jobid = result.getToken();
          getView().display(new JobPopup(jobid));
      }
    } catch (Throwable t) {
      getAlerts().error(t.getMessage());
    }
  }
  
  private ITaskDataService getTaskService() {
    if(taskService == null) {
      taskService = ServiceFactory.get(ITaskDataService.class);
    }
    return taskService;
  }
}
