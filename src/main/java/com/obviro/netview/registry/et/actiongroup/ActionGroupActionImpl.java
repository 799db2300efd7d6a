/*
 * Handles the action-group menu commands: opening the editor for a new or selected group,
 * scheduling, executing, deleting and showing the audit popup. Edit, schedule and audit act only
 * when exactly one row is selected. New, edit, execute and schedule catch any Throwable and show
 * its message as an error alert. Deletion is asynchronous: deleteActionGroup submits the delete
 * through IDSIService and registers this object for completion of the returned job token under
 * DELETE_KEY. onMessage later reports the result and refreshes the view. The task service is
 * looked up lazily and then cached.
 */
package com.obviro.netview.registry.et.actiongroup;

import com.obviro.netview.app.actiongroup.ActionGroupEditorView;
import com.obviro.netview.app.core.cpanel.settings.panels.JobViewerSettings;
import com.obviro.netview.app.core.menu.BaseMenuActionImpl;
import com.obviro.netview.common.function.EntityFunctions;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.messaging.payload.PayloadAction;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.ui.component.popup.panels.ActionGroupExecutionView;
import com.obviro.netview.ui.component.popup.panels.AsyncPopup;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvsi.inventory.dsi.IDSIService;
import com.obviro.nvsi.inventory.task.ITaskDataService;
import com.obviro.nvsi.transport.ReturnParams;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.messaging.IMessageListener;
import com.obviro.transport.messaging.Message;
import com.obviro.transport.messaging.Topic;
import com.google.common.collect.Lists;

import java.util.List;

import javax.faces.event.ActionEvent;

public class ActionGroupActionImpl extends BaseMenuActionImpl implements IMessageListener<Topic> {

  public static final String FACTORY_ID = "ActionGroupMenuActions";

  /**
   * Passed as the user key when registering for job completion, and matched again in onMessage to
   * recognise the delete result.
   */
  private static final int DELETE_KEY = 1;

  /**
   * NEW_KEY and OPEN_KEY are numeric message keys in MSG_CAT_ICONS and are used as the second
   * AsyncPopup argument. They are the same numbers ActionGroupMenuLocator passes to msg for its
   * new and edit icons.
   */
  private static final int NEW_KEY = 101;

  private static final int OPEN_KEY = 102;

  public static final String MSG_CAT_AGROUP = "actiongroup.editor.title";

  public static final String MSG_CAT_ICONS = "menu.actiongroup";

  private IMessages msg = MessageFactory.load("localization.rctask");

  /**
   * Stays null until getTaskService is first called from executeActionGroup.
   */
  private ITaskDataService taskService;

  public void newActionGroup(ActionEvent e) {
    try {
      String header = msg.get(MSG_CAT_AGROUP, "add");
      // The editor view receives a null entity id here, whereas editActionGroup passes the
      // selected group's id.
      getView().display(new AsyncPopup(header, msg.get(MSG_CAT_ICONS, NEW_KEY),
                                       ActionGroupEditorView.create(getHandler(), null)));
    } catch (Throwable t) {
      getAlerts().error(t.getMessage());
    }
  }

  public void editActionGroup(ActionEvent e) {
    try {
      // If zero rows or several rows are selected, nothing happens and no popup opens.
      if (this.isSingleSelected()) {
        BeanEntity groupDef = getSingleSelection();
        // The header is fetched with the group's name attribute value as its argument.
        String header = msg.fetch(MSG_CAT_AGROUP + ".edit",
                                  groupDef.getAttribute("com.obviro.redcell.common.action.ActionGroup_name").getValue());
        getView()
            .display(new AsyncPopup(header, msg.get(MSG_CAT_ICONS, OPEN_KEY),
                                    ActionGroupEditorView.create(getHandler(),
                                                                 groupDef.getEntityID())));
      }
    } catch (Throwable t) {
      getAlerts().error(t.getMessage());
    }
  }

  public void executeActionGroup(ActionEvent event) {
    try {
      // There is no single-select check here; the menu item that calls this method is limited with
      // renderOnlySingleSelect in ActionGroupMenuLocator.
      BeanEntity entity = getSingleSelection();
      String actionGroupId = entity.getEntityID();
      ReturnParams result = getTaskService().executeActionGroup(actionGroupId);
      // Only a successful submission goes on to show something; if it fails, this method shows
      // nothing.
      if (result.isSuccess()) {
        String jobid = result.getToken();
        // This setting decides between two outcomes: an execution popup built from the job token,
        // or a job-submitted alert that carries the group's name.
        if (JobViewerSettings.isActionJobsShown()) {
          ActionGroupExecutionView viewer = new ActionGroupExecutionView(jobid);
          getView().display(new AsyncPopup(
              msg.fetch("actiongroup.execute.title",
                        entity.getAttribute("com.obviro.redcell.common.action.ActionGroup_name").getValue()),
              null, viewer));
        } else {
          getAlerts().jobSubmitted(entity.getAttribute("com.obviro.redcell.common.action.ActionGroup_name").getValue());
        }
      }
    } catch (Throwable t) {
      getAlerts().error(t.getMessage());
    }
  }

  private ITaskDataService getTaskService() {
    // The first call asks ServiceFactory for the service, and later calls reuse the cached
    // instance.
    if (taskService == null) {
      taskService = ServiceFactory.get(ITaskDataService.class);
    }
    return taskService;
  }

  public void scheduleActionGroup(ActionEvent e) {
    try {
      if (this.isSingleSelected()) {
        BeanEntity groupDef = getSingleSelection();
        String header = msg.fetch(MSG_CAT_AGROUP + ".schedule",
                                  groupDef.getAttribute("com.obviro.redcell.common.action.ActionGroup_name").getValue());
        getView()
            .display(new AsyncPopup(header, msg.get(MSG_CAT_ICONS, OPEN_KEY),
                                    ActionGroupEditorView
                                        .createSchedule(getHandler(),
                                                        groupDef.getEntityID())));
      }
    } catch (Throwable t) {
      getAlerts().error(t.getMessage());
    }
  }

  public void deleteActionGroup(ActionEvent e) {
    // Unlike edit, delete works on the whole selection: each selected entity is mapped to its OID,
    // and all of them go in one deleteEntities call for type "ActionGroup".
    if (this.isSelected()) {
      List<BeanEntity> entities = getCurrentSelection();
      ReturnParams params = ServiceFactory.get(IDSIService.class)
          .deleteEntities("ActionGroup", Lists
              .newArrayList(EntityFunctions.toOid().each(entities)));
      // The result arrives later through onMessage with user key DELETE_KEY; the alert and the
      // refresh happen there, not here.
      getListenerFactory().registerJobComplete(params.getToken(), this, DELETE_KEY,
                                               true);
    }
  }

  public boolean isDeleteAllowed() {
    // The result is just isSingleSelected(), so several selected rows give false.
    if (this.isSingleSelected()) {
      return true;
    } else {
      return false;
    }
  }

  public boolean isEditAllowed() {
    if (this.isSingleSelected()) {
      return true;
    } else {
      return false;
    }
  }

  public boolean isHistoryAllowed() {
    return false;
  }

  public void auditAction(ActionEvent e) {
    // Opens the audit popup for the entity id of the one selected group; in any other case it does
    // nothing.
    if (this.isSelected() && this.isSingleSelected()) {
      String subjectOID = getSingleSelection().getEntityID();
      showAuditPopup(subjectOID);
    }
  }

  @Override
  public void onMessage(Message message) {
    // The payload is cast before the key check, so every message reaching this listener must carry
    // a PayloadAction.
    PayloadAction action = (PayloadAction) message.getPayload();
    // Only non-negative user keys are handled, and among those only DELETE_KEY; any other key
    // passes through the switch with no effect.
    if (message.getUserKey() > -1) {
      // we know this is a job topic...
      switch (message.getUserKey()) {
        case DELETE_KEY:
          if (action.isSuccess()) {
            getAlerts(message).success(msg.get("actiongroup.deleted"));
          } else {
            getAlerts(message).warn(msg.get("actiongroup.notDeleted"));
          }
          // The refresh runs after both success and failure.
          this.refresh();
          break;
      }
    }
  }

}
