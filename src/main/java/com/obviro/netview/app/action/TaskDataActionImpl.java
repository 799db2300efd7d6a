/*
 * Handles the delete, new, edit and execute menu actions for an action data list, using the
 * selection and view helpers inherited from BaseMenuActionImpl. Each action that touches stored
 * data parses the bean's entity ID as a Long and calls an ITaskDataService fetched once and
 * cached. New, edit and execute catch any Throwable and show its message as an error alert. Delete
 * has no catch, so an exception there propagates.
 */
package com.obviro.netview.app.action;

import com.obviro.netview.app.core.menu.BaseMenuActionImpl;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.ui.component.popup.panels.JobPopup;
import com.obviro.nvsi.adaptivecli.IACLIDefs;
import com.obviro.nvsi.inventory.task.ITaskDataService;
import com.obviro.nvsi.transport.ReturnParams;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.web.component.util.ContextUtil;

import java.util.List;

import javax.faces.event.ActionEvent;

/**
 * Implementation of actions that will be performed upon a task data collection.
 */
public class TaskDataActionImpl extends BaseMenuActionImpl implements IACLIDefs {

	public static final String FACTORY_ID = "TaskDataMenuActions";
	private ITaskDataService taskService;

	/**
	 * Deletes the selected entries one at a time; if one throws, the earlier ones stay deleted and
	 * neither the success alert nor the refresh runs. With nothing selected the method does
	 * nothing.
	 */
	public void deleteAction(ActionEvent e) {
		if (isSelected()) {
			List<BeanEntity> entities = getCurrentSelection();
			for (BeanEntity entity : entities) {
				deleteActionData(entity);
			}
			getAlerts().success("Selection Deleted.");
			getHandler().refresh();
		}
	}

	/**
	 * Call the service to delete this Action Data
	 * 
	 * @param entity bean containing information about the currently selected Action Data
	 */
	private void deleteActionData(BeanEntity entity) {
		// A non-numeric entity ID throws NumberFormatException here.
		Long actionDataId = Long.parseLong(entity.getEntityID());
		getTaskService().deleteActionData(actionDataId);
	}

	public void newAction(ActionEvent e) {
		try {
			// The new-entry popup gets the request context's ID as a String, while edit passes the
			// parsed Long ID.
			String actionDataId = ContextUtil.getRequestContext().getId();
			getView().display(TaskDataEditorView.createPopup(MessageFactory.load("localization.rctask"), getHandler(), actionDataId));
		}
		catch (Throwable t) {
			getAlerts().error(t.getMessage());
		}
	}

	public void editAction(ActionEvent e) {
		try {
			// With no selection or several selected entries, edit does nothing and shows no
			// message.
			if (isSingleSelected()) {
				BeanEntity entity = getSingleSelection();
				Long actionDataId = Long.parseLong(entity.getEntityID());
				getView().display(TaskDataEditorView.createPopup(MessageFactory.load("localization.rctask"), getHandler(), actionDataId));
			}
		}
		catch (Throwable t) {
			getAlerts().error(t.getMessage());
		}
	}

	public void executeAction(ActionEvent event) {
		try {
			BeanEntity entity = getSingleSelection();
			Long actionDataId = Long.parseLong(entity.getEntityID());
			ReturnParams result = getTaskService().executeActionData(actionDataId);
			// A failed result shows nothing; on success the returned token is the job ID for the
			// JobPopup.
			if (result.isSuccess()) {
				// Instantiate new Job Popup panel with this Job ID and show
				String jobid = result.getToken();
				getView().display(new JobPopup(jobid));
			}
		}
		catch (Throwable t) {
			getAlerts().error(t.getMessage());
		}
	}

	private ITaskDataService getTaskService() {
		if (taskService == null) {
			taskService = ServiceFactory.get(ITaskDataService.class);
		}
		return taskService;
	}

	/**
	 * Uses the same single-selection check that editAction applies, so the edit control and the
	 * action agree.
	 */
	public boolean isShowEdit() {
		return isSingleSelected();
	}
}
