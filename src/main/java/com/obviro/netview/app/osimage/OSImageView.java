/*
 * Builds and drives a popup editor for an OS image record, either an image deployment or a
 * configlet. An image gets general, image-file and readme tabs, while a configlet gets a general
 * tab with a single filter selector plus a script tab. The constructors register the instance
 * under "osImageView" so the expressions bound to the save, close and status controls call back
 * into it. getComponent loads the model through initDataModel, which fetches an existing record by
 * oid, promotes a config entity or creates a new one, and then builds the tabs. saveClicked
 * validates and starts an asynchronous save whose outcome arrives in serviceAction, which closes
 * the popup and refreshes the parent on success. setPopupReference must be called before any close
 * path runs, because close uses the popup without checking it.
 */
package com.obviro.netview.app.osimage;

import com.obviro.netview.app.adaptivecli.editor.script.PerlCLIScriptView;
import com.obviro.netview.common.NVContext;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.service.IServiceCallback;
import com.obviro.netview.service.IServiceEvent;
import com.obviro.netview.service.ServiceExecutor;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.IAsyncComponent;
import com.obviro.netview.ui.component.core.Notify;
import com.obviro.netview.ui.component.popup.IPopupContext;
import com.obviro.netview.ui.component.rc.filter.AdvancedFilterSelection;
import com.obviro.netview.ui.component.rc.filter.domain.IFilterSelectorListener;
import com.obviro.netview.ui.component.rc.filter.event.FilterSelectionEvent;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nvcore.config.manager.IDataSourceHandler;
import com.obviro.nvcore.config.popup.IPopupPanel;
import com.obviro.nvcore.el.IController;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvsi.adaptivecli.model.ACLIDTO;
import com.obviro.nvsi.adaptivecli.model.ScriptDTO;
import com.obviro.nvsi.inventory.filter.IFilterService;
import com.obviro.nvsi.netrestore.IDeployType;
import com.obviro.nvsi.netrestore.IOSImage;
import com.obviro.nvsi.netrestore.model.OSImageData;
import com.obviro.nvsi.netrestore.model.OSImageParams;
import com.obviro.nvsi.transport.ModificationParams;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.filter.Filter;
import com.obviro.web.component.builders.composite.ButtonGroupBuilder;
import com.obviro.web.component.common.ButtonType;
import com.obviro.web.component.ifw.html.HtmlPanelGroup;
import com.obviro.web.component.layout.tabset.PanelTabSet;
import com.obviro.web.component.util.EL;
import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;

public class OSImageView implements IServiceCallback, IController, IPopupContext, IAsyncComponent<UIComponent>, IFilterSelectorListener {

    /**
     * Name used both to register this instance and as the root of every EL expression it binds, so
     * "saveDisabled" resolves to isSaveDisabled and "showActionButtons" resolves to
     * isShowActionButtons.
     */
    private static final String CONTROLLER = "osImageView";
    private static final String VIEW_MSG_CAT = "edit.osimage";

    private IMessages msg;
    private OSImageData model;
    /**
     * Set only by the constructor that takes a BeanEntity. While it stays null, initDataModel
     * creates or promotes a record instead of loading one.
     */
    private String osImageOid;
    private OSImageGeneral generalView;
    private IOSImage service;
    private PanelTabSet tabSet;
    private IDataSourceHandler<List<BeanEntity>> parentHandler;
    private List<BeanEntity> filterModel;
    private OSImageFiles filesView;
    private OSImageReadme readmeView;
    /**
     * Raised by saveClicked and lowered by serviceAction. It is exposed to the status indicator
     * through isSavingInProgress.
     */
    private boolean isSaving = false;
    private IPopupPanel<?, ?> popup;
    private boolean showButtons = true;
    private IDeployType deployType;
    private PerlCLIScriptView scriptView;
    private ScriptDTO script;
    private ACLIDTO acliDTO;
    private Map<String, List<String>> attrLblMap;
    private HtmlPanelGroup scriptPanel;
    private boolean editingFilter;
    private boolean createFromFilter;
    /**
     * The filter currently attached to the configlet. filterSelectAction compares a newly picked
     * filter against it by OID.
     */
    private Filter filter;
    private IFilterService filterService;
    private AdvancedFilterSelection filterSelPanel;
    private boolean isPromote;
    private BeanEntity configEntity;

    /**
     * Every other constructor chains to this one, so each instance resolves both services and
     * registers itself before any extra state is assigned.
     */
    public OSImageView(IDeployType deployType) {
        this.deployType = deployType;
        this.msg = MessageFactory.loadByType("NR_Archive");
        getService();
        getFilterService();
        ComponentRegistry.register(CONTROLLER, this);
    }

    /**
     * Chains through the handler constructor, then stores the entity ID, which switches
     * initDataModel to loading the existing record.
     */
    public OSImageView(IDeployType deployType, BeanEntity beanEntity, IDataSourceHandler<List<BeanEntity>> parentHandler) {
        this(deployType, parentHandler);
        osImageOid = beanEntity.getEntityID();
    }

    public OSImageView(IDeployType deployType, IDataSourceHandler<List<BeanEntity>> parentHandler) {
        this(deployType);
        this.parentHandler = parentHandler;
    }

    /**
     * With isPromote true, initDataModel builds the new record from configEntity through
     * promoteToOSImage rather than starting an empty one.
     */
    public OSImageView(IDeployType deployType, IDataSourceHandler<List<BeanEntity>> parentHandler, boolean isPromote, BeanEntity configEntity) {
        this(deployType);
        this.parentHandler = parentHandler;
        this.isPromote = isPromote;
        this.configEntity = configEntity;
    }

    public boolean isConfiglet() {
        return deployType == IDeployType.CONFIGLET;
    }

    /**
     * parentHandler is optional, so the refresh is skipped for views created without one, such as
     * through the single-argument constructor.
     */
    public void close() {
        popup.close();
        if (parentHandler != null)
            parentHandler.refresh();
    }

    public void closeClicked(ActionEvent event) {
        close();
    }

    public void displayEditor() {
    }

    /**
     * The tabs are built only while generalView is still null and a model exists. If loading
     * fails, if an exception is thrown, or on any later call, it falls through to an empty panel.
     */
    @Override
    public UIComponent getComponent() {

        try {
            if (model == null)
                initDataModel();

            if (model != null && generalView == null) {
                generalView = new OSImageGeneral("osImageView.viewer", model, this);
                filesView = new OSImageFiles("osImageView.files", model);
                readmeView = new OSImageReadme("osImageView.readme", model);
                // The files tab takes its multi-file mode from the general view.
                // setSupportForMultiFile can change it afterwards.
                filesView.setMultiFile(generalView.supportsMultiFile());

                UIComponent scriptComp = null;
                // The script panel reads scriptView, which initDataModel creates only for
                // configlets, so it is built only in that case.
                if (isConfiglet()) {
                    scriptComp = getScriptTypePanel();
                }

                // Each flag decides whether its child is added. An image gets tabs 0 general, 1
                // image file, 2 readme. A configlet gets tab 0 general with the filter panel and
                // tab 1 dynamic config. isValid relies on the image ordering.
                tabSet = (PanelTabSet) Component.tabset().tabsTop().immediate(false).selected(0).retain()
                        .add(Component.tab().label(msg.get(VIEW_MSG_CAT, "general.tab"))
                                .add(Component.panel().add(generalView.getComponent())
                                        .add(isConfiglet(), getFilterPanel())))
                        .add(!(isConfiglet()), Component.tab().label(msg.get(VIEW_MSG_CAT, "imagefile.tab"))
                                .add(filesView.getComponent()))
                        .add(!(isConfiglet()), Component.tab().label(msg.get(VIEW_MSG_CAT, "readme.tab"))
                                .add(readmeView.getComponent()))
                        .add(isConfiglet(), Component.tab().label(msg.get(VIEW_MSG_CAT, "dynamic.config"))
                                .add(isConfiglet(), scriptComp))

                        .build();

                // The button states are bound by EL rather than fixed here, so the save button's
                // disabled flag and the status text are re-evaluated against this instance on each
                // render.
                ButtonGroupBuilder buttonGroup = Component.buttonGroup()
                        .addButton(Component.button(ButtonType.SAVE).actionListener(EL.get(CONTROLLER, "saveClicked"))
                                .ve("disabled", EL.get(CONTROLLER, "saveDisabled"), Boolean.class))
                        .addCloseButton(EL.get(CONTROLLER, "closeClicked"))
                        .addStatusComponent(EL.get(CONTROLLER, "savingInProgress"), msg.get(VIEW_MSG_CAT, "saving"));

                return Component.panel().autoPanelWidth()
                        .add(Component.panel().styleCSS("height:590px;").add(tabSet))
                        .add(Component.panel().ve("rendered", EL.get(CONTROLLER, "showActionButtons"), Boolean.class).add(buttonGroup))

                        .build();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return Component.panel().build();
    }

    /**
     * The selector is created once and reused. Its entity types, height, title and preselection
     * are applied again on every call.
     */
    private UIComponent getFilterPanel() {
        if (filterSelPanel == null) {
            filterSelPanel = new AdvancedFilterSelection(AdvancedFilterSelection.FilterSeletionMode.SINGLE, null, this);
            filterSelPanel.setDisableNew(true);
        }

        filterSelPanel.setFilterEntityTypes(Arrays.asList("EquipmentManager"));
        filterSelPanel.setHeight(300);
        filterSelPanel.setTitle(msg.get(VIEW_MSG_CAT, "dynamic.title"));

        // Preselects the configlet's stored filter so that reopening an existing record shows its
        // current choice.
        if (model.getFilterId() != null) {
            filterSelPanel.setSelectedEntityIds(Arrays.asList(model.getFilterId()));
        }

        return filterSelPanel.getComponent();
    }

    /**
     * The fresh group's children are cleared and replaced, so the returned panel holds only the
     * script view's component.
     */
    private UIComponent getScriptTypePanel() {
        scriptPanel = (HtmlPanelGroup) Component.panel().add(Component.panel()).build();

        scriptPanel.getChildren().clear();
        scriptPanel.getChildren().add(scriptView.getComponent());

        return scriptPanel;
    }

    private String getConfigURL(String oid) {
        return String.format("http://%s/NetViewFactory/Resource?type=osImageReadme&name=%s", NVContext
                .getCurrent()
                .getAuthentication()
                .getDefaultServer(), oid);
    }

    @Override
    public String getELName() {
        return CONTROLLER;
    }

    public String getAttributeEL(String attribute) {
        return EL.get(getELName(), attribute);
    }

    /**
     * The only case that disables save is a new IMAGE model with no files yet. Every other
     * combination returns false, including a null model.
     */
    public boolean isSaveDisabled() {
        if (this.deployType == IDeployType.IMAGE && model != null && model.isNew()) {
            return !filesView.hasFiles();
        } else if (this.deployType == IDeployType.CONFIGLET) {
            if (model.isNew()) {
                return false;
            }
        }

        return false;
    }

    public OSImageFiles getFiles() {
        return filesView;
    }

    @Override
    public String getLoadingText() {
        return msg.get(VIEW_MSG_CAT, "loading");
    }

    public OSImageData getModel() {
        return model;
    }

    public OSImageReadme getReadme() {
        return readmeView;
    }

    /**
     * Lazily resolves and caches the service, so later callers share the instance fetched in the
     * constructor.
     */
    private IOSImage getService() {
        if (service == null)
            service = ServiceFactory.get(IOSImage.class);

        return service;
    }

    private IFilterService getFilterService() {
        if (filterService == null)
            filterService = ServiceFactory.get(IFilterService.class);

        return filterService;
    }

    public OSImageGeneral getViewer() {
        return generalView;
    }

    /**
     * There are three paths: load by oid, promote configEntity, or create an empty record, flagged
     * true for configlets. Any unsuccessful result or exception posts an error and closes the
     * popup, leaving model null or as last set.
     */
    @Override
    public void initDataModel() {
        try {
            if (osImageOid != null) {
                OSImageParams result = getService().getOSImage(osImageOid);

                if (result != null && result.isSuccess()) {
                    model = result.getOSImage();
                    // Only configlets carry a script, an ACLI DTO and a filter. The script view is
                    // initialised with the current attrLblMap, so setAttrLblMap must run before
                    // loading for the map to reach the view.
                    if (deployType == IDeployType.CONFIGLET) {
                        acliDTO = result.getAcliDTO();
                        script = result.getScript();
                        filter = model.getFilter();

                        scriptView = new PerlCLIScriptView();
                        scriptView.setScriptOnly(true);
                        scriptView.setHideLegend(true);
                        scriptView.setHeight(500);

                        if (scriptView != null) {
                            scriptView.setScriptOnly(true);
                            scriptView.initialize(EL.chain(CONTROLLER, "scriptView"), true, acliDTO, script, attrLblMap);
                        }
                    }
                    prepareReadme();
                } else {
                    Notify.getInstance().error("Unable to retrieve OS Image. Please try again.");
                    close();
                }
            } else {
                OSImageParams result = null;
                if (isPromote) {
                    result = getService().promoteToOSImage(configEntity);
                } else {
                    result = getService().newOSImage(deployType == IDeployType.CONFIGLET);
                }
                if (result != null && result.isSuccess()) {
                    model = result.getOSImage();
                    // A newly created or promoted model does not carry the deploy type, so it is
                    // stamped with the one this view was opened for.
                    model.setDeployType(deployType);
                    if (deployType == IDeployType.CONFIGLET) {
                        acliDTO = result.getAcliDTO();
                        script = result.getScript();
                        scriptView = new PerlCLIScriptView();
                        scriptView.setScriptOnly(true);
                        scriptView.setHideLegend(true);
                        scriptView.setHeight(500);

                        if (scriptView != null) {
                            scriptView.initialize(EL.chain(CONTROLLER, "scriptView"), true, acliDTO, script, attrLblMap);
                        }
                        // New configlets start with an empty filter list rather than null.
                        filterModel = Lists.newArrayList();
                    }
                    prepareReadme();
                } else {
                    Notify.getInstance().error("Unable to create OS Image. Please try again.");
                    close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Notify.getInstance().error(osImageOid != null ? "Unable to retrieve OS Image. Please try again."
                    : "Unable to create OS Image. Please try again.");
            close();
        }
    }

    List<String> getFilterEntityTypes() {
        return Arrays.asList("EquipmentManager");
    }

    public boolean isSavingInProgress() {
        return isSaving;
    }

    public boolean isShowActionButtons() {
        return showButtons;
    }

    public boolean isSaving() {
        return isSaving;
    }

    public void setSaving(boolean isSaving) {
        this.isSaving = isSaving;
    }

    public boolean isEditingFilter() {
        return this.editingFilter;
    }

    public void setEditingFilter(boolean isEditing) {
        this.editingFilter = isEditing;
    }

    /**
     * Image validation checks the tabs in display order and stops at the first invalid one,
     * selecting it so the user sees the problem. For example, valid general and invalid files
     * selects index 1. Configlets always pass.
     */
    boolean isValid() {

        if (deployType == IDeployType.IMAGE) {
            if (!generalView.isValid()) {
                tabSet.setSelectedIndex(0);
                return false;
            } else if (!filesView.isValid()) {
                tabSet.setSelectedIndex(1);
                return false;
            } else if (!readmeView.isValid()) {
                tabSet.setSelectedIndex(2);
                return false;
            }
        }
        return true;
    }

    /**
     * Only models that report a readme get their URL rewritten to point at this server's readme
     * resource for the model's oid.
     */
    private void prepareReadme() {
        if (model.hasReadmeURL()) {
            model.setReadmeURL(getConfigURL(model.getOid()));
        }
    }

    /**
     * The "SAVE" tag passed here comes back as the event's user object, which is how serviceAction
     * recognises this save's result.
     */
    public void saveClicked(ActionEvent event) {
        if (isValid()) {
            isSaving = true;
            ServiceExecutor.runAsync(getService(), this, "SAVE").saveOSImage(model, acliDTO);
        }

    }

    @Override
    public void serviceAction(IServiceEvent event) {

        try {
            String type = (String) event.getUserObject();

            if (type.equals("SAVE")) {
                ModificationParams result = (ModificationParams) event.getResult();
                // The flag is lowered before success is checked, so the status indicator clears on
                // both outcomes. On failure the popup stays open for another attempt.
                isSaving = false;
                if (result.isSuccess()) {
                    // The success text is built from the message key "edit.osimage.save" with the
                    // image name as its single argument.
                    Notify.getInstance().success(msg.fetch("edit.osimage.save", new String[]{getModel().getImageName()}));
                    close();
                } else {
                    Notify.getInstance().error("Unable to save OS Image: " + result.getResponse().getMessage());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void setPopupReference(IPopupPanel<?, ?> popup) {
        this.popup = popup;
    }

    public void setSupportForMultiFile(boolean multiFile) {
        filesView.setMultiFile(multiFile);
    }

    public void showButtons(boolean showButtons) {
        this.showButtons = showButtons;
    }

    public IDeployType getDeployType() {
        return deployType;
    }

    public void setDeployType(IDeployType deployType) {
        this.deployType = deployType;
    }

    public ScriptDTO getScript() {
        return script;
    }

    public void setScript(ScriptDTO script) {
        this.script = script;
    }

    public ACLIDTO getAcliDTO() {
        return acliDTO;
    }

    public void setAcliDTO(ACLIDTO acliDTO) {
        this.acliDTO = acliDTO;
    }

    public Map<String, List<String>> getAttrLblMap() {
        return attrLblMap;
    }

    public void setAttrLblMap(Map<String, List<String>> attrLblMap) {
        this.attrLblMap = attrLblMap;
    }

    public PerlCLIScriptView getScriptView() {
        return scriptView;
    }

    public void setScriptView(PerlCLIScriptView scriptView) {
        this.scriptView = scriptView;
    }

    public boolean isCreateFromFilter() {
        return createFromFilter;
    }

    public void setCreateFromFilter(boolean createFromFilter) {
        this.createFromFilter = createFromFilter;
    }

    public List<BeanEntity> getFilterModel() {
        return filterModel;
    }

    public void setFilterModel(List<BeanEntity> filterModel) {
        this.filterModel = filterModel;
    }

    /**
     * OPEN hides the general view and the action buttons while the selector is in use. DELETED
     * detaches the filter from both this view and the model.
     */
    @Override
    public void filterSelectAction(FilterSelectionEvent event) {
        switch (event.getType()) {
        case OPEN:
            generalView.setHidden(true);
            this.showButtons(false);
            break;
        case CANCEL:
            break;
        case DELETED:
            this.filter = null;
            model.setFilter(null);
            model.setFilterId(null);
            break;
        case DONE:
            // On DONE, the model is updated only when a filter was chosen and either no filter was
            // set before or its OID differs. Re-picking the same filter therefore leaves the model
            // unchanged.
            if (filterSelPanel != null) {
                Filter newFilter = filterSelPanel.getFilter();
                if (newFilter != null) {
                    if (filter == null || (filter != null && newFilter != null && !filter.getFilterOID().equals(
                            newFilter.getFilterOID()))) {
                        filter = filterSelPanel.getFilter();
                        model.setFilter(newFilter);
                        model.setFilterId(newFilter.getFilterOID());
                    }
                }
            }

            break;
        }

        // Leaving the filter selector restores the general view and the action buttons
        switch (event.getType()) {
        case CANCEL:
        case DONE:
            generalView.setHidden(false);
            this.showButtons(true);
            break;
        }
    }
}
