/*
 * Menu actions for report templates. Three creators open the template editor for the comparison,
 * table or trend type, and edit and copy open it on the first selected template. Delete removes
 * the selected templates as a background job once the first one passes a usage check. That job ID
 * is registered under DELETE_TEMPLATE_KEY, and onMessage turns its completion into an alert and a
 * refresh. Two boolean methods judge the current selection by its template type attribute.
 */
package com.obviro.netview.app.report;

import com.obviro.netview.app.core.menu.BaseMenuActionImpl;
import com.obviro.netview.app.report.editor.TemplateEditorView;
import com.obviro.netview.common.function.EntityFunctions;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.messaging.payload.JobPayload;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.ui.component.core.Notify;
import com.obviro.netview.ui.component.rc.core.EntitySummaryView;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvsi.inventory.task.ITaskExecutionService;
import com.obviro.nvsi.inventory.task.model.LoadedTaskParams;
import com.obviro.nvsi.report.IReportBridgeService;
import com.obviro.nvsi.transport.ValidationParams;
import com.obviro.reports.api.ReportTemplateType;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.messaging.IMessageListener;
import com.obviro.transport.messaging.Message;
import com.obviro.transport.messaging.Topic;

import java.io.Serializable;
import java.util.List;

import javax.faces.event.ActionEvent;

/**
 * Actions implementation for report templates
 */
public class ReportTemplateActionImpl extends BaseMenuActionImpl  implements Serializable, IMessageListener<Topic>{
	private static final long serialVersionUID = -4214559234978656933L;
	public static final String FACTORY_ID = "rptTempMenuAction";

	// Service to access
	ITaskExecutionService taskExecuteService;
	IReportBridgeService reportService;

	/**
	 * User key handed to registerJobComplete and matched in onMessage; messages with any other key
	 * are ignored.
	 */
	private static final int DELETE_TEMPLATE_KEY = 1;
	private static final String MSG_CAT = "report.template.actions";

	IMessages msg = MessageFactory.loadByType("RPReportTemplate");
	/**
	 * Each new-template action passes its type and a null entity to the editor popup, and prints
	 * and swallows any failure.
	 */
	public void newCompareTemplate(ActionEvent event) {
		try {
			getView().display(TemplateEditorView.createPopup(getHandler(), ReportTemplateType.COMPARISON, null));
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}
	public void newTableTemplate(ActionEvent event) {
		try {
			getView().display(TemplateEditorView.createPopup(getHandler(), ReportTemplateType.TABLE, null));
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}
	public void newTrendTemplate(ActionEvent event) {
		try {
			getView().display(TemplateEditorView.createPopup(getHandler(), ReportTemplateType.TREND, null));
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	/**
	 * Acts only when isSelected() is true; the editor gets a null type and the selected entity,
	 * and failures at either try level are printed, not rethrown.
	 */
	public void editReportTemplate(ActionEvent event) {

		try {
			if (isSelected()) {
				BeanEntity entity = getCurrentSelection().get(0);
				try {
					if (entity != null)
						getView().display(TemplateEditorView.createPopup(getHandler(), null, entity));
				} catch (Throwable t) {
					t.printStackTrace();
				}
			}
	} catch (Throwable t) {
		t.printStackTrace();
	}
}
	/**
	 * Same as editReportTemplate with an extra true argument to the editor popup.
	 */
	public void copyReportTemplate(ActionEvent event) {

		try {
			if (isSelected()) {
				BeanEntity entity = getCurrentSelection().get(0);
				try {
					if (entity != null)
						getView().display(TemplateEditorView.createPopup(getHandler(), null, entity, true));
				} catch (Throwable t) {
					t.printStackTrace();
				}
			}
	} catch (Throwable t) {
		t.printStackTrace();
	}
}

	/**
	 * Only the first selected template is asked whether it is in use.
	 */
	public void deleteTemplate(ActionEvent event) {
		List<BeanEntity> entities = getCurrentSelection();
			try {
				String oid = entities.get(0).getEntityID();
				ValidationParams vParams = getReportService().isTemplateIdInUse(oid);
				// A template still referenced by reports must not be deleted
				if (vParams.hasError()&& vParams.getResponse().getMessage().toLowerCase().contains("depend")) {
					// Deletion stops only when there is an error flag and a message containing
					// depend in any letter case; an error with another message falls through to
					// deletion.
					Notify.getInstance().error(
							msg.fetch(MSG_CAT + ".dependency", new String[]{entities.get(0).getValue("com.obviro.reports.impl.model.TemplateEntity_name")}));
					return;
				}

				// Deletes all selected templates in one job keyed by the first entity's type,
				// reporting back through DELETE_TEMPLATE_KEY.
				if (entities.size() > 0) {
					LoadedTaskParams params = getTaskExecuteService().executeTasks(entities.get(0).getEntityType(),
							"com.obviro.redcell.inventory.task.TaskDefinition::ReportTemplateDelete.1",
							EntityFunctions.toOid().each(entities));
					getListenerFactory().registerJobComplete(params.getJobID(), this, DELETE_TEMPLATE_KEY, true);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	public void showDetails(ActionEvent event) {
		List<BeanEntity> entities = getCurrentSelection();
		if (entities != null && entities.size() > 0) {
			EntitySummaryView sumView = (EntitySummaryView) ComponentRegistry.get("entitySumViewController");
			sumView.refresh(entities, null, null, null);
		}
	}
	/**
	 * True when exactly one template is selected and its type attribute equals the string 1, or
	 * when more than one is selected whatever their types. For example, two selected templates
	 * give true, while a single one of type 2 or without the attribute gives false. A null or
	 * empty selection also gives false.
	 */
	public boolean isContainedTemplate(){

		List<BeanEntity> entities = this.getCurrentSelection();
		if(entities !=null && entities.size()==1){
			BeanEntity b = entities.get(0);

			if(b.hasAttribute("com.obviro.reports.impl.model.TemplateEntity_type") && b.getAttribute("com.obviro.reports.impl.model.TemplateEntity_type").getValue().equals("1")){
				return true;
			}

		}else if(entities !=null && entities.size()>1){
			return true;
		}

		return false;
	}
	/**
	 * Stricter form of isContainedTemplate: only a single selected template whose type attribute
	 * is 1 gives true.
	 */
	public boolean isContainedSingleTemplate(){
		List<BeanEntity> entities = this.getCurrentSelection();
		if(entities !=null && entities.size()==1){
			BeanEntity b = entities.get(0);

			if(b.hasAttribute("com.obviro.reports.impl.model.TemplateEntity_type") && b.getAttribute("com.obviro.reports.impl.model.TemplateEntity_type").getValue().equals("1"))
				return true;
		}
		return false;
	}

	/**
	 * Shows the delete result from the job payload with a count of 1, then refreshes in both
	 * outcomes.
	 */
	@Override
	public void onMessage(Message message) {
		if (message.getUserKey() == DELETE_TEMPLATE_KEY) {
			JobPayload job = (JobPayload) message.getPayload();
			if (job.isSuccess()) {
				getAlerts().success(msg.get(MSG_CAT, "delete.success.1"), msg.get(MSG_CAT, "delete.success.2"), 1);
			} else {
				getAlerts().warn(msg.get(MSG_CAT, "delete.error"));
			}
			refresh();
		}
	}

	/**
	 * Service is looked up lazily and kept in the field; getReportService does the same.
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
