/*
 * Builds an editor for SC-WorkOrder bean objects that can create, edit or copy a work order, and
 * adds a save-and-submit action. The factories pass an oid for edit and copy, which sets
 * ignoreTarget, so the target-first flow and its definition filter are skipped and getComponent
 * builds the editor panel directly. onSaveSubmit sets isSaveSubmit and fetches the SC service
 * before saving. When renderView then runs with that flag set and an error-free model, it submits
 * the entity as a work order and either closes the popup or swaps the root content for a job
 * viewer.
 */
package com.obviro.netview.app.service.editor;

import com.obviro.common.collections.Tuples;
import com.obviro.netview.app.core.cpanel.settings.panels.JobViewerSettings;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.rc.beanobject.BeanObjectTargetFirstEditor;
import com.obviro.netview.ui.component.rc.jobviewer.JobViewer;
import com.obviro.nvcore.config.manager.IDataSourceHandler;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvsi.inventory.dsi.IBOCreateParams;
import com.obviro.nvsi.sc.ISCService;
import com.obviro.nvsi.transport.model.BeanObject;
import com.obviro.transport.attributes.AttributeProp;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.filter.Filter;
import com.obviro.transport.filter.FilterConcatOperator;
import com.obviro.transport.filter.FilterCriteriaGroup;
import com.obviro.transport.filter.FilterCriteriaProperty;
import com.obviro.transport.filter.FilterOperator;
import com.obviro.transport.filter.FilterValueCriteria;
import com.obviro.web.component.builders.composite.ButtonGroupBuilder;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.common.ButtonType;
import com.obviro.web.component.ifw.html.HtmlPanelGroup;
import com.google.common.collect.Lists;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;

public class WorkOrderEditor extends BeanObjectTargetFirstEditor {
    /**
     * Set only by onSaveSubmit and cleared on both branches of renderView, so it affects just the
     * next render after that button.
     */
    boolean isSaveSubmit;
    /**
     * True whenever an oid is supplied (edit and copy); the superclass target-first component is
     * then bypassed.
     */
    boolean ignoreTarget;

    /**
     * Obtained lazily in onSaveSubmit only; the submit branch of renderView relies on that having
     * happened.
     */
    ISCService sc;
    IMessages msg;
    static final String MSG_CAT = "workorder.editor";

    protected WorkOrderEditor(String oid, IBOCreateParams params,
	    IDataSourceHandler<List<BeanEntity>> handler, Tuples.T2<String, String> entityTypeAttributeName) {
	super("SC-WorkOrder", oid, params, handler, entityTypeAttributeName);
	this.ignoreTarget = oid != null;
	// Only new work orders (null oid) get the filter used to pick a work order definition.
	if (!this.ignoreTarget) {
	    this.entityFilter = filter();
	}
    }

    public static WorkOrderEditor create(IDataSourceHandler<List<BeanEntity>> handler,
	    Tuples.T2<String, String> entityTypeAttributeName) {
	return new WorkOrderEditor(null, null, handler, entityTypeAttributeName);
    }

    public static WorkOrderEditor create(IDataSourceHandler<List<BeanEntity>> handler,
	    Tuples.T2<String, String> entityTypeAttributeName, Map<String, Serializable> additionalParams) {
	WorkOrderEditor boe = new WorkOrderEditor(null, null, handler, entityTypeAttributeName);
	// Assigned after construction, so the constructor and filter setup never see these parameters.
	boe.additionalParams = additionalParams;
	return boe;
    }

    public static WorkOrderEditor edit(String oid, IDataSourceHandler<List<BeanEntity>> handler) {
	return new WorkOrderEditor(oid, null, handler, null);
    }

    public static WorkOrderEditor copy(String oid, IDataSourceHandler<List<BeanEntity>> handler) {
	WorkOrderEditor woe = new WorkOrderEditor(oid, null, handler, null);
	// Copy reuses the edit path with the same oid and only raises the isCopy flag.
	woe.isCopy = Boolean.TRUE;
	return woe;
    }

    @Override
    public void initDataModel() {
	super.initDataModel();
	// Loaded after the superclass init; createButtons reads msg for button titles, so buttons must
	// be built after this runs.
	this.msg = MessageFactory.load("localization.services_messages");
    }

    @Override
    public UIComponent getComponent() {
	// Without an oid the superclass builds its target-first view.
	if (!ignoreTarget) {
	    return super.getComponent();
	}
	// The target data must be initialised before getEditor builds the form inside the min-width
	// panel.
	initDataWithTarget();
	this.root = Component.panel().styleCSS("min-width:750px;").add(getEditor()).build();
	return this.root;
    }

    @Override
    protected ButtonGroupBuilder createButtons() {
	// The AutoSubmit attribute is hidden in the form whenever the model carries it.
	if (this.model != null && this.model.hasAttribute("SC-WorkOrder_AutoSubmit")) {
	    this.model.getAttribute("SC-WorkOrder_AutoSubmit").setProperty(AttributeProp.HIDDEN, true);
	}
	// Buttons exist only inside a popup; otherwise null is returned.
	if (this.popup != null) {
	    // An updatable model gets Save, Save and Submit (EXECUTE, id saveSubmitButton) and Close,
	    // all disabled through buttonsDisabled, plus a saving status; a read-only model gets only
	    // Close.
	    if (model.isUpdatedable()) {
		return Component.buttonGroup()
			.addButton(
				Component.button(ButtonType.SAVE).toggleStateOnSubmit(false)
					.actionListener(getEL("onSave")).ve("disabled", getEL("buttonsDisabled"), Boolean.class))
			.addButton(Component.button(ButtonType.EXECUTE).toggleStateOnSubmit(false)
				.id("saveSubmitButton").title(msg.get(MSG_CAT, "saveSubmit"))
				.actionListener(getEL("onSaveSubmit"))
				.ve("disabled", getEL("buttonsDisabled"), Boolean.class))
			.addButton(
				Component.button(ButtonType.CLOSE).actionListener(getEL("onClose"))
					.ve("disabled", getEL("buttonsDisabled"), Boolean.class))
			.addStatusComponent(getEL("saving"), msg.get(MSG_CAT, "saving"));
	    } else {
		return Component.buttonGroup().addCloseButton(getEL("onClose"));
	    }
	}
	return null;
    }

    public void onSaveSubmit(ActionEvent e) {
	// The flag is raised before validation, and the service is fetched here so renderView can
	// submit.
	this.isSaveSubmit = Boolean.TRUE;
	if (this.sc == null) {
	    this.sc = ServiceFactory.get(ISCService.class);
	}
	if (this.isValidBeforeSave()) {
	    save();
	}
    }

    @Override
    public void onSave(ActionEvent e) {
	if (this.isValidBeforeSave()) {
	    save();
	}
    }

    @Override
    public void renderView(BeanObject threadModel) {
	// Submission needs both the save-and-submit flag and a model without errors; anything else
	// falls back to the default render.
	if (this.isSaveSubmit && !this.model.hasError()) {
	    this.isSaveSubmit = Boolean.FALSE;
	    this.isSaving = false;
	    // The user setting decides between closing the popup and showing the job viewer in place.
	    boolean showJobViewer = JobViewerSettings.getSettings().showViewerAfterExecution();
	    if (!showJobViewer && this.popup != null) {
		// The popup is closed before submitting, passing the work order name.
		this.popup.closeAsJobSubmitted(this.model.getValue("SC-WorkOrder_Name"));
	    }
	    // Submits a one-element list holding the saved entity id and gets back the job id.
	    String jobId = this.sc.submitWorkOrders(Lists.newArrayList(this.model.getEntityID()));
	    if (showJobViewer) {
		// Clearing the style drops the min-width set in getComponent; the editor children are
		// replaced by the job viewer and a Close button panel.
		this.root.setStyle(null);
		this.root.getChildren().clear();
		this.root.getChildren().add(JobViewer.getViewerWrapped(jobId, true));
		this.root.getChildren()
			.add(Component.panel().add(Component.button(ButtonType.CLOSE).actionListener(getEL("onClose")))
				.build());
	    }
	    // Refreshes the owning data source so the list reflects the submitted work order.
	    if (this.handler != null) {
		this.handler.refresh();
	    }
	} else {
	    this.isSaveSubmit = Boolean.FALSE;
	    super.renderView(threadModel);
	}
    }

    /**
     * Filter on SC-WorkOrder with an AND group: a hidden criterion requiring UserEnabled to equal
     * true, plus a visible Name CONTAINS criterion with value "*".
     */
    private Filter filter() {
	Filter f = new Filter("SC-WorkOrder");
	FilterCriteriaGroup fg = new FilterCriteriaGroup(FilterConcatOperator.AND);
	FilterValueCriteria<Boolean> fv = new FilterValueCriteria<Boolean>("SC-WorkOrderDefinition_UserEnabled",
		FilterOperator.EQUAL, Boolean.TRUE);
	fv.setProperty(FilterCriteriaProperty.HIDDEN);
	fg.addFilter(fv);
	fg.addFilter(new FilterValueCriteria("SC-WorkOrderDefinition_Name", FilterOperator.CONTAINS, "*"));
	f.setFilterCriteria(fg);
	return f;
    }
}
