/*
 * A popup controller that lets a user set up a backup, start it at once, or attach a schedule to
 * it and save it. The constructors register the instance under a fixed EL name and load messages.
 * initDataModel fetches the members and options for the given targets, and getComponent then
 * builds a tab set and button bars whose EL expressions call the boolean getters here. Three flags
 * decide what is shown and enabled: scheduleVisible swaps the options panel for the scheduler,
 * newSchedule turns off once a schedule is applied, and isExecuting, after a successful start,
 * moves the user to the results tab.
 */
package com.obviro.netview.app.netrestore.backup;

import com.obviro.ddi.configure.model.BackupData;
import com.obviro.ddi.configure.model.BackupTarget;
import com.obviro.ddi.view.form.TabbedFormPresentation;
import com.obviro.netview.app.netrestore.model.LaunchType;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.IAsyncComponent;
import com.obviro.netview.ui.component.core.Notify;
import com.obviro.netview.ui.component.editor.IEditorStateController;
import com.obviro.netview.ui.component.popup.IPopupContext;
import com.obviro.netview.ui.component.popup.IPopupStyle;
import com.obviro.netview.ui.component.popup.PopupStyle;
import com.obviro.netview.ui.component.rc.schedule.SchedulerComponent;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nvcore.config.manager.AlertType;
import com.obviro.nvcore.config.manager.IDataSourceHandler;
import com.obviro.nvcore.config.popup.IPopupPanel;
import com.obviro.nvcore.el.IController;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvsi.netrestore.IBackupService;
import com.obviro.nvsi.schedule.model.ScheduleData;
import com.obviro.nvsi.transport.ReturnParams;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.web.component.builders.composite.ButtonGroupBuilder;
import com.obviro.web.component.common.ButtonType;
import com.obviro.web.component.input.ButtonImageType;
import com.obviro.web.component.layout.tabset.PanelTabSet;
import com.obviro.web.component.util.EL;

import java.util.List;
import java.util.Map;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;

import org.apache.commons.collections.CollectionUtils;

public class BackupView implements IEditorStateController, IAsyncComponent<UIComponent>, IController, IPopupContext {

	/**
	 * EL root that every binding in getComponent resolves against; getELName returns it and the
	 * registry maps it to this instance.
	 */
	static final String CONTROLLER = "backupConfigView";


	/**
	 * Stays true until saveSchedule runs. It sets the schedule button title, whether Save is
	 * enabled, whether Remove is rendered, and whether executeClicked stores the schedule before
	 * running.
	 */
	private boolean newSchedule = true;
	private IEditorStateController.STATE editorState = IEditorStateController.STATE.ENABLED;
	/**
	 * Becomes true only after the service accepts a backup. From then on Execute, Schedule and
	 * Save are disabled, the results tab is enabled and the options tab is disabled.
	 */
	private boolean isExecuting = false;
	private BackupGeneral paramsView;
	private IDataSourceHandler<List<BeanEntity>> parentHandler;
	private IPopupPanel<?, ?> popup;
	private BackupResults resultsView;
	private IBackupService service;
	private PanelTabSet tabSet;
	private LaunchType context;
	private List<String> contextTargets;
	private Map<String, BackupTarget> contextData;
	private BackupData backupData;
	private TabbedFormPresentation contextOptions;
	/**
	 * Created in the constructor and handed to the scheduler viewer, so the schedule the user
	 * edits and the one sent to scheduleBackup are the same object.
	 */
	private ScheduleData scheduleModel = null;
	private SchedulerComponent scheduleView;
	private boolean scheduleVisible;
	private IMessages msg;

	private static final String MSG_CAT = "backup.edit";

	/**
	 * Registering here lets EL lookups under the controller name find this instance before
	 * getComponent runs.
	 */
	BackupView() {
		getService();
		ComponentRegistry.register(CONTROLLER, this);
		scheduleModel = new ScheduleData();
		msg = com.obviro.netview.common.msg.MessageFactory.load("localization.nr_backup_messages");
	}

	/**
	 * @param context       the launch type
	 * @param parentHandler the parent form data source used to refresh the table
	 */
	public BackupView(LaunchType context, IDataSourceHandler<List<BeanEntity>> parentHandler) {
		this();
		this.context = context;
		this.parentHandler = parentHandler;
	}

	/**
	 * @param context       the launch type
	 * @param targetOIDs    the targets upon which the backup should be executed
	 * @param parentHandler the parent form data source used to refresh the table
	 */
	public BackupView(LaunchType context, List<String> targetOIDs, IDataSourceHandler<List<BeanEntity>> parentHandler) {
		this();
		this.context = context;
		this.contextTargets = targetOIDs;
		this.parentHandler = parentHandler;
	}

	/**
	 * Both null checks let the view work without a popup or a parent table. The refresh lets the
	 * parent table pick up the new backup or schedule.
	 */
	private void close() {
		if (popup != null) {
			popup.close();
		}

		if (parentHandler != null) {
			parentHandler.refresh();
		}
	}

	public void closeClicked(ActionEvent event) {
		close();
	}

	@Override
	public UIComponent getComponent() {
		try {
			// Registering again points the registry entry at this instance while its tree is
			// built, even if another instance took the name after construction.
			ComponentRegistry.register(CONTROLLER, this);

			scheduleView = SchedulerComponent.getViewer(EL.chain(getELName(), "scheduleView"), scheduleModel);

			// Buttons shown inside the schedule overlay; Remove is rendered only after a schedule
			// has been applied, through canDeleteSchedule.
			ButtonGroupBuilder schedBtnGrp = Component.buttonGroup()
					.addButton(ButtonType.APPLY, EL.get(getELName(), "saveSchedule")).end()
					.addButton(ButtonType.CANCEL, EL.get(getELName(), "cancelSchedule")).end()
					.addButton(ButtonType.REMOVE, EL.get(getELName(), "deleteSchedule"))
					.ve("rendered", EL.get(getELName(), "canDeleteSchedule"), Boolean.class)
					.end();

			// contextData and contextOptions are passed as they stand now, so initDataModel must
			// run first for target-specific options to appear.
			paramsView = new BackupGeneral(CONTROLLER + ".paramsView", backupData, contextData, contextOptions, this);
			resultsView = new BackupResults(CONTROLLER + ".resultsView");
			// The options tab holds two panels that never render together: the parameters when
			// scheduleVisible is false, and the raised scheduler overlay when it is true. Each
			// tab's disabled flag uses resultsDisabled with opposite sign, so before execution
			// only options is usable and after it only results is.
			tabSet = (PanelTabSet) Component.tabset().tabsTop().selected(0).retain()
					.add(Component.tab().label(msg.get(MSG_CAT, "options.tab"))
							.add(Component.panel().add(paramsView.getComponent())
							      .ve("rendered", EL.not(getELName(), "scheduleVisible"), Boolean.class))
							.add(Component.panel()
									      .styleCSS("position:relative; z-index:30001;")
									      .overlayStyle()
									      .ve("rendered", EL.get(getELName(), "scheduleVisible"), Boolean.class)
									.add(Component.panel()
											      .style()
											      .padding(5)
											      .end()
											.add(scheduleView.getComponent())
											.add(schedBtnGrp)))
							.ve("disabled", EL.not(CONTROLLER, "resultsDisabled"), Boolean.class))
					.add(Component.tab().label(msg.get(MSG_CAT, "results.tab"))
							.add(resultsView.getComponent())
							.ve("disabled", EL.get(CONTROLLER, "resultsDisabled"), Boolean.class))
					.build();


			// Each main button is disabled by negating its matching is...Allowed getter; the
			// schedule button's caption comes from getScheduleButtonTitle.
			ButtonGroupBuilder btnGrp = Component.buttonGroup()
					.addTitleImageButton(null, false, EL.get(getELName(), "schedule"), ButtonImageType.CALENDAR)
					.ve("value", EL.get(CONTROLLER, "scheduleButtonTitle"), String.class)
					.ve("disabled", EL.not(CONTROLLER, "scheduleActionAllowed"), Boolean.class)
					.end()
					.addButton(ButtonType.EXECUTE, EL.get(CONTROLLER, "executeClicked"))
					.ve("disabled", EL.not(CONTROLLER, "executeActionAllowed"), Boolean.class).end()
					.addButton(ButtonType.SAVE, EL.get(CONTROLLER, "saveClicked"))
					.ve("disabled", EL.not(CONTROLLER, "saveActionAllowed"), Boolean.class).end()
					.addButton(ButtonType.CLOSE, EL.get(CONTROLLER, "closeClicked"))
					.ve("disabled", EL.not(CONTROLLER, "editorActionsAllowed"), Boolean.class).end();


			// The main button bar is hidden while the scheduler is open, so only the Apply, Cancel
			// and Remove buttons can act then.
			return Component.panel().style().size(815, 630).end()
					.add(tabSet)
					.add(Component.panel().style().size(815, 30).end()
							      .ve("rendered", EL.not(getELName(), "scheduleVisible"), Boolean.class)
					     .add(btnGrp))
					.build();

		} catch (Exception e) {
			// On any build failure the trace is printed and an empty panel is returned, so the
			// popup still opens.
			e.printStackTrace();
			return Component.panel().build();
		}
	}

	/**
	 * Reachable only when a schedule has been applied (see isSaveActionAllowed). Invalid
	 * parameters do nothing. On success the popup closes and the parent refreshes; on failure the
	 * service message is shown and the popup stays open.
	 */
	public void saveClicked(ActionEvent e) {
		if (paramsView.validateOnExecute()) {
			BackupData backupParams = paramsView.getBackupData();
			ReturnParams result = getService().scheduleBackup(backupParams, scheduleModel);

			if (result.isSuccess()) {
				close();
				Notify.getInstance().show(AlertType.SUCCESS, "Success", "Schedule successfull saved");
			} else {
				Notify.getInstance().show(AlertType.ERROR, "Unable to save schedule", result.getResponse().getMessage());
			}
		}

	}

	public String getScheduleButtonTitle() {
		return newSchedule ? msg.get(MSG_CAT, "addScheduleBtn") : msg.get(MSG_CAT, "editScheduleBtn");
	}

	public SchedulerComponent getScheduleView() {
		return scheduleView;
	}

	public boolean isSaveActionAllowed() {
		return !isExecuting && editorState == IEditorStateController.STATE.ENABLED && !newSchedule;
	}

	public void setScheduleView(SchedulerComponent scheduleView) {
		this.scheduleView = scheduleView;
	}

	public boolean isScheduleVisible() {
		return scheduleVisible;
	}

	/**
	 * This only reveals the overlay; nothing is saved or changed until one of the overlay buttons
	 * is pressed.
	 */
	public void schedule(ActionEvent event) {
		scheduleVisible = true;
	}

	/**
	 * Nothing is persisted here. Clearing newSchedule enables Save and makes executeClicked store
	 * the schedule before it runs.
	 */
	public void saveSchedule(ActionEvent event) {
		scheduleVisible = false;
		newSchedule = false;
	}

	/**
	 * Removal only restores newSchedule to true, so later Execute and Save no longer use the
	 * schedule.
	 */
	public void deleteSchedule(ActionEvent event) {
		scheduleVisible = false;

		if (!newSchedule) {
			newSchedule = true;
		}
	}

	public void cancelSchedule(ActionEvent event) {
		scheduleVisible = false;
	}

	public boolean isCanDeleteSchedule() {
		return !newSchedule;
	}

	/**
	 * With a schedule applied (newSchedule false), the schedule is stored first and a failure
	 * returns before any backup starts. With no schedule applied, only backup is called. The token
	 * returned on success is the job id the results view follows.
	 */
	public void executeClicked(ActionEvent event) {
		if (paramsView.validateOnExecute()) {
			BackupData backupParams = paramsView.getBackupData();
			// if there is a scheduleModel retrieved from the scheduling dialog, add
			// that schedule now. but only do this if it is not a new schedule.
			if (!newSchedule && scheduleModel != null) {
				ReturnParams result = getService().scheduleBackup(backupParams, scheduleModel);

				if (!result.isSuccess()) {
					Notify.getInstance().show(AlertType.ERROR, "Unable to save schedule", result.getResponse().getMessage());
					return;
				}

				Notify.getInstance().show(AlertType.SUCCESS, "Success", "Schedule successfull saved");
			}
			ReturnParams result = getService().backup(backupParams);

			if (result.isSuccess()) {
				String jobId = result.getToken();
				// Setting this before the tab switch makes isResultsDisabled false, so index 1,
				// the results tab, is enabled when it is selected.
				isExecuting = true;
				tabSet.setSelectedIndex(1);
				resultsView.setJobId(jobId);
			} else {
				Notify.getInstance().error(result.getResponse().getMessage());
			}
		}
	}

	@Override
	public String getLoadingText() {
		return msg.get(MSG_CAT, "loading");
	}

	public BackupGeneral getParamsView() {
		return paramsView;
	}

	public BackupResults getResultsView() {
		return resultsView;
	}

	/**
	 * The service is looked up once and cached; the constructor's call fills the cache.
	 */
	private IBackupService getService() {
		if (service == null) {
			service = ServiceFactory.get(IBackupService.class);
		}
		return service;
	}

	public IPopupStyle getStyle() {
		return PopupStyle.DEFAULT;
	}

	@Override
	public void initDataModel() {
		initInternal();
	}

	private void initInternal() {

		// load backup members and options only when launched with explicit targets
		if (context != LaunchType.NONE && CollectionUtils.isNotEmpty(contextTargets)) {
			contextData = getService().getBackupMembers(contextTargets);
			// Options are derived from the member map fetched on the line above, so the two calls
			// must stay in this order. With LaunchType.NONE or no targets, both fields stay null.
			contextOptions = getService().getBackupOptions(contextData, null);
		}
	}

	public boolean isEditorActionsAllowed() {
		return editorState == IEditorStateController.STATE.ENABLED;
	}

	public boolean isExecuteActionAllowed() {
		return !isExecuting && editorState == IEditorStateController.STATE.ENABLED;
	}

	public boolean isScheduleActionAllowed() {
		return !isExecuting && editorState == IEditorStateController.STATE.ENABLED;
	}

	/**
	 * The options tab's disabled binding negates this, so this one value drives both tabs.
	 */
	public boolean isResultsDisabled() {
		return !isExecuting;
	}

	@Override
	public void setPopupReference(IPopupPanel<?, ?> popup) {
		this.popup = popup;
	}

	@Override
	public void setState(IEditorStateController.STATE state) {
		this.editorState = state;
	}

	@Override
    public String getELName() {
        return CONTROLLER;
    }

}
