/*
 * Provides a schedule parameters view whose UI and saving are delegated to a TaskDataEditorView
 * shown without its editor buttons. loadData must run before getComponent or saveData, because
 * both use the view it creates. A null ID starts new params with an empty ScheduleData; any other
 * ID loads the stored action data through ITaskDataService.
 */
package com.obviro.netview.app.action;

import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.ui.component.editor.IEditorStateController;
import com.obviro.netview.ui.component.rc.schedule.AbstractSchedulerParamsView;
import com.obviro.nvsi.inventory.task.ITaskDataService;
import com.obviro.nvsi.inventory.task.model.TaskDataParams;
import com.obviro.nvsi.schedule.model.ScheduleData;
import com.obviro.nvsi.transport.SimpleModelParams;

import javax.faces.component.UIComponent;

/**
 * Custom Schedule Appearance view and logic.
 */
public class TaskDataSchedulePanel extends AbstractSchedulerParamsView<Long> {

	public static final String MSG_CAT = "suppression.schedule";
	public static final String REQ_SEL_CONTEXT = "suppression.targets";

	private TaskDataParams taskDataParams;
	private TaskDataEditorView view;

	@Override
	public UIComponent getComponent() {
		return view.getComponent();
	}

	@Override
	public void initialize(boolean isEdit, String scheduleOid, String accessor, IEditorStateController editorController) {
		// no-op
	}

	@Override
	public void loadData(Long entityID) {
		if (entityID == null) {
			// new entry
			taskDataParams = new TaskDataParams();
			taskDataParams.setScheduleModel(new ScheduleData());
			view = TaskDataEditorView.create(null, taskDataParams);
			view.showEditorButtons(false);
			view.initDataModel();
		}
		else {
			// existing entry, loaded by its id
			SimpleModelParams<TaskDataParams> actionData = ServiceFactory.get(ITaskDataService.class).getActionData(entityID);
			// Uses the first model of the response, so the service must return at least one entry
			// for this ID.
			taskDataParams = actionData.getModel().get(0);
			view = TaskDataEditorView.create(null, taskDataParams);
			view.showEditorButtons(false);
			view.initDataModel();
		}
	}

	@Override
	public Long saveData() {
		// Returns 100 when the editor saves from the schedule, and null when that save reports
		// failure.
		if (view.saveModelFromSchedule()) {
			return new Long(100); // pseudo return
		}
		return null;
	}

	@Override
	public boolean isStandalone() {
		return true;
	}
}
