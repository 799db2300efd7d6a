/*
 * Controls the restore editor popup: a tab set with general parameters, driver options and job
 * results, plus schedule, execute, save and close buttons whose states come from EL-bound is*
 * getters. A constructor records the LaunchType and either target OIDs or existing RestoreData.
 * initDataModel or loadData then resolves targets and driver options through IRestoreService, and
 * getComponent builds the child views from them, so it must run afterwards. Execute and Save take
 * the general view's RestoreData, attach the options view's presentation and call the service. The
 * flags newSchedule, scheduleVisible, isExecuting and editorState gate which tabs and buttons are
 * usable.
 */
package com.obviro.netview.app.netrestore.restore;

import com.obviro.ddi.configure.model.RestoreData;
import com.obviro.ddi.configure.model.RestoreTarget;
import com.obviro.ddi.view.form.TabbedFormPresentation;
import com.obviro.netview.app.netrestore.model.LaunchType;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.IAsyncComponent;
import com.obviro.netview.ui.component.core.Notify;
import com.obviro.netview.ui.component.editor.IEditorStateController;
import com.obviro.netview.ui.component.popup.IPopupContext;
import com.obviro.netview.ui.component.popup.IPopupStyle;
import com.obviro.netview.ui.component.popup.PopupStyle;
import com.obviro.netview.ui.component.rc.schedule.AbstractSchedulerParamsView;
import com.obviro.netview.ui.component.rc.schedule.SchedulerComponent;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nvcore.config.manager.AlertType;
import com.obviro.nvcore.config.manager.IDataSourceHandler;
import com.obviro.nvcore.config.popup.IPopupPanel;
import com.obviro.nvcore.el.IController;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvsi.netrestore.IRestoreService;
import com.obviro.nvsi.schedule.model.ScheduleData;
import com.obviro.nvsi.transport.ReturnParams;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.web.component.builders.composite.ButtonGroupBuilder;
import com.obviro.web.component.common.ButtonType;
import com.obviro.web.component.input.ButtonImageType;
import com.obviro.web.component.layout.tabset.PanelTabSet;
import com.obviro.web.component.util.EL;

import java.util.List;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;

import org.apache.commons.collections.CollectionUtils;

public class RestoreView extends AbstractSchedulerParamsView<RestoreData> implements IEditorStateController, IAsyncComponent<UIComponent>, IController, IPopupContext, IRestoreTargetHandler {
	/**
	 * Name registered in ComponentRegistry and used as the EL root of every binding. The child
	 * accessors in getComponent repeat this prefix.
	 */
	private static final String CONTROLLER = "restoreConfigView";
	
	/**
	 * Stays true until saveSchedule accepts the schedule editor. While it is true, Execute skips
	 * scheduling and Save is disabled.
	 */
	private boolean newSchedule = true;
	private IEditorStateController.STATE editorState = IEditorStateController.STATE.ENABLED;
	/**
	 * Set once a restore starts. It locks execute, schedule, save and the options tabs and unlocks
	 * the results tab; no code shown here resets it.
	 */
	private boolean isExecuting = false;

	private RestoreGeneral paramsView;

	private IDataSourceHandler<List<BeanEntity>> parentHandler;
	private IPopupPanel<?, ?> popup;

	private RestoreResults resultsView;

	private IRestoreService service;

	private PanelTabSet tabSet;
	
	private LaunchType context;
	private List<String> contextTargets;
	/**
	 * Targets and driver options resolved by initInternal or loadData, handed to RestoreGeneral
	 * and RestoreOptions when getComponent creates them.
	 */
	private List<RestoreTarget> contextData;
	private RestoreData restoreData;
	private TabbedFormPresentation contextOptions;

	/**
	 * One schedule model for the view's lifetime; the scheduler editor is bound to it and
	 * scheduleRestore sends it.
	 */
	private ScheduleData scheduleModel = null;
	private SchedulerComponent scheduleView;
	/**
	 * When true, the first tab shows the schedule editor instead of the parameters, and the driver
	 * tab and bottom buttons are hidden.
	 */
	private boolean scheduleVisible;


	/**
	 * Set only by initialize. It drops the results tab and bottom buttons when the view is used as
	 * schedule parameters.
	 */
	private boolean isScheduleEdit;

	private RestoreOptions optionsView; // initialized based on device being restored

	private IMessages msg;
	private static final String MSG_CAT = "restore.edit";
	private static final String SCHED_MSG_CAT = "nr.schedule.save";

	/**
	 * Every public constructor chains here, so each instance registers itself under CONTROLLER and
	 * loads its messages.
	 */
	RestoreView() {
		getService();
		ComponentRegistry.register(CONTROLLER, this);
		
		// Create a default schedule for edit
		scheduleModel = new ScheduleData();
		
		//Load the messages
		msg = MessageFactory.load("localization.nr_backup_messages");
	}

	public RestoreView(LaunchType context, IDataSourceHandler<List<BeanEntity>> parentHandler) {
		this(); 
		this.context = context;
		this.parentHandler = parentHandler;
	}
	
	public RestoreView(LaunchType context, List<String> targetOIDs, IDataSourceHandler<List<BeanEntity>> parentHandler) {
		this(); 
		this.context = context;
		this.contextTargets = targetOIDs;
		this.parentHandler = parentHandler;
	}

	public RestoreView(LaunchType context, RestoreData restoreData, IDataSourceHandler<List<BeanEntity>> parentHandler) {
		this(); 
		this.context = context;
		this.restoreData = restoreData;
		this.parentHandler = parentHandler;
	}

	public void cancelSchedule(ActionEvent event) {
		// Only hides the editor; newSchedule is untouched, so a schedule accepted earlier still
		// counts.
		scheduleVisible = false;
	}

	/**
	 * Closes the popup if one is attached, then asks the parent to refresh its data.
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

	public void deleteSchedule(ActionEvent event) {
		// Returns to the no-schedule state, which makes Execute skip scheduling and disables Save.
		// scheduleModel keeps whatever was entered.
		scheduleVisible = false;
		if (!newSchedule) {
			newSchedule = true;
		}		
	}

	public void executeClicked(ActionEvent event) {
		if (paramsView.validateOnExecute()) {
			RestoreData restoreParams = paramsView.getRestoreData();
			// Driver options always come from the options view, replacing any the parameters view
			// supplied.
			restoreParams.setDriverOptions(optionsView.getFormPresentation());

			// If a schedule is defined, save it before running the restore
			if (!newSchedule) {
				if (scheduleModel != null) {
					ReturnParams result = getService().scheduleRestore(restoreParams, scheduleModel);
					if (!result.isSuccess()) {
						Notify.getInstance().show(
							AlertType.ERROR, 
							msg.get(SCHED_MSG_CAT, "message.error"), 
							result.getResponse().getMessage()
						);
						// A failed schedule save stops here, so the restore is not run.
						return;
					}
					else {
						Notify.getInstance().show(
							AlertType.SUCCESS, 
							msg.get(SCHED_MSG_CAT, "success"), 
							msg.get(SCHED_MSG_CAT, "message.success")
						);
					}
				}
			}

			// The restore runs immediately even after a schedule was saved. On success the
			// returned token is the job id.
			ReturnParams result = getService().restore(restoreParams);
			if (result.isSuccess()) {
				String jobId = result.getToken();
				isExecuting = true;
				// Index 2 is the results tab, which exists only when isScheduleEdit is false.
				tabSet.setSelectedIndex(2);
				resultsView.setJobId(jobId);
			}
			else {
				Notify.getInstance().error(result.getResponse().getMessage());
			}
		}
	}

	@Override
	public UIComponent getComponent() {
		try {
			// Rebuilt on each call and bound to the same scheduleModel, so entered schedule values
			// persist.
			scheduleView = SchedulerComponent.getViewer(EL.chain(getELName(), "scheduleView"), scheduleModel);
			ButtonGroupBuilder schedBtnGrp = Component.buttonGroup()
				.addButton(ButtonType.APPLY, EL.get(getELName(), "saveSchedule")).end()
				.addButton(ButtonType.CANCEL, EL.get(getELName(), "cancelSchedule")).end()
				.addButton(ButtonType.REMOVE, EL.get(getELName(), "deleteSchedule"))
					.ve("rendered", EL.get(getELName(), "canDeleteSchedule"), Boolean.class)
				.end();
			
			// Built from contextData and contextOptions, so initInternal or loadData must run
			// before this method.
			paramsView = new RestoreGeneral("restoreConfigView.paramsView", restoreData, contextData, this);
			optionsView = new RestoreOptions("restoreConfigView.optionsView", contextOptions);
			resultsView = new RestoreResults("restoreConfigView.resultsView");
			// Tab 0 is disabled while executing, since not resultsDisabled equals isExecuting. Tab
			// 1 follows optionsDisabled, and tab 2 is enabled only after execution starts.
			tabSet = (PanelTabSet) Component.tabset().tabsTop().immediate(false).selected(0).retain()
				.add(
					Component.tab().label(msg.get(MSG_CAT, "options.tab"))
						.add(
							Component.panel().add(paramsView.getComponent())
							.ve("rendered", EL.not(getELName(), "scheduleVisible"), Boolean.class)
						)
						.add(
							Component.panel()
								.styleCSS("position:relative; z-index:30001;").overlayStyle()
								.ve("rendered", EL.get(getELName(), "scheduleVisible"), Boolean.class)
							.add(
								Component.panel().style()
									.padding(5)
								.end()
									.add(scheduleView.getComponent())
									.add(schedBtnGrp)
							)
						)
						.ve("disabled", EL.not(CONTROLLER, "resultsDisabled"), Boolean.class)
				)
				.add(
					Component.tab().label(msg.get(MSG_CAT, "driver.tab"))
						.add(optionsView.getComponent())
						.ve("rendered", EL.not(getELName(), "scheduleVisible"), Boolean.class)
						.ve("disabled", EL.get(CONTROLLER, "optionsDisabled"), Boolean.class)
				)
				.add(!isScheduleEdit,
					Component.tab().label(msg.get(MSG_CAT, "results.tab"))
						.add(resultsView.getComponent())
						.ve("disabled", EL.get(CONTROLLER, "resultsDisabled"), Boolean.class)
				).build();
			
			// Schedule and Execute need idle and enabled state; Save also needs an accepted
			// schedule; Close needs only the enabled state.
			ButtonGroupBuilder btnGrp = Component.buttonGroup()
				.addTitleImageButton(null, false, EL.get(getELName(), "schedule"), ButtonImageType.CALENDAR)
					.ve("value", EL.get(CONTROLLER, "scheduleButtonTitle"), String.class)
					.ve("disabled", EL.not(CONTROLLER, "scheduleActionAllowed"), Boolean.class)
				.end()
				.addButton(ButtonType.EXECUTE, EL.get(CONTROLLER, "executeClicked"))
					.ve("disabled", EL.not(CONTROLLER, "executeActionAllowed"), Boolean.class)
				.end()
				.addButton(ButtonType.SAVE, EL.get(CONTROLLER, "saveClicked"))
					.ve("disabled", EL.not(CONTROLLER, "saveActionAllowed"), Boolean.class)
				.end()
				.addButton(ButtonType.CLOSE, EL.get(CONTROLLER , "closeClicked"))
					.ve("disabled", EL.not(CONTROLLER , "editorActionsAllowed"), Boolean.class)
				.end();
				
			return Component.panel().style()
				.size(815, 640)
			.end()
				.add(tabSet)
				.add(
					Component.panel().style()
						.size(815, 30)
					.end()
					.ve("rendered", EL.not(getELName(), "scheduleVisible"), Boolean.class)
						.add(!isScheduleEdit, btnGrp)
				)
			.build();
		}
		
		catch (Exception e) {
			// On failure an empty panel is returned so the popup still renders.
			e.printStackTrace();
			return Component.panel().build();
		}
	}

	@Override
	public String getELName() {
		return CONTROLLER;
	}

	@Override
	public String getLoadingText() {
		return msg.get("restore.edit", "loading");
	}
	
	public RestoreGeneral getParamsView() {
		return paramsView;
	}

	public RestoreResults getResultsView() {
		return resultsView;
	}

	public String getScheduleButtonTitle() {
		// The label switches to edit once saveSchedule has accepted a schedule.
		return newSchedule ? msg.get(MSG_CAT, "addScheduleBtn") : msg.get(MSG_CAT, "editScheduleBtn");
	}
	
	public SchedulerComponent getScheduleView() {
		return scheduleView;
	}

	private IRestoreService getService() {
		// Looked up once and cached; the constructor calls this first so the service is ready.
		if (service == null) {
			service = ServiceFactory.get(IRestoreService.class);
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

	@Override
	public void initialize(boolean isEdit, String scheduleOid, String accessor, IEditorStateController editorController) {
		// The arguments are unused apart from marking schedule-edit mode; this registers under
		// CONTROLLER again.
		isScheduleEdit = true;
		ComponentRegistry.register(CONTROLLER, this);
	}
	
	/**
	 * Example: SELECTED_DEVICE with OIDs fetches equipment targets and their options, while
	 * SELECTED_GROUP fetches group targets with group options. Without OIDs, restoreData's targets
	 * are treated as equipment. NONE leaves both fields null.
	 */
	private void initInternal() {
		if (context != LaunchType.NONE) {
			// If you have target oids, 
			if (CollectionUtils.isNotEmpty(contextTargets)) {
				boolean isEqTargets = (context == LaunchType.SELECTED_DEVICE);
				contextData = getService().getRestoreTargets(isEqTargets, contextTargets);
				if (context == LaunchType.SELECTED_DEVICE) {
					contextOptions = getService().getRestoreOptionForEquipment(contextData);
				}
				else if (context == LaunchType.SELECTED_GROUP) {
					contextOptions = getService().getRestoreOptionsForGroups(null);
				}
			}
			// else If you have target data, 
			else if (CollectionUtils.isNotEmpty(restoreData.getTargets())) {
				contextData = restoreData.getTargets();
				contextOptions = getService().getRestoreOptionForEquipment(contextData);
			}

		}
	}

	public boolean isCanDeleteSchedule() {
		return !newSchedule;
	}

	public boolean isEditorActionsAllowed() {
		return editorState == IEditorStateController.STATE.ENABLED;
	}

	public boolean isExecuteActionAllowed() {
		return !isExecuting && editorState == IEditorStateController.STATE.ENABLED;
	}

	public boolean isOptionsDisabled() {
		return isExecuting;
	}

	public boolean isResultsDisabled() {
		return !isExecuting;
	}

	public boolean isSaveActionAllowed() {
		return !isExecuting && editorState == IEditorStateController.STATE.ENABLED && !newSchedule;
	}

	public boolean isScheduleActionAllowed() {
		return !isExecuting && editorState == IEditorStateController.STATE.ENABLED;
	}

	public boolean isScheduleVisible() {
		return scheduleVisible;
	}

	@Override
	public void loadData(RestoreData model) {
		// A null model becomes an empty RestoreData, so targets and options come from a blank
		// record.
		restoreData = (model != null) ? model : new RestoreData();
		contextData = restoreData.getTargets();
		contextOptions = restoreData.getDriverOptions();
	}

	/**
	 * Needs both views to validate. On success the popup closes before the notice appears, and
	 * nothing is run now.
	 */
	public void saveClicked(ActionEvent e) {
		if (!paramsView.validateOnExecute()) {
			return;
		}
		
		if (!optionsView.validateOnExecute()) {
			return;
		}
		
		RestoreData restoreParams = paramsView.getRestoreData();
		restoreParams.setDriverOptions(optionsView.getFormPresentation());

		ReturnParams result = getService().scheduleRestore(restoreParams, scheduleModel);
		if (result.isSuccess()) {
			close();
			Notify.getInstance().show(
				AlertType.SUCCESS, 
				msg.get(SCHED_MSG_CAT, "success"), 
				msg.get(SCHED_MSG_CAT, "message.success")
			);
		}
		else {
			Notify.getInstance().show(
				AlertType.ERROR, 
				msg.get(SCHED_MSG_CAT, "message.error"), 
				result.getResponse().getMessage()
			);
		}
	}

	@Override
	public RestoreData saveData() {
		if (paramsView.validateOnExecute()) {
			RestoreData restoreParams = paramsView.getRestoreData();
			restoreParams.setDriverOptions(optionsView.getFormPresentation());
			return restoreParams;
		}
		return null;
	}

	public void saveSchedule(ActionEvent event) {
		scheduleVisible = false;
		// Only marks the schedule as accepted. Nothing is sent until Execute or Save.
		newSchedule = false;
	}

	public void schedule(ActionEvent event) {
		scheduleVisible = true;
	}

	@Override
	public void setPopupReference(IPopupPanel<?, ?> popup) {
		this.popup = popup;
	}

	public void setScheduleView(SchedulerComponent scheduleView) {
		this.scheduleView = scheduleView;
	}

	@Override
	public void setState(IEditorStateController.STATE state) {
		this.editorState = state;
	}

	@Override
	public void targetIsGroups() {
		// Group options are fetched with a null argument, as in initInternal.
		TabbedFormPresentation options = getService().getRestoreOptionsForGroups(null);
		optionsView.setFormPresentation(options);
	}

	@Override
	public void targetsAllRemoved() {
		// A null presentation leaves the driver tab with no form.
		optionsView.setFormPresentation(null);
	}

	@Override
	public void targetIsEquipment(List<RestoreTarget> targetEquipment) {
		// Options are derived from the current equipment list, so each change reloads them from
		// the service.
		TabbedFormPresentation options = getService().getRestoreOptionForEquipment(targetEquipment);
		optionsView.setFormPresentation(options);
	}

	public RestoreOptions getOptionsView() {
		return optionsView;
	}
}
