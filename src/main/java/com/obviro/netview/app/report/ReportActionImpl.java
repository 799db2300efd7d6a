/*
 * Menu actions for reports, each working on the current selection from the base menu action:
 * running, scheduling, opening, editing, copying and deleting reports, and viewing, exporting and
 * deleting their stored history. Deletes go to the task execution service as jobs. Each job ID is
 * registered with this object under one of the delete keys, and onMessage uses that key to pick
 * the alert it shows before refreshing. Running a report also subscribes this object to the
 * PDF-generated topic. Both services are fetched lazily from the service factory and kept in
 * fields.
 */
package com.obviro.netview.app.report;

import javax.faces.component.UIComponent;

import com.obviro.netview.app.core.menu.BaseMenuActionImpl;
import com.obviro.netview.app.report.editor.ReportEditorView;
import com.obviro.netview.app.report.popup.ReportExecuteView;
import com.obviro.netview.common.function.EntityFunctions;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.messaging.DestinationTopics;
import com.obviro.netview.messaging.payload.JobPayload;
import com.obviro.netview.service.ServiceExecutor;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.builder.redcell.IFrameBuilder;
import com.obviro.netview.ui.component.popup.panels.AsyncPopup;
import com.obviro.netview.ui.component.popup.panels.GenericPopup;
import com.obviro.netview.ui.component.rc.beanobject.BeanObjectEditor;
import com.obviro.netview.ui.component.rc.core.EntitySummaryView;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nvcore.config.manager.AlertType;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvsi.inventory.dsi.IDSIService;
import com.obviro.nvsi.inventory.task.ITaskExecutionService;
import com.obviro.nvsi.inventory.task.model.LoadedTaskParams;
import com.obviro.nvsi.report.IReportBridgeService;
import com.obviro.nvsi.transport.ReturnParams;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.messaging.IMessageListener;
import com.obviro.transport.messaging.Message;
import com.obviro.transport.messaging.Topic;
import com.obviro.web.component.builders.core.PanelBuilder;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.faces.event.ActionEvent;

/**
 * Actions implementation for reports
 */
public class ReportActionImpl extends BaseMenuActionImpl
    implements Serializable, IMessageListener<Topic> {
  private static final long	  serialVersionUID	  = 5306248978279018246L;
  public static final String	FACTORY_ID	        = "rptMenuAction";
  public static final String	RH_FACTORY_ID	      = "rptHistMenuAction";

  // Service to access
  IReportBridgeService	      reportService;
  ITaskExecutionService	      taskExecuteService;

  /**
   * Distinct user keys passed with registerJobComplete; onMessage compares message.getUserKey()
   * against them to pick its branch. For example, a deleteHistory job comes back with key 1 and
   * raises the delete-history messages, so giving two keys the same value would show the wrong
   * alert.
   */
  private static final int	  DELETE_HISTORY_KEY	= 1;
  private static final int	  DELETE_REPORT_KEY	  = 2;
  private static final int	  DELETE_HISTORY_ALL_KEY	= 3;

  /**
   * Category used for the message lookups below, e.g. the pair (report.actions, execute.1).
   */
  private static final String	MSG_CAT	            = "report.actions";

  IMessages	                  msg	                = MessageFactory.loadByType("RPReport");

  /**
   * Shows an info alert, then asks the bridge service to run the first selected report; nothing
   * happens when the selection is null or empty.
   */
  public void execute(ActionEvent event) {
	     List<BeanEntity> entities = getCurrentSelection();
	     if (entities != null && entities.size() > 0) {
	    	  Map<String, Object> input = new HashMap<String, Object>();
	    	  input.put("RP-ReportTaskPoperties_Save", true);
          getAlerts().show(AlertType.INFO, msg.get(MSG_CAT, "execute.1"), msg.get(MSG_CAT, "execute.2"));
    	  getReportService().executeReport(getCurrentSelection().get(0).getEntityID());
    	  // Subscribes this object to the generated-PDF topic; onMessage refreshes the view when a
    	  // message on that topic arrives without one of the delete keys.
    	  getListenerFactory().registerListener(DestinationTopics.REPORT_PDF_GENERATED, this);
	     }
  }

  /**
   * Reads the report-execution task definition through the DSI service and hands its first result,
   * with the whole selection, to a REPORT-type ReportExecuteView. That view is shown in an async
   * popup so the user can give input before the run.
   */
  public void executeWithInput(ActionEvent event) {
      List<BeanEntity> entities = getCurrentSelection();
      if (entities != null && entities.size() > 0) {
        IDSIService dsiService = ServiceFactory.get(IDSIService.class);
        ReturnParams beans = dsiService.getBeanObj("RC-TaskDef", "com.obviro.redcell.inventory.task.TaskDefinition::ReportExecute.1");
        ReportExecuteView reportView = new ReportExecuteView(getCurrentSelection(),
            beans.getResults().get(0), ReportExecuteView.ReportType.REPORT);
        AsyncPopup reportPopup = new AsyncPopup(msg.get(MSG_CAT, "executeinput.1"), null, reportView);
        getView().display(reportPopup);
      }
  }

  /**
   * Same flow as executeWithInput except for the trailing true given to ReportExecuteView.
   */
  public void scheduleReport(ActionEvent event) {
    List<BeanEntity> entities = getCurrentSelection();
    if (entities != null && entities.size() > 0) {
      IDSIService dsiService = ServiceFactory.get(IDSIService.class);
      ReturnParams beans = dsiService.getBeanObj("RC-TaskDef", "com.obviro.redcell.inventory.task.TaskDefinition::ReportExecute.1");
      ReportExecuteView reportView = new ReportExecuteView(getCurrentSelection(),
          beans.getResults().get(0), ReportExecuteView.ReportType.REPORT, true);
      AsyncPopup reportPopup = new AsyncPopup(msg.get(MSG_CAT, "executeinput.1"), null, reportView);
      getView().display(reportPopup);
    }
  }

  /**
   * Opens the generic bean editor for the first selected entity in an async popup, titled by
   * substituting the report's name attribute into the report.actions.edit message.
   */
  public void openReport(ActionEvent event) {
	    BeanEntity entity = getCurrentSelection().get(0);
	    showPopupAsync(msg.fetch(MSG_CAT + ".edit", new String[]{entity.getValue("com.obviro.reports.impl.model.ReportEntity_name")}), msg.get(MSG_CAT, "icon"),
          BeanObjectEditor.create(entity.getEntityType(), entity.getEntityID(), getHandler()));
  }

  /**
   * Shows the report editor popup for the first selection; any failure while building it is
   * printed and swallowed, leaving the view unchanged.
   */
  public void editReport(ActionEvent event) {
	    BeanEntity entity = getCurrentSelection().get(0);

	    try {
			if (entity != null)
				getView().display(ReportEditorView.createPopup(getHandler(), entity));
		} catch (Throwable t) {
			t.printStackTrace();
		}
  }

  /**
   * Same editor popup, but with no entity passed.
   */
  public void newReport(ActionEvent event) {
		try {
			getView().display(ReportEditorView.createPopup(getHandler(), null));
		} catch (Throwable t) {
			t.printStackTrace();
		}
  }
  /**
   * Uses the five-argument createPopup with its own message bundle loaded from
   * localization.report_messages.
   */
  public void newGroupReport(ActionEvent event) {
		try {
			getView().display(ReportEditorView.createPopup(MessageFactory.load("localization.report_messages"), getHandler(), null, false, true));
		} catch (Throwable t) {
			t.printStackTrace();
		}
  }

  /**
   * Deletes every selected report as one job, built from the first entity's type and the OIDs of
   * all selected entities; completion arrives in onMessage under DELETE_REPORT_KEY.
   */
  public void deleteReport(ActionEvent event) {
		try {
			List<BeanEntity> entities = getCurrentSelection();
			  if (entities != null && entities.size() > 0) {
			      LoadedTaskParams params = getTaskExecuteService().executeTasks(entities.get(0).getEntityType(), "com.obviro.redcell.inventory.task.TaskDefinition::ReportDelete.2", EntityFunctions
			          .toOid().each(entities));
			      getListenerFactory().registerJobComplete(params.getJobID(), this, DELETE_REPORT_KEY, true);
			  }
		} catch (Throwable t) {
			t.printStackTrace();
		}
}

  /**
   * Opens the editor on the first selection with an extra true argument.
   */
  public void copyReport(ActionEvent event) {
	    BeanEntity entity = getCurrentSelection().get(0);
		 try {
				if (entity != null)
					getView().display(ReportEditorView.createPopup(getHandler(), entity, true));
			} catch (Throwable t) {
				t.printStackTrace();
			}
}


  /**
   * Shows the stored PDF for the first selected report, or starts producing one when the bridge
   * service returns no file name.
   */
  public void viewHistory(ActionEvent event) {
		   List<BeanEntity> entities = getCurrentSelection();
		    if (entities != null && entities.size() > 0) {
			    String fileName = getReportService().getHistoricalReport(entities.get(0).getEntityID());
                if (fileName ==null) {
                     // No stored report yet: notify the user and request generation in the background
                     getAlerts().show(AlertType.INFO, msg.get(MSG_CAT, "viewhistory.1"), msg.get(MSG_CAT + ".viewhistory.2"));
                     ServiceExecutor.runAsync(IReportBridgeService.class).getReportURL(entities.get(0).getEntityID());
                } else {
		    	// Displays the file in a 750 by 550 panel holding a PDF iframe viewer.
		    	getView().display(
		    	          new GenericPopup(msg.get(MSG_CAT, "viewhistory.3"), msg.get(MSG_CAT,   "viewhistory.icon"),
		    	              Component.panel().size(750, 550).add(Component.rc().iFrameViewer(fileName).type(IFrameBuilder.FrameType.PDF)).<UIComponent>build()));
                }

		    }
  }

  /**
   * Like executeWithInput, but loads the history-generation task definition, builds a HISTORICAL
   * view and shows it in a GenericPopup instead of an AsyncPopup.
   */
  public void viewHistoryWithInput(ActionEvent event) {
       List<BeanEntity> entities = getCurrentSelection();
        if (entities != null && entities.size() > 0) {
          IDSIService dsiService = ServiceFactory.get(IDSIService.class);
          ReturnParams beans = dsiService.getBeanObj("RC-TaskDef", "com.obviro.redcell.inventory.task.TaskDefinition::ReportHistoryGenerate.1");
          ReportExecuteView reportView = new ReportExecuteView(getCurrentSelection(),
                  beans.getResults().get(0), ReportExecuteView.ReportType.HISTORICAL);
          getView().display(
                  new GenericPopup(msg.get(MSG_CAT, "viewhistoryinput.1"), null,
                  reportView));
        }
  }

  public void printHistory(ActionEvent event) {
      List<BeanEntity> entities = getCurrentSelection();
      if (entities != null && entities.size() > 0) {
        // Passes the number of selected entities with the success texts, e.g. 3 when three rows
        // are selected.
        getAlerts().success(msg.get(MSG_CAT, "printhistory.1"), msg.get(MSG_CAT, "printhistory.2"), entities.size());
      }
  }

  /**
   * Runs the history-delete task over all selected OIDs; the result comes back to onMessage under
   * DELETE_HISTORY_KEY.
   */
  public void deleteHistory(ActionEvent event) {
      List<BeanEntity> entities = getCurrentSelection();
      if (entities != null && entities.size() > 0) {
        LoadedTaskParams params = getTaskExecuteService().executeTasks(entities.get(0).getEntityType(), "com.obviro.redcell.inventory.task.TaskDefinition::ReportHistoryDelete.1", EntityFunctions
            .toOid().each(entities));
        getListenerFactory().registerJobComplete(params.getJobID(), this, DELETE_HISTORY_KEY, true);
      }
  }
  /**
   * Same pattern with the delete-all history task, reported under DELETE_HISTORY_ALL_KEY.
   */
  public void deleteAllHistory(ActionEvent event) {
	    List<BeanEntity> entities = getCurrentSelection();
	    if (entities != null && entities.size() > 0) {
	      LoadedTaskParams params = getTaskExecuteService().executeTasks(entities.get(0).getEntityType(), "com.obviro.redcell.inventory.task.TaskDefinition::ReportHistoryDeleteAll.1", EntityFunctions
	          .toOid().each(entities));
	      getListenerFactory().registerJobComplete(params.getJobID(), this, DELETE_HISTORY_ALL_KEY, true);
	    }
  }

  /**
   * Starts history generation with null input and registers no completion listener, so the success
   * alert appears right after submitting, not when the job ends.
   */
  public void exportHistory(ActionEvent event) {
      List<BeanEntity> entities = getCurrentSelection();
      if (entities != null && entities.size() > 0) {
        getTaskExecuteService().executeTasksWithInput(entities.get(0).getEntityType(), null, "com.obviro.redcell.inventory.task.TaskDefinition::ReportHistoryGenerate.1", EntityFunctions.toOid().each(
                getCurrentSelection()));
        getAlerts().success(msg.get(MSG_CAT,   "exporthistory.2"));
     }
  }

  /**
   * Dispatches on the user key first; the topic check runs only when the key matches none of the
   * three delete keys. Each delete branch casts the payload to JobPayload, shows a success alert
   * with a count of 1 or a warning, then refreshes.
   */
  @Override
  public void onMessage(Message message) {
    if (message.getUserKey() == DELETE_HISTORY_KEY) {
      JobPayload job = (JobPayload) message.getPayload();
      if (job.isSuccess()) {
        getAlerts().success(msg.get(MSG_CAT,  "deletehistory.success.1"), msg.get(MSG_CAT,  "deletehistory.success.2"), 1);
      } else {
        getAlerts().warn(msg.get(MSG_CAT, "deletehistory.error"));
      }
      refresh();
    } else if (message.getUserKey() == DELETE_HISTORY_ALL_KEY) {
        JobPayload job = (JobPayload) message.getPayload();
        if (job.isSuccess()) {
          getAlerts().success(msg.get(MSG_CAT,  "deleteallhistory.success.1"), msg.get(MSG_CAT,  "deleteallhistory.success.2"), 1);
        } else {
          getAlerts().warn(msg.get(MSG_CAT, "deleteallhistory.error"));
        }
        refresh();
    } else if (message.getUserKey() == DELETE_REPORT_KEY) {
        JobPayload job = (JobPayload) message.getPayload();
        if (job.isSuccess()) {
          getAlerts().success(msg.get(MSG_CAT,  "deletereport.success.1"), msg.get(MSG_CAT,  "deletereport.success.2"), 1);
        } else {
          getAlerts().warn(msg.get(MSG_CAT, "deletereport.error"));
        }
        refresh();
    } else
      if (message.getTopic().equals(DestinationTopics.REPORT_PDF_GENERATED)) {
        refresh();
      }

  }

  /**
   * Pushes the selection into the shared entity summary view, found in the component registry
   * under its controller name.
   */
  public void showDetails(ActionEvent event) {
      List<BeanEntity> entities = getCurrentSelection();
      if (entities != null && entities.size() > 0) {
        EntitySummaryView sumView = (EntitySummaryView) ComponentRegistry.get("entitySumViewController");
          sumView.refresh(entities, null, null, null);
      }
  }

  /**
   * Looked up from the service factory on first use and cached in the field for later calls;
   * getReportService follows the same pattern.
   */
  private ITaskExecutionService getTaskExecuteService() {
    if (taskExecuteService == null) {
      taskExecuteService = ServiceFactory.get(ITaskExecutionService.class);
    }
    return taskExecuteService;
  }

  private IReportBridgeService getReportService() {
    if (reportService == null) {
      reportService = ServiceFactory.get(IReportBridgeService.class);
    }
    return reportService;
  }

}
