/*
 * Builds and drives a popup editor for report templates. The factory methods wrap a new instance
 * in an AsyncPopup. The constructor registers the instance under a fixed EL id, so the JSF tree
 * built by getComponent binds back to its properties and action methods. initDataModel either
 * builds a default TemplateDTO or loads an existing one (optionally as a copy), and the three tabs
 * plus the attribute selection and properties panels all edit that one shared model. onSave
 * validates the model and submits this view to NVThreadService; onAsyncExecute then performs the
 * save and renderView reports the outcome and closes the popup.
 */
package com.obviro.netview.app.report.editor;

import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.controllers.NVManager;
import com.obviro.netview.controllers.NVThreadService;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.service.async.AsyncWrapper;
import com.obviro.netview.service.async.IAsyncView;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.IAsyncComponent;
import com.obviro.netview.ui.component.core.Notify;
import com.obviro.netview.ui.component.editor.IEditorStateController;
import com.obviro.netview.ui.component.popup.IPopupContext;
import com.obviro.netview.ui.component.popup.panels.AsyncPopup;
import com.obviro.netview.ui.component.rc.core.domain.IEntitySelectorListener;
import com.obviro.netview.ui.component.rc.core.event.EntitySelectionEvent;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nva.portal.log.Log;
import com.obviro.nva.portal.log.Logger;
import com.obviro.nvcore.config.Scope;
import com.obviro.nvcore.config.manager.IDataSourceHandler;
import com.obviro.nvcore.config.popup.IPopupPanel;
import com.obviro.nvcore.el.IController;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvcore.registry.Registry;
import com.obviro.nvsi.inventory.dsi.IDSIService;
import com.obviro.nvsi.report.IReportBridgeService;
import com.obviro.nvsi.report.ReportParams;
import com.obviro.nvsi.transport.ValidationParams;
import com.obviro.reports.api.ReportTemplateType;
import com.obviro.reports.api.model.ReportDTO;
import com.obviro.reports.api.model.TemplateDTO;
import com.obviro.reports.api.model.TemplateGroupAttributeDTO;
import com.obviro.reports.api.model.TemplatePropertiesDTO;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.beans.BeanSummary;
import com.obviro.web.component.builders.base.AbstractInputBuilder;
import com.obviro.web.component.builders.core.ComboSelectBuilder;
import com.obviro.web.component.builders.core.InputTextBuilder;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.common.ButtonType;
import com.obviro.web.component.functions.ISelectItemFunction;
import com.obviro.web.component.layout.forms.ColumnStyle;
import com.obviro.web.component.layout.tabset.TabChangeEvent;
import com.obviro.web.component.layout.tabset.TabChangeListener;
import com.obviro.web.component.util.EL;
import com.obviro.web.component.validator.ValidationResponse;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

import javax.faces.component.UIComponent;
import javax.faces.event.AbortProcessingException;
import javax.faces.event.ActionEvent;
import javax.faces.model.SelectItem;

import org.apache.commons.lang.StringUtils;

/**
 *  TemplateEditorView
 */
public class TemplateEditorView implements IController, IAsyncComponent<UIComponent>, 
	IPopupContext, IEntitySelectorListener, IAsyncView<AsyncWrapper<ReportParams<TemplateDTO, ReportDTO>>>,
	TabChangeListener, IEditorStateController {
	
	static Log LOG = Logger.getLogger(TemplateEditorView.class);
	
	// messaging /////////////////////////////////////////////
	private IMessages msg;
	/**
	 * Message category prefix, used both as a separate category argument and joined with a dot, as
	 * in "template.editor.icon.edit".
	 */
	public static final String MSG_CAT = "template.editor";

	// constants /////////////////////////////////////////////
	
	private static final String CID = "tmpltzEditorId";
	/**
	 * Serves as both the attribute name and the map key of the placeholder grouped attribute that
	 * onSave adds when grouping is checked and no grouped attributes exist.
	 */
	private static final String GROUPED_ATTRIBUTE_CONST = "GROUPED_ON_FIRST_ATTRIBUTE";
	/**
	 * Prepended to the loaded name when copying, so a template named "Sales" opens as "Copy Of
	 * Sales".
	 */
	private static final String COPY_OF = "Copy Of ";

	/**
	 * Page header positions offered in the combo, labelled from "page.header.option.<n>"; new
	 * TABLE templates default to 3 and all other new templates to -1.
	 */
	public static final List<Integer> pageHeaderOptions = Lists.newArrayList(
		-1,	1,2,3
	);
	
	/**
	 * Orientation choices; 2 is the default for new templates and replaces any loaded orientation
	 * below 1.
	 */
	public static final List<Integer> orientationTypes = Lists.newArrayList(
		1,	2
	);
	
	/**
	 * Chart types offered only for COMPARISON templates, labelled from "chart.type.<n>".
	 */
	public static final List<Integer> compChartTypes = Lists.newArrayList(
		8,
		4,
		16
	);
	
	/**
	 * Chart types offered for non-COMPARISON chart templates; new TREND templates start at 2,
	 * which is in this list.
	 */
	public static final List<Integer> trendChartTypes = Lists.newArrayList(
		3,
		2
	);
	
	/**
	 * User-scoped Registry key under which renderView stores the id of a newly created template
	 * after a successful save.
	 */
	public static String RPT_TEMPLATE_LAST_SAVE = "RPT_TEMPLATE_LAST_SAVE";
	
	// fields ////////////////////////////////////////////////
	
	private IPopupPanel<?, ?> popup;
	
	/**
	 * Entity being edited; null means a new template, and with isCopy set the loaded template is
	 * saved as a new one.
	 */
	private BeanEntity context;
	
	/**
	 * Set by onSave to block a second submit and to show the status text; it is cleared on
	 * validation failure or save error.
	 */
	private boolean isSaving;
	
	/**
	 * Refreshed by close so the caller's list picks up the saved template.
	 */
	private IDataSourceHandler<List<BeanEntity>> handler;
	
	private IReportBridgeService service;
	
	private IDSIService dsiService;
	
	/**
	 * The panels receive this reference when getComponent builds them, so initDataModel must set
	 * it first; a later setModel does not reach the panels.
	 */
	private TemplateDTO model;
	
	/**
	 * Together with editInProgress, this feeds isEditing, which disables every tab and both
	 * buttons while true.
	 */
	private boolean selectingEntity;
	
	private boolean isCopy;
	
	private boolean editInProgress;
	
	/**
	 * Starts as the factory argument and is replaced by the loaded template's type in
	 * initDataModel.
	 */
	private ReportTemplateType type;
	
	/**
	 * Bound to the groupOnFirstAttribute checkbox; on load it is true when the template has any
	 * grouped attributes, and onSave turns it back into grouped attribute entries.
	 */
	private boolean groupOnFirstAttribute;

	private TemplateAttributePropertiesPanel propsPanel;

	private TemplateAttributeSelectionPanel attributePanel;

	/**
	 * Decided in onAsyncExecute from whether the model had an id before saving; renderView reads
	 * it.
	 */
	private boolean savedNew;
	
	/**
	 * Set by nameValidator when a different non-empty name is entered, so renderView refreshes the
	 * entity summary after saving an existing template.
	 */
	private boolean nameChanged = false;
	
	private boolean newTemplate = false;
	
	/**
	 * Driven only through setState.
	 */
	private boolean editorDisabled;

	
	// constructors //////////////////////////////////////////
	
	private static TemplateEditorView create(IDataSourceHandler<List<BeanEntity>> handler,
		ReportTemplateType type, BeanEntity context, boolean isCopy)
	{
		// Each editor loads the report_messages bundle for itself.
		return new TemplateEditorView(MessageFactory.load("localization.report_messages"), handler, type, context, isCopy);
	}
	
	/**
	 * The overloads without an IMessages argument load the same bundle and delegate, defaulting
	 * isCopy to false.
	 */
	public static AsyncPopup createPopup(IDataSourceHandler<List<BeanEntity>> handler,
		ReportTemplateType type, BeanEntity context)
	{
		return createPopup(MessageFactory.load("localization.report_messages"),
			handler, type, context, false);
	}
	
	public static AsyncPopup createPopup(IDataSourceHandler<List<BeanEntity>> handler,
		ReportTemplateType type, BeanEntity context, boolean isCopy)
	{
		return createPopup(MessageFactory.load("localization.report_messages"),
			handler, type, context, isCopy);
	}
	
	
	/**
	 * Uses the "new" title when there is no context or when copying; otherwise it uses the edit
	 * title filled with the entity's summary name, or an empty string if no summary is found.
	 */
	public static AsyncPopup createPopup(IMessages msg,
		IDataSourceHandler<List<BeanEntity>> handler,
		ReportTemplateType type, BeanEntity context, boolean isCopy)
	{
		BeanSummary beanSummary = null;
		if(context != null) {
			beanSummary = NVManager.getInstance().getSummary().get(context.getEntityID());
		}
		
		return new AsyncPopup(
			context == null || isCopy ? msg.get(MSG_CAT, "title.new") : msg.fetch(MSG_CAT + ".title.edit",
				new String[]{beanSummary != null ? beanSummary.getName() : ""}),
			msg.get(MSG_CAT+".icon.edit"),
			create(handler, type, context, isCopy));
	}
	
	public static AsyncPopup createPopup(IMessages msg,
		IDataSourceHandler<List<BeanEntity>> handler, ReportTemplateType type)
	{
		// Always opens a new, non-copy editor.
		return new AsyncPopup(msg.get(MSG_CAT,"title.new"),
			msg.get(MSG_CAT + ".icon.edit"),
			create(handler, type, null, false));
	}
	
	/**
	 * Registering under CID makes every EL.get(CID, ...) expression resolve to this instance; the
	 * services are fetched eagerly here and cached in their fields.
	 */
	TemplateEditorView(IMessages msg, IDataSourceHandler<List<BeanEntity>> handler,
		ReportTemplateType type, BeanEntity context, boolean isCopy)
	{
		this.msg = msg;
		this.handler = handler;
		this.context = context;
		this.isCopy = isCopy;
		this.type = type;
		ComponentRegistry.register(CID, this);
		getDSIService();
		getReportService();
	}
	
	public UIComponent getComponent()
	{
		// Builds an 800x520 tabset with General, Inventory and Layout tabs, plus Save and Close
		// buttons. The tabs and both buttons are disabled while isEditing is true, and the status
		// area shows statusText while isSaving is true. Tab switches go to processTabChange.
		PanelBuilder root = Component.panel().add(
			Component.panel().style().size(800,520).end().add(
				Component.tabset().tabChangeListener(EL.get(CID,"processTabChange")).immediate(false).tabsTop().selected(0)
					.add(
						Component.tab().label(msg.get(MSG_CAT,"tab.general.title")).ve("disabled", EL.get(CID,"editing"), Boolean.class)
							.add(getGeneralPanel())
					)
					.add(
						Component.tab().label(msg.get(MSG_CAT,"tab.inventory.title")).ve("disabled", EL.get(CID,"editing"), Boolean.class)
							.add(getAttributeSelectionPanel())
					)
					.add(
						Component.tab().label(msg.get(MSG_CAT,"tab.layout.title")).ve("disabled", EL.get(CID,"editing"), Boolean.class)
							.add(getAttributeLayoutPanel())
					)
			)
		).add(
			Component.buttonGroup()
				.addButton(ButtonType.SAVE, EL.get(CID,"onSave")).ve("disabled", EL.get(CID,"editing"), Boolean.class).end()
				.addButton(ButtonType.CLOSE, EL.get(CID,"onClose")).ve("disabled", EL.get(CID,"editing"), Boolean.class).end()
				.addStatus(EL.get(CID,"statusShowing"), EL.get(CID,"statusText"))
		);
		
		return root.build();
	}
	
	/**
	 * Built here once, because the chart type combo and the summarizeByGroup checkbox are only
	 * added for non-TABLE templates. The name field submits immediately and is checked by
	 * nameValidator.
	 */
	private UIComponent getGeneralPanel()
	{
		// The advanced section is appended below the general form.
		UIComponent advPanel = getAdvancedPanel();
		
		// chart type selection list
		ComboSelectBuilder php = Component.comboSelection("chartType").required(true)
				.items(type == ReportTemplateType.COMPARISON ? compChartTypes : trendChartTypes, new ChartTypeSelectItemFunction())
				.ve("value", getModelEL("chartType"), Integer.class)
				.partialSubmit(true);
		
		// form panel
		return Component.panel().add(
				Component.formLayout().id("rpttempgSet").section(msg.get(MSG_CAT,"section.general.title"))
					.localization(msg, MSG_CAT).columnStyle(ColumnStyle.INLINE_LABELS_LEFT).hideHints(true)
					.column()
					.addField((AbstractInputBuilder<?>)Component.inputText("name").required(true)
						.ve("value", getModelEL("name"), String.class).partialSubmit(true)
						.immediate(true).validate().callback(EL.get(CID,"nameValidator"))
					).addField(
						(AbstractInputBuilder<?>)Component.inputText("description")
						.ve("value", getModelEL("description"), String.class)
					)
					.addField(type != ReportTemplateType.TABLE, 
						(AbstractInputBuilder<?>)php
					)
					.addField(type != ReportTemplateType.TABLE,
						(AbstractInputBuilder<?>)Component.checkbox("summarizeByGroup")
							.ve("value", getModelEL("summarizeByGroup"), Boolean.class)
				).end()
			)
				.add(advPanel != null, advPanel)
		.build();
	}
	
	/**
	 * Fields rendered through advancedDisabled appear only when isAdvancedDisabled returns true.
	 * printChartDetails uses partial submit, so toggling it can re-evaluate that binding. The
	 * maxEntities spinner (1 to 100, default 10) is rendered only for TREND templates.
	 */
	private UIComponent getAdvancedPanel()
	{
		// page header position selection list
		ComboSelectBuilder phpCombo = Component.comboSelection("pageHeaderPosition").required(true)
					.items(pageHeaderOptions, new PageHeaderSelectItemFunction())
					.ve("value", getAdvModelEL("pageHeaderPosition"), Integer.class)
					.ve("rendered", getEL("advancedDisabled"), Boolean.class)
					.partialSubmit(true);
		
		ComboSelectBuilder orientCombo = Component.comboSelection("orientation").required(true)
					.items(orientationTypes, new OrientSelectItemFunction())
					.ve("value", getAdvModelEL("orientation"), Integer.class)
				.partialSubmit(true);
		
		return Component.panel().add(
				Component.formLayout().id("rpttempAdvSet").section(msg.get(MSG_CAT,"section.advanced.title"))
				.localization(msg, MSG_CAT).hideHints(true).columnStyle(ColumnStyle.INLINE_LABELS_LEFT)
					.column().addField(orientCombo)
					.addField(type != ReportTemplateType.TABLE,
						(AbstractInputBuilder<?>)Component.checkbox("printChartDetails")
							.ve("value", getAdvModelEL("printChartDetails"), Boolean.class).partialSubmit(true)
					).addField(
						(AbstractInputBuilder<?>)Component.checkbox("summary")
							.ve("value", getAdvModelEL("summary"), Boolean.class)
							.ve("rendered", getEL("advancedDisabled"), Boolean.class)
					)
					.addField(
						(AbstractInputBuilder<?>)Component.checkbox("useSeparator")
							.ve("value", getAdvModelEL("useSeparator"), Boolean.class)
							.ve("rendered", getEL("advancedDisabled"), Boolean.class)
					).addField(phpCombo)
					.addField(
						(AbstractInputBuilder<?>)Component.checkbox("rowSplit")
							.ve("value", getAdvModelEL("rowSplit"), Boolean.class)
							.ve("rendered", getEL("advancedDisabled"), Boolean.class)
					).addField(
						(AbstractInputBuilder<?>)Component.checkbox("groupOnFirstAttribute")
							.ve("value", getEL("groupOnFirstAttribute"), String.class)
							.ve("rendered", getEL("advancedDisabled"), Boolean.class)
					)
					.addField(
						(AbstractInputBuilder<?>)Component.checkbox("dataOnly")
							.ve("value", getAdvModelEL("dataOnly"), Boolean.class)
							.ve("rendered", getEL("advancedDisabled"), Boolean.class)
					).addField(
						(AbstractInputBuilder<?>)Component.spinner("maxEntities")
							.value(10).stepFactor(1).min(1).max(100) .partialSubmit(true)
							.style().width(20).end()
							.ve("value", getAdvModelEL("maxEntities"), Integer.class)
							.ve("rendered", getEL("maxEnabled"), Boolean.class)
					).end()
			)
		.build();
	}
	
	public boolean isMaxEnabled()
	{
		if(type == ReportTemplateType.TREND)
			return true;
		else
			return false;
	}
	
	/**
	 * A true result makes the bound advanced fields render. It is always true for TABLE; for other
	 * types it follows printChartDetails, so a COMPARISON template with printChartDetails
	 * unchecked hides summary, separator and row split.
	 */
	public boolean isAdvancedDisabled()
	{
		if(type != ReportTemplateType.TABLE)
			return (model != null && model.getProperties() != null && model.getProperties().isPrintChartDetails());
		else
			return true;
	}

	private UIComponent getAttributeSelectionPanel()
	{
		// Kept in a field, and given the same model instance that the other tabs edit.
		attributePanel = TemplateAttributeSelectionPanel.create(model, service, dsiService, msg);
		return Component.panel().add(attributePanel.getComponent()).build();
	}
	
	private UIComponent getAttributeLayoutPanel()
	{
		// Kept so processTabChange can refresh its table; it must be built here before the Layout
		// tab is selected.
		propsPanel = TemplateAttributePropertiesPanel.create(model, dsiService, msg, this);
		return Component.panel().add(propsPanel.getComponent()).build();
	}

	// properties ////////////////////////////////////////////
	
	/**
	 * Property meta: 'edit mode'.
	 * @return boolean
	 */
	public boolean isEditing()
	{
		// True while either an edit or an entity selection is under way.
		return isEditInProgress() || isSelectingEntity();
	}
	
	public TemplateDTO getModel()
	{
		return model;
	}
	
	public void setModel(TemplateDTO model)
	{
		this.model = model;
	}
	
	private String getEL(String prop)
	{
		return EL.get(CID, prop);
	}
	/**
	 * For example, getModelEL("name") binds to the model.name property of the registered instance.
	 */
	private String getModelEL(String prop)
	{
		return EL.get(CID, "model."+prop);
	}
	
	private String getAdvModelEL(String prop)
	{
		// Reaches into the nested TemplatePropertiesDTO, for example model.properties.orientation.
		return EL.get(CID, "model.properties."+prop);
	}

	// interface IController ///////////////////////////////////////////
	
	@Override
	public String getELName() {
		return CID;
	}

	// interface IAsyncComponent ///////////////////////////////////////////
	
	@Override
	public String getLoadingText() {
		return msg.get(MSG_CAT, "loading");		
	}

	/**
	 * For a new template, fills in defaults: owner "User", the given type, chart type 2 for TREND,
	 * and properties with separator, row split and summary on, orientation 2, max entities 10.
	 * Otherwise it loads the template through the report service and normalises it. A failed load
	 * notifies and closes the popup; any exception is reported through Notify.
	 */
	@Override
	public void initDataModel() {
		try {
			if(context == null) {
				model = new TemplateDTO();
				model.setOwner("User");
				model.setType(type);
				if(type == ReportTemplateType.TREND) {
					model.setChartType(2);
				}
				model.setProperties(new TemplatePropertiesDTO());
				model.getProperties().setUseSeparator(true);
				model.getProperties().setOrientation(2);
				model.getProperties().setRowSplit(true);
				model.getProperties().setSummary(true);
				model.getProperties().setPageHeaderPosition(
					type == ReportTemplateType.TABLE ? 3 :
					-1);
				model.getProperties().setPrintChartDetails(false);
				model.getProperties().setMaxEntities(10);
			} else {
				// Runs synchronously inside the async load step.
				ReportParams<TemplateDTO, ReportDTO> results = getReportService().getReportTemplateDTOForEdit(context.getEntityID());
				if(results.isSuccess()) {
					model = results.getModel();
					// Only the name is changed at this point; the ids are cleared after the type
					// and grouping flag are read.
					if(isCopy) {
						model.setName(COPY_OF+model.getName());
					}
					// A null or non-positive limit becomes 10, so the spinner's minimum of 1 is
					// respected.
					if( model.getProperties().getMaxEntities() == null
						|| model.getProperties().getMaxEntities() <= 0) {
						model.getProperties().setMaxEntities(10);
					}
					type = model.getType();
					groupOnFirstAttribute = (model.getGroupedAttributes() != null && model.getGroupedAttributes().size() > 0);
					if(isCopy) {
						// Clearing both ids makes the later save create a new template instead of
						// overwriting the source.
						model.setOid(null);
						model.setId(null);
					}
					if(model.getProperties() != null 
						&& model.getProperties().getOrientation() < 1) {
						model.getProperties().setOrientation(2);
					}
				}
				else {
					Notify.getInstance().error("Unable to load instance data: " + results.getResponse().getMessage());
					close();
				}
			}
			
			// A copy counts as new, since its id was cleared above.
			setNewTemplate(model.getId() == null);
		} catch(Exception e) {
			Notify.getInstance().error("Exception: "+ e.getMessage());
			e.printStackTrace();
		}
		
	}

	// interface IEntitiySelectorListener ///////////////////////////////////////////
	
	@Override
	public void selectionApplied(EntitySelectionEvent event) {
		// For every event type, selectingEntity is cleared so isEditing can turn false and
		// re-enable the tabs and buttons.
		try {
			if(event.getType() == EntitySelectionEvent.Type.SELECT_MULTI
				|| event.getType() == EntitySelectionEvent.Type.SELECT_SINGLE) {
				event.getSelection();
				
			}
			
			// De activate the selection context
			selectingEntity = false;
		} catch(Exception e) {
			Notify.getInstance().error("Exception: ", e.getMessage());
		}
	}
	
	// interface: IPopupContext ///////////////////////////////////////////
	
	@Override
	public void setPopupReference(IPopupPanel<?, ?> popup) {
		// Held so close can dismiss the popup.
		this.popup = popup;
	}
	
	// view controller ///////////////////////////////////////////
	
	public boolean isStatusShowing()
	{
		return isSaving;
	}
	
	public String getStatusText()
	{
		return msg.get(MSG_CAT,"saving");
	}
	
	public void onClose(ActionEvent e)
	{
		close();
	}

	/**
	 * Called from the Close button, on a failed load, and after a successful save.
	 */
	private void close() {
		if(popup != null) {
			popup.close();
		}
		if(handler != null) {
			handler.refresh();
		}
	}
	
	/**
	 * Does nothing while a save is pending. It normalises the model first: a copy's id is cleared,
	 * and grouped attributes are set from the checkbox. It then validates the attributes and
	 * submits the save on a background thread.
	 */
	public void onSave(ActionEvent event)
	{
		if(!isSaving) {
			isSaving = true;
			if(isCopy) {
				model.setId(null);
			}
			// When checked, ensures that the map exists and holds at least one entry, adding the
			// placeholder if it is empty; when unchecked, any grouped attributes are cleared.
			if(groupOnFirstAttribute) {
				Map<String,TemplateGroupAttributeDTO> groupAttrs = model.getGroupedAttributes();
				if(groupAttrs == null) {
					groupAttrs = Maps.newHashMap();
					model.setGroupedAttributes(groupAttrs);
				}
				if(model.getGroupedAttributes().size() == 0) {
					TemplateGroupAttributeDTO ga = new TemplateGroupAttributeDTO();
					ga.setAttribute(GROUPED_ATTRIBUTE_CONST);
					groupAttrs.put(GROUPED_ATTRIBUTE_CONST, ga);
				}
			} else {
				if(model.getGroupedAttributes() != null)
					model.getGroupedAttributes().clear();
			}
			isSaving = true;
			// Picks the warning by type. TREND always falls through, since isValidTrendTemplate is
			// always true. A COMPARISON with null attributes gets the compare warning, while one
			// with an empty list passes isValidCompareTemplate and gets the empty error.
			if(!isValidTemplate()) {
				if(model.getType() == ReportTemplateType.TREND && !isValidTrendTemplate()) {
					Notify.getInstance().warn(
						msg.get(MSG_CAT, "validation"), 
						msg.get(MSG_CAT, "validation.trend")
					);
				}
				else
				if(model.getType() == ReportTemplateType.COMPARISON && !isValidCompareTemplate()) {
					Notify.getInstance().warn(
						msg.get(MSG_CAT, "validation"), 
						msg.get(MSG_CAT, "validation.compare")
					);
				}
				else {
					Notify.getInstance().error(
						msg.get(MSG_CAT, "validation"), 
						msg.get(MSG_CAT, "validation.empty")
					);
				}
				isSaving = false;
				return;
			}
		
			// The wrapper starts with no user object; onAsyncExecute fills in the save result or
			// the throwable.
			NVThreadService.asyncSubmit(this, AsyncWrapper.<ReportParams<TemplateDTO, ReportDTO>>create(null));		}
	}
	
	/**
	 * False only when a model exists and its attribute list is null or empty; a null model counts
	 * as valid.
	 */
	private boolean isValidTemplate() {
		if(model != null 
			&& (model.getAttributes() == null || model.getAttributes().size() == 0)) {
			return false;
		}
		return true;
	}

	private boolean isValidTrendTemplate() {
		return true;
	}
	
	/**
	 * Fails on null attributes or on more than one attribute, so lists of size 0 or 1 pass.
	 */
	private boolean isValidCompareTemplate() {
		if(model != null 
			&& (model.getAttributes() == null || model.getAttributes().size() > 1)) {
			return false;
		}
		return true;
	}

	/**
	 * Parses the text after the last "::" as a Long, so "template::42" gives 42. Without "::",
	 * lastIndexOf returns -1 and parsing starts at index 1. A null or non-numeric suffix yields
	 * null.
	 */
	public static Long getLongIdFromOid(String oid) {
		try {
			if(oid == null)
				return null;
			return Long.valueOf(oid.substring(oid.lastIndexOf("::")+2));
		} catch(NumberFormatException e) {}
		return null;
	}

	private IReportBridgeService getReportService()
	{
		// The fetched service is cached in the field.
		if(service == null) {
			service = ServiceFactory.get(IReportBridgeService.class);
		}
		return service;
	}

	private IDSIService getDSIService()
	{
		if(dsiService == null) {
			dsiService = ServiceFactory.get(IDSIService.class);
		}
		return dsiService;
	}
	
	/**
	 * Property group: 'validator'.
	 * @return ValidationResponse
	 */
	public ValidationResponse nameValidator(UIComponent component, Object value)
	{
		// A null value passes. Only a non-empty name that differs from the model's current name is
		// checked against the service, together with the model id. nameChanged is set whether or
		// not that check fails.
		if(value == null)
			return ValidationResponse.success();
		String name = String.valueOf(value);
		if(StringUtils.isNotEmpty(name) && !name.equals(model.getName())) {
			nameChanged =true;
			ValidationParams valParams = getReportService().isTemplateNameInUse(name, model.getId());
			if(valParams.isError()) {
				return ValidationResponse.failed(msg.fetch("template.editor.name.in.use", new String[]{name}));
			}
		}
		return ValidationResponse.success();
	}

	/**
	 * savedNew is recorded from the model id before the save call. The save result is stored in
	 * the wrapper, and any Throwable is captured there rather than thrown, so renderView sees
	 * either outcome.
	 */
	@Override
	public void onAsyncExecute(AsyncWrapper<ReportParams<TemplateDTO, ReportDTO>> userObject) {
		try{
			Thread.sleep(100L);
			if(model.getId() == null) {
				savedNew = true;
			} else {
				savedNew  = false;
			}
			userObject.setUserObject(getReportService().saveReportTemplateDTO(model));
		} catch(Throwable t) {
			userObject.setThrowable(t);
		}
	}

	/**
	 * On success, it records the new id in the user registry (for new templates only), closes the
	 * popup and announces the saved name. isSaving stays true because it equals isSuccess. Any
	 * thrown error or unsuccessful response re-enables saving and shows the error message.
	 */
	@Override
	public void renderView(AsyncWrapper<ReportParams<TemplateDTO, ReportDTO>> userObject) {
		ReportParams<TemplateDTO, ReportDTO> saveParams = userObject.getUserObject();
		if(!userObject.hasError()) {
			isSaving = saveParams.isSuccess();
			if(saveParams.isSuccess()) {
				if(savedNew && saveParams.getModel() != null) {
					Registry.setScopedValue(Scope.USER, RPT_TEMPLATE_LAST_SAVE, saveParams.getModel().getId());
				}
				close();
				Notify.getInstance().success(msg.fetch("template.editor.saved", new String[]{model.getName()})
				);
				// After renaming an existing template, it waits briefly and refreshes the cached
				// summary for the edited entity, so its new name shows.
				if(!savedNew && nameChanged) {
					try{
						Thread.sleep(100L);
						if(context.getEntityID() != null) {
							NVManager.getInstance().refreshSummary(context.getEntityID());
						}
						nameChanged = false;
					} catch(InterruptedException e) {}
				}
				return;
			}
		}
		isSaving = false;
		Notify.getInstance().error(
			userObject.hasError() ? userObject.getThrowable().getMessage() :
			saveParams.getResponse().getMessage());
	}
	
	// property accessors ///////////////////////////////////////////
	
	public void setEditInProgress(boolean editInProgress) {
		this.editInProgress = editInProgress;
	}
	public boolean isEditInProgress() {
		return editInProgress;
	}

	public void setSelectingEntity(boolean selectingEntity) {
		this.selectingEntity = selectingEntity;
	}
	public boolean isSelectingEntity() {
		return selectingEntity;
	}
	
	public ReportTemplateType getType() {
		return type;
	}

	public void setType(ReportTemplateType type) {
		this.type = type;
	}
	
	public boolean isGroupOnFirstAttribute() {
		return groupOnFirstAttribute;
	}

	public void setGroupOnFirstAttribute(boolean groupOnFirstAttribute) {
		this.groupOnFirstAttribute = groupOnFirstAttribute;
	}
	
	/**
	 * Labels each page header value from "page.header.option.<n>", for example
	 * "page.header.option.3".
	 */
	class PageHeaderSelectItemFunction implements ISelectItemFunction<Integer>
	{
		@Override
		public SelectItem apply(Integer from) {
			return new SelectItem(from, msg.get(MSG_CAT, "page.header.option." + from));
		}
	}
	
	/**
	 * Labels each orientation from "orientation.option.<n>", for example "orientation.option.2".
	 */
	class OrientSelectItemFunction implements ISelectItemFunction<Integer>
	{
		@Override
		public SelectItem apply(Integer from) {
			return new SelectItem(from, msg.get(MSG_CAT, "orientation.option." + from));
		}
	}
	
	/**
	 * Labels each chart type from "chart.type.<n>".
	 */
	class ChartTypeSelectItemFunction implements ISelectItemFunction<Integer>
	{
		@Override
		public SelectItem apply(Integer from) {
			return new SelectItem(from, msg.get(MSG_CAT, "chart.type." + from));
		}
	}

	@Override
	public void processTabChange(TabChangeEvent event) throws AbortProcessingException {
		// Index 2 is the third tab, Layout; its properties table is refreshed every time it is
		// entered.
		if(event.getNewTabIndex() == 2) {
			// going to attribute props tab
			propsPanel.refreshTable();
		}
	}

	public boolean isNewTemplate() {
		return newTemplate;
	}

	public void setNewTemplate(boolean newTemplate) {
		this.newTemplate = newTemplate;
	}

	public boolean isEditorDisabled() {
		return editorDisabled;
	}
	
	@Override
	public void setState(STATE state) {
		// Only DISABLED sets the flag; any other state clears it.
		editorDisabled = (state == STATE.DISABLED);
	}
	
}
