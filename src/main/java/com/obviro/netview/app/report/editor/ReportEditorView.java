/*
 * Drives a tabbed JSF popup that creates, edits or copies a report, including its template, its
 * group or report targets and its filter. A static createPopup wraps a new instance in an
 * AsyncPopup. The constructor registers the instance under CID, so every EL expression built with
 * CID resolves back to it. initDataModel fills model, templateDTO, groupModel and
 * selectedEntityType, and getComponent then builds the tabs from that state. Nested entity
 * selectors report back through selectionApplied, and the filter editor reports through
 * filterSelectAction. onSave folds groupModel, the template and the filter into the DTO and hands
 * the save to NVThreadService, which calls onAsyncExecute and then renderView.
 */
package com.obviro.netview.app.report.editor;

import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.common.view.columns.UserColumnFunctions;
import com.obviro.netview.common.view.columns.UserColumnFunctions.TableCellButton.CellButton;
import com.obviro.netview.controllers.NVManager;
import com.obviro.netview.controllers.NVThreadService;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.service.async.AsyncWrapper;
import com.obviro.netview.service.async.IAsyncView;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.IAsyncComponent;
import com.obviro.netview.ui.component.core.Notify;
import com.obviro.netview.ui.component.core.SummarySelection;
import com.obviro.netview.ui.component.popup.IPopupContext;
import com.obviro.netview.ui.component.popup.panels.AsyncPopup;
import com.obviro.netview.ui.component.rc.core.EntitySelectionView;
import com.obviro.netview.ui.component.rc.core.domain.IEntitySelectorListener;
import com.obviro.netview.ui.component.rc.core.event.EntitySelectionEvent;
import com.obviro.netview.ui.component.rc.filter.AdvancedFilterSelection;
import com.obviro.netview.ui.component.rc.filter.domain.IFilterSelectorListener;
import com.obviro.netview.ui.component.rc.filter.event.FilterSelectionEvent;
import com.obviro.netview.ui.composite.table.builder.EntityTableBuilder;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nva.portal.log.Log;
import com.obviro.nva.portal.log.Logger;
import com.obviro.nvcore.config.Scope;
import com.obviro.nvcore.config.manager.IDataSourceHandler;
import com.obviro.nvcore.config.manager.columns.ColumnDescriptor;
import com.obviro.nvcore.config.popup.IPopupPanel;
import com.obviro.nvcore.el.IController;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvcore.registry.Registry;
import com.obviro.nvsi.inventory.dsi.IDSIService;
import com.obviro.nvsi.inventory.filter.IFilterService;
import com.obviro.nvsi.report.IReportBridgeService;
import com.obviro.nvsi.report.ReportParams;
import com.obviro.nvsi.transport.ReturnParams;
import com.obviro.nvsi.transport.ValidationParams;
import com.obviro.redcell.interfaces.dsi.util.DSIEntityIdUtil;
import com.obviro.reports.api.ReportType;
import com.obviro.reports.api.model.ReportDTO;
import com.obviro.reports.api.model.ReportTargetDTO;
import com.obviro.reports.api.model.TemplateDTO;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.beans.BeanInfo;
import com.obviro.transport.beans.BeanSummary;
import com.obviro.transport.beans.property.EntityTypeProperty;
import com.obviro.transport.filter.Filter;
import com.obviro.transport.filter.FilterCriteriaProperty;
import com.obviro.transport.filter.FilterOperator;
import com.obviro.transport.filter.FilterValueCriteria;
import com.obviro.web.component.builders.composite.ButtonGroupBuilder;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.builders.core.PanelSectionBuilder;
import com.obviro.web.component.builders.core.SimplePopupBuilder;
import com.obviro.web.component.common.ButtonType;
import com.obviro.web.component.ifw.html.HtmlPanelGroup;
import com.obviro.web.component.layout.forms.ColumnStyle;
import com.obviro.web.component.layout.forms.InputType;
import com.obviro.web.component.layout.tabset.TabChangeEvent;
import com.obviro.web.component.layout.tabset.TabChangeListener;
import com.obviro.web.component.util.EL;
import com.obviro.web.component.util.FacesUtils;
import com.obviro.web.component.validator.ValidationResponse;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.faces.component.UIComponent;
import javax.faces.event.AbortProcessingException;
import javax.faces.event.ActionEvent;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;

/**
 * Popup view for creating, copying and editing reports, including their targets and filter.
 */
public class ReportEditorView implements IController, IAsyncComponent<UIComponent>, IPopupContext,
		IEntitySelectorListener, IAsyncView<AsyncWrapper<ReportParams<ReportDTO, TemplateDTO>>>, TabChangeListener, IFilterSelectorListener {

	/** LOG **/
	static Log LOG = Logger.getLogger(ReportEditorView.class);
	/**MESSAGES**/
	private IMessages msg = MessageFactory.load("localization.report_messages");
	/** CATEGORY **/
	private static final String MSG_CAT = "report.editor";
	/** SUPPORT GROUPS **/
	private static Set<String> SUPPORT_GROUPS = Sets.newHashSet("EquipmentManager",
			"Equipment", "Card", "Port", "Interface");
	/**PROXY TO POP UP*/
	private IPopupPanel<?, ?> popup;
	/** popup panel instance being hosted***/
	private SimplePopupBuilder pp;
	/**Instance to edit*/
	private BeanEntity context;
	/**Save in progress flag*/
	private boolean isSaving;
	/** data handler */
	private IDataSourceHandler<List<BeanEntity>> handler;
    /** service */
	private IReportBridgeService service;
	/**inventory services**/
	private IDSIService dsiService;
	/**Model data**/
	private ReportDTO model;
	/** selected groups **/
	private List<BeanEntity> groupModel;
	/** History **/
	private List<BeanEntity> historyModel;

	/** ELs **/
	private static final String CID = "rptEditorPnlViewerId";
	/** entity selector **/
	private EntitySelectionView.EntitySelectionViewBuilder entitySelector;
	/** true while the entity selection popup is showing **/
	private boolean selectingEntity;
	// HISTORY
	/** Builder reference **/
	private EntityTableBuilder bTable;
	/** copy mode flag **/
	private boolean isCopy;
	/** summary selection view providing selection of report templates **/
	private SummarySelection templateSelect;
	// GROUPS
	/** panel component for all group/table details **/
	private HtmlPanelGroup groupPanel;
	/** panel for filter select **/
	private HtmlPanelGroup filterPanel;
	// FILTER
	/** selected entity type of the template **/
	private BeanInfo selectedEntityType;
	/** advanced filter instance for reports **/
	private AdvancedFilterSelection filterSelPanel;
	/** indicates that the user is editing the filter interface **/
	private boolean editInProgress;
	/** the loaded template **/
	private TemplateDTO templateDTO;
	/** last template id */
	private Long lastTemplateId;
	
	/**
	 * Group-report flag taken from the constructor and overwritten when an existing report loads;
	 * isGroup() also checks the loaded model's type, so either source enables group mode.
	 */
	private boolean isGroup;

	/**
	 * Creates the view.
	 */
	private static ReportEditorView create(IDataSourceHandler<List<BeanEntity>> handler, BeanEntity context, boolean isCopy, boolean isGroup) {
		// Only factory for instances; the createPopup overloads pass their flags straight through.
		return new ReportEditorView(handler, context, isCopy, isGroup);
	}

	/** create popup without copy**/
	public static AsyncPopup createPopup(IDataSourceHandler<List<BeanEntity>> handler, BeanEntity context) {
		// Plain new or edit popup: never a copy and never a group report, whatever the context
		// holds.
		return createPopup(MessageFactory.load("localization.report_messages"), handler, context, false, false);
	}

	/** create popup with copy**/
	public static AsyncPopup createPopup(IDataSourceHandler<List<BeanEntity>> handler, BeanEntity context, boolean isCopy) {
		// A report type attribute of 1 turns on group mode; onAddGroup relies on the same
		// attribute, offering only reports whose value is 0 as targets.
		boolean isGroup = (Integer)context.getTypedValue("com.obviro.reports.impl.model.ReportEntity_type") == 1;
		return createPopup(MessageFactory.load("localization.report_messages"), handler, context, isCopy, isGroup);
	}

	/**
	 * static resolver to build a popup.  Pass in the entity to display if it's an edit event
	 * or the entity to copy for copy events; a null context creates a new report.
	 */
	public static AsyncPopup createPopup(IMessages msg, IDataSourceHandler<List<BeanEntity>> handler, BeanEntity context, boolean isCopy, boolean isGroup) {
		// Holds the summary of the edited entity so the edit title can include its name; it stays
		// null for new reports and then yields an empty name.
		BeanSummary bean = null;
		// The edit key starts with a dot because it is appended to MSG_CAT and passed to fetch,
		// while the new key is passed as a second argument to get.
		String editTitle = isGroup ? ".title.editgroup" : ".title.edit";
		String newTitle = isGroup ? "title.newgroup" : "title.new";
		// A copy also has a context, but the title test below still shows the new-report title for
		// copies.
		if (context != null) {
			bean = NVManager.getInstance().getSummary().get(context.getEntityID());
		}
		return new AsyncPopup(
			 context != null && !isCopy ? msg.fetch(MSG_CAT + editTitle, new String[] {bean != null ?
			 bean.getName() : ""}) : msg.get(MSG_CAT, newTitle),
			 msg.get(MSG_CAT + ".icon.edit"),
			 create(handler, context, isCopy, isGroup)
		);
	}

	/**
	 * Construct the view
	 */
	ReportEditorView(IDataSourceHandler<List<BeanEntity>> handler, BeanEntity context, boolean isCopy, boolean isGroup) {
		// Assignment order matters: setGroup must run before getComponent, because the filter tab
		// and group panel are only built when isGroup() allows them.
		this.handler = handler;
		this.context = context;
		this.isCopy = isCopy;
		setGroup(isGroup);
		// Registration makes every EL.get(CID, ...) binding in the built components resolve to
		// this instance, so it must happen before any component is created.
		ComponentRegistry.register(CID, this);
		// Both services are looked up eagerly here and cached in fields by their getters.
		getDSIService();
		getReportService();
		// Last template saved by the template editor for this user, kept at user scope;
		// initDataModel and getGeneralPanel use it to preselect a template for brand-new reports
		// only.
		lastTemplateId = (Long)Registry.getScopedValue(Scope.USER, TemplateEditorView.RPT_TEMPLATE_LAST_SAVE);
	}

	/**
	 * Setup the view.
	 */
	@Override
	public UIComponent getComponent() {
		// @formatter:off
        PanelBuilder root = Component.panel().add(
           pp = Component.simplePopup("sppRVSId").
           ve("rendered", EL.get(CID, "selectingEntity"), Boolean.class))
            		.add(
            Component.panel()
        	      .style()
        	      .size(800, 542)
        	      .end()
        		  .add(
        Component.tabset().tabChangeListener(EL.get(CID, "processTabChange"))
           .tabsTop()
           .immediate(false)
           .selected(0)
           // GENERAL TAB
           .add(Component.tab()
        		  .label(msg.get(MSG_CAT, "tab.general.title"))  // label
        		  .ve("disabled", EL.get(CID, "editing"), Boolean.class)
        		  .add(getGeneralPanel()))
        	   // FILTER TAB
        	   .add(!isGroup(), Component.tab()
        	  .label(msg.get(MSG_CAT, "tab.filter.title"))  // label
        	  .ve("disabled", EL.get(CID, "editingFilter"), Boolean.class)
        	  .add(getFilterPanel()))))
        	 .add(
             /** overall button rendering panel for the top section **/
             Component.buttonGroup()
            // TOP LEVEL SAVE BUTTON
            .addButton(ButtonType.SAVE, EL.get(CID, "onSave")).ve("disabled", EL.get(CID, "editing"), Boolean.class)
        	.end()
            // TOP LEVEL CLOSE BUTTON
            .addButton(ButtonType.CLOSE, EL.get(CID, "onClose")).ve("disabled", EL.get(CID, "editing"), Boolean.class)
        	.end()
        	.addStatus(EL.get(CID, "statusShowing"), EL.get(CID, "statusText")));

    // @formatter:on

    return root.build();
	}


	/**
	 * Utility method to determine when editing so you don't have to worry about that directly
	 * just call this.  Does this by checking the filter editing flag and the entity selection flag.
	 */
	public boolean isEditing() {
		// Bound to the disabled state of the general tab and of the Save and Close buttons, so
		// nothing can be submitted while a nested selector or the filter editor is open.
		return isEditInProgress() || isSelectingEntity();
	}

	public boolean isEditingFilter() {
		// The filter tab stays disabled until a template is loaded, because the filter's entity
		// type comes from the template; it is always disabled for group reports.
		return templateDTO == null || isEditInProgress() || isSelectingEntity() || isGroup();
	}

	/** Setup the EL for the general panel ***/
	private PanelBuilder getGeneralPanel() {

		// TEMPLATE SELECTION
		if (templateSelect == null) {
			// Created once and reused on later calls, so the chosen template OID survives rebuilds
			// of the general panel.
			templateSelect = new SummarySelection("templateOid", null, EL.get(CID, "onTemplateSelection"), 40);
			templateSelect.setRequired(true);
			templateSelect.hideDetails();
			// The pick button is shown only while the report has no id, so a saved report's
			// template cannot be changed here.
			templateSelect.setButtonRenderedVE(EL.get(CID, "modelNew"));
			// Existing reports and copies show their own template; copies qualify even though
			// their id was cleared in initDataModel.
			if (model != null && (model.getId() != null || isCopy)) {
				templateSelect.setOID(DSIEntityIdUtil.createOid("RPReportTemplate", "TemplateEntity", model.getTemplateId()));
			} else if (lastTemplateId != null && !isCopy && model != null && model.getId() == null) {
				String templateOid = DSIEntityIdUtil.createOid("RPReportTemplate", "TemplateEntity", lastTemplateId);
				templateSelect.setOID(templateOid);
			}
		}
		// Name is required except while an entity selector is open, so submits from the nested
		// popup don't fail on an empty name; its value is also checked through nameValidator.
		return Component.panel().add(
            Component.formLayout()
            .id("rptgeneralSettings")
            .section(msg.get(MSG_CAT, "section.general.title"))
            .localization(msg, MSG_CAT)
            .columnStyle(ColumnStyle.INLINE_LABELS_LEFT)
            .column()
            .addField(
               // Name
               Component.inputText("name").ve("value", getModelEL("name"), String.class)
               	.ve("required", EL.not(CID, "selectingEntity"), Boolean.class)
               	.partialSubmit(true).immediate(false)
                	.validate().callback(EL.get(CID, "nameValidator")))
            // Title
            .addField(Component.inputText("title").ve("value", getModelEL("title"), String.class))
            // Sub title
            .addField(Component.inputText("subTitle").ve("value", getModelEL("subTitle"), String.class))
    		.addField(!isGroup(), msg.get(MSG_CAT, "templateOid"), null, null, templateSelect, InputType.SUMMARY_SELECTION)
    		.addField(isGroup(),Component.checkbox("reportdetails").ve("value", getModelEL("details"), Boolean.class))
    		.end())
            // TABLE
            // SHOWN ONLY WHEN THE TEMPLATE'S ENTITY TYPE SUPPORTS GROUPS OR THE REPORT IS A GROUP
            .add(getGroupPanel());
	}

	public boolean isModelNew() {
		// Also true for copies, because initDataModel clears the copied id.
		return model == null || model.getId() == null;
	}
	
	public boolean isGroup() {
		// True when the loaded DTO is a group report or the flag says so.
		return (model != null && model.getType() == ReportType.GROUP) || isGroup;

	}
	
	public void setGroup(boolean isGroup) {
		this.isGroup = isGroup;
	}

	private HtmlPanelGroup getGroupPanel() {
		if (groupPanel == null) {
			// Built once, then cleared and refilled on each later call; templateChanged relies on
			// this to update the section in place while the same component stays in the tree.
			groupPanel = (HtmlPanelGroup)Component.panel().build();
		} else {
			groupPanel.getChildren().clear();
		}
		// The group section appears only when the template's entity type participates in groups or
		// is listed in SUPPORT_GROUPS, or the report itself is a group; otherwise the panel is
		// left empty.
		if ((selectedEntityType != null && 
				(EntityTypeProperty.PARTICIPATES_IN_GROUPS.isWithin(selectedEntityType.getProperties()) ||
				SUPPORT_GROUPS.contains(selectedEntityType.getEntityType()))) || isGroup()) {
    		// should be invisible if not a supported type.
			 PanelSectionBuilder.PanelSectionCreator groupSection = Component.panelSection();
			 PanelSectionBuilder groupBuilder = null;
			// Group reports target other reports, so the table shows report name and title and
			// offers only an add button.
			if (isGroup()) {
				groupBuilder = groupSection.heading(msg.get(MSG_CAT, "section.general.reportgroups"))
		    			 .items().add(Component.buttonGroup().addButton(ButtonType.ADD, EL.get(CID, "onAddGroup")).id("adGrpBtn1")
		    			 .title(msg.get(MSG_CAT, "section.general.addReportBtn"))).end()
		    	 .add(Component.table()
		    			.bean("rpGrpTable")
		    			.paginated(5)
		    		    .modelEL(EL.get(CID, "groupModel"))
		    		    .column("attributes['com.obviro.reports.impl.model.ReportEntity_name'].value",  MessageFactory.get("tablecolumn.name"))
		    		    .column("attributes['com.obviro.reports.impl.model.ReportEntity_title'].value", MessageFactory.get("tablecolumn.title"))
		    		    .column(ColumnDescriptor.create("entityID").titleOverride(MessageFactory.get("tablecolumn.action")).width(90)
		    		    		.view(UserColumnFunctions.cellButtons(EL.get(CID, "onGroupTableAction"), CellButton.DELETE))));
			} else {
				 // Standard reports target equipment groups, with add and remove-all buttons; each
				 // row's delete button calls onGroupTableAction.
				 ButtonGroupBuilder bgb = Component.buttonGroup();
				 // ADD GROUP
				 bgb.addButton(ButtonType.ADD, EL.get(CID, "onAddGroup")).id("adGrpBtn1")
				 	.title(msg.get(MSG_CAT, "section.general.addGroupBtn"));
		    	 // REMOVE ALL GROUPS
				 bgb.addButton(ButtonType.REMOVE, EL.get(CID, "onRemoveAllGroup")).id("rmaGrpBtn1")
				 	.title(msg.get(MSG_CAT, "section.general.removeGroupBtn"));
				 
				 // The columns read the RC_EquipmentGroup_Name and RC_EquipmentGroup_Type
				 // attributes that initDataModel requests when it loads existing targets.
				 groupBuilder = groupSection.heading(msg.get(MSG_CAT, "section.general.groups"))
		    			 .items().add(bgb).end()
		    			 .add(Component.table()
				    			.bean("rpGrpTable")
				    			.paginated(5)
				    		    .modelEL(EL.get(CID, "groupModel"))
				    		    .column("attributes['RC_EquipmentGroup_Name'].value",  MessageFactory.get("tablecolumn.name"))
				    		    .column("attributes['RC_EquipmentGroup_Type'].value", MessageFactory.get("tablecolumn.type"))
				    		    .column(ColumnDescriptor.create("entityID").titleOverride(MessageFactory.get("tablecolumn.action")).width(90)
				    		    		.view(UserColumnFunctions.cellButtons(EL.get(CID, "onGroupTableAction"), CellButton.DELETE))));
			}
			if (groupBuilder != null) {
	    		groupPanel.getChildren().add(groupBuilder.build());
			}
    	}
		return groupPanel;
	}

	private HtmlPanelGroup getFilterPanel() {
		// Created once; later calls reuse the same panel component.
		if (filterPanel == null) {
			filterPanel = (HtmlPanelGroup)Component.panel().build();
		}

	    if (filterSelPanel == null) {
	    	// Single-selection filter chooser with this view as listener, so its open, done and
	    	// cancel events reach filterSelectAction.
	    	filterSelPanel = new AdvancedFilterSelection(AdvancedFilterSelection.FilterSeletionMode.SINGLE, null, this);
		    if (filterPanel != null) {
		    	filterPanel.getChildren().clear();
		    }
	    	// Loads entity types and the current filter selection before the chooser's component
	    	// is placed in the panel.
	    	refreshFilterPanel();
	    	// PLACE IN THE FILTER PANEL
	    	filterPanel.getChildren().add(filterSelPanel.getComponent());
	    }
	    // In copy mode the report's loaded filter is cloned and the copy's id goes into the model,
	    // so the new report doesn't share its source's filter.
	    if (isCopy && filterSelPanel.getSelectedEntityIds() != null &&
	    		filterSelPanel.getSelectedEntityIds().size() > 0) {
	    	// Create a copy of the filter the user selected with a new temp filter using it as a base.
	    	filterSelPanel.createFilterCopy("Report Filter (" + context.getEntityID().split("::")[1] + "::" + new Date().getTime() + ")");
	    	model.setFilterId(filterSelPanel.getSelectedEntityIds().get(0));
	    }
		return filterPanel;
	}

	/** Refresh **/
	public void refreshFilterPanel() {
		// Clears the chooser's previous state before reapplying template and model data.
		if (filterSelPanel != null) {
			filterSelPanel.clearModel();
		}
		// Restricts the chooser to the template's entity type; without a template no type is set.
		if (model != null && templateDTO != null && templateDTO.getEntityType() != null) {
			filterSelPanel.setFilterEntityTypes(Arrays.asList(templateDTO.getEntityType()));
		}
		// Expects model and filterSelPanel to exist by now, because neither is null-checked here;
		// it reselects the report's stored filter.
		if (model.getFilterId() != null) {
			// Set this entity selected
			filterSelPanel.setSelectedEntityIds(Arrays.asList(model.getFilterId()));
		}
	}

/**
 * Template selection event handling.
 */
	public void onTemplateSelection(ActionEvent e) {
		// Single-select chooser for report templates, shown inside the hidden simple popup.
		entitySelector = Component.entitySelectionPanel("RPReportTemplate").usedInPopup(true).listener(this).multiSelect(false);
		// rpt template doesn't support the easy filtering
		entitySelector.filter(null);
		// Replaces whatever selector was shown before; setting selectingEntity renders the popup
		// and disables the tabs and buttons until selectionApplied sees a closing action.
		pp.body(entitySelector);
        selectingEntity = true;
        entitySelector.loadModel();
	}

	/**
	 * Called from selectionApplied with the picked template's entity id.
	 */
	public void templateChanged(String templateOid) {
		// Keep the selection component in sync with the chosen template oid; it is read again at save time.
		templateSelect.setOID(templateOid);
		templateSelect.setRequired(true);
		// Null, empty and the literal text "null" are all treated as no template, leaving the rest
		// of the state untouched.
		if (templateOid != null && templateOid.length() > 0 && !templateOid.equals("null")) {
			// Lookup the template instance through the report service.
			try {
				boolean update = false;
				// Fetches the template DTO so its entity type can be compared with the current
				// one.
				ReportParams<TemplateDTO, ReportDTO> templateResults = getReportService().getReportTemplateDTOForEdit(templateOid);
				if (templateResults.isSuccess() && templateResults.getModel() != null &&
						templateResults.getModel().getEntityType() != null) {
					// Targets and filter are reset only when the entity type changes; picking
					// another template of the same type keeps them. The first template chosen
					// always counts as a change.
					if (templateDTO == null || !templateDTO.getEntityType().equals(templateResults.getModel().getEntityType())) {
						update = true;
					}
					this.templateDTO = templateResults.getModel();
					if (update) {
						// Capture entity type
						selectedEntityType = NVManager.getInstance().getBeanInfo(templateDTO.getEntityType());
						// Clear Groups/Targets.
						if (model.getTargets() != null) {
							// Old targets and groups belong to the previous entity type, so both
							// are emptied.
							model.getTargets().clear();
						}
						if (groupModel != null) {
							groupModel.clear();
						}
						// Remove the filter info as it might not map.
						model.setFilterId(null);
						// Rebuilds the group section, whose visibility depends on the new entity
						// type, and then reapplies filter types for the new template.
						getGroupPanel();
						refreshFilterPanel();
					}
				}
          } catch (Exception ex) {
             // Failures are only logged; templateSelect already holds the new OID at this point.
             LOG.error("Error updating report template. " + ex.getMessage());
          }
		}
	}

	/**
	 * Helper for the model need messy EL.
	 */
	private String getModelEL(String prop) {
		// Binds a component to a property of the model on this registered view; for example "name"
		// becomes the binding for model.name.
		return EL.get(CID, "model." + prop);
	}

    /**
     * Get the model.
     * @return ReportDTO
     */
	public ReportDTO getModel() {
		return model;
	}

	@Override
	public String getELName() {
		// Same key used for registration in the constructor.
		return CID;
	}

	@Override
	public String getLoadingText() {
		return msg.get(MSG_CAT, "loading");
	}

	@Override
	public void initDataModel() {
		// Runs before the view is rendered; a failure shows a notification and can leave model
		// null.
		try {
			if (context == null) {
				// No context means a brand-new report, owned by "User".
				model = new ReportDTO();
				model.setOwner("User");
				// Preloads the last saved template so the filter tab is enabled and the group
				// section can show straight away.
				if (lastTemplateId != null) {
					model.setTemplateId(lastTemplateId);
					String templateOid = DSIEntityIdUtil.createOid("RPReportTemplate", "TemplateEntity", model.getTemplateId());
					ReportParams<TemplateDTO, ReportDTO> templateOnlyResults = getReportService().getReportTemplateDTOForEdit(templateOid);
					if (templateOnlyResults != null) {
						templateDTO = templateOnlyResults.getModel();
					}
					if (templateDTO != null) {
						selectedEntityType = NVManager.getInstance().getBeanInfo(templateDTO.getEntityType());
					}
				}
			} else {
				// Report access occurs through the bridge service.
	            ReportParams<ReportDTO, TemplateDTO> results = getReportService().getReportDTOForEdit((context.getEntityID()));
	            if (results.isSuccess()) {
		              model = results.getModel();
		              // The loaded type overrides the group flag from the constructor.
		              isGroup = model.getType() == ReportType.GROUP;
		              templateDTO = results.getInfo();
		              // Clearing both ids makes the save create a new report instead of
		              // overwriting the source.
		              if (isCopy) {
		            	// ensure id is null to snap it into a new copy
		            	model.setOid(null);
		            	model.setId(null);
		              }
		              if (results.getModel().getTargets() != null) {
		            		// Setup the groups
		            		// handle based on a report type
		            	ReturnParams groupResults = null; 
		            	// Target keys are entity ids; the lookups below fetch only the attributes
		            	// that the matching group table displays.
		            	Map<String, ReportTargetDTO> targets = model.getTargets();
		            	if (!targets.isEmpty()) {
		            		if (isGroup()) {
		            			// Group reports target reports, so report name and title are
		            			// fetched.
		            			groupResults = getDSIService().getEntitiesByID("RPReport", Lists.newArrayList("com.obviro.reports.impl.model.ReportEntity_name", "com.obviro.reports.impl.model.ReportEntity_title"), Lists.newArrayList(targets.keySet()));
		            		} else {
		            			// Standard reports target equipment groups, so group name and type
		            			// are fetched.
		            			groupResults = getDSIService().getEntitiesByID("RC_EquipmentGroup", Lists.newArrayList("RC_EquipmentGroup_Name", "RC_EquipmentGroup_Type"), Lists.newArrayList(targets.keySet()));
		            		}
		            		groupModel = groupResults.getResults();
		            	}
				    }
		              // Leaves groupModel as an empty list rather than null after a successful
		              // load with no targets.
		              if (groupModel == null) {
		            	  groupModel = Lists.newArrayList();
		              }
		              if (templateDTO != null) {
			            	// Capture entity type
		            	  selectedEntityType = NVManager.getInstance().getBeanInfo(templateDTO.getEntityType());
		              }
	            } else {
	            	// A failed load closes the popup at once instead of showing an empty editor.
	            	Notify.getInstance().error("Unable to load instance data: " + results.getResponse().getMessage());
	            	// FULL CLOSE TO ENSURE COMPONENT DOESN'T RE-RENDER
	            	close();
	            }
			}
    	} catch (Exception e) {
    		// Unexpected errors are reported to the user and printed, leaving any partly loaded
    		// state as it is.
    		Notify.getInstance().error("Exception: " + e.getMessage());
    		e.printStackTrace();
		}
	}

	/**Handles template and target selections from the entity selector*/
	@Override
	public void selectionApplied(EntitySelectionEvent event) {
		// Only selection events change data; every event type is still checked for closing below.
		try {
			if (event.getType() == EntitySelectionEvent.Type.SELECT_MULTI || event.getType() == EntitySelectionEvent.Type.SELECT_SINGLE) {
				List<BeanEntity> beans = event.getSelection();
				if (beans != null) {
					// Template picks come from the single-select chooser, so the first bean is the
					// chosen template.
					if (event.getEntityType().equals("RPReportTemplate")) {
						// single selection made for new template usage
						templateChanged(beans.get(0).getEntityID());
					} else {
						// adding groups.
						List<BeanEntity> curModel = groupModel;
						if (groupModel == null) {
							groupModel = Lists.newArrayList();
						}
						curModel = groupModel;
						// Entries are matched by entity id: with groupModel [A] and a selection
						// [A, B], only B is added, giving [A, B].
						for (BeanEntity bean : beans) {
							boolean exists = false;
							for (BeanEntity existing : curModel) {
								if (bean.getEntityID().equals(existing.getEntityID())) {
									// don't add duplicates
									exists = true;
									break;
								}
							}
							if (!exists) {
								curModel.add(bean);
							}
						}
					}
				}
			}
			// Closing hides the nested popup and re-enables the tabs and buttons through
			// isEditing.
			if (event.getType().isClosingAction()) {
				// simplest way to prevent dual callback processing
				selectingEntity = false;
			}
		} catch (Exception e) {
			// Errors are shown to the user rather than thrown back into the selector.
			Notify.getInstance().error("Exception: ", e.getMessage());
		}
	}

	@Override
	public void setPopupReference(IPopupPanel<?, ?> popup) {
		// Stored so close() can dismiss the hosting popup.
		this.popup = popup;
	}

	/**Status rendering**/
	public boolean isStatusShowing() {
		// Drives the save status shown beside the buttons; it stays true until renderView finishes
		// a failed or successful save.
		return isSaving;
	}

	/**Status text**/
	public String getStatusText() {
		// Fixed saving message shown while the status is visible.
		return msg.get(MSG_CAT, "saving");
	}

	/**
	 * Close operation.
	 */
	public void onClose(ActionEvent e) {
		// a copied report owns a filter copy that is dropped when the copy isn't saved
		if (isCopy) {
			// The filter id here is the copy made in getFilterPanel.
			ServiceFactory.get(IFilterService.class).deleteFilter(model.getFilterId());
		}
		close();
	}

	/**
	 * Perform the close operation.
	 */
	private void close() {
		// Both steps tolerate missing references; refreshing the handler lets the owning list show
		// any saved change.
		if (popup != null) {
			popup.close();
		}
		if (handler != null) {
			handler.refresh();
		}
	}
	
   /**
    * Entry point of the Save button. The isSaving guard drops repeat clicks while a save is
    * running.
    */
   public void onSave(ActionEvent event) {
	   if (!isSaving) {
		   isSaving = true;
          // A standard report must have a template; the flag is reset so the user can try again.
          if (!isGroup() && templateSelect.getValue() == null) {
        	  Notify.getInstance().warn(msg.fetch("report.editor.saved.template", new String[] {model.getName()}));
        	  isSaving = false;
        	  return;
          }
          // Setup for all groups and role types
          if (groupModel != null && groupModel.size() > 0) {
        	  // Load the model groups
        	  if (model.getTargets() != null) {
        		  // cleanup any groups that are no longer existing and leave the ones that are 
        		  try {
	        		  // Pass one: collect target keys no longer in groupModel. They are removed
	        		  // after the loop so the key set is not changed while it is being iterated.
	        		  List<String> cleanUpList = Lists.newArrayList(); 
	        		  // get existing targets and remove them from the map if they dont' appear in the list.
	        		  for (String targetDTO : model.getTargets().keySet()) {
	        			  // check if the target is still in the groups.
	        			  boolean found = false;
	        			  for (BeanEntity group : groupModel) {
	        				  if (targetDTO.equals(group.getEntityID())) {
	        					  found = true;
	        					  break;
	        				  }
	        			  }
	        			  if (!found) {
	        				  // Example: targets {A, B} with groupModel [B, C] collects A, keeps
	        				  // B's existing DTO and leaves C for the add loop below.
	        				  cleanUpList.add(targetDTO);
	        			  }
	        		  }
					// Remove those targets from the Map which were missing from the groups list
	        		  for (String remove : cleanUpList) {
	        			  model.getTargets().remove(remove);
	        		  }
        		  } catch (Exception ex) {
        			  ex.printStackTrace();
        		  }
        	  } else {
        		  // Reports without a target map get a new one before targets are added.
        		  Map<String, ReportTargetDTO> newTargets = Maps.newHashMap();
        		  model.setTargets(newTargets);
        	  }
        	  // Add the targets to the model which are missing.
        	  for (BeanEntity target : groupModel) {
        		  // Pass two: each group without a target gets a new ReportTargetDTO holding its
        		  // entity type and id; existing targets keep their settings.
        		  Map<String, ReportTargetDTO> targets = model.getTargets();
        		  if (model.getTargets() == null) {
        			  targets = Maps.newHashMap();
            		  model.setTargets(targets);
        		  }
        		  if (!targets.containsKey(target.getEntityID())) {
        			  ReportTargetDTO newTarget = new ReportTargetDTO();
        			  newTarget.setEntityType(target.getEntityType());
        			  newTarget.setOid(target.getEntityID());
        			  targets.put(target.getEntityID(), newTarget);
        		  }
        	  }
          } else if (model.getTargets() != null) {
        	  // An empty group list removes all stored targets.
        	  model.getTargets().clear();
          }
          // Reports without an oid, which includes copies, take the template id from the selection
          // component.
          if (model != null && model.getOid() == null && templateSelect.getValue() != null) {
        	  // Setup the template ID for new reports.
        	  model.setTemplateId(getLongIdFromOid(templateSelect.getValue()));
          }
          if (isGroup()) {
        	  // Group reports have no template; -1 is stored as their template id.
        	  model.setTemplateId(-1L);
        	  model.setType(ReportType.GROUP);
          } else {
        	  model.setType(ReportType.STANDARD);
          }
          // The chooser's current selection wins; with nothing selected the stored filter id is
          // cleared.
          if (filterSelPanel != null) {
	          // HANDLING FILTERS
	          if (filterSelPanel.getSelectedEntityIds() != null && filterSelPanel.getSelectedEntityIds().size() > 0) {
	        	  model.setFilterId(filterSelPanel.getSelectedEntityIds().get(0));
	          } else if (model.getFilterId() != null) {
	        	  // no filter selected any more so clear the filter id
	        	  model.setFilterId(null);
	          }
          }
          if (isCopy) {
        	  // Copies are cleared again so the save always creates a new report.
        	  model.setId(null);
          }
		  isSaving = true;
		  // Hands off to the thread service with an empty wrapper; onAsyncExecute fills it and
		  // renderView reads it.
		  NVThreadService.asyncSubmit(this, AsyncWrapper.<ReportParams<ReportDTO, TemplateDTO>>create(null));
	   }
   }

	/**
	 * Parses the number after the last "::": "X::17" gives 17. Null input gives null, and a
	 * non-numeric tail also gives null; "abc" has no "::", so "bc" is parsed and fails.
	 */
	public static Long getLongIdFromOid(String oid) {
		try {
			if (oid == null) {
				return null;
			}
			return Long.valueOf(oid.substring(oid.lastIndexOf("::") + 2));
		} catch (NumberFormatException e) {
			return null;
		}
	}

/**
 * Entity selection actions to handle groups and roles******************************************************************
 */

	/**
	 * Handling group add.
	 */
	public void onAddGroup(ActionEvent event) {
		// Multi-select chooser: group reports pick from reports, standard reports pick from
		// equipment groups; results arrive in selectionApplied.
		entitySelector = Component.entitySelectionPanel(isGroup() ? "RPReport" : "RC_EquipmentGroup").usedInPopup(true).listener(this).multiSelect(true);
		pp.body(entitySelector);
		selectingEntity = true;
		// Restricts the choice to reports of type 0, which excludes the type 1 group reports.
		if (isGroup()) {
			Filter filter = new Filter();
			filter.setEntityType("RPReport");
			FilterValueCriteria<Integer> criteria = new FilterValueCriteria<Integer>();
			// only offer reports whose type attribute is 0
			criteria.setProperty(FilterCriteriaProperty.HIDDEN);
			criteria.setAttribute(NVManager.getInstance().getBeanInfo("RPReport").getAttribute("com.obviro.reports.impl.model.ReportEntity_type"));
			criteria.setOperator(FilterOperator.EQUAL);
			criteria.setValue(Integer.valueOf(0));
			filter.setFilterCriteria(criteria);
			entitySelector.filter(filter);
		}
		// Loads the chooser's data once any filter has been applied.
		entitySelector.loadModel();
}

	/**
	 * Remove all groups handling
	 */
	public void onRemoveAllGroup(ActionEvent event) {
		// Only the list is cleared; the matching targets are dropped from the model at save time.
		if (groupModel != null) {
			groupModel.clear();
		}
	}

	/**
	 * Entity select handling for roles
	 */
	public void onAddRole(ActionEvent event) {
		// Role selections go through the same non-template branch of selectionApplied and are
		// merged into groupModel.
		entitySelector = Component.entitySelectionPanel("RC-Role").usedInPopup(true).listener(this).multiSelect(true);
		pp.body(entitySelector);
		selectingEntity = true;
		entitySelector.loadModel();
	}

/**
 * Handling filters ************************************************************************************************************
 */

	/*************************************************************************************************************************
	* Entity types the advanced filter works with, taken from the selected template entity type.
	* ***********************************************************************************************************************/
	List<String> getFilterEntityTypes() {
		// Requires a loaded template entity type; returns a one-element list.
		return Arrays.asList(selectedEntityType.getEntityType());
	}


	// SERVICE
	private IReportBridgeService getReportService() {
		// Cached after the first lookup; the constructor primes it.
		if (service == null) {
			service = ServiceFactory.get(IReportBridgeService.class);
		}
		return service;
	}

	// INVENTORY SERVICES
	private IDSIService getDSIService() {
		// Cached like the report service.
		if (dsiService == null) {
			dsiService = ServiceFactory.get(IDSIService.class);
		}
		return dsiService;
	}


	/**
	 * Validate the report name.
	 */
	public ValidationResponse nameValidator(UIComponent component, Object value) {
		// if the value is null (component's value) don't perform the validation.
		if (value == null) {
			// Null values skip validation entirely.
			return ValidationResponse.success();
		}
		String name = String.valueOf(value);
		if (StringUtils.isNotEmpty(name)) {
			// Sends the name together with the report's id, which is null for new reports and
			// copies, and the RPReport entity type.
			ValidationParams valParams = getReportService().isReportNameInUse(name, model.getId(), "RPReport");
			// Validation also marks the template field required again.
			templateSelect.setRequired(true);
			if (valParams.isError()) {
				return ValidationResponse.failed(msg.fetch("report.editor.name.in.use", new String[] {name}));
			}
		}
		return ValidationResponse.success();
	}


	/**
	 * Asynch background handler.  Saves a report
	 */
	@Override
	public void onAsyncExecute(AsyncWrapper<ReportParams<ReportDTO, TemplateDTO>> userObject) {
		// Runs off the request thread after a 100 ms pause; any Throwable is stored in the wrapper
		// for renderView instead of propagating.
		try {
			Thread.sleep(100);
			userObject.setUserObject(getReportService().saveReportDTO(model));
		} catch (Throwable t) {
			userObject.setThrowable(t);
		}
	}

	/**
	 * Post async
	 */
	@Override
	public void renderView(AsyncWrapper<ReportParams<ReportDTO, TemplateDTO>> userObject) {
		// On success the popup closes; otherwise isSaving goes false and Save is enabled again.
		ReportParams<ReportDTO, TemplateDTO> saveParams = userObject.getUserObject();
		if (!userObject.hasError()) {
			// A failed service result sets isSaving false here and falls through to the error
			// notice at the end.
			isSaving = saveParams.isSuccess();
			if (saveParams.isSuccess()) {
				Notify.getInstance().success(msg.fetch("report.editor.saved", new String[] {model.getName()}));
				close();
				return;
			}
		}
		if (userObject.hasError()) {
			// A thrown error resets the flag and shows the exception message; the save result is
			// not read in this branch.
			isSaving = false;
			Notify.getInstance().error(userObject.getThrowable().getMessage());
		} else {
			// Service-level failure: shows the response message from the save result.
			Notify.getInstance().error(saveParams.getResponse().getMessage());
		}
	}

	public List<BeanEntity> getGroupModel() {
		// Backing list for the group table, bound by EL.
		return groupModel;
	}

	public void setGroupModel(List<BeanEntity> groupModel) {
		this.groupModel = groupModel;
	}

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

	public TemplateDTO getTemplateDTO() {
		return templateDTO;
	}

	public void setTemplateDTO(TemplateDTO templateDTO) {
		this.templateDTO = templateDTO;
	}

/**
 * Handling of the history targets
 */

	public void setHistoryModel(List<BeanEntity> historyModel) {
		// History list, filled by processTabChange.
		this.historyModel = historyModel;
	}

	public List<BeanEntity> getHistoryModel() {
		return historyModel;
	}

	public void onGroupTableAction(ActionEvent e) {
		try {
			// The cell button sends its action and row index as request parameters; a bad or
			// missing value ends in the outer catch.
			CellButton buttonClicked = CellButton.valueOf(FacesUtils.getRequestParameter("actionId"));
			int rowIndex = Integer.parseInt(FacesUtils.getRequestParameter("rowIndex"));
			switch(buttonClicked) {
			case DELETE:
				try {
					// remove the object.
					if (CollectionUtils.isNotEmpty(groupModel)) {
						// Removes by index from groupModel; an out-of-range index throws and is
						// shown as an error.
						BeanEntity deletedObj = groupModel.remove(rowIndex);
						if (deletedObj == null) {
							Notify.getInstance().error("Unable to remove item due to internal model error. Please try again.");
						}
					}
				} catch (Exception ex) {
					Notify.getInstance().error(ex.getMessage());
				}
				break;
	    	default:
	    		break;
			}
		} catch (Exception ex) {
            Notify.getInstance().error("Exception: ", ex.getMessage());
        }
	}

	@Override
	public void processTabChange(TabChangeEvent event) throws AbortProcessingException {
		// Only a change to tab index 3 loads history; any other index does nothing.
		if (event.getNewTabIndex() == 3) {
			// HISTORY FETCH ON DEMAND
			try {
				// History exists only for saved reports, which have an oid.
				if (model != null && model.getOid() != null) {
						final ReturnParams history = getReportService().getReportHistorySummary(model.getOid());
	                if (history.isSuccess()) {
	                	historyModel = history.getResults();
	    				bTable.dataModel(historyModel != null ? historyModel : null);
	                }
				}
				// Ensures the history list is never null after a visit to that tab.
				if (historyModel == null) {
					historyModel = Lists.newArrayList();
				}
			} catch (Exception e) {
				Notify.getInstance().error("Exception: " + e.getMessage());
				e.printStackTrace();
			}
		}
	}


	@Override
	public void filterSelectAction(FilterSelectionEvent event) {
		// OPEN marks the filter editor as active, which disables tabs and buttons through
		// isEditing; DONE and CANCEL enable them again.
		switch (event.getType()) {
		case DONE:
		case CANCEL:
			editInProgress = false;
			break;
		case OPEN:
			editInProgress = true;
			break;
		default:
			break;
		}
	}
}
