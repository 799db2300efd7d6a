/*
 * Builds and drives a two-tab editor for a container's members: a static tab listing individually
 * chosen entities and a dynamic tab listing filters and equipment groups. Members are loaded
 * through the edit controller and the inventory summary service into table models. Those models
 * are exposed to the page by EL under the registered controller name. Add actions open a shared
 * entity-selection popup or a filter-editor popup and switch the surrounding editor to DISABLED.
 * The listener callbacks then merge the result into both the table models and the container DTO,
 * mark it modified and re-enable the editor.
 */
package com.obviro.netview.ui.component.rc.container;

import com.obviro.core.security.PermittedAction;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.common.view.columns.UserColumnFunctions;
import com.obviro.netview.controllers.NVManager;
import com.obviro.netview.controllers.PermissionManager;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.ICustomComponent;
import com.obviro.netview.ui.component.core.Notify;
import com.obviro.netview.ui.component.editor.IEditorStateController;
import com.obviro.netview.ui.component.rc.core.EntitySelectionView;
import com.obviro.netview.ui.component.rc.core.domain.IEntitySelectorListener;
import com.obviro.netview.ui.component.rc.core.event.EntitySelectionEvent;
import com.obviro.netview.ui.component.rc.filter.AdvancedFilterEditor;
import com.obviro.netview.ui.component.rc.filter.domain.IFilterEditorListener;
import com.obviro.netview.ui.component.rc.filter.event.FilterEditorEvent;
import com.obviro.netview.ui.composite.table.builder.AbstractTableBuilder;
import com.obviro.netview.ui.composite.table.builder.BeanTableBuilder;
import com.obviro.netview.ui.composite.table.builder.GroupTableBuilder;
import com.obviro.netview.ui.composite.table.skins.SkinType;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nva.portal.log.Log;
import com.obviro.nva.portal.log.Logger;
import com.obviro.nvcore.config.manager.AlertType;
import com.obviro.nvcore.el.IController;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvsi.container.ContainerDTO;
import com.obviro.nvsi.container.ContainerMemberDTO;
import com.obviro.nvsi.container.IContainerClientService;
import com.obviro.nvsi.container.MemberType;
import com.obviro.nvsi.inventory.dsi.IDSIService;
import com.obviro.nvsi.transport.FunctionalPerm;
import com.obviro.transport.beans.AttributeInfo;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.beans.BeanInfo;
import com.obviro.transport.beans.BeanSummary;
import com.obviro.transport.filter.Filter;
import com.obviro.transport.filter.FilterConcatOperator;
import com.obviro.transport.filter.FilterCriteriaGroup;
import com.obviro.transport.filter.FilterCriteriaProperty;
import com.obviro.transport.filter.FilterOperator;
import com.obviro.transport.filter.FilterSetCriteria;
import com.obviro.transport.filter.FilterValueCriteria;
import com.obviro.web.component.builders.composite.ButtonGroupBuilder;
import com.obviro.web.component.builders.core.GridBuilder;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.builders.core.PanelSectionBuilder;
import com.obviro.web.component.builders.core.RadioSelectBuilder;
import com.obviro.web.component.builders.core.SimplePopupBuilder;
import com.obviro.web.component.builders.core.TabBuilder;
import com.obviro.web.component.builders.core.TabSetBuilder;
import com.obviro.web.component.layout.tabset.TabChangeEvent;
import com.obviro.web.component.style.domain.Corner;
import com.obviro.web.component.util.EL;
import com.obviro.web.component.util.FacesUtils;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;

import org.apache.commons.collections.CollectionUtils;

public class ContainerMembershipPanel 
			implements ICustomComponent<UIComponent>, IController, IEntitySelectorListener, IEditorTreeListener, IFilterEditorListener {
	
	/**
	 * Shared class-level logger; only the cell-action handlers and selectionChanged write to it,
	 * while other failures go to printStackTrace.
	 */
	static Log LOG = Logger.getLogger(ContainerMembershipPanel.class);
	/**
	 * EL name under which the instance is registered; every getAttributeEL binding resolves
	 * against it, so it must match the ComponentRegistry key used in create.
	 */
	final static String CONTROLLER = "containerEditMembershipView";
	final static String VIEW_MSG_CAT = "view.container.membership.edit";
	
	private IContainerEditController editorController;
	private PanelBuilder rootPanel;
	private PanelBuilder staticPanel;
	private PanelBuilder staticTablePanel;
	private PanelBuilder dynamicPanel;
	private PanelBuilder dynamicTablePanel;
	private IMessages msg;
	private ContainerDTO containerData;
	/**
	 * Drives both buildTable and setTableModel, so the two must always be switched together (see
	 * setSelectedViewType).
	 */
	private ViewOption selectedViewOption = ViewOption.NONE;
	
	private AbstractTableBuilder<?> staticTable;
	private AbstractTableBuilder<?> dynamicTable;
	private List<BeanSummary> staticMembersModel;
	/**
	 * Holds filter rows and group rows in one list; the type on each entry decides which
	 * containerData OID set a delete touches.
	 */
	private List<ContainerMemberDTO> dynamicMembersModel;
	/**
	 * Filled only while the ENTITY view is active; in the NONE view it keeps whatever buildModel
	 * last built.
	 */
	private List<GroupModelContainer<BeanSummary>> staticMembersGroupModel;
	
	
	private SimplePopupBuilder pp;
	private SimplePopupBuilder ppSelector;
	/**
	 * The three popup flags are independent: the selection popup renders when either the dynamic
	 * or static flag is set, and selectionApplied uses which flag is set to decide where results
	 * go, checking dynamic first.
	 */
	private boolean dynamicPopupPanelVisible;
	private boolean staticPopupPanelVisible;
	private boolean editPopupPanelVisible;
	
	private EntitySelectionView.EntitySelectionViewBuilder selectionView;
	private AdvancedFilterEditor filterEditor;
	private boolean editingFilter;
	private boolean createFromFilter;
	/**
	 * OID of the filter opened from a dynamic row's EDIT button; filterSaved uses it to find and
	 * replace that row if saving yields a different OID.
	 */
	private String editingFilterOID;
	/**
	 * Set from the first selected entity while createFromFilter is true, then consumed when the
	 * selection popup closes.
	 */
	private String createFromFilterOID;

	/**
	 * Index of the tab last reported by tabChanged: 0 is static, 1 is dynamic.
	 */
	private int selectedTab;
	
	
	/**
	 * Built lazily on first use and cached, so a permission granted or revoked later is not seen
	 * by this instance.
	 */
	private List<String> filterEntityTypes;
	
	private static final String FILTER_ICON = "/images/contextmenu/funnel.png";
	
	/**
	 * NONE gives a flat paginated list of static members; ENTITY groups them by entity type with a
	 * per-group count.
	 */
	enum ViewOption {
		NONE,
		ENTITY;
	}

	
	/**
	 * The instance returned by the registry is the one that gets initialized and returned, not
	 * necessarily the one just constructed.
	 */
	public static ContainerMembershipPanel create(IContainerEditController editorController) {
        ContainerMembershipPanel view = new ContainerMembershipPanel();
    	view = (ContainerMembershipPanel) ComponentRegistry.register(CONTROLLER, view);
        view.initialize(editorController);
        
        return view;
	}
	
	private void initialize(IContainerEditController editorController) {
		try {
			this.msg = MessageFactory.loadByType("Container");
			this.editorController = editorController;
			this.containerData = this.editorController.getModel();
			// A container without an id has nothing stored yet, so loading is skipped and the
			// member models stay null until a selection or newContainer fills them.
			if(containerData.getId() != null) {
				loadStaticMembers();
				loadDynamicMembershipDefs();
			}
			getService();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private IContainerClientService getService() {
		return editorController.getService();
	}
	
	List<String> getFilterEntityTypes() {
		if(filterEntityTypes == null) {
			// The first entry also serves as the default entity type for a newly created filter in
			// createFilterAction.
			filterEntityTypes = Lists.newArrayList("EquipmentManager", "Equipment", "Interface", "Port", "Vendor", "Location", "Contact");
			
			// SC_Service is offered only when the user holds that entity permission and it grants
			// execute; both checks must pass.
			if(PermissionManager.hasEntityPermission("SC_Service")) {
				FunctionalPerm perm = PermissionManager.getEntityPermission("SC_Service");
				if(perm != null && perm.hasExecute()) filterEntityTypes.add("SC_Service");
			}
		}
		return filterEntityTypes;
	}

	public ContainerDTO getContainerData() {
		return containerData;
	}
	
	/*
	 * COMPONENT BUILD
	 */
	@Override
	public UIComponent getComponent() {
		// The component tree is built once and cached; later calls only rebuild the cached root,
		// and a failure during the first build caches an error-label panel instead.
		if(rootPanel == null) {
			try {
				// Static Memberships Panel
				if(staticTablePanel == null) staticTablePanel = Component.panel().retain();
				staticTable = buildTable();
				staticTablePanel.add(staticTable);				
				staticPanel = Component.panel()
						.add(Component.panelSection().heading(msg.get(VIEW_MSG_CAT, "static.title"))
							.items()
							// buttons
							.add(getStaticPanelButtons())
							.end()
						)
						.add(Component.panel()
								.style().margin(Corner.LEFT, 5).margin(Corner.RIGHT, 5)
									.margin(Corner.TOP, 10).margin(Corner.BOTTOM, 5)
									.end()
								.add(staticTablePanel)
								.add(Component.panel().style()
										.margin(Corner.LEFT, 5).margin(Corner.RIGHT, 5)
										.margin(Corner.TOP, 5).margin(Corner.BOTTOM, 0)
										.end()
								)
						)
						// Group By List
						.add(Component.grid().cols(2)
								// left col
								.add(getViewOptionsPanel())
								.add(Component.panel())
						);
				// Runs after buildTable so the model is bound to the table variant that matches
				// selectedViewOption.
				setTableModel();
				
				// Dynamic Memberships Panel
				if(dynamicTablePanel == null) dynamicTablePanel = Component.panel().retain();
				dynamicTable = buildDynamicMembersTable();
				dynamicTablePanel.add(dynamicTable);
				dynamicPanel = Component.panel()
						.add(Component.panelSection().heading(msg.get(VIEW_MSG_CAT, "dynamic.title"))
							.items()
							// buttons
							.add(Component.buttonDropDown("fbd", msg.get(VIEW_MSG_CAT, "dynamic.addFilterBtn"))
							        .ve("rendered", EL.get(getELName(), "modifyAllowed"), Boolean.class)
							        .addItem("fbd1", msg.get(VIEW_MSG_CAT, "dynamic.addFilterSelect"), getAttributeEL("addFilterAction"))
							        .addItem("fbd2", msg.get(VIEW_MSG_CAT, "dynamic.addFilterCreate"), getAttributeEL("createFilterAction"))
							        .addItem("fbd3", msg.get(VIEW_MSG_CAT, "dynamic.addFilterCopy"), getAttributeEL("createFromFilterAction"))
							        .build()
							)
															
							.add(Component.button().titleButton(msg.get(VIEW_MSG_CAT, "dynamic.addGroupBtn"), true, getAttributeEL("addGroupAction"), null)
									.ve("rendered", EL.get(getELName(), "modifyAllowed"), Boolean.class)
								)
							.add(Component.button().titleButton(msg.get(VIEW_MSG_CAT, "dynamic.removeAllBtn"), true, getAttributeEL("removeAllDynamicMembersAction"), null)
									.ve("rendered", EL.get(getELName(), "modifyAllowed"), Boolean.class)
								)
							.end()
						)
						.add(Component.panel()
								.style().margin(Corner.LEFT, 5).margin(Corner.RIGHT, 5)
									.margin(Corner.TOP, 10).margin(Corner.BOTTOM, 5)
									.end()
								// add table
								.add(dynamicTablePanel)
						);
				
				
				// One selection view is shared by the static, filter and group add actions; each
				// action reconfigures entity types, multi-select and preselection before showing
				// it.
				selectionView = Component.entitySelectionPanel(getFilterEntityTypes())
						.listener(this).supportDomainImpersonate(true).multiSelect(true).usedInPopup(true);
				
				// Rendered through isPopupPanelVisible, so it appears for either a static or a
				// dynamic selection.
				ppSelector = Component.simplePopup("selectorPopupPanId")
						.ve("rendered", this, "popupPanelVisible", Boolean.class);
				ppSelector.body(selectionView);
				
				pp = Component.simplePopup("editPopupPanId")
						.ve("rendered", this, "editPopupPanelVisible", Boolean.class);
				
				
				// build TAB Set
				TabSetBuilder tabSet = Component.tabset().tabsTop().immediate(false).selected(0).retain();
				TabBuilder builder = Component.tab().label(msg.get(VIEW_MSG_CAT, "tab1"))
					.add(staticPanel);
				// Tab disabling is bound by EL so that while a selection popup is open the user
				// cannot switch to the other tab.
				tabSet.add(builder.ve("disabled", getAttributeEL("staticTabDisabled"), Boolean.class));
				
				builder = Component.tab().label(msg.get(VIEW_MSG_CAT, "tab2"))
					.add(dynamicPanel);
				tabSet.add(builder.ve("disabled", getAttributeEL("dynamicTabDisabled"), Boolean.class));
				
				tabSet.tabChangeListener(getAttributeEL("tabChanged"));
				tabSet.selected(0);

				
				rootPanel = Component.panel()
						.add(ppSelector)
						.add(pp)
						.add(tabSet);
				
					
			} catch (Throwable e) {
				e.printStackTrace();
				rootPanel = Component.panel()
						.add(Component.label().error().value(e.getMessage()));
			}
		}
		
		return rootPanel.build();
	}
	
	public boolean isPopupPanelVisible() {
		// True whenever either selection mode is active; the two flags are never set together by
		// the add actions.
		return dynamicPopupPanelVisible || staticPopupPanelVisible;
	}
	
	public boolean isEditPopupPanelVisible() {
		return editPopupPanelVisible;
	}
	
	private AbstractTableBuilder<?> buildTable() {
		AbstractTableBuilder<?> tbl = null;
		
		// NONE yields a bean table bound to staticMembersModel by EL; ENTITY yields a grouped
		// table whose data comes later through setTableModel.
		switch(selectedViewOption) {
			case NONE:
				BeanTableBuilder tblBuilder = Component.table()
						.bean("staticMemsTable")
						.defaultSortColumn("name")
						.column("oid", msg.get(VIEW_MSG_CAT, "static.entityNameCol"), UserColumnFunctions.summary())
						.column("entityType", msg.get(VIEW_MSG_CAT, "static.entityTypeCol"))
						.modelEL(getAttributeEL("staticMembersModel"))
						.paginated(10)
						.style(SkinType.DEFAULT);
			
				// The delete column exists only if modification is allowed when the table is
				// built; editingModeChanged rebuilds the tables so the column follows later mode
				// changes.
				if(isModifyAllowed()) {
					tblBuilder.column("oid", MessageFactory.get("tablecolumn.action"), 
							UserColumnFunctions.cellButtons(getAttributeEL("tableActionStaticMembers"), UserColumnFunctions.TableCellButton.CellButton.DELETE));
				}
				
				tbl = tblBuilder;
				break;
			case ENTITY:
				tbl = Component.table().group("groupedTable")
						.sort(true)
						.mapModel(true)
						.paginated(10)
						.column("entityType", "oid", msg.get(VIEW_MSG_CAT, "static.entityTypeOrNameCol"), 
								null, UserColumnFunctions.summary())
						.column("count", msg.get(VIEW_MSG_CAT, "static.itemCountCol"));
						break;
		}
		
		return tbl;
	}
	
	/**
	 * Only ENTITY needs a derived model: it regroups the flat list from scratch each call, so it
	 * must run after any change to staticMembersModel.
	 */
	private void buildModel() {
		List<BeanSummary> tableModel = staticMembersModel;
		switch(selectedViewOption) {
			case ENTITY:
				staticMembersGroupModel = Lists.newArrayList();
				if(CollectionUtils.isNotEmpty(tableModel)) {
					for(BeanSummary bean : tableModel) {
						this.addBeanEntityToContainer(bean.getEntityType(), bean);
					}
				}
				break;
			default:
				break;
		}
		
	}
	
	/**
	 * A fresh container keyed by entity type serves as a lookup probe. When an equal container is
	 * already in the list, the bean is appended to it instead. Example: beans of types Port, Port
	 * and Vendor give two groups, Port with 2 and Vendor with 1.
	 */
	private void addBeanEntityToContainer(String id, BeanSummary bean) {
		GroupModelContainer<BeanSummary> cont = new GroupModelContainer<BeanSummary>(id);
		if(!staticMembersGroupModel.contains(cont)) {
			cont.add(bean);
			staticMembersGroupModel.add(cont);
			
		} else {
			int index = staticMembersGroupModel.indexOf(cont);
			staticMembersGroupModel.get(index).add(bean);
		}
		

	}
	
	private void loadStaticMembers() {
		// Overwrites the DTO's static member list with what the service returns, so unsaved local
		// edits are discarded on reload.
		List<ContainerMemberDTO> staticMembers = getService().getStaticMembers(containerData.getId()).getModel();
		containerData.setStaticMembers(staticMembers);
	
		// The existing list is cleared and refilled rather than replaced.
		if(staticMembersModel != null) staticMembersModel.clear();
		else staticMembersModel = Lists.newArrayList();
		
		if(CollectionUtils.isNotEmpty(staticMembers)) {
			List<String> staticMemberOids = Lists.newArrayList();
			for(ContainerMemberDTO member : staticMembers) {
				staticMemberOids.add(member.getOid());
			}
			// One batched summary lookup for all OIDs; only OIDs that come back in the result map
			// produce table rows.
			Map<String, BeanSummary> results = ServiceFactory.get(IDSIService.class).getSummaries(staticMemberOids);
			staticMembersModel.addAll(results.values());
		}
	}
	
	private void loadDynamicMembershipDefs() {
		// Filter
		Set<String> filterOids = containerData.getFilterOIDs();
		// Cleared once for both sections, so after loading, filter rows come first and group rows
		// follow.
		if(dynamicMembersModel != null) dynamicMembersModel.clear();
		else dynamicMembersModel = Lists.newArrayList();
		
		if(CollectionUtils.isNotEmpty(filterOids)) {
			// Each filter OID is turned into a FILTER row carrying the entity type from its
			// summary; OIDs missing from the summary map are silently dropped.
			Map<String, BeanSummary> results = ServiceFactory.get(IDSIService.class).getSummaries(Lists.newArrayList(filterOids));
			for(String oid : results.keySet()) {
				BeanSummary summary = results.get(oid);
				dynamicMembersModel.add(new ContainerMemberDTO(oid, summary.getEntityType(), MemberType.FILTER));
			}
		}
		
		// Group
		Set<String> groupOids = containerData.getGroupOIDs();
		
		if(CollectionUtils.isNotEmpty(groupOids)) {
			Map<String, BeanSummary> results = ServiceFactory.get(IDSIService.class).getSummaries(Lists.newArrayList(groupOids));
			for(String oid : results.keySet()) {
				BeanSummary summary = results.get(oid);
				dynamicMembersModel.add(new ContainerMemberDTO(oid, summary.getEntityType(), MemberType.GROUP));
			}
		}
	}
	
	private void setTableModel() {
		switch(selectedViewOption) {
			case NONE:
				// The instanceof checks guard against a table of the other kind still being in
				// place; when they don't match, no model is bound.
				if(staticTable instanceof BeanTableBuilder)
					((BeanTableBuilder)staticTable).model(staticMembersModel);
				break;
			case ENTITY:
				if(staticTable instanceof GroupTableBuilder)
					((GroupTableBuilder)staticTable).dataModel(staticMembersGroupModel, 
							new GroupedMembersModelFunction(), true);
				break;
		}
	}
	
	/**
	 * Replaces only the inner table, keeping the retained panel and the rest of the tab intact.
	 */
	private void rebuildStaticMembersTable() {
		staticTablePanel.clear();
		staticTable = buildTable();
		staticTablePanel.add(staticTable);
		staticTablePanel.build();
	}
	
	private void rebuildDynamicMembersTable() {
		dynamicTablePanel.clear();
		dynamicTable = buildDynamicMembersTable();
		dynamicTablePanel.add(dynamicTable);
		dynamicTablePanel.build();
	}
	
	private BeanTableBuilder buildDynamicMembersTable() {
		BeanTableBuilder tblBuilder = Component.table()
				.bean("dynamicMemsTable")
				.column("oid", msg.get(VIEW_MSG_CAT, "dynamic.nameCol"), UserColumnFunctions.summary())
				.column("type", msg.get(VIEW_MSG_CAT, "dynamic.typeCol"))
				.modelEL(getAttributeEL("dynamicMembersModel"))
				.paginated(11)
				.style(SkinType.DEFAULT);
	
		// Unlike the static table, dynamic rows also get EDIT, which tableActionDynamicMembers
		// allows only for filter rows.
		if(isModifyAllowed()) {
			tblBuilder.column("oid", MessageFactory.get("tablecolumn.action"), UserColumnFunctions.cellButtons(getAttributeEL("tableActionDynamicMembers"), 
						UserColumnFunctions.TableCellButton.CellButton.EDIT,
						UserColumnFunctions.TableCellButton.CellButton.DELETE));
		}
		
		return tblBuilder;
	}
	
	private void updateStaticViewModels() {
		// Order matters: regroup the data, build the table for the current view, then bind the
		// model to it.
		buildModel();
		rebuildStaticMembersTable();
		setTableModel();
	}
	
	private ButtonGroupBuilder getStaticPanelButtons() {
		return Component.buttonGroup()
				.addTitleButton(msg.get(VIEW_MSG_CAT, "static.addBtn"), true, getAttributeEL("addStaticMemberAction"), null)
					.ve("rendered", EL.get(getELName(), "modifyAllowed"), Boolean.class)
					.end()
				.addTitleButton(msg.get(VIEW_MSG_CAT, "static.removeAllBtn"), true, getAttributeEL("removeAllStaticMembersAction"), null)
					.ve("rendered", EL.get(getELName(), "modifyAllowed"), Boolean.class)
					.end();
	}
	
	private UIComponent getViewOptionsPanel() {
		return Component.grid()
				.cols(2)
				.add(Component.label().value(msg.get(VIEW_MSG_CAT, "static.groupBy")).addColon(true))
				.add(Component.radioSelect("rbGroupBy")
					.ve("value", getAttributeEL("selectedViewType"), ViewOption.class)
					.partialSubmit(true).immediate(true)
					.addItem(ViewOption.NONE, msg.get(VIEW_MSG_CAT, "static.groupByNone"))
					.addItem(ViewOption.ENTITY, msg.get(VIEW_MSG_CAT, "static.groupByType"))
				)
				.build();
	}
	
	@Override
	public String getELName() {
		return CONTROLLER;
	}
	
	public String getAttributeEL(String attribute) {
		return EL.get(getELName(), attribute);
	}
	
	
	// Static Members Model
	public List<BeanSummary> getStaticMembersModel() {
		return staticMembersModel;
	}
	
	// Dynamic Membership Model
	public List<ContainerMemberDTO> getDynamicMembersModel() {
		return dynamicMembersModel;
	}
	
	// View Options
	
	public ViewOption getSelectedViewType() {
		return selectedViewOption;
	}
	
	/**
	 * Rebuilding happens only on an actual change, so resubmitting the same radio value costs
	 * nothing. A post without a choice (the radio missing from a form sent before the tab showed)
	 * keeps the current view.
	 */
	public void setSelectedViewType(ViewOption type) {
		if(type != null && selectedViewOption != type) {
			selectedViewOption = type;
		
			buildModel();
			rebuildStaticMembersTable();
			setTableModel();
		}
	}
	
	
	/*
	 * EDITOR WRAPPER METHODS
	 */
	public boolean isModifyAllowed() {
		// Editing mode is checked first; outside it the WRITE permission is never consulted.
		if(!editorController.isEditingMode()) return false;
		
		if(containerData != null) {
			return editorController.isActionPermitted(PermittedAction.WRITE);
		}
		
		return false;
	}
	
	public boolean isEditorDisabled() {
		return false;
	}
	
	
	
	/*
	 * TAB ACTIONS
	 */
	public boolean isStaticTabDisabled() {
		// The static tab (index 0) is locked only while a popup is open and the dynamic tab (index
		// 1) is current. Example: adding a filter from tab 1 disables tab 0 until the popup
		// closes.
		if(isPopupPanelVisible() && selectedTab == 1) return true;
		return false;
	}
	
	public boolean isDynamicTabDisabled() {
		if(isPopupPanelVisible() && selectedTab == 0) return true;
		return false;
	}
	
	public void tabChanged(TabChangeEvent e) {
		selectedTab = e.getNewTabIndex();
	}
	
	/*
	 * CELL ACTIONS
	 */
	public void tableActionStaticMembers(ActionEvent e) {
		// actionId and rowIndex come from request parameters; an unknown action name or
		// non-numeric index throws and ends up in the outer catch, which only logs.
		try {
			UserColumnFunctions.TableCellButton.CellButton buttonClicked = UserColumnFunctions.TableCellButton.CellButton.valueOf(FacesUtils.getRequestParameter("actionId"));
			int rowIndex = Integer.parseInt(FacesUtils.getRequestParameter("rowIndex"));
				
			switch(buttonClicked) {
			case DELETE:
				try {
					if(CollectionUtils.isNotEmpty(staticMembersModel)) {
						// rowIndex is used directly as a position in the model list. The matching
						// DTO entry is then removed by building an equal STATIC member from the
						// removed row.
						BeanSummary deletedObj = staticMembersModel.remove(rowIndex);
						containerData.getStaticMembers().remove(new ContainerMemberDTO(deletedObj.getOid(), deletedObj.getEntityType(), MemberType.STATIC));
						containerData.setModified(true);
					}
				} catch(Exception ex) {
					Notify.getInstance().error(ex.getMessage());
				}
				break;
			}
		
		} catch(Exception ex) {
			LOG.error("Exception occured removing a row from the table:" + ex.getMessage());
		}
	}
	
	
	
	public void tableActionDynamicMembers(ActionEvent e) {
		try {
			UserColumnFunctions.TableCellButton.CellButton buttonClicked = UserColumnFunctions.TableCellButton.CellButton.valueOf(FacesUtils.getRequestParameter("actionId"));
			// Parsing failures are logged, while failures inside a case are reported to the user
			// through Notify.
			int rowIndex = Integer.parseInt(FacesUtils.getRequestParameter("rowIndex"));
				
			switch(buttonClicked) {
			case EDIT:
				try {
					if(CollectionUtils.isNotEmpty(dynamicMembersModel)) {
						ContainerMemberDTO mdef = dynamicMembersModel.get(rowIndex);
						// Only filters can be edited in place; group rows produce an informational
						// notice instead.
						if(mdef.getType() == MemberType.FILTER) {
							editingFilterOID = mdef.getOid();
							editFilterAction(editingFilterOID);
						} else {
							Notify.getInstance().show(AlertType.INFO, "", msg.get(VIEW_MSG_CAT, "notAllowed"));
						}
					}
				} catch(Exception ex) {
					Notify.getInstance().error(ex.getMessage());
				}
				break;
			case DELETE:
				try {
					if(CollectionUtils.isNotEmpty(dynamicMembersModel)) {
						ContainerMemberDTO deletedObj = dynamicMembersModel.remove(rowIndex);
						// The OID is removed from the filter set if present there, otherwise from
						// the group set.
						if(containerData.getFilterOIDs() != null && containerData.getFilterOIDs().contains(deletedObj.getOid())) {
							containerData.getFilterOIDs().remove(deletedObj.getOid());
						} else if(containerData.getGroupOIDs() != null && containerData.getGroupOIDs().contains(deletedObj.getOid())) {
							containerData.getGroupOIDs().remove(deletedObj.getOid());
						}
						containerData.setModified(true);
					}
				} catch(Exception ex) {
					Notify.getInstance().error(ex.getMessage());
				}
				break;
			}
		
		} catch(Exception ex) {
			LOG.error("Exception occured removing a row from the table:" + ex.getMessage());
		}
	}
	
	
	/*
	 * STATIC MEMBERS ACTIONS
	 */
	public void addStaticMemberAction(ActionEvent e) {
		List<String> types = getStaticSelectionEntityTypes();
		selectionView.multiSelect(true);
		selectionView.entityTypes(types);
		// The popup opens on EquipmentManager, and all current static member OIDs are preselected
		// so existing members show as chosen.
		selectionView.entityType("EquipmentManager");
		List<String> staticOids = Lists.newArrayList();
		if(containerData.getStaticMembers() != null) {
			for(ContainerMemberDTO member : containerData.getStaticMembers()) {
				staticOids.add(member.getOid());
			}
		}
		selectionView.currentSelection(staticOids);
		staticPopupPanelVisible = true;
		selectionView.loadModel();
		editorController.setState(IEditorStateController.STATE.DISABLED);
	}
	
	private List<String> getStaticSelectionEntityTypes() {
		return getFilterEntityTypes();
	}
	
	public void removeAllStaticMembersAction(ActionEvent e) {
		if(CollectionUtils.isNotEmpty(staticMembersModel)) {
			// The model is cleared before the view update so the grouped model is rebuilt from the
			// empty list; nothing happens, not even the modified flag, when the list is already
			// empty.
			staticMembersModel.clear();
			updateStaticViewModels();
			containerData.getStaticMembers().clear();
			containerData.setModified(true);
		}
	}
	

	public void addFilterAction(ActionEvent e) {
		// Clearing the type list limits the selector to the single Filter type. The selection
		// filter restricts choices to filters over the types this panel supports.
		selectionView.entityTypes(null);
		selectionView.entityType("Filter");
		selectionView.multiSelect(true);
		selectionView.filter(getFilterSelectionFilter());
		selectionView.currentSelection(containerData.getFilterOIDs() != null 
				? Lists.newArrayList(containerData.getFilterOIDs()) : new ArrayList<String>());
		dynamicPopupPanelVisible = true;
		selectionView.loadModel();
		editorController.setState(IEditorStateController.STATE.DISABLED);
	}
	
	public void createFilterAction(ActionEvent e) {
		// A new filter starts on the first supported entity type, with all supported types
		// offered.
		filterEditor = AdvancedFilterEditor.createFilter(getFilterEntityTypes().get(0), getFilterEntityTypes(), true);
		filterEditor.addListener(this);
		pp.header(getAttributeEL("cancelEditPopupAction"), FILTER_ICON,
				msg.get(VIEW_MSG_CAT, "createFilter"));
		showFilterEditor();
	}
	
	private void editFilterAction(String filterOID) {
		filterEditor = AdvancedFilterEditor.editFilter(filterOID, true);
		filterEditor.addListener(this);
		pp.header(getAttributeEL("cancelEditPopupAction"), FILTER_ICON,
					msg.get(VIEW_MSG_CAT, "editFilter"));
		// Marks that filterSaved must treat the saved filter as a replacement of editingFilterOID
		// rather than as an addition.
		editingFilter = true;
		showFilterEditor();
	}
	

	
	public void createFromFilterAction(ActionEvent e) {
		// Single selection, because exactly one source filter is copied; the copy editor opens
		// only after the popup closes (see selectionApplied).
		selectionView.multiSelect(false);
		selectionView.entityTypes(null);
		selectionView.entityType("Filter");
		selectionView.filter(getFilterSelectionFilter());
		selectionView.currentSelection(containerData.getFilterOIDs() != null 
				? Lists.newArrayList(containerData.getFilterOIDs()) : new ArrayList<String>());
		showSelectionView(selectionView);
		// Set after the popup is shown, so selectionApplied treats the next selection as a source
		// filter to copy instead of a new member.
		createFromFilter = true;
	}
	
	private void createFromFilterAction(String filterOID) {
		// Unlike the other editor openings, the popup header here is a fixed English string rather
		// than a message-catalog entry.
		filterEditor = AdvancedFilterEditor.createFromFilter(filterOID, true);
		pp.header(getAttributeEL("cancelEditPopupAction"), FILTER_ICON,
				"Creating Filter from Copy");
		filterEditor.addListener(this);
		showFilterEditor();
	}
	
	private void showFilterEditor() {
		// Does nothing when no editor was created, leaving the popup hidden and the editor state
		// unchanged.
		if(filterEditor != null) {
			filterEditor.useInPopup();
			pp.body(filterEditor.getComponent());
			editPopupPanelVisible = true;
			editorController.setState(IEditorStateController.STATE.DISABLED);
		}
	}
	
	private void showSelectionView(EntitySelectionView.EntitySelectionViewBuilder selectionView) {
		if(selectionView != null) {
			dynamicPopupPanelVisible = true;
			selectionView.loadModel();
			editorController.setState(IEditorStateController.STATE.DISABLED);
		}
	}

	
	public void addGroupAction(ActionEvent e) {
	
		selectionView.multiSelect(true);
		selectionView.entityTypes(null);
		// Group selection reuses the dynamic popup flag, so results are routed through the dynamic
		// branch of selectionApplied.
		selectionView.entityType("RC_EquipmentGroup").multiSelect(true);
		selectionView.currentSelection(containerData.getGroupOIDs() != null 
				? Lists.newArrayList(containerData.getGroupOIDs()) : new ArrayList<String>());
		dynamicPopupPanelVisible = true;
		editorController.setState(IEditorStateController.STATE.DISABLED);
		selectionView.loadModel();
	}
	

	public void removeAllDynamicMembersAction(ActionEvent e) {
		// Clears rows and both OID sets together; the table needs no rebuild because it reads the
		// model through EL.
		if(CollectionUtils.isNotEmpty(dynamicMembersModel)) {
			dynamicMembersModel.clear();
			if(containerData.getGroupOIDs() != null) containerData.getGroupOIDs().clear();
			if(containerData.getFilterOIDs() != null) containerData.getFilterOIDs().clear();
			containerData.setModified(true);
		}
	}

	/*
	 * Implement IEntitySelectorListener (EntitySelectionView)
	 */

	@Override
	@SuppressWarnings("unchecked")
	public void selectionApplied(EntitySelectionEvent event) {
		try {
			// DYNAMIC Member
			if(dynamicPopupPanelVisible) {
				// Dynamic mode is checked before static, so if both flags were ever set, the
				// results would go to the dynamic members.
				if(dynamicMembersModel == null) dynamicMembersModel = Lists.newArrayList();
				
				if(event.getType() == EntitySelectionEvent.Type.SELECT_MULTI ||
						event.getType() == EntitySelectionEvent.Type.SELECT_SINGLE) {
					List<BeanEntity> beans = event.getSelection();
					if(createFromFilter) {
						// In copy mode only the first selected entity is kept, and nothing is
						// added to the membership.
						createFromFilterOID = beans.get(0).getEntityID();
					} else if(CollectionUtils.isNotEmpty(beans)) {
						for(BeanEntity beanEntity : beans) {
							// Every new row starts as FILTER; a selected RC_EquipmentGroup is
							// switched to GROUP after being added, and its OID goes into the group
							// set.
							ContainerMemberDTO dynMemberDef = new ContainerMemberDTO(beanEntity.getEntityID(), beanEntity.getEntityType(), MemberType.FILTER);
							if(!dynamicMembersModel.contains(dynMemberDef)) {
								dynamicMembersModel.add(dynMemberDef);
								if(beanEntity.getEntityType().equals("Filter")) {
									if(containerData.getFilterOIDs() == null) containerData.setFilterOIDs(new HashSet<String>());
									containerData.getFilterOIDs().add(beanEntity.getEntityID());
								} else if(beanEntity.getEntityType().equals("RC_EquipmentGroup")) {
									dynMemberDef.setType(MemberType.GROUP);
									if(containerData.getGroupOIDs() == null) containerData.setGroupOIDs(new HashSet<String>());
									containerData.getGroupOIDs().add(beanEntity.getEntityID());
								}
							}
						}
						// Set whenever the selection is non-empty, even if every selected entity
						// was already a member.
						containerData.setModified(true);
					}
				}
				
				// Closing, whether by apply or cancel, hides the popup and re-enables the editor;
				// the copy editor opens only when the close was not a cancel, and copy mode is
				// reset either way.
				if(event.getType().isClosingAction()) {
					dynamicPopupPanelVisible = false;
					editorController.setState(IEditorStateController.STATE.ENABLED);
					// kick off create from filter
					if(createFromFilter && event.getType() != EntitySelectionEvent.Type.CANCEL) {
						createFromFilterAction(createFromFilterOID);
					}
					createFromFilter = false;
				}
				
			// STATIC Member
			} else if(staticPopupPanelVisible) {
				if(staticMembersModel == null) staticMembersModel = Lists.newArrayList();
				
				if(event.getType() == EntitySelectionEvent.Type.SELECT_MULTI ||
						event.getType() == EntitySelectionEvent.Type.SELECT_SINGLE) {
					List<BeanEntity> beans = event.getSelection();
					if(CollectionUtils.isNotEmpty(beans)) {

						for(BeanEntity entity : beans) {
							// Summaries come from the NVManager cache here, unlike
							// loadStaticMembers, which asks the inventory service.
							BeanSummary summary = NVManager.getInstance().getSummary().get(entity.getEntityID());
							if(!staticMembersModel.contains(summary)) {
								staticMembersModel.add(summary);
							}
						}
					}
					updateStaticViewModels();
					// post new static members list
					if(containerData.getStaticMembers() == null) containerData.setStaticMembers(new ArrayList<ContainerMemberDTO>());
					else containerData.getStaticMembers().clear();
					
					for(BeanSummary bean : staticMembersModel) {
						containerData.getStaticMembers().add(new ContainerMemberDTO(bean.getOid(), bean.getEntityType(), MemberType.STATIC));
					}
					
					containerData.setModified(true);
				}
				
				if(event.getType().isClosingAction()) {
					staticPopupPanelVisible = false;
					editorController.setState(IEditorStateController.STATE.ENABLED);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void selectionChanged(String selectionOid) {
		LOG.debug("selectionChanged()");
		containerData = editorController.getModel();
		// Reloads both models for the controller's current container; an unsaved container leaves
		// the previous models in place.
		if(containerData.getId() != null) {
			loadStaticMembers();
			loadDynamicMembershipDefs();
		}
	}

	@Override
	public void newContainer(ContainerDTO containerData) {
		LOG.debug("newContainer()");
		this.containerData = editorController.getModel();
		// Unlike selectionChanged, loads without checking for an id, so the service is asked for
		// members of whatever id the new model carries.
		loadStaticMembers();
		loadDynamicMembershipDefs();
	}

	@Override
	public void containerDelete(String containerOid) {
		// do nothing
	}
	
	/*
	 * Implement IFilterEditorListener
	 */
	@Override
	public void filterSaved(FilterEditorEvent saveEvent) {
		try {
			String filterOID = saveEvent.getFilter().getFilterOID();
			// Saving an edited filter can return a different OID; the row is then replaced at its
			// original index and the OID sets swapped, keeping the row position.
			if(editingFilter && !filterOID.equals(editingFilterOID)) {
				// replace existing filterOID in membership
				ContainerMemberDTO dynMemberDef = new ContainerMemberDTO(editingFilterOID, "Filter", MemberType.FILTER);
				int idx = dynamicMembersModel.indexOf(dynMemberDef);
				dynamicMembersModel.remove(idx);
				dynMemberDef = new ContainerMemberDTO(filterOID, "Filter", MemberType.FILTER);
				dynamicMembersModel.add(idx, dynMemberDef);
				
				containerData.getFilterOIDs().remove(editingFilterOID);
				containerData.getFilterOIDs().add(filterOID);
			} else {
			
				if(dynamicMembersModel == null) dynamicMembersModel = Lists.newArrayList();
				ContainerMemberDTO dynMemberDef = new ContainerMemberDTO(filterOID, "Filter", MemberType.FILTER);
				if(dynamicMembersModel.contains(dynMemberDef)) {
					// An existing filter row stays in place; its cached summary is refreshed so
					// the table shows the saved name.
					NVManager.getInstance().refreshSummary(filterOID);
					int idx = dynamicMembersModel.indexOf(dynMemberDef);
					dynMemberDef = dynamicMembersModel.get(idx);
					dynMemberDef.setOid(filterOID);
				} else {
					dynamicMembersModel.add(dynMemberDef);
					
					if(containerData.getFilterOIDs() == null) containerData.setFilterOIDs(new HashSet<String>());
					containerData.getFilterOIDs().add(filterOID);
				}
			}
			
			// Every successful save marks the container modified, closes the editor popup and
			// re-enables the surrounding editor.
			containerData.setModified(true);
			editPopupPanelVisible = false;
			editorController.setState(IEditorStateController.STATE.ENABLED);
			
			if(editingFilter) editingFilter = false;	// cleanup edit state
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void filterCancelled() {
		// Shares the cleanup of a save without touching any model, so a cancelled edit or copy
		// leaves membership unchanged.
		if(editingFilter) editingFilter = false;
		editPopupPanelVisible = false;
		editorController.setState(IEditorStateController.STATE.ENABLED);
	}
	
	public void cancelEditPopupAction(ActionEvent e) {
		filterCancelled();
	}
	
	Filter getFilterSelectionFilter() {
		// Builds an AND group of two criteria over the Filter bean's attributes; the second is
		// marked hidden and limits choices to filters whose entity type is in
		// getFilterEntityTypes.
		BeanInfo bInfo = NVManager.getInstance().getBeanInfo("Filter");
		Filter filter = new Filter("Filter");
		FilterCriteriaGroup group = new FilterCriteriaGroup(FilterConcatOperator.AND);
		
		// name criteria matching any filter name
		group.addFilter(new FilterValueCriteria(bInfo.getAttributes().get("Filter_Name"),
				FilterOperator.CONTAINS, ""));

		// hidden IN criteria restricting the selectable filter entity types
		FilterSetCriteria<String> hidden = (FilterSetCriteria<String>) new FilterSetCriteria(
				bInfo.getAttributes().get("Filter_EntityType"),
				FilterOperator.IN,
				Sets.newHashSet(getFilterEntityTypes()));
		hidden.setProperty(FilterCriteriaProperty.HIDDEN);
		group.addFilter(hidden);
		
		filter.setFilterCriteria(group);
		
		return filter;
	}
	
	/*
	 * MISC
	 */
	void editingModeChanged() {
		// Both tables are rebuilt because their action columns are fixed by isModifyAllowed when
		// each table is built.
		rebuildStaticMembersTable();
		rebuildDynamicMembersTable();
	}
}
