/*
 * Builds and runs a popup editor that deploys "NR_Archive" images or configlets to targets, either
 * now or on a schedule. The constructors record the context, any preselected image or target OIDs,
 * the parent handler and the deploy type. initDataModel then fills the image map, the current
 * image and the resolved targets, which getComponent passes into DeployGeneral, so initDataModel
 * must run first. The built UI binds through EL to this instance under the name
 * "deployFirmwareView". The flags isExecuting, editorState, isLoading, scheduleVisible and
 * newSchedule are read by the is* getters that decide which buttons are enabled and which panels
 * are rendered.
 */
package com.obviro.netview.app.netrestore.deploy;

import com.obviro.ddi.deploy.model.DeployData;
import com.obviro.ddi.deploy.model.DeployTarget;
import com.obviro.netview.common.msg.MessageFactory;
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
import com.obviro.nvsi.inventory.dsi.IDSIService;
import com.obviro.nvsi.netrestore.IDeployService;
import com.obviro.nvsi.netrestore.IDeployType;
import com.obviro.nvsi.netrestore.IOSImage;
import com.obviro.nvsi.schedule.model.ScheduleData;
import com.obviro.nvsi.transport.ReturnParams;
import com.obviro.redcell.netrestore.nri.archive.ArchiveDeployData;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.web.component.builders.composite.ButtonGroupBuilder;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.builders.core.TabBuilder;
import com.obviro.web.component.common.ButtonType;
import com.obviro.web.component.input.ButtonImageType;
import com.obviro.web.component.layout.tabset.PanelTabSet;
import com.obviro.web.component.toolkit.ConfirmationPanel;
import com.obviro.web.component.util.EL;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;

public class DeployView implements IEditorStateController, IAsyncComponent<UIComponent>, IController, IPopupContext,
        IDeployView {
    /**
     * An archive's status attribute must equal this value for getAllOSImageBeans to list it.
     */
    private static final String READY_STATUS = "Ready";
    /**
     * Id shared by the execute button's confirmPanel and the confirmation panel built in
     * getComponent; both are used only for configlet deploys.
     */
    private static final String DEPLOY_CONFIRM = "zDepConf";
    /**
     * Only archives whose deploy-type attribute equals this value go into the image map.
     */
    private static final String DEPLOY_TYPE_FIRMWARE = "Firmware";
    /**
     * Same string as getELName and the registry key, and many EL expressions in getComponent also
     * hard-code it, so renaming means changing every use.
     */
    static final String CONTROLLER = "deployFirmwareView";
    private DeployContext context;
    private List<DeployTarget> targetEntities;
    /**
     * Set from outside via setState; any value other than ENABLED disables the schedule, execute,
     * save and close buttons.
     */
    private STATE editorState = STATE.ENABLED;
    /**
     * Set after a successful execute and never cleared here, so afterwards the options tab,
     * execute, save and schedule stay disabled and the results tab is enabled.
     */
    private boolean isExecuting = false;
    private IMessages msg;
    private BeanEntity osImageEntity;
    /**
     * Ready firmware archives keyed by entity id; stays null in the PRE_SELECTED_IMAGE context,
     * where hasAvailableImages relies on osImageEntity alone.
     */
    private Map<String, BeanEntity> osImageEntityMap;
    private DeployGeneral paramsView;
    /**
     * Refreshed by close; in configlet mode its current selection also supplies the image.
     */
    private IDataSourceHandler<List<BeanEntity>> parentHandler;
    private IPopupPanel<?, ?> popup;
    private DeployResults resultsView;
    private IOSImage service;
    private PanelTabSet tabSet;
    private Collection<String> targetOIDs;
    /**
     * Edited through the scheduler component and sent by saveClicked; the no-arg constructor
     * creates a fresh instance.
     */
    private ScheduleData scheduleModel = null;
    private SchedulerComponent scheduleView;
    /**
     * When true, the scheduler overlay replaces the parameters panel and the bottom button group
     * is hidden.
     */
    private boolean scheduleVisible;
    /**
     * Stays true until saveSchedule runs. While true, save is disabled, the delete button is
     * hidden and the schedule button shows the add label.
     */
    private boolean newSchedule = true;
    /**
     * Changed only through setLoading; while true, execute and save are disabled.
     */
    private boolean isLoading;
    private IDeployType deployType;

    /**
     * Every public constructor chains here. It loads the messages, caches the IOSImage service,
     * and registers this instance under the EL name so that EL bindings resolve to it.
     */
    DeployView() {
        this.msg = MessageFactory.loadByType("NR_Archive");
        getService();
        ComponentRegistry.register("deployFirmwareView", this);
        scheduleModel = new ScheduleData();
    }

    public DeployView(DeployContext context, BeanEntity osImage, IDataSourceHandler<List<BeanEntity>> parentHandler) {
        // Deploy type defaults to IMAGE.
        this(IDeployType.IMAGE, context, osImage, parentHandler);
    }

    /**
     * Used when the image is preselected; initInternal keeps it only in the PRE_SELECTED_IMAGE
     * context and otherwise replaces it.
     */
    public DeployView(IDeployType deployType, DeployContext context, BeanEntity osImage,
            IDataSourceHandler<List<BeanEntity>> parentHandler) {
        this();
        this.context = context;
        this.osImageEntity = osImage;
        this.parentHandler = parentHandler;
        this.setDeployType(deployType);
    }

    public DeployView(DeployContext context, Collection<String> targetOIDs,
            IDataSourceHandler<List<BeanEntity>> parentHandler) {
        this(IDeployType.IMAGE, context, targetOIDs, parentHandler);
    }

    /**
     * targetOIDs are resolved into deploy targets by initInternal for the equipment or group
     * target contexts.
     */
    public DeployView(IDeployType deployType, DeployContext context, Collection<String> targetOIDs,
            IDataSourceHandler<List<BeanEntity>> parentHandler) {
        this();
        this.context = context;
        this.parentHandler = parentHandler;
        this.targetOIDs = targetOIDs;
        this.deployType = deployType;
    }

    public DeployView(DeployContext context, IDataSourceHandler<List<BeanEntity>> parentHandler) {
        this(IDeployType.IMAGE, context, parentHandler);
    }

    /**
     * With no preselection, initInternal picks the image from the loaded map.
     */
    public DeployView(IDeployType deployType, DeployContext context, IDataSourceHandler<List<BeanEntity>> parentHandler) {
        this();
        this.context = context;
        this.parentHandler = parentHandler;
        this.deployType = deployType;
    }

    /**
     * Same effect as schedule: it shows the scheduler overlay.
     */
    public void addScheduleClicked(ActionEvent event) {
        this.scheduleVisible = true;
    }

    /**
     * Closes the popup if setPopupReference supplied one, then refreshes the parent list; each
     * step is skipped when its reference is null.
     */
    public void close() {
        if (this.popup != null) {
            this.popup.close();
        }
        if (this.parentHandler != null) {
            this.parentHandler.refresh();
        }
    }

    public void closeClicked(ActionEvent event) {
        close();
    }

    /**
     * In configlet mode the parent's current selection must be a non-empty List, because its first
     * element becomes the image.
     */
    public UIComponent getComponent() {
        try {
            // The scheduler binds under "deployFirmwareView.scheduleView" and edits scheduleModel
            // directly.
            this.scheduleView = SchedulerComponent.getViewer(EL.chain(getELName(), "scheduleView"), this.scheduleModel);
            ButtonGroupBuilder schedBtnGrp = Component.buttonGroup()
                    .addButton(ButtonType.APPLY, EL.get(getELName(), "saveSchedule")).end()
                    .addButton(ButtonType.CANCEL, EL.get(getELName(), "cancelSchedule")).end()
                    .addButton(ButtonType.REMOVE, EL.get(getELName(), "deleteSchedule"))
                    .ve("rendered", EL.get(getELName(), "canDeleteSchedule"), Boolean.class).end();
            if (isConfiglet()) {
                this.osImageEntity = (BeanEntity) ((List<?>) this.parentHandler.getCurrentSelection()).get(0);
            }
            // Receives the image, the map and the targets set by initDataModel.
            this.paramsView = new DeployGeneral(deployType, "deployFirmwareView.paramsView", this.context, this.
                    osImageEntity, this.osImageEntityMap, this.targetEntities, this, this);
            this.resultsView = new DeployResults("deployFirmwareView.resultsView");
            // Tab 0 is disabled when resultsDisabled is false, that is once executing, and tab 1
            // is enabled at that same point. Inside tab 0, scheduleVisible chooses between the
            // parameters panel and the scheduler overlay, which is raised with z-index 30001.
            this.tabSet = (PanelTabSet) Component.tabset().tabsTop().immediate(false).selected(0).retain()
                    .add(Component.tab().label(this.msg.get("deploy.osImage.options.tab"))
                            .ve("disabled", EL.not("deployFirmwareView", "resultsDisabled"), Boolean.class)
                            .add(Component.panel()
                                    .add(Component.panel().add(this.paramsView.getComponent())
                                            .ve("rendered", EL.not(getELName(), "scheduleVisible"), Boolean.class))
                                    .add(Component.panel()
                                            .styleCSS("position:relative; z-index:30001;").overlayStyle()
                                            .ve("rendered", EL.get(getELName(), "scheduleVisible"), Boolean.class)
                                            .add(Component.panel().style()
                                                    .padding(new int[] {5}).end()
                                                    .add(this.scheduleView.getComponent()).add(schedBtnGrp)))))
                    .add(Component.tab().label(this.msg.get("deploy.osImage.results.tab"))
                            .ve("disabled", EL.get("deployFirmwareView", "resultsDisabled"), Boolean.class)
                            .add(this.resultsView.getComponent()))
                    .build();

            // The schedule button's title comes from getScheduleButtonTitle. The execute button
            // asks for confirmation only for configlets, through the confirmation panel added
            // below.
            ButtonGroupBuilder btnGrp = Component.buttonGroup()
                    .addTitleImageButton(null, false, EL.get(getELName(), "schedule"), ButtonImageType.CALENDAR)
                    .ve("value", EL.get("deployFirmwareView", "scheduleButtonTitle"), String.class)
                    .ve("disabled", EL.not("deployFirmwareView", "scheduleActionAllowed"), Boolean.class).end()
                    .addButton(ButtonType.EXECUTE, EL.get("deployFirmwareView", "executeClicked"))
                    .confirmPanel(isConfiglet() ? DEPLOY_CONFIRM : null)
                    .ve("disabled", EL.not("deployFirmwareView", "executeActionAllowed"), Boolean.class).end().addButton(
                            ButtonType.SAVE, EL.get("deployFirmwareView", "saveClicked"))
                    .ve("disabled", EL.not("deployFirmwareView", "saveActionAllowed"), Boolean.class).end().addButton(
                            ButtonType.CLOSE,
                            EL.get("deployFirmwareView", "closeClicked"))
                    .ve("disabled", EL.not("deployFirmwareView", "editorActionsAllowed"), Boolean.class).end()
                    .addStatusComponent(EL.get("deployFirmwareView", "loadingInProgress"), "Loading ...");

            // The outer panel is 750x640: the confirmation panel for configlets only, a 750x600
            // tab area, then the buttons, which are hidden while the scheduler is shown.
            return Component.panel().size(750, 640)
                    .add(isConfiglet(), Component.confirmPanel(DEPLOY_CONFIRM)
                            .acceptLabel(msg.get("deploy.osImage.execute.dial.accept"))
                            .cancelLabel(msg.get("deploy.osImage.execute.dial.cancel")).autoCenterToParent(true)
                            .message(msg.get("deploy.osImage.execute.dial.text"))
                            .title(msg.get("deploy.osImage.execute.dial.title"))
                            .headerStyle(ConfirmationPanel.HeaderStyle.CRITICAL))
                    .add(Component.panel().size(750, 600).add(this.tabSet))
                    .add(Component.panel().ve("rendered", EL.not(getELName(), "scheduleVisible"),
                            Boolean.class).add(btnGrp))
                    .build();
        } catch (Exception e) {
            // On any exception the stack trace is printed and an empty panel is returned.
            e.printStackTrace();
        }
        return Component.panel().build();
    }

    public String getScheduleButtonTitle() {
        // Shows the add label until saveSchedule first runs, then the edit label.
        return this.newSchedule ? this.msg.get("deploy.osImage.addScheduleBtn") : this.msg.get(
                "deploy.osImage.editScheduleBtn");
    }

    public boolean isScheduleActionAllowed() {
        return (!this.isExecuting) && (this.editorState == STATE.ENABLED);
    }

    /**
     * Handle execute action
     *
     * @param event Event with data
     */
    public void executeClicked(ActionEvent event) {
        // Configlets skip validateOnExecute. Image deploys send the settings as they are, while
        // configlets wrap them with the preview flag and label.
        if (isConfiglet() || this.paramsView.validateOnExecute()) {
            DeployData data = this.paramsView.getDeploySettings();
            IDeployService deployService = ServiceFactory.get(IDeployService.class);
            ReturnParams result = null;
            if (!isConfiglet()) {
                result = deployService.executeDeploy(data);
            } else {
                ArchiveDeployData confData = new ArchiveDeployData(data, this.paramsView.isPreview(), this.paramsView.
                        getLabel());
                result = deployService.executeDeployForConfiguration(confData);
            }
            // On success, the job token becomes the results view's job id and the popup reference
            // passes to its job viewer. Otherwise the response message is shown, or "Error
            // executing" when no result came back.
            if ((result != null) && (result.isSuccess())) {
                String jobId = result.getToken();
                this.isExecuting = true;
                // Index 1 is the results tab.
                this.tabSet.setSelectedIndex(1);
                this.resultsView.jobViewer.setPopupReference(this.popup);
                this.resultsView.setJobId(jobId);
            } else {
                Notify.getInstance().error(
                        result != null ? result.getResponse().getMessage() : "Error executing");
            }
        }
    }

    /**
     * Get All OSImage List beans
     *
     * @return Map of OS Image beans
     */
    private Map<String, BeanEntity> getAllOSImageBeans() {
        // The result is a HashMap, so getFirstImageInList picks by hash order, not by the order
        // the service returned.
        Map<String, BeanEntity> map = new HashMap<String, BeanEntity>();
        // get osImages
        IDSIService dsiService = ServiceFactory.get(IDSIService.class);
        ReturnParams result = dsiService.getEntitiesFromType(-1, "NR_Archive");
        // Add firmware images with status Ready
        if (result.isSuccess() && CollectionUtils.isNotEmpty(result.getResults())) {
            for (BeanEntity entity : result.getResults()) {
                if (entity.getTypedValue("com.obviro.redcell.netrestore.Archive_Status").equals(READY_STATUS)
                        && entity.getTypedValue("com.obviro.redcell.netrestore.Archive_DeployType")
                        .equals(DEPLOY_TYPE_FIRMWARE)) {
                    map.put(entity.getEntityID(), entity);
                }
            }
        }
        return map;
    }

    /**
     * Returns an arbitrary map entry, or null when the map is empty.
     */
    private BeanEntity getFirstImageInList() {
        Iterator<BeanEntity> iterator = this.osImageEntityMap.values().iterator();
        if (iterator.hasNext()) {
            BeanEntity entity = iterator.next();
            return entity;
        }
        return null;
    }

    @Override
    public String getLoadingText() {
        // IMAGE gets the firmware loading text; every other deploy type gets the generic text.
        if (deployType == IDeployType.IMAGE) {
            return msg.get("deploy.osImage.loading.firmware");
        }
        return msg.get("deploy.osImage.loading");
    }

    public DeployGeneral getParamsView() {
        return this.paramsView;
    }

    public DeployResults getResultsView() {
        return this.resultsView;
    }

    /**
     * Get implementation of service
     *
     * @return The service for {@link IOSImage}
     */
    private IOSImage getService() {
        // Looked up once and cached; the no-arg constructor already calls this.
        if (this.service == null) {
            this.service = ServiceFactory.get(IOSImage.class);
        }
        return this.service;
    }

    public IPopupStyle getStyle() {
        return PopupStyle.DEFAULT;
    }

    private boolean hasAvailableImages() {
        // True when an image is set or the map holds at least one entry.
        return (this.osImageEntity != null) || (MapUtils.isNotEmpty(this.osImageEntityMap));
    }

    public void initDataModel() {
        initInternal();
    }

    /**
     * Loads the available images and resolves the pre-selected deploy targets.
     */
    private void initInternal() {
        // Outside PRE_SELECTED_IMAGE, any preselected image is replaced by an entry from the map.
        // An empty map shows an error notice and returns with the targets unresolved, which leaves
        // execute disabled.
        if (this.context != DeployContext.PRE_SELECTED_IMAGE) {
            this.osImageEntityMap = getAllOSImageBeans();
            if (MapUtils.isEmpty(this.osImageEntityMap)) {
                // show notify message
                Notify.getInstance().show(AlertType.ERROR, this.msg.get("deploy.osImage.error.no.images.title"),
                        this.msg.get("deploy.osImage.error.no.images.msg"), 10);
                return;
            }
            // Default to the first available image.
            this.osImageEntity = getFirstImageInList();
        }
        String driverAppCode;
        String imageTypeID;
        // Equipment targets need the image's driver id and image type. Group targets need only the
        // OIDs, but they too are skipped when no image is set.
        if (this.context == DeployContext.PRE_SELECTED_EQ_TARGET) {
            if ((CollectionUtils.isNotEmpty(this.targetOIDs)) && (this.osImageEntity != null)) {
                driverAppCode = this.osImageEntity.getValue("com.obviro.redcell.netrestore.Archive_DriverID");
                imageTypeID = this.osImageEntity.getValue("com.obviro.redcell.netrestore.Archive_ImageType");
                this.targetEntities = getService().getDeployTargetsForEquipment(driverAppCode, imageTypeID,
                        this.targetOIDs);
            }
        } else if ((this.context == DeployContext.PRE_SELECTED_GROUP_TARGET)
                && (CollectionUtils.isNotEmpty(this.targetOIDs)) && (this.osImageEntity != null)) {
            this.targetEntities = getService().getDeployTargetsForGroups(this.targetOIDs);
        }
    }

    public boolean isEditorActionsAllowed() {
        return this.editorState == STATE.ENABLED;
    }

    /**
     * Execute action
     *
     * @return True if execute action is allowed
     */
    public boolean isExecuteActionAllowed() {
        // For example, with an image chosen and the editor enabled, execute is still disabled
        // while loading or after a job has started.
        return (hasAvailableImages()) && (isEditorActionsAllowed()) && (!isLoadingInProgress())
                && (!this.isExecuting);
    }

    /**
     * Get result presentation enable status
     *
     * @return True if result panel is disabled.
     */
    public boolean isResultsDisabled() {
        // Stays false once a deploy has started.
        return (!this.isExecuting);
    }

    public void setPopupReference(IPopupPanel<?, ?> popup) {
        this.popup = popup;
    }

    public void setState(STATE state) {
        this.editorState = state;
    }

    public String getELName() {
        return "deployFirmwareView";
    }

    public void saveClicked(ActionEvent e) {
        // Works like executeClicked but schedules the deploy with scheduleModel. On success it
        // closes the popup, refreshes the parent and then notifies; on failure the message is
        // empty when no result came back.
        if (isConfiglet() || this.paramsView.validateOnExecute()) {
            DeployData data = this.paramsView.getDeploySettings();
            IDeployService deployService = ServiceFactory.get(IDeployService.class);
            ReturnParams result = null;
            if (!isConfiglet()) {
                result = deployService.scheduleDeploy(data, this.scheduleModel);
            } else {
                ArchiveDeployData confData = new ArchiveDeployData(data, this.paramsView.isPreview(), this.paramsView.
                        getLabel());
                result = deployService.scheduleDeployForConfiguration(confData, this.scheduleModel);
            }
            if ((result != null) && (result.isSuccess())) {
                close();
                Notify.getInstance().show(AlertType.SUCCESS, "Success", "Schedule successfully saved");
            } else {
                Notify.getInstance().show(AlertType.ERROR, "Unable to save schedule",
                        result != null ? result.getResponse().getMessage() : "");
            }
        }
    }

    public boolean isSaveActionAllowed() {
        // Also requires a schedule confirmed through saveSchedule, so saving is impossible until
        // the user has used the scheduler.
        return (!this.isExecuting) && (this.editorState == STATE.ENABLED)
                && (!isLoadingInProgress()) && (!this.newSchedule);
    }

    public void setScheduleView(SchedulerComponent scheduleView) {
        this.scheduleView = scheduleView;
    }

    public boolean isScheduleVisible() {
        return this.scheduleVisible;
    }

    public void schedule(ActionEvent event) {
        this.scheduleVisible = true;
    }

    /**
     * Only hides the overlay and marks the schedule as existing; nothing is sent until
     * saveClicked.
     */
    public void saveSchedule(ActionEvent event) {
        this.scheduleVisible = false;
        this.newSchedule = false;
    }

    public void deleteSchedule(ActionEvent event) {
        // Resets the view to the new-schedule state, but scheduleModel keeps the values that were
        // entered.
        this.scheduleVisible = false;
        if (!this.newSchedule) {
            this.newSchedule = true;
        }
    }

    public void cancelSchedule(ActionEvent event) {
        // Hides the overlay and leaves newSchedule unchanged.
        this.scheduleVisible = false;
    }

    public boolean isCanDeleteSchedule() {
        return !this.newSchedule;
    }

    public SchedulerComponent getScheduleView() {
        return this.scheduleView;
    }

    public boolean isLoadingInProgress() {
        return this.isLoading;
    }

    public void setLoading(boolean isLoading) {
        this.isLoading = isLoading;
    }

    public IDeployType getDeployType() {
        return deployType;
    }

    public void setDeployType(IDeployType deployType) {
        this.deployType = deployType;
    }

    public boolean isConfiglet() {
        // Configlet mode changes where the image comes from, skips validation, adds the execute
        // confirmation and chooses the configuration service calls.
        return (this.deployType == IDeployType.CONFIGLET);
    }
}
