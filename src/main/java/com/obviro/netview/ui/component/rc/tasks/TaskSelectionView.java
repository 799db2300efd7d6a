/*
 * Shows a panel for choosing a task definition and filling in its parameters, either to add a new
 * task or to edit an existing one. The builder creates the view, and addTask or editTask then
 * rebuild the edit panel. Picking a task in the embedded selection component calls
 * selectionApplied, which fetches the task's schema attributes asynchronously; serviceAction then
 * renders them as a form in the params panel. Apply copies the chosen task id and the form values
 * into the edited params and reports them to the listener, while cancel reports a cancel event.
 * The instance registers itself as "taskSelector" so that the EL bindings on its buttons and form
 * resolve back to it.
 */
package com.obviro.netview.ui.component.rc.tasks;

import com.obviro.common.binder.Factory;
import com.obviro.ddi.view.form.FormPresentation;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.controllers.NVManager;
import com.obviro.netview.service.IServiceCallback;
import com.obviro.netview.service.IServiceEvent;
import com.obviro.netview.service.ServiceExecutor;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.ICustomComponent;
import com.obviro.netview.ui.component.core.Notify;
import com.obviro.netview.ui.component.rc.tasks.domain.ITaskSelectionListener;
import com.obviro.netview.ui.component.rc.tasks.domain.ITaskSelectionViewControl;
import com.obviro.netview.ui.component.rc.tasks.domain.ITaskSelectionViewListener;
import com.obviro.netview.ui.component.rc.tasks.event.TaskSelectionEvent;
import com.obviro.netview.ui.component.rc.tasks.model.TaskSelectionViewParams;
import com.obviro.netview.ui.data.IFormDataConverter;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nvcore.el.IController;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvsi.inventory.task.ITaskService;
import com.obviro.nvsi.inventory.task.model.TaskParams;
import com.obviro.nvsi.inventory.task.model.TaskSchemaAttribute;
import com.obviro.web.component.builders.base.IBaseBuilder;
import com.obviro.web.component.builders.composite.ButtonGroupBuilder;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.ifw.html.HtmlPanelGroup;
import com.obviro.web.component.style.Border;
import com.obviro.web.component.style.WebColor;
import com.obviro.web.component.style.domain.Corner;
import com.obviro.web.component.util.EL;

import java.util.Comparator;
import java.util.List;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;
import javax.faces.model.SelectItem;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;

public class TaskSelectionView implements IServiceCallback, ITaskSelectionViewControl, ICustomComponent<UIComponent>,
		IController, ITaskSelectionListener {

	/**
	 * Root container, created once by getComponent; addTask and editTask replace its children, so
	 * getComponent must run before either of them.
	 */
	private HtmlPanelGroup taskEditPanel;
	private EditState taskEditState;
	/**
	 * Created once and reused across rebuilds; only its children change when a task's parameters
	 * are shown or cleared.
	 */
	private HtmlPanelGroup paramsPanel;
	private boolean isSearchingForActivities;
	private ITaskService taskService;
	private boolean isServiceCallInProgress;
	/**
	 * The last task picked in the selection component; it is used to skip repeated picks and, for
	 * new tasks, as the task id written on apply.
	 */
	private String selectedTaskOid;
	private List<String> commonActivityOids;
	private TaskSelectionViewParams editingActivity;
	/**
	 * Current parameter form; it is null while no parameters are shown, and apply then leaves the
	 * edited attributes unchanged.
	 */
	private FormPresentation fp;
	private String title;
	private ITaskSelectionViewListener selectionListener;
	public static class TaskSelectionViewBuilder implements IBaseBuilder {

		TaskSelectionView reference = new TaskSelectionView();

		public TaskSelectionViewBuilder height(int height) {
			reference.height = height;
			return this;
		}

		@SuppressWarnings("unchecked")
		@Override
		public <T extends UIComponent> T build() {
			return (T) reference.getComponent();
		}

		public TaskSelectionViewBuilder listener(ITaskSelectionViewListener listener) {
			reference.addListener(listener);
			return this;
		}

		public TaskSelectionViewBuilder title(String title) {
			reference.setTitle(title);
			return this;
		}
		public <L extends List<String>> TaskSelectionViewBuilder commonTasks(L commonTaskDefOids) {
			reference.setCommonTasks(commonTaskDefOids);
			return this;
		}
		public TaskSelectionViewBuilder addTask() {
			reference.addTask();
			return this;
		}
		public TaskSelectionViewBuilder editTask(TaskSelectionViewParams task) {
			reference.editTask(task);
			return this;
		}

		public TaskSelectionViewBuilder targetTypes(List<String> targetTypes) {
			reference.setTargetTypes(targetTypes);
			return this;
		}
	}

	/**
	 * Orders select items by label ignoring case, so "alpha" sorts before "Beta".
	 */
	class CompareSelectItems implements Comparator<SelectItem> {
		@Override
		public int compare(SelectItem o1, SelectItem o2) {
			return o1.getLabel().compareToIgnoreCase(o2.getLabel());
		}
	}

	private enum EditState {
		NEW,
		EDIT;
	}

	private TaskSelection.TaskSelectionBuilder taskSelectionComponent;
	private List<String> activityTargetTypes;

	Integer height; 

	private IMessages msg;
	
	private final static String VIEW_MSGCAT = "view.action.selection";
	/**
	 * The registered name matches getELName and the "taskSelector" EL expressions used by the
	 * buttons and the form binding.
	 */
	TaskSelectionView() {
		ComponentRegistry.register("taskSelector", this);
		msg = MessageFactory.load("localization.rctask");
		
	}

	public void setTargetTypes(List<String> targetTypes) {
		this.activityTargetTypes = targetTypes;		
	}
	public void addListener(ITaskSelectionViewListener listener) {
		this.selectionListener = listener;
	}

	/**
	 * Fresh params have no attributes, so rebuilding the panel clears the form. If a task was
	 * picked earlier, for example "T1", its attributes are fetched again so that the form
	 * reappears for "T1".
	 */
	public void addTask() {
		taskEditState = EditState.NEW;
		editingActivity = new TaskSelectionViewParams();
		taskEditPanel.getChildren().clear();
		taskEditPanel.getChildren().add(getTaskEditPanel());
		taskSelectionComponent.addTask();
		if (StringUtils.isNotEmpty(selectedTaskOid)) {
			isServiceCallInProgress = true;
			ServiceExecutor.runAsync(getTaskService(), this, "FETCHING_ACTIVITY_DATA").getSchemaAttributes(selectedTaskOid);
		} 
	}
	public void applyClicked(ActionEvent e) {
		applyParametersToEditingTask();
		selectionListener.selectionApplied(TaskSelectionEvent.apply(editingActivity));
	}
	/**
	 * In edit mode the task id already in the params is kept; only a new task takes the id from
	 * the selection.
	 */
	private void applyParametersToEditingTask() {
		if (!isEdit()) {
			String taskDefOID = selectedTaskOid;
			editingActivity.setTaskDefOid(taskDefOID);
		}
		if (fp != null) {
			List<TaskSchemaAttribute> values = getInputAttributes();
			editingActivity.setAttributes(values);
		}
	}
	public void cancelClicked(ActionEvent e) {
		selectionListener.selectionApplied(TaskSelectionEvent.cancel());
	}
	private void clearParamsPanel() {
		fp = null;
		paramsPanel.getChildren().clear();
	}

			
	/**
	 * Unlike addTask, this starts no fetch: the parameter form is filled from the attributes
	 * already stored in the given params.
	 */
	public void editTask(TaskSelectionViewParams task) {
		taskEditState = EditState.EDIT;
		this.editingActivity = task;
		taskEditPanel.getChildren().clear();
		taskEditPanel.getChildren().add(getTaskEditPanel());
		taskSelectionComponent.editTask(editingActivity.getTaskDefId());
	}
		

	
	public UIComponent getComponent() {
		if (taskEditPanel == null) {
			taskEditPanel = (HtmlPanelGroup) Component.panel().styleCSS("min-width:700px;").build();
		}
		return taskEditPanel;
	}
	
	private ButtonGroupBuilder getEditButtonPanel() {
		return Component.buttonGroup().enabledTopBorderLine(false)
				.addStatusComponent(EL.get("taskSelector", "serviceCallInProgress"), msg.fetch("msg.action.load.wait"))
				.addApplyButton(EL.get("taskSelector", "applyClicked"))
				.addCancelButton(EL.get("taskSelector", "cancelClicked"));
		
	}

	public String getELName() {
		return "taskSelector";
	}

	public FormPresentation getFormPresentation() {
		return fp;
	}

	/**
	 * Converts the bound form back into attributes with the same named converter that
	 * presentTaskParametersToUser uses to build the form, so it needs fp to be non-null.
	 */
	public List<TaskSchemaAttribute> getInputAttributes() {
		return (List<TaskSchemaAttribute>)Factory.getNamedInstance(IFormDataConverter.class, TaskSchemaAttribute.class)
		.toData().apply(fp);
	}
	
	
	/**
	 * Both header variants are built before add sees the flag, because Java evaluates arguments
	 * first; so the selection component is created even in edit mode, where editTask later uses
	 * it. Any exception is printed and null is returned.
	 */
	private UIComponent getTaskEditPanel() {
		try {
			PanelBuilder layout = Component.panel()
									.style().padding(5).end()
									.add(Component.label().largefont().value(title))
									.add(!isEdit(), getTaskSearchPanel())
									.add(isEdit(), getTaskHeaderPanel())
									.add(getTaskParamsPanel())
									.add(getEditButtonPanel());
			return layout.build();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} 
	}

	
	
	private UIComponent getTaskHeaderPanel() {
		return Component.panel().style().height(33).padding(Corner.LEFT, 5).end()
				.add(Component.label().value(msg.get(VIEW_MSGCAT, "action")).addColon())
				.add(Component.label().value(
						NVManager.getInstance().getSummary().get(editingActivity.getTaskDefId()).getName()
						))
				.build();
	}

	/**
	 * The parameter panel is refilled from the edited params' attributes on every rebuild, so
	 * editing shows the stored values, while a new task starts with an empty panel.
	 */
	private UIComponent getTaskParamsPanel() {
		if (paramsPanel == null) {
			paramsPanel = (HtmlPanelGroup) Component.panel().add(Component.panel()).retain().build();
		}
		presentTaskParametersToUser(editingActivity.getAttributes());
		return Component.panel().border(Border.SOLID.rounded().color(WebColor.colorOf(0x666666))).style().bgColor(WebColor.LIGHT_GRAY).end()
				.styleCSS("min-height:200px; margin-bottom:10px;")
				.add(paramsPanel)
				.build();
	}

	/**
	 * The selection component is built once, taking the common tasks and target types present at
	 * that moment, so the builder must set those before addTask or editTask.
	 */
	private UIComponent getTaskSearchPanel() {
		if (taskSelectionComponent == null) {
			taskSelectionComponent = Component.taskSelectionComponent()
						.listener(this)
						.commonTasks(commonActivityOids)
						.targetTypes(activityTargetTypes);
		}
		return Component.panel().style().height(33).padding(Corner.LEFT, 5).end()
				.add(Component.grid().cols(3).colStyle().width(55).onCols(0).forAllRows().colStyle().width(650).onCols(1)
						.forAllRows().add(Component.label().value(msg.get(VIEW_MSGCAT, "action")).addColon()))
				.add(taskSelectionComponent)
				.build();
	}

	private ITaskService getTaskService() {
		if (taskService == null) {
			taskService = ServiceFactory.get(ITaskService.class);
		}
		return taskService;
	}

	public String getTitle() {
		return "Activities";
	}

	private boolean isEdit() {
		return taskEditState == EditState.EDIT;
	}


	public boolean isServiceCallInProgress() {
		return isServiceCallInProgress;
	}

	public boolean isShowKeywordSearchPanel() {
		return isSearchingForActivities;
	}


	/**
	 * An empty or null list drops the form entirely, so both getInputAttributes and the apply step
	 * see no form. Otherwise a new form is built holding at most 10 attributes per column and
	 * bound through the formPresentation getter and setter.
	 */
	private void presentTaskParametersToUser(List<TaskSchemaAttribute> attribs) {
		if (CollectionUtils.isEmpty(attribs)) {
			clearParamsPanel();
		} else {
			paramsPanel.getChildren().clear();
			fp = (FormPresentation) Factory.getNamedInstance(IFormDataConverter.class, TaskSchemaAttribute.class)
					.toForm().apply(attribs);
			fp.setMaxAttributesPerColumn(10);
			paramsPanel
					.getChildren()
					.add(Component
							.panel()
							.sizePercent(100, 100)
							.style().padding(5, 5, 5, 5)
							.end()
							.add(Component.formLayout(fp, EL.chain("taskSelector", "formPresentation")).highlight(false))
							.styleCSS("overflow-y:auto;").build());
		}
	}

	/**
	 * Only results tagged "FETCHING_ACTIVITY_DATA" are handled. The progress flag is cleared
	 * before the result is checked, so the wait status also ends when the fetch fails.
	 */
	public void serviceAction(IServiceEvent event) {
		try {
			String type = (String)event.getUserObject();
			if (type.equals("FETCHING_ACTIVITY_DATA")) {
				isServiceCallInProgress = false;
				TaskParams taskData = (TaskParams)event.getResult();
				if(taskData.isSuccess()) {
					List<TaskSchemaAttribute> attribs = taskData.getAttributes();
					presentTaskParametersToUser(attribs);
				} else {
					// The warning includes the service response message, and the form is left as
					// it was.
					Notify.getInstance().warn(
					msg.fetch("msg.action.load.unable", new String[] {taskData.getResponse().getMessage()}));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setFormPresentation(FormPresentation fp) {
		this.fp = fp;
	}


	public void setTitle(String title) {
		this.title = title;
	}


	public void setCommonTasks(List<String> commonTaskOIDs) {
		this.commonActivityOids = commonTaskOIDs;
	}


	/**
	 * Repeated picks are ignored, including a null following a null through the identity check:
	 * with "T1" selected, picking "T1" again returns early, while picking "T2" starts a new fetch.
	 */
	public void selectionApplied(String selectedActivityOid) {
		if ((selectedTaskOid != null && selectedTaskOid.equals(selectedActivityOid)) ||
				(selectedTaskOid == selectedActivityOid)) return;// selection is the same as prev 
		selectedTaskOid = selectedActivityOid;
		isServiceCallInProgress = true;
		ServiceExecutor.runAsync(getTaskService(), this, "FETCHING_ACTIVITY_DATA").
			getSchemaAttributes(selectedTaskOid);
	}


	/**
	 * Forgetting the selection means that picking the same task again later triggers a fresh fetch
	 * instead of being skipped.
	 */
	public void selectionCleared() {
		selectedTaskOid = null;
		clearParamsPanel();
	}

	
}
