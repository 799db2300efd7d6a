/*
 * Builds and drives a popup that loads the input parameters of a task definition or stored task
 * for a set of target entities, then lets the user execute it, preview it, attach a schedule, or
 * save it. Construction fetches services, registers the instance under a fixed EL name and derives
 * flags from the task entity. initDataModel then loads loadedTask, and getComponent calls
 * buildTasks to assemble tabs and buttons from it. Button handlers either call the task service
 * directly or hand work to ServiceExecutor.runAsync with a State tag, and serviceAction receives
 * each tagged result and updates the tab set. Job completion events fill a results tab and pass
 * the results to an optional result handler.
 */
package com.obviro.netview.ui.component.popup.panels;

import com.obviro.common.binder.Factory;
import com.obviro.ddi.view.form.FormPresentation;
import com.obviro.netview.app.core.cpanel.settings.panels.JobViewerSettings;
import com.obviro.netview.app.core.menu.BaseMenuActionImpl;
import com.obviro.netview.app.tasks.ITaskResultHandler;
import com.obviro.netview.common.function.EntityFunctions;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.controllers.NVManager;
import com.obviro.netview.controllers.PermissionManager;
import com.obviro.netview.messaging.common.JobEventPublisher;
import com.obviro.netview.service.IServiceCallback;
import com.obviro.netview.service.IServiceEvent;
import com.obviro.netview.service.ServiceExecutor;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.IAsyncComponent;
import com.obviro.netview.ui.component.core.Notify;
import com.obviro.netview.ui.component.popup.IPopupContext;
import com.obviro.netview.ui.component.rc.beanobject.BeanObjectFormCreator;
import com.obviro.netview.ui.component.rc.jobviewer.IJobViewerCompleteListener;
import com.obviro.netview.ui.component.rc.jobviewer.JobViewer;
import com.obviro.netview.ui.component.rc.schedule.SchedulerComponent;
import com.obviro.netview.ui.component.rc.tasks.ITaskViewProvider;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nva.auth.IAuthProvider;
import com.obviro.nva.auth.IAuthentication;
import com.obviro.nva.portal.log.Log;
import com.obviro.nva.portal.log.LogFactory;
import com.obviro.nvcore.config.manager.IDataSourceHandler;
import com.obviro.nvcore.config.popup.IPopupCloseHook;
import com.obviro.nvcore.config.popup.IPopupPanel;
import com.obviro.nvcore.el.IController;
import com.obviro.nvsi.inventory.dsi.IDSIWriteService;
import com.obviro.nvsi.inventory.task.ITaskDataService;
import com.obviro.nvsi.inventory.task.ITaskExecutionService;
import com.obviro.nvsi.inventory.task.model.LoadedTaskParams;
import com.obviro.nvsi.inventory.task.model.TaskDataParams;
import com.obviro.nvsi.schedule.IScheduleService;
import com.obviro.nvsi.schedule.model.ScheduleData;
import com.obviro.nvsi.schedule.model.ScheduleParams;
import com.obviro.nvsi.transport.FunctionalPerm;
import com.obviro.nvsi.transport.SimpleModelParams;
import com.obviro.redcell.interfaces.common.action.dto.ActionExecResult;
import com.obviro.transport.beans.BeanAttribute;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.beans.BeanSummary;
import com.obviro.web.component.builders.composite.ButtonGroupBuilder;
import com.obviro.web.component.builders.core.ButtonBuilder;
import com.obviro.web.component.builders.core.InputTextAreaBuilder;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.builders.core.TabSetBuilder;
import com.obviro.web.component.builders.core.TextBuilder;
import com.obviro.web.component.common.ButtonType;
import com.obviro.web.component.ifw.html.HtmlOutputText;
import com.obviro.web.component.ifw.html.HtmlPanelGroup;
import com.obviro.web.component.input.ButtonImageType;
import com.obviro.web.component.layout.tabset.PanelTab;
import com.obviro.web.component.layout.tabset.PanelTabSet;
import com.obviro.web.component.toolkit.ConfirmationPanel;
import com.obviro.web.component.util.EL;
import com.google.common.collect.Lists;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.faces.component.UIComponent;
import javax.faces.component.UIInput;
import javax.faces.event.ActionEvent;

import org.apache.commons.collections.CollectionUtils;

/**
 * One instance backs one popup. It is both the controller that page EL expressions reach through
 * getELName and the receiver of async service results and job viewer events, so all view and task
 * state lives in its fields.
 */
public class DefaultTaskExecutionView
  implements IAsyncComponent<HtmlPanelGroup>, IServiceCallback, IController, IPopupContext, IJobViewerCompleteListener, IPopupCloseHook
{
  /**
   * Result of the last execute or advanced preview run, set by serviceAction. getJobId reads its
   * job id, and the field is set back to null once the job viewer has been pointed at that job.
   */
  LoadedTaskParams executedTask = null;

  protected static final Log log = LogFactory.getLog(DefaultTaskExecutionView.class);

  /**
   * register and getELName use this same name as a literal, and every EL expression built here is
   * prefixed with getELName, so the three must stay equal for bindings to resolve.
   */
  protected static final String CONTROLLER = "taskPUCntrl";
  public static final String DEFAULT_KEY = "TaskExecutePopup";
  public static final String KEY_CONTEXT = "ENTITY_CONTEXT";
  public static final String KEY_IP = "ENTITY_IP";
  public static final String KEY_TASK = "ENTITY_TASK";

  protected static final String MSG_CAT = "action.task.popup";

  protected static final String NOTIF_MSG_CAT = "action.task.message";
  /**
   * getStatusImage returns these same three paths as string literals rather than through the
   * constants.
   */
  private static final String ERRORIMAGE = "/images/job/failed.png";

  private static final String SUCCESSIMAGE = "/images/job/completed.png";

  private static final String WARNIMAGE = "/images/job/warning.png";
  ArrayList<UIInput> inputCache = new ArrayList();

  /**
   * Entities the task runs against. The first element's entity type is sent as the target type on
   * every service call, and the schedule paths insert the schedule's entity context at index 0.
   */
  protected List<BeanEntity> targets;
  /**
   * Either a task definition or, when its entity type is RC-Task, a stored task. isTask records
   * which, and for a stored task the definition id is read from its RC-Task_TaskDefOID attribute
   * instead of its entity id.
   */
  protected BeanEntity entityTask;
  /**
   * Set only by the schedule constructor. When non-null, initDataModel loads the task through the
   * schedule, saveTask marks the loaded task as not new, and isCanDeleteSchedule returns false.
   */
  protected BeanEntity scheduleContext;
  protected HtmlOutputText statusTextComp;
  protected HtmlPanelGroup rootView;
  protected HtmlPanelGroup resultView;
  protected ITaskExecutionService taskService;
  protected IScheduleService scheduleService;
  protected JobViewer jviewer;
  /**
   * Tab set of the current layout. Several methods address its children by position: the job tab
   * is expected at index 1 and the results tab as the last child. Changing the tab order in
   * buildTabs moves these targets.
   */
  protected PanelTabSet tabSet;
  protected String title;
  protected boolean isInfoEnabledByDefault;
  /**
   * Two localized labels. getScheduleButtonTitle picks index 0 while newSchedule is true and index
   * 1 otherwise.
   */
  private List<String> actionButtonTitles;
  private int actionTitleIndex = 0;
  private SchedulerComponent scheduleView;
  /**
   * Copied from loadedTask in buildTasks. It decides whether a bean form editor is built and,
   * together with isAdaptive, whether the preview buttons appear.
   */
  private boolean hasAttributes = false;
  /**
   * Set from the showInput constructor argument. true makes buildTasks build the input form with
   * schedule and action buttons; false shows only the job viewer for an already executed task.
   * initDataModel also passes it to loadTask.
   */
  private boolean canSchedule = true;
  public LoadedTaskParams loadedTask = null;
  public ScheduleParams<Serializable> scheduleParams = null;
  protected ScheduleData scheduleModel = null;
  boolean scheduleVisible;
  boolean inlineSchedule;
  /**
   * A stored-task save passes the schedule view's model only when this is true; otherwise a null
   * schedule model is saved.
   */
  boolean scheduleModified;
  /**
   * True while no schedule is attached. It becomes false on saveSchedule or when a schedule is
   * loaded, and true again on deleteSchedule. It drives the schedule button label, the save
   * button's disabled state and whether the delete button renders.
   */
  boolean newSchedule = true;
  FormPresentation fp;

  IPopupPanel<?, ?> popup;
  ITaskViewProvider taskViewProvider;
  boolean isAdaptive;
  HtmlPanelGroup previewPanel;
  boolean previewVisible;
  /**
   * Guards the automatic switch to the results tab. It is set true when an execute or preview
   * result arrives and cleared after jobComplete first selects the results tab, so later
   * completion events refresh the results without changing the selected tab.
   */
  boolean isJobComplete = true;

  BeanObjectFormCreator beanObjEditor;

  IDSIWriteService ws;
  IAuthProvider provider;
  ITaskResultHandler resultsHandler;
  BaseMenuActionImpl callback;
  public IDataSourceHandler<List<BeanEntity>> handler;
  /**
   * Starts true. When a constructor sets it false, initDataModel loads definition-based runs with
   * loadExecuteTask instead of loadTask.
   */
  private boolean disableAutoExecute = Boolean.valueOf(true);

  private boolean isTask;
  /**
   * Set by execute and cleared by save. saveTask returns without saving a stored task while it is
   * true, and doExecute always calls saveTask first.
   */
  private boolean isExecute;
  /**
   * Created on first use by getService.
   */
  private ITaskDataService service;

  /**
   * Tag passed to ServiceExecutor.runAsync. serviceAction reads it back from the event's user
   * object to tell which call a result belongs to.
   */
  public static enum State
  {
    EXECUTE, 
    SCHEMA, 
    SCHEDULE, 
    SAVE, 
    ADVANCED_PREVIEW;
    private State() {
    }
  }

  /**
   * initServices must run before init, because init may query scheduleService for a stored task's
   * schedule during construction.
   */
  public DefaultTaskExecutionView(List<BeanEntity> targets, BeanEntity task)
  {
    this.targets = targets;
    this.entityTask = task;
    this.scheduleModel = new ScheduleData();
    initServices();
    init();
    initDefaults(this.entityTask);
  }

  public DefaultTaskExecutionView(List<BeanEntity> targets, BeanEntity task, boolean showInput) {
    this.targets = targets;
    this.entityTask = task;
    this.scheduleModel = new ScheduleData();
    this.canSchedule = showInput;

    initServices();
    init();
    initDefaults(this.entityTask);
  }

  /**
   * resultsHandler is assigned after init and initDefaults, so neither of them sees it.
   */
  public DefaultTaskExecutionView(List<BeanEntity> targets, BeanEntity task, ITaskResultHandler resultsHandler, boolean showInput, boolean disableAutoExecute) {
    this.targets = targets;
    this.entityTask = task;
    this.scheduleModel = new ScheduleData();
    this.canSchedule = showInput;
    this.disableAutoExecute = disableAutoExecute;

    initServices();
    init();
    initDefaults(this.entityTask);
    this.resultsHandler = resultsHandler;
  }

  /**
   * The callback is refreshed by close after the popup closes.
   */
  public DefaultTaskExecutionView(BaseMenuActionImpl callback, List<BeanEntity> targets, BeanEntity task, ITaskResultHandler resultsHandler, boolean showInput, boolean disableAutoExecute) {
    this.targets = targets;
    this.entityTask = task;
    this.callback = callback;
    this.scheduleModel = new ScheduleData();
    this.canSchedule = showInput;
    this.disableAutoExecute = disableAutoExecute;

    initServices();
    init();
    initDefaults(this.entityTask);
    this.resultsHandler = resultsHandler;
  }

  /**
   * Opens an existing schedule. When params carry a successful result, the loaded task, schedule
   * model, task and first target all come from it and newSchedule is cleared. Otherwise targets
   * stays empty and initDataModel later loads the schedule through scheduleContext. initDefaults
   * is not called here, so isInfoEnabledByDefault stays false.
   */
  public DefaultTaskExecutionView(BeanEntity scheduleContext, ScheduleParams<Serializable> params) {
    this.scheduleContext = scheduleContext;
    this.targets = Lists.newArrayList();
    if ((params != null) && (params.isSuccess())) {
      this.loadedTask = ((LoadedTaskParams)params.getTaskContext());
      this.scheduleModel = params.getScheduleModel();
      this.targets.add(0, params.getEntityContext());
      this.entityTask = params.getEntityTask();
      this.newSchedule = false;
    }
    initServices();
    init();
  }

  /**
   * Registers the controller, builds the two schedule button labels, then derives isAdaptive and
   * the stored-task state from entityTask. Nothing beyond the labels happens when entityTask is
   * null.
   */
  protected void init() {
    register();
    this.provider = Factory.getInstance(IAuthProvider.class);
    this.actionButtonTitles = Lists.newArrayList();
    this.actionButtonTitles.add(0, MessageFactory.get("action.task.popup", 4));
    this.actionButtonTitles.add(1, MessageFactory.get("action.task.popup", 5));

    if (this.entityTask != null) {
      // A task is adaptive when its owner is exactly AC or its family equals Adaptive CLI,
      // ignoring case.
      this.isAdaptive = (("AC".equals(this.entityTask.getValue("RC-TaskDef_Owner"))) || ("Adaptive CLI".equalsIgnoreCase(this.entityTask.getValue("RC-TaskDef_Family"))));

      // Adaptive mode is turned off for more than one target, or for a single target of type
      // RC_EquipmentGroup. With one target of any other type it stays on, and with null or empty
      // targets it also stays on; get(0) is reached only after the non-empty check.
      if ((this.isAdaptive) && 
        (CollectionUtils.isNotEmpty(this.targets)) && (
        (this.targets.size() > 1) || (this.targets.get(0).getEntityType().equals("RC_EquipmentGroup")))) {
        this.isAdaptive = Boolean.valueOf(false);
      }

      this.isTask = this.entityTask.getEntityType().contentEquals("RC-Task");
      this.isExecute = false;
      if (this.isTask)
      {
        // A stored task with a non-empty schedule OID fetches its schedule synchronously and
        // adopts that schedule model. Otherwise the empty model from the constructor is kept and
        // scheduleParams stays null.
        String scheduleOid = this.entityTask.getAttribute("RC-Task_ScheduleOID").getValue();
        if ((scheduleOid != null) && (!scheduleOid.isEmpty())) {
          this.scheduleParams = this.scheduleService.getScheduleWithTaskData(scheduleOid);
          this.scheduleModel = this.scheduleParams.getScheduleModel();
        }
        // Every stored task starts with newSchedule false, whether or not it carries a schedule
        // OID.
        this.newSchedule = false;
        String oldTarget = this.entityTask.getAttribute("RC-Task_TargetOID").getValue();
        // Marks the schedule as modified when the stored target differs from the first current
        // target; a task whose action has no target type is opened with none.
        this.scheduleModified = ((oldTarget != null) && CollectionUtils.isNotEmpty(this.targets) && (!oldTarget.contentEquals(this.targets.get(0).getEntityID())));
      }
    }
  }

  protected void register() {
    ComponentRegistry.register("taskPUCntrl", this);
  }

  protected void initServices() {
    this.taskService = ServiceFactory.get(ITaskExecutionService.class);
    this.scheduleService = ServiceFactory.get(IScheduleService.class);
    this.ws = ServiceFactory.get(IDSIWriteService.class);
  }

  /**
   * Info is enabled by default when the implementor type contains ac_config in any letter case.
   * For example, a value containing AC_Config matches after lowercasing. A task without that
   * attribute leaves the flag false.
   */
  private void initDefaults(BeanEntity scheduleContext) {
    if (this.entityTask != null)
      this.isInfoEnabledByDefault = ((this.entityTask.hasValue("RC-TaskDef_ImplementorType")) && (this.entityTask.getValue("RC-TaskDef_ImplementorType").toLowerCase().indexOf("ac_config") > -1));
  }

  /**
   * Requires loadedTask from initDataModel. A successful load with canSchedule gives the input
   * form, schedule, job and results tabs plus action buttons. A successful load of an executed
   * task without canSchedule gives a job viewer or a submitted-notice close, and an unexecuted one
   * adds nothing. A missing or failed load shows an error and closes the popup.
   */
  public void buildTasks()
  {
    // The root panel is created once and reused. getComponent calls this method on every request,
    // so children are appended to the same panel each time.
    if (this.rootView == null) this.rootView = ((HtmlPanelGroup)Component.panel().autoPanelWidth().build());
    String actionTitle = null;
    if (this.loadedTask != null) {
      // The action title is the name in the cached summary of the loaded task's target definition.
      BeanSummary summary = NVManager.getInstance().getSummary().get(this.loadedTask.getTargetTaskDefId());
      actionTitle = summary.getName();
    }

    if ((this.loadedTask != null) && (this.loadedTask.isSuccess()) && (this.canSchedule))
    {
      this.hasAttributes = this.loadedTask.hasAttributes();
      boolean hasAdditionalView = true;
      // With attributes, a bean form editor is bound under the EL path beanObjEditor of this
      // controller and hasAdditionalView is cleared. The editor then goes straight into the params
      // panel unless a visible task view provider supplies a component.
      if (this.hasAttributes) {
        this.loadedTask.getModel().setWriteService(this.ws);
        this.beanObjEditor = BeanObjectFormCreator.create(EL.chain(getELName(), "beanObjEditor"), this.loadedTask.getModel());
        this.beanObjEditor.setTaskName(actionTitle);
        hasAdditionalView = false;
      }

      PanelBuilder paramsPanel = null;
      paramsPanel = Component.panel().styleClass("taskForm").styleCSS("overflow-y:auto; height:475px;");

      if (this.taskViewProvider != null) {
        UIComponent addComp = this.taskViewProvider.getViewComponent();
        if ((!this.taskViewProvider.isHidden()) && (addComp != null)) {
          hasAdditionalView = true;

          // With a provider component, the params become a tab set. The attributes tab is included
          // only when hasAttributes is true, and the provider's tab always follows it.
          TabSetBuilder inputTabSet = Component.tabset().tabsTop().selected(0).add(this.hasAttributes,
            Component.tab().label(MessageFactory.get("action.task.popup", 2))
            .add(this.hasAttributes ? this.beanObjEditor.getComponent() : Component.panel().build())).add(
            Component.tab().label(
            this.taskViewProvider.getTitle())
            .add(addComp));

          paramsPanel.add(inputTabSet);
        }
      }

      // Each layout below wraps its content with buildTabs in a fixed-height panel and ends with
      // the action button group. Here the editor is placed alone because no provider tab took its
      // place.
      if ((!hasAdditionalView) && (this.hasAttributes))
      {
        paramsPanel.add(this.beanObjEditor.getComponent());
        this.rootView.getChildren().add(
          Component.panel()
          .styleCSS("height:560px;")
          .add(buildTabs(
          paramsPanel.build(), this.loadedTask.getJobID(), 500))
          .build());

        this.rootView.getChildren().add(getButtons().build()); return;
      }if (!this.hasAttributes)
      {
        if (this.loadedTask.isExecuted()) {
          this.rootView.getChildren().add(
            Component.panel()
            .styleCSS("height:560px;")
            .add(buildTabs(
            paramsPanel.build(), this.loadedTask.getJobID(), 500))
            .build());

          this.rootView.getChildren().add(getButtons().build()); return;
        }
        this.rootView.getChildren().add(
          Component.panel()
          .styleCSS("height:560px;")
          .add(buildTabs(
          Component.panelSection()
          .heading(MessageFactory.get("action.task.popup", 13, actionTitle))
          .add(Component.text()
          .value(MessageFactory.get("action.task.popup", 12))
          .styleClass("labelStyle")
          .styleCSS("font-size: 12px; text-align: center; vertical-align: middle; line-height: 25px; font-weight: bold;")
          .<UIComponent>build()).build(), this.loadedTask.getJobID(), 500))
          .build());

        this.rootView.getChildren().add(getButtons().build()); return;
      }

      // Reached with attributes and a visible provider component, so the params panel holds the
      // tab set built above.
      this.rootView.getChildren().add(
        Component.panel()
        .styleCSS("height:560px;")
        .add(buildTabs(
        paramsPanel.build(), this.loadedTask.getJobID(), 500))
        .build());

      this.rootView.getChildren().add(getButtons().build());
    } else if ((!this.canSchedule) && (this.loadedTask != null) && (this.loadedTask.isSuccess())) { if (this.loadedTask.isExecuted())
      {
        JobViewerSettings.JobSettings settings = JobViewerSettings.getSettings();
        boolean forceShow = false;

        // forceShow applies to adaptive-owned or Adaptive CLI tasks that have no attributes and no
        // target ids, and it overrides the viewer settings.
        if ((!this.loadedTask.hasAttributes()) && 
          (CollectionUtils.isEmpty(this.loadedTask.getTargetIds())) && 
          (this.entityTask != null) && 
          (("AC".equals(this.entityTask.getValue("RC-TaskDef_Owner"))) || ("Adaptive CLI".equalsIgnoreCase(this.entityTask.getValue("RC-TaskDef_Family"))))) {
          forceShow = true;
        }

        // The popup closes as submitted when the settings hide the viewer after execution, actions
        // are hidden or the task is not adaptive, and forceShow is off. For example, with the
        // viewer hidden, actions shown and an adaptive task, the viewer is still built.
        if ((!settings.showViewerAfterExecution()) && (
          (!settings.showActions()) || (!this.isAdaptive)) && (!forceShow)) {
          if (this.popup != null) {
            this.popup.closeAsJobSubmitted(this.entityTask.getValue("RC-TaskDef_Name"));
          }
        } else if (this.loadedTask.isProvidesResults()) {
          // The results tab starts unrendered; jobComplete renders and selects it once results
          // exist.
          this.tabSet = ((PanelTabSet)Component.tabset().tabsTop().selected(0)
            .add(Component.tab().label(MessageFactory.get("action.task.popup", 3))
            .add(Component.panel().styleCSS("height:560px;")
            .add(addJobViewer(this.loadedTask.getJobID(), 550))))
            .add(Component.tab().rendered(false).label(MessageFactory.get("action.task.popup", 9))
            .add(this.resultView = 
            ((HtmlPanelGroup)Component.panel().styleCSS("height:560px;").build())))
            .build());

          this.rootView.getChildren().add(this.tabSet);

          this.rootView.getChildren().add(
            Component.buttonGroup().addCloseButton(
            EL.get(getELName(), "closeClicked"))
            .build());
        } else {
          this.rootView.getChildren().add(
            Component.panel()
            .styleCSS("height:560px;")
            .add(addJobViewer(this.loadedTask.getJobID(), 550))
            .build());
        }
      }
    }
    else {
      // The service's own message is shown when the load reports an error; a null load or a
      // failure without that flag gets the generic text.
      if ((this.loadedTask != null) && (this.loadedTask.hasError()))
        Notify.getInstance().error(this.loadedTask.getResponse().getMessage());
      else {
        Notify.getInstance().error("Error while retrieving task data. Please try again.");
      }
      close();
    }
  }

  public BeanObjectFormCreator getBeanObjEditor() {
    return this.beanObjEditor;
  }

  public void setBeanObjEditor(BeanObjectFormCreator beanObjEditor) {
    this.beanObjEditor = beanObjEditor;
  }

  public FormPresentation getFormPresentation() {
    return this.fp;
  }

  public void setFormPresentation(FormPresentation fp) {
    this.fp = fp;
  }

  /**
   * hasTargets is false for null, for an empty list, or for a list holding only a null element.
   * For example, [null] gives false while [a, null] gives true.
   */
  public void saveTask() {
    boolean hasTargets = (this.targets != null) && (this.targets.size() > 0) && ((this.targets.size() != 1) || (this.targets.get(0) != null));
    // A stored task saves against its referenced definition id; a definition saves against its own
    // entity id.
    String taskDefOid = this.isTask ? this.entityTask.getAttribute("RC-Task_TaskDefOID").getValue() : this.entityTask.getEntityID();
    // A stored task is rewritten through the task data service. Its description is rebuilt from
    // its name and the current target ids, and the schedule model is passed only after the user
    // changed the schedule.
    if (this.isTask) {
      if (this.isExecute) {
        return;
      }
      ScheduleData schedModel = null;
      if ((this.scheduleView != null) && (this.scheduleModified)) {
        schedModel = this.scheduleView.getModel();
      }

      SimpleModelParams<TaskDataParams> actionData = getService().createActionData(taskDefOid);

      // Fills the first element of the list model returned by createActionData.
      TaskDataParams dataParams = (TaskDataParams)((List)actionData.getModel()).get(0);
      List targetOids = hasTargets ? 
        (List)EntityFunctions.toOid().each(this.targets) : 
        new ArrayList();
      dataParams.setDescription(this.taskService.getDescription(
        this.entityTask.getAttribute("RC-Task_Name").getValue(), targetOids));
      dataParams.setScheduleModel(schedModel);
      dataParams.setAttributes(this.loadedTask.getModel());
      dataParams.setActionDefId(taskDefOid);
      if (hasTargets) {
        dataParams.setTargetType(this.targets.get(0).getEntityType());
      }
      dataParams.setTargets(targetOids);
      getService().saveActionData(dataParams);
    }
    else if ((!this.newSchedule) || (this.inlineSchedule))
    {
      // scheduleView is created by buildTabs, so this path needs buildTasks to have run first.
      ScheduleData schedModel = this.scheduleView.getModel();
      // The loaded task counts as new only when the popup was not opened from a schedule context.
      this.loadedTask.setNew(this.scheduleContext == null);
      SimpleModelParams<TaskDataParams> actionData = getService().createActionData(taskDefOid);

      TaskDataParams dataParams = (TaskDataParams)((List)actionData.getModel()).get(0);
      List targetOids = hasTargets ? 
        (List)EntityFunctions.toOid().each(this.targets) : 
        new ArrayList();

      // Collections whose target definition id ends with TaskCollectionRunner.1 are saved
      // asynchronously through saveTaskCollection. The SAVE result then reaches serviceAction,
      // which refreshes the handler and shows a success or error notice.
      if ((this.loadedTask.isCollection()) && (this.loadedTask.getTargetTaskDefId().endsWith("TaskCollectionRunner.1")))
      {
        ServiceExecutor.runAsync(this.taskService, this, State.SAVE)
          .saveTaskCollection(
          this.loadedTask, schedModel);
        return;
      }

      // Other definitions are saved synchronously, with no notice shown.
      if ((this.targets != null) && (taskDefOid != null)) {
        dataParams.setDescription(this.taskService.getDescription(
          this.entityTask.getAttribute("RC-TaskDef_Name").getValue(), targetOids));
        dataParams.setScheduleModel(schedModel);
        dataParams.setAttributes(this.loadedTask.getModel());
        dataParams.setActionDefId(taskDefOid);
        if (hasTargets) {
          dataParams.setTargetType(this.targets.get(0).getEntityType());
        }
        dataParams.setTargets(targetOids);
        getService().saveActionData(dataParams);
      }
    }
  }

  public void schedule(ActionEvent event) {
    this.scheduleVisible = true;
  }

  /**
   * Saving in the schedule popup only marks the schedule as attached and modified; it is persisted
   * later by saveTask.
   */
  public void saveSchedule(ActionEvent event) {
    this.scheduleVisible = false;
    this.newSchedule = false;
    this.scheduleModified = true;
  }

  /**
   * Only resets the flags, so the schedule button label returns to the new state and a later
   * non-inline save of a definition skips the save path.
   */
  public void deleteSchedule(ActionEvent event) {
    this.scheduleVisible = false;
    if (!this.newSchedule) {
      this.newSchedule = true;
    }
  }

  public void cancelSchedule(ActionEvent event) {
    this.scheduleVisible = false;
  }

  /**
   * Hook for subclasses. The base returns null, and getButtons passes the result to the execute
   * and advanced preview buttons.
   */
  protected ConfirmationPanel getConfirmPanelForExecute()
  {
    return null;
  }

  /**
   * Layout of the tab set: a Schedule tab only when inline, then the parameters tab holding the
   * schedule and preview popups, then the job tab only when not inline, then a hidden results tab
   * when the task provides results. With a job id, child 1 is enabled and selected; for example,
   * the non-inline layout of params, job and results opens on job.
   */
  protected UIComponent buildTabs(UIComponent formPanel, String jobId, int height)
  {
    // Uses the plain viewer when the schedule is inline or there are targets, and the viewer with
    // a description otherwise.
    this.scheduleView = ((this.inlineSchedule) || ((this.targets != null) && (this.targets.size() != 0)) ? SchedulerComponent.getViewer(EL.chain(getELName(), "scheduleView"), this.scheduleModel) : SchedulerComponent.getViewerWithDesc(EL.chain(getELName(), "scheduleView"), this.scheduleModel));

    ButtonGroupBuilder schedBtnGrp = null;

    if (!this.inlineSchedule) {
      schedBtnGrp = 
        Component.buttonGroup()
        .addTitleImageButton(MessageFactory.get("action.task.popup", 7), Boolean.valueOf(false), 
        EL.get(getELName(), "saveSchedule"), 
        ButtonImageType.DISK)
        .end()
        .addCancelButton(EL.get(getELName(), "cancelSchedule"))
        .addTitleImageButton(
        MessageFactory.get("action.task.popup", 6), 
        Boolean.valueOf(false), 
        EL.get(getELName(), "deleteSchedule"), 
        ButtonImageType.MINUS_THICK)
        .ve("rendered", EL.get(getELName(), "canDeleteSchedule"), Boolean.class)
        .end();
    }

    // The same schedule component goes into either the Schedule tab or the popup body, never both,
    // because those two adds are gated on opposite inlineSchedule values.
    UIComponent scheduleComp = this.scheduleView.getComponent();
    this.tabSet = ((PanelTabSet)Component.tabset().tabsTop().selected(0)
      .add(this.inlineSchedule, 
      Component.tab().label("Schedule")
      .add(scheduleComp))
      .add(
      Component.tab().label(MessageFactory.get("action.task.popup", 2))
      .add(Component.panel()
      .add(
      !this.inlineSchedule, 
      Component.simplePopup("schedPopupId")
      .header(EL.get(getELName(), "cancelSchedule"), null, "Schedule")
      .ve("rendered", EL.get(getELName(), "scheduleVisible"), Boolean.class)
      .body(Component.panel()
      .styleCSS("padding:5px; width:600px;")
      .add(scheduleComp)
      .add(schedBtnGrp)))
      .add(Component.simplePopup("previewPopupPnl")
      .header(EL.get(getELName(), "onClosePreview"), null, "CLI Preview")
      .ve("rendered", EL.get(getELName(), "previewVisible"), Boolean.class)
      .body(Component.panel()
      .styleCSS("padding:5px; width:600px;")
      .add(this.previewPanel = 
      ((HtmlPanelGroup)Component.panel().build()))
      .add(Component.buttonGroup()
      .addButton(Component.button(ButtonType.CLOSE).id("clsPrv")
      .actionListener(EL.get(getELName(), "onClosePreview"))))))
      .add(formPanel)))
      .add(
      !this.inlineSchedule, 
      Component.tab().disabled()
      .label(MessageFactory.get("action.task.popup", 3))
      .add(addJobViewer(jobId, height)))
      .add(this.loadedTask.isProvidesResults(), 
      Component.tab().rendered(false)
      .label(MessageFactory.get("action.task.popup", 9))
      .add(this.resultView = 
      ((HtmlPanelGroup)Component.panel().build()))).build());

    if (jobId != null) {
      PanelTab jobTab = (PanelTab)this.tabSet.getChildren().get(1);
      jobTab.setDisabled(false);
      this.tabSet.setSelectedIndex(1);
    }

    return this.tabSet;
  }

  /**
   * Action buttons bind their rendering to isActionButtonsRendered. The result-handler button and
   * its status render in the opposite case, and only once the handler reports results ready.
   */
  protected ButtonGroupBuilder getButtons() {
    ButtonGroupBuilder taskBtnGrp = Component.buttonGroup();
    if (!this.inlineSchedule)
      taskBtnGrp.addTitleImageButton(null, Boolean.valueOf(false), EL.get(getELName(), "schedule"), ButtonImageType.CALENDAR)
        .ve("value", EL.get(getELName(), "scheduleButtonTitle"), String.class)
        .ve("disabled", EL.not(getELName(), "schedulingPermitted"), Boolean.class)
        .ve("rendered", EL.get(getELName(), "actionButtonsRendered"), Boolean.class)
        .end();
    // Both preview buttons appear only for adaptive tasks that have input attributes.
    if ((this.isAdaptive) && (this.hasAttributes))
    {
      taskBtnGrp.addButton(Component.button(ButtonType.SEARCH).actionListener(EL.get(getELName(), "onPreview"))
        .title(MessageFactory.get("action.task.popup", 10))
        .ve("rendered", EL.get(getELName(), "actionButtonsRendered"), Boolean.class))
        .addTitleImageButton(MessageFactory.get("action.task.popup", 14), false,
        EL.get(getELName(), "onAdvancedPreview"), ButtonImageType.SEARCH)
        .confirmPanel(getConfirmPanelForExecute())
        .ve("rendered", EL.get(getELName(), "actionButtonsRendered"), Boolean.class)
        .end();
    }
    if (!this.inlineSchedule) {
      taskBtnGrp.addTitleImageButton(MessageFactory.get("action.task.popup", 1), Boolean.valueOf(false), 
        EL.get(getELName(), "execute"), 
        ButtonImageType.GEAR)
        .confirmPanel(getConfirmPanelForExecute())
        .ve("rendered", EL.get(getELName(), "actionButtonsRendered"), Boolean.class)
        .end();
    }
    if (this.isTask) {
      taskBtnGrp.addTitleImageButton(MessageFactory.get("action.task.popup", 8), false,
        EL.get(getELName(), "save"), ButtonImageType.DISK)
        .ve("disabled", EL.get(getELName(), "disableSaveSchedule"), Boolean.class)
        .ve("rendered", EL.get(getELName(), "actionButtonsRendered"), Boolean.class)
        .end();
    } else {
      taskBtnGrp.addTitleImageButton(MessageFactory.get("action.task.popup", 8), false,
        EL.get(getELName(), "save"), ButtonImageType.DISK)
        .ve("disabled", EL.get(getELName(), "disableSaveSchedule"), Boolean.class)
        .ve("rendered", EL.get(getELName(), "actionButtonsRendered"), Boolean.class)
        .end();
    }

    // The result button is immediate and stays disabled until the handler's results are valid.
    if ((this.resultsHandler != null) && (this.resultsHandler.getActionName() != null)) {
      ButtonBuilder resultButton = 
        Component.button()
        .image(ButtonImageType.GEAR).ve("value", EL.get(getELName(), "resultHandler.actionName"), 
        String.class).ve("rendered", 
        EL.and("not " + EL.chain(getELName(), "actionButtonsRendered"), 
        EL.chain(getELName(), "resultHandler.resultsReady")), Boolean.class)
        .ve("disabled", EL.not(getELName(), "resultHandler.valid"), Boolean.class).immediate(true)
        .actionListener(EL.get(getELName(), "executeResults"));
      taskBtnGrp.addButton(resultButton);
    }
    taskBtnGrp.addCloseButton(EL.get(getELName(), "closeClicked"));
    if ((this.resultsHandler != null) && (this.resultsHandler.getActionName() != null))
    {
      taskBtnGrp.addStatus(
        EL.and("not " + EL.chain(getELName(), "actionButtonsRendered"), 
        EL.chain(getELName(), "resultHandler.resultsReady")), 
        EL.get(getELName(), "resultHandler.status"), 
        EL.get(getELName(), "statusImage"));
    }

    return taskBtnGrp;
  }

  /**
   * Returns the warning image when results are ready but their content is null or empty. Otherwise
   * it returns the completed or failed image depending on isValid, and an empty string before any
   * results are ready.
   */
  public String getStatusImage()
  {
    if ((this.resultsHandler != null) && (this.resultsHandler.isResultsReady())) {
      String content = this.resultsHandler.getResultsContent();
      if ((content == null) || (content.length() == 0))
        return "/images/job/warning.png";
      return this.resultsHandler.isValid() ? "/images/job/completed.png" : 
        "/images/job/failed.png";
    }

    return "";
  }

  public void executeResults(ActionEvent event) {
    if (this.resultsHandler != null) {
      this.resultsHandler.executeResults(this.targets);
      close();
    }
  }

  public ITaskResultHandler getResultHandler() {
    return this.resultsHandler;
  }

  public void setResultHandler(ITaskResultHandler resultHandler) {
    this.resultsHandler = resultHandler;
  }

  /**
   * In the non-inline layout, action buttons hide once any tab after the first is selected, such
   * as the job or results tab. Inline, or before a tab set exists, they always show.
   */
  public boolean isActionButtonsRendered() {
    if (this.tabSet != null)
    {
      if ((!this.inlineSchedule) && (this.tabSet.getSelectedIndex() > 0)) return Boolean.valueOf(false);
    }
    return Boolean.valueOf(true);
  }

  /**
   * Publishes a job event labelled with the task definition's name when a job id exists, then
   * builds a JobViewer. This view registers as listener only when the task provides results, so
   * jobComplete is called only in that case.
   */
  protected UIComponent addJobViewer(String jobID, int height)
  {
    if (jobID != null) {
      JobEventPublisher.publishJob(jobID, null, 
        "Action Executed: " + this.entityTask.getAttributes().get("RC-TaskDef_Name").getValue(), 
        false, false);
    }
    this.jviewer = new JobViewer(jobID, this.isInfoEnabledByDefault);
    this.jviewer.setPopupReference(this.popup);
    if ((this.loadedTask != null) && (this.loadedTask.isProvidesResults())) {
      this.jviewer.addListener(this);
    }
    this.jviewer.setJob(jobID);
    // Heights above 550 lose 50: 600 becomes 550, while 500 and 550 pass unchanged.
    return Component.panel().style().height(height > 550 ? height - 50 : height).end()
      .add(this.jviewer.getComponent()).build();
  }

  public boolean isJobViewerVisible()
  {
    if ((this.tabSet != null) && (this.tabSet.getSelectedIndex() == 2)) {
      return true;
    }
    return false;
  }

  public List<String> getActionButtonTitles() {
    return this.actionButtonTitles;
  }

  public void setActionButtonTitles(List<String> actionButtonTitles) {
    this.actionButtonTitles = actionButtonTitles;
  }

  public void setActionTitleIndex(int actionTitleIndex) {
    this.actionTitleIndex = actionTitleIndex;
  }

  public int getActionTitleIndex() {
    return this.actionTitleIndex;
  }

  public String getScheduleButtonTitle()
  {
    String title = this.newSchedule ? 
      this.actionButtonTitles.get(0) : 
      this.actionButtonTitles.get(1);
    return title;
  }

  public SchedulerComponent getScheduleView() {
    return this.scheduleView;
  }

  public void setScheduleView(SchedulerComponent scheduleView) {
    this.scheduleView = scheduleView;
  }

  public void setInlineSchedule(boolean inlineSchedule) {
    this.inlineSchedule = inlineSchedule;
  }

  public boolean isScheduleVisible() {
    return this.scheduleVisible;
  }

  /**
   * True while either the schedule popup or the preview popup is open.
   */
  public boolean isMainVisible() {
    return (this.scheduleVisible) || (this.previewVisible);
  }

  public void setScheduleVisible(boolean scheduleVisible) {
    this.scheduleVisible = scheduleVisible;
  }

  public boolean isNewSchedule() {
    return this.newSchedule;
  }

  /**
   * Delete is offered only for an attached schedule, and never when the popup was opened from a
   * schedule context.
   */
  public boolean isCanDeleteSchedule() {
    return (!this.newSchedule) && (this.scheduleContext == null);
  }

  /**
   * Inline, the save button stays enabled; otherwise it is disabled until a schedule is attached.
   */
  public boolean isDisableSaveSchedule() {
    if (this.inlineSchedule) {
      return false;
    }

    return this.newSchedule;
  }

  public void setNewSchedule(boolean newSchedule) {
    this.newSchedule = newSchedule;
  }

  public ITaskViewProvider getTaskViewProvider() {
    return this.taskViewProvider;
  }

  public void setTaskViewProvider(ITaskViewProvider taskViewProvider) {
    this.taskViewProvider = taskViewProvider;
  }

  public void setPopupReference(IPopupPanel<?, ?> popup)
  {
    this.popup = popup;
  }

  public void closeClicked(ActionEvent e)
  {
    close();
  }

  /**
   * The menu callback is refreshed only when a popup reference exists and has been closed.
   */
  public void close() {
    if (this.popup != null) {
      this.popup.close();
      if (this.callback != null)
        this.callback.refresh();
    }
  }

  public void execute(ActionEvent event) {
    this.isExecute = true;
    doExecute();
  }

  /**
   * saveTask runs first with isExecute true, so stored tasks are not saved, while definitions with
   * an attached or inline schedule are. Four calls follow, chosen by attributes and targets: with
   * input, either a batch call without targets or a call with the target type and ids; without
   * input, executeTasks with or without target type. Each result returns to serviceAction tagged
   * EXECUTE.
   */
  private void doExecute() {
    saveTask();
    if (this.loadedTask.hasAttributes()) {
      if (CollectionUtils.isEmpty(this.targets))
      {
        ServiceExecutor.runAsync(this.taskService, this, State.EXECUTE)
          .executeBatchTasksWithInput(
          null, this.loadedTask, this.entityTask.getEntityID(), null, false);
      }
      else
      {
        ServiceExecutor.runAsync(this.taskService, this, State.EXECUTE)
          .executeTasksWithInput(this.targets.get(0).getEntityType(), this.loadedTask, 
          this.entityTask.getEntityID(), 
          (List)EntityFunctions.toOid().each(this.targets));
      }

    }
    else if (CollectionUtils.isEmpty(this.targets))
        ServiceExecutor.runAsync(this.taskService, this, State.EXECUTE)
          .executeTasks(
          null, this.isTask ? this.entityTask.getAttribute("RC-Task_TaskDefOID").getValue() : this.entityTask.getEntityID(), null);
      else
        ServiceExecutor.runAsync(this.taskService, this, State.EXECUTE)
          .executeTasks(this.targets.get(0).getEntityType(), 
          this.isTask ? this.entityTask.getAttribute("RC-Task_TaskDefOID").getValue() : this.entityTask.getEntityID(), 
          (List)EntityFunctions.toOid().each(this.targets));
  }

  /**
   * Runs only when the task has attributes. It reads the first target, so it needs at least one.
   * It also passes getJobId, which is the job of the last execute or null.
   */
  public void onAdvancedPreview(ActionEvent event)
  {
    saveTask();
    if (this.loadedTask.hasAttributes())
      ServiceExecutor.runAsync(this.taskService, this, State.ADVANCED_PREVIEW)
        .advancedPreview(this.targets.get(0).getEntityType(), this.loadedTask, 
        this.entityTask.getEntityID(), 
        (List)EntityFunctions.toOid().each(this.targets), getJobId());
  }

  /**
   * Synchronous preview. On success the returned text is placed in a textarea inside the preview
   * popup panel created by buildTabs, and the popup is opened.
   */
  public void onPreview(ActionEvent event)
  {
    LoadedTaskParams p = this.taskService.preview(this.targets.get(0).getEntityType(), this.loadedTask, 
      this.entityTask.getEntityID(), (List)EntityFunctions.toOid().each(this.targets));
    if (p.isSuccess()) {
      this.previewPanel.getChildren().add(Component.textarea()
        .styleCSS("width:98%;height:400px;").value(p.getResults()).build());

      this.previewVisible = true;
    } else {
      Notify.getInstance().error(p.getResponse().getMessage());
    }
  }

  public void onClosePreview(ActionEvent e) {
    this.previewVisible = false;
    // Clearing the panel keeps successive previews from stacking textareas.
    this.previewPanel.getChildren().clear();
  }

  /**
   * Inline schedules count as modified on every save, so a stored task passes the inline schedule
   * model to saveTask.
   */
  public void save(ActionEvent event) {
    if (this.inlineSchedule) {
      this.scheduleModified = true;
    }
    this.isExecute = false;
    saveTask();
    close();
  }

  /**
   * Relabels a results tab at index 2 if present, enables and selects index 1, and enables info if
   * configured. It then sets the viewer's job from getJobId before clearing executedTask; clearing
   * first would make getJobId return null.
   */
  public void executedTask()
  {
    PanelTab jobTab = (PanelTab)this.tabSet.getChildren().get(1);
    if (this.tabSet.getChildren().size() > 2) {
      PanelTab resultsTab = (PanelTab)this.tabSet.getChildren().get(2);
      resultsTab.setLabel(MessageFactory.get("action.task.popup", 9));
    }
    jobTab.setDisabled(false);
    this.tabSet.setSelectedIndex(1);
    if (this.isInfoEnabledByDefault)
      this.jviewer.getController().enableInfo(true);
    this.jviewer.setJob(getJobId());
    this.executedTask = null;
  }

  /**
   * Like executedTask, this relabels index 2 only when the layout includes the results tab.
   */
  public void advancedPreview() {
    PanelTab jobTab = (PanelTab)this.tabSet.getChildren().get(1);
    if (this.tabSet.getChildren().size() > 2) {
      PanelTab resultsTab = (PanelTab)this.tabSet.getChildren().get(2);
      resultsTab.setLabel(MessageFactory.get("action.task.popup", 15));
    }

    jobTab.setDisabled(false);
    this.tabSet.setSelectedIndex(1);
    if (this.isInfoEnabledByDefault)
      this.jviewer.getController().enableInfo(true);
    this.jviewer.setJob(getJobId());
    this.executedTask = null;
  }

  /**
   * Dispatches on the State tag that was stored with runAsync. SCHEMA and SCHEDULE build the view
   * from a loaded task, EXECUTE and ADVANCED_PREVIEW show the new job, and SAVE reports the save
   * outcome.
   */
  public void serviceAction(IServiceEvent event)
  {
    State state = (State)event.getUserObject();
    switch (state) {
    case SCHEMA:
      this.loadedTask = ((LoadedTaskParams)event.getResult());
      buildTasks();
      break;
    case SCHEDULE:
      // Mirrors the schedule branch of initDataModel, but builds the view immediately on success.
      this.scheduleParams = ((ScheduleParams)event.getResult());

      if (this.scheduleParams.isSuccess()) {
        this.loadedTask = ((LoadedTaskParams)this.scheduleParams.getTaskContext());
        this.scheduleModel = this.scheduleParams.getScheduleModel();
        this.targets.add(0, this.scheduleParams.getEntityContext());
        this.entityTask = this.scheduleParams.getEntityTask();
        this.newSchedule = false;
        buildTasks();
      } else {
        close();
      }
      break;
    case EXECUTE:
      // Hides the old results and re-arms isJobComplete before the new job is shown, so the next
      // jobComplete selects the results tab again.
      this.isJobComplete = true;
      clearResults();
      this.executedTask = ((LoadedTaskParams)event.getResult());
      executedTask();
      break;
    case ADVANCED_PREVIEW:
      this.isJobComplete = true;
      clearResults();
      this.executedTask = ((LoadedTaskParams)event.getResult());
      advancedPreview();
      break;
    case SAVE:
      LoadedTaskParams saveParams = (LoadedTaskParams)event.getResult();
      boolean isSaved = saveParams.isSuccess();
      // The data source handler is refreshed whether or not the save succeeded.
      if (this.handler != null) {
        this.handler.refresh();
      }
      if (isSaved)
      {
        Notify.getInstance().success(MessageFactory.get(
          "action.task.message", 1));
        break;
      }

      String errorMsg = saveParams.getResponse().getMessage();
      Notify.getInstance().error(MessageFactory.get("action.task.message", 2, errorMsg));

      break;
    default:
      break;
    }
  }

  public String getJobId()
  {
    if (this.executedTask != null) {
      return this.executedTask.getJobID();
    }
    return null;
  }

  public boolean isAllowSaveSchedule()
  {
    return true;
  }

  /**
   * Checks the first authentication returned by the provider. Either ADD or WRITE on
   * RCCore:ConfigureScheduleMgr is enough.
   */
  public boolean isSchedulingPermitted()
  {
    return (PermissionManager.hasPermission(this.provider.getAuthentication().get(0), 
      "RCCore:ConfigureScheduleMgr", FunctionalPerm.Permission.ADD)) || 
      (
      PermissionManager.hasPermission(this.provider.getAuthentication().get(0), 
      "RCCore:ConfigureScheduleMgr", FunctionalPerm.Permission.WRITE));
  }

  public String getLoadingText()
  {
    return MessageFactory.get("action.task.popup", "loading.action");
  }

  /**
   * Chooses how loadedTask is loaded. A stored task loads by its task id. A definition with
   * targets loads through loadExecuteTask or loadTask only if nothing is loaded yet. A definition
   * without targets or schedule context uses schema attributes, with loadTask as fallback. A
   * schedule context with nothing loaded goes through the schedule service.
   */
  public void initDataModel()
  {
    if (this.taskViewProvider != null) {
      this.taskViewProvider.initModel();
    }

    // taskDefOid is null when the task is not stored and entityTask is null.
    String taskDefOid = this.isTask ? this.entityTask.getAttribute("RC-Task_TaskDefOID").getValue() : (this.entityTask != null ? this.entityTask.getEntityID() : null);
    if (this.isTask) {
      this.loadedTask = this.taskService.getTaskInputParams(this.entityTask.getEntityID());
    }
    else if ((this.targets != null) && (this.targets.size() > 0) && (this.entityTask != null))
    {
      if (this.loadedTask == null) {
        if (!this.disableAutoExecute)
          this.loadedTask = this.taskService.loadExecuteTask(this.targets.get(0).getEntityType(), 
            taskDefOid, 
            (List)EntityFunctions.toOid().each(this.targets));
        else
          this.loadedTask = this.taskService.loadTask(this.targets.get(0).getEntityType(), 
            taskDefOid, 
            (List)EntityFunctions.toOid().each(this.targets), this.canSchedule);
      }
    }
    else if ((CollectionUtils.isEmpty(this.targets)) && (this.scheduleContext == null))
    {
      this.loadedTask = this.taskService.getSchemaAttributes(taskDefOid);
      if (this.loadedTask == null)
        this.loadedTask = this.taskService.loadTask(null, taskDefOid, null, this.canSchedule);
      // A run with no targets is never adaptive, whatever init decided.
      this.isAdaptive = Boolean.valueOf(false);
    } else if ((this.scheduleContext != null) && (this.loadedTask == null)) {
      this.scheduleParams = this.scheduleService.getScheduleWithTaskData(this.scheduleContext.getEntityID());
      if (this.scheduleParams.isSuccess()) {
        this.loadedTask = ((LoadedTaskParams)this.scheduleParams.getTaskContext());
        this.scheduleModel = this.scheduleParams.getScheduleModel();
        this.targets.add(0, this.scheduleParams.getEntityContext());
        this.entityTask = this.scheduleParams.getEntityTask();
        this.newSchedule = false;
      } else {
        // A failed schedule load closes the popup before any view is built.
        close();
      }
    }
  }

  public HtmlPanelGroup getComponent()
  {
    buildTasks();
    return this.rootView;
  }

  public String getELName()
  {
    return "taskPUCntrl";
  }

  public LoadedTaskParams getLoadedTask()
  {
    return this.loadedTask;
  }

  public void setLoadedTask(LoadedTaskParams loadedTask) {
    this.loadedTask = loadedTask;
  }

  public boolean isPreviewVisible() {
    return this.previewVisible;
  }

  public void setPreviewVisible(boolean previewVisible) {
    this.previewVisible = previewVisible;
  }

  /**
   * When there are more than two tabs, the last child, which is the results tab added last by
   * buildTabs, is hidden and its content cleared.
   */
  public void clearResults() {
    if (this.tabSet.getChildren().size() > 2) {
      this.tabSet.getChildren().get(this.tabSet.getChildCount() - 1).setRendered(false);
    }
    if (this.resultView != null)
      this.resultView.getChildren().clear();
  }

  /**
   * Fetches execution results by job id. With a non-empty map, the last tab is rendered, selected
   * only on the first completion after an execute, and refilled with a TaskResultPanel. The result
   * handler then receives the results and validates them against the targets. A null or empty map
   * changes nothing.
   */
  public void jobComplete(String jobId, boolean isSuccess)
  {
    Map<String, ActionExecResult> results = this.taskService.getExecutionResults(jobId);
    if ((results != null) && (!results.isEmpty())) {
      this.tabSet.getChildren().get(this.tabSet.getChildCount() - 1).setRendered(true);
      if (this.isJobComplete) {
        this.tabSet.setSelectedIndex(this.tabSet.getChildCount() - 1);
        this.isJobComplete = false;
      }
      this.resultView.getChildren().clear();
      this.resultView.getChildren().add(
        new TaskResultPanel(results, this.resultsHandler).getComponent());
      if (this.resultsHandler != null) {
        this.resultsHandler.setResults(results);
        this.resultsHandler.validateResults(this.targets);
      }
    }
  }

  /**
   * Refreshes each target's cached summary before closing and always permits the close. Any error
   * while refreshing is swallowed, so it never stops the popup from closing.
   */
  public boolean isClosePermitted()
  {
    if (CollectionUtils.isNotEmpty(this.targets)) {
      try {
        NVManager mgr = NVManager.getInstance();
        for (BeanEntity be : this.targets)
          mgr.refreshSummary(be.getEntityID());
      } catch (Throwable e) {
      }
    }
    return true;
  }

  public boolean isATask() {
    return this.isTask;
  }

  private ITaskDataService getService()
  {
    if (this.service == null) {
      this.service = ServiceFactory.get(ITaskDataService.class);
    }
    return this.service;
  }
}
