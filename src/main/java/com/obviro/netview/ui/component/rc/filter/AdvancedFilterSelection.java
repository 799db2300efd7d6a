/*
 * Lets a user pick, create, copy, edit and remove saved Filter entities inside a JSF page, and
 * reports each step to an IFilterSelectorListener. getComponent builds two popups, one for entity
 * selection and one for the filter editor, plus a summary: a paginated table of chosen filter
 * beans in MULTI mode, or a tree of the one chosen filter in any other mode. The instance
 * registers under CID, so the EL expressions in that markup call its action methods and read its
 * flags; selectingFilter and popupPanelVisible decide which popup is rendered. Results come back
 * through selectionApplied from the selector and through filterSaved or filterCancelled from the
 * editor, and each updates selectedEntities and, in single mode, the filter field and its tree.
 * getComponent has to run before the editor or copy actions, because they use popupPanel and
 * filterSelector without checking for null.
 */
package com.obviro.netview.ui.component.rc.filter;

import com.obviro.netview.common.function.EntityFunctions;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.common.view.columns.UserColumnFunctions;
import com.obviro.netview.common.view.columns.UserColumnFunctions.TableCellButton.CellButton;
import com.obviro.netview.controllers.NVManager;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.ICustomComponent;
import com.obviro.netview.ui.component.core.Notify;
import com.obviro.netview.ui.component.rc.core.EntitySelectionView;
import com.obviro.netview.ui.component.rc.core.domain.IEntitySelectorListener;
import com.obviro.netview.ui.component.rc.core.event.EntitySelectionEvent;
import com.obviro.netview.ui.component.rc.filter.domain.IFilterEditorListener;
import com.obviro.netview.ui.component.rc.filter.domain.IFilterSelectorListener;
import com.obviro.netview.ui.component.rc.filter.event.FilterChangeEvent;
import com.obviro.netview.ui.component.rc.filter.event.FilterEditorEvent;
import com.obviro.netview.ui.component.rc.filter.event.FilterSelectionEvent;
import com.obviro.netview.ui.component.rc.filter.event.FilterSelectionEvent.Type;
import com.obviro.netview.ui.composite.table.skins.SkinType;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nva.portal.log.Log;
import com.obviro.nva.portal.log.Logger;
import com.obviro.nvcore.el.IController;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvsi.inventory.dsi.IDSIService;
import com.obviro.nvsi.inventory.filter.IFilterService;
import com.obviro.nvsi.transport.ReturnParams;
import com.obviro.transport.beans.AttributeInfo;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.beans.BeanInfo;
import com.obviro.transport.filter.Filter;
import com.obviro.transport.filter.FilterConcatOperator;
import com.obviro.transport.filter.FilterCriteriaGroup;
import com.obviro.transport.filter.FilterCriteriaProperty;
import com.obviro.transport.filter.FilterCriteriaType;
import com.obviro.transport.filter.FilterOperator;
import com.obviro.transport.filter.FilterSetCriteria;
import com.obviro.transport.filter.FilterValueCriteria;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.builders.core.SimplePopupBuilder;
import com.obviro.web.component.common.ButtonType;
import com.obviro.web.component.style.domain.Corner;
import com.obviro.web.component.util.EL;
import com.obviro.web.component.util.FacesUtils;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;

import org.apache.commons.collections.CollectionUtils;

public class AdvancedFilterSelection implements IController,ICustomComponent<UIComponent>,IEntitySelectorListener,IFilterEditorListener  {
	static Log LOG = Logger.getLogger(AdvancedFilterSelection.class);
	private final IMessages msg = MessageFactory.load("localization.filter_messages");
	/**
	 * Category passed to every msg.get lookup, so each label key here is resolved under it.
	 */
	private static final String MSG_CAT = "filter.selection";
	/**
	 * Registration name used by every EL.get(CID, ...) binding built in getFilterSummary; the
	 * bindings only reach this object if the two match.
	 */
	private static final String CID = "fltrzSlctrId";
	private EntitySelectionView.EntitySelectionViewBuilder filterSelector;
	/**
	 * Any mode other than MULTI is treated as single selection by isSingleSelectionMode.
	 */
	public enum FilterSeletionMode  {SINGLE,MULTI};
	private FilterSeletionMode mode = FilterSeletionMode.MULTI;
	/**
	 * True while the entity selection popup is shown; its rendered attribute is bound to this
	 * flag.
	 */
	private boolean selectingFilter;
	private List<BeanEntity> selectedEntities;
	private String  selectedEntityType;
	List<String> filterEntityTypes;
	AdvancedFilterEditor filterEditor;
	private boolean editingFilter;
	private boolean createFromFilter;
	/**
	 * Rendered flag of popupPanel, which hosts the filter editor.
	 */
	private boolean popupPanelVisible;
	private SimplePopupBuilder popupPanel;
	/**
	 * OID of the filter opened for editing, compared in filterSaved to tell whether the editor
	 * saved under a new OID.
	 */
	private String  editingFilterOID;
	private String  createFromFilterOID;
	private IDSIService dsiService;
	private IFilterService filterService;
	private FilterTreeView filterTree;
	/**
	 * In single mode, the one chosen filter, loaded in full and shown in the tree; null means
	 * nothing is chosen.
	 */
	private Filter filter;
	private IFilterSelectorListener listener;
	/**
	 * Height given to the panel that holds the tree; it is read only when getFilterSummary builds
	 * the markup.
	 */
	private int treePanelHeight=400;
	private String title;
	private boolean disableNew;

	public AdvancedFilterSelection(FilterSeletionMode mode,List<String> filterEntityTypes, IFilterSelectorListener listener){
		this.mode=mode;
		this.filterEntityTypes=filterEntityTypes;
		this.listener=listener;
		// Registering here, before any markup exists, lets the EL bindings built later resolve to
		// this instance.
		ComponentRegistry.register(CID, this);
		getDSIService();
		getFilterService();
	}

	@Override
	public UIComponent getComponent() {
		// The selector is built once and kept across calls, while popupPanel and the summary are
		// rebuilt on every call.
		if (filterSelector==null){
			filterSelector= Component.entitySelectionPanel("Filter")
					.usedInPopup(true)
					.listener(this);
		}
		// The editor popup starts with a null title and no body; showFilterEditor fills its body
		// later.
		popupPanel= Component.simplePopup(null).ve("rendered",this,"popupPanelVisible",Boolean.class);
		UIComponent root =  Component.panel()
				.add(popupPanel)
				.add(Component.simplePopup("fselPnl1z")
				     .ve("rendered", getEL("selectingFilter"), Boolean.class)
						 .body(filterSelector )
				)
				.add(Component.panel()
						.add(getFilterSummary())
				)
				.build();
		// Runs after the selector exists so its model is loaded with the current entity types.
		refreshFilterSelector();
		return root;
	}


	/**
	 * True while either popup is open.
	 */
	public boolean isEditingFilters(){
		return popupPanelVisible || selectingFilter;
	}

	private boolean isSingleSelectionMode(){
		return mode!=FilterSeletionMode.MULTI;
	}
    /**
     * title and disableNew are read only here, so they must be set before getComponent to take
     * effect. In single mode the add dropdown is disabled once a filter exists, and edit and
     * delete buttons are shown; in MULTI mode the table of selectedEntities takes their place,
     * with edit and delete buttons in each row.
     */
    private PanelBuilder getFilterSummary() {
		// A new tree is made on each build and filled at once when a filter is already set.
		filterTree=FilterTreeView.create("fltrzSlctrIdfstvId");
		initSingleTree();
		return Component.panel()
				.add(Component.panelSection()
						.heading(title==null?msg.get(MSG_CAT,"title"):title)
						.items()
						.add(Component.buttonDropDown("rfbd", msg.get(MSG_CAT,"addFilterBtn"))
								.ve("disabled",EL.get(CID,"singleFilterExists"),Boolean.class)
								.addItem("fsbd1", msg.get(MSG_CAT,"addFilterSelect"), EL.get(CID,"addFilterAction"))
								.addItem(!disableNew,"fsbd2", msg.get(MSG_CAT,"addFilterCreate"),EL.get(CID,"createFilterAction"))
								.addItem("fsbd3", msg.get(MSG_CAT,"addFilterCopy"),EL.get(CID,"createFromFilterAction"))
								.build())
						.add(isSingleSelectionMode(),Component.button(ButtonType.EDIT).id("fsefBtn")
								.actionListener(EL.get(CID,"editFilterAction"))
								.ve("rendered",EL.get(CID,"singleFilter"),Boolean.class)
								.ve("disabled",EL.not(CID,"singleFilterExists"),Boolean.class)
								.build())
						.add(isSingleSelectionMode(),Component.button(ButtonType.DEL).id("fsdfBtn")
								.actionListener(EL.get(CID,"removeFilterAction"))
								.ve("rendered",EL.get(CID,"singleFilter"),Boolean.class)
								.ve("disabled",EL.not(CID,"singleFilterExists"),Boolean.class)
								.build())
						.end())
				.add(!isSingleSelectionMode(),Component.panel()
						.style().margin(Corner.LEFT,5).margin(Corner.RIGHT,5).margin(Corner.TOP,10).margin(Corner.BOTTOM, 5).end()
						.add(Component.table().bean("filterSelcTable")
								.column(String.format("attributes['%s'].value", "Filter_Name")	,msg.get(MSG_CAT,"summary.name"))
								.column(String.format("attributes['%s'].value", "Filter_Description"),msg.get(MSG_CAT,"summary.description"))
								.column(String.format("attributes['%s'].value", "Filter_Type")	,msg.get(MSG_CAT,"summary.type"))
								.column("entityID",msg.get(MSG_CAT,"summary.action"),UserColumnFunctions.cellButtons(EL.get(CID,"tableActionFilters"),CellButton.EDIT,CellButton.DELETE))
								.modelEL(getEL("selectedEntities")).paginated(12)
								.style(SkinType.DEFAULT)
						)
				)
				.add(Component.panel().style().height(treePanelHeight).end()
					.add(isSingleSelectionMode(),filterTree.getComponent())
				)
				;
	}
    private void initSingleTree() {
		if (filterTree!=null && filter!=null){

			// the tree needs a group at its root, so a single criteria is wrapped into an OR group
			FilterCriteriaGroup group=null;
			// Three cases: with no criteria, a new empty OR group becomes the filter's criteria;
			// with one non-group criterion, the new group wraps it but is only handed to the tree,
			// and the filter keeps its original criterion; a group is used as it is.
			if (filter.getFilterCriteria()==null
					|| filter.getFilterCriteria().getType() !=FilterCriteriaType.GROUP_CRITERIA){

					group = new FilterCriteriaGroup();
					group.setOperator(FilterConcatOperator.OR);

					if (filter.getFilterCriteria()==null){
						filter.setFilterCriteria(group);
					} else {
						group.addFilter(filter.getFilterCriteria());
					}

			} else {
				group= (FilterCriteriaGroup)filter.getFilterCriteria();
			}
		    filterTree.showTree(group
		    		, NVManager.getInstance().getBeanInfo(filter.getEntityType()));
		}

	}

    /**
     * The cell buttons send actionId and rowIndex as request parameters, and rowIndex is used
     * directly as an index into selectedEntities. An unknown action name or a non-numeric index
     * throws, and the outer catch logs it. DELETE only drops the row from the local list and sends
     * no listener event.
     */
    public void tableActionFilters(ActionEvent e) {
		try {
			CellButton buttonClicked =CellButton.valueOf(FacesUtils.getRequestParameter("actionId"));
			int rowIndex = Integer.parseInt(FacesUtils.getRequestParameter("rowIndex"));
			switch (buttonClicked) {
			   case EDIT:
				try {
					if (CollectionUtils.isNotEmpty(selectedEntities)) {
						BeanEntity filterBean = selectedEntities.get(rowIndex);
						editFilterAction(filterBean.getEntityID());
					}
				} catch (final Exception ex) {
					Notify.getInstance().error(ex.getMessage());
				}
				break;
			case DELETE:
				try {
					if (CollectionUtils.isNotEmpty(selectedEntities)) {
						selectedEntities.remove(rowIndex);
					}
				} catch (final Exception ex) {
					Notify.getInstance().error(ex.getMessage());
				}
				break;
			}
		} catch (final Exception ex) {
			LOG.error("Exception occured removing a row from the table:" + ex
					.getMessage());
		}
	}

    /**
     * In single mode this edits the current filter; otherwise it edits the first selected bean,
     * for example the first table row.
     */
    public void editFilterAction(ActionEvent e) {
    	try{
			if (isSingleSelectionMode() && filter!=null){
				editFilterAction(filter.getFilterOID());
			} else if (CollectionUtils.isNotEmpty(selectedEntities)) {
				BeanEntity filterBean = selectedEntities.get(0);
				editFilterAction(filterBean.getEntityID());
			}
		} catch (final Exception ex) {
			Notify.getInstance().error(ex.getMessage());
		}
	}

	/**
	 * Notifies OPEN before showing the selector, then reloads the selector so it lists the filters
	 * allowed at that moment.
	 */
	public void addFilterAction(ActionEvent e){
		if (listener!=null){
			listener.filterSelectAction(new FilterSelectionEvent(Type.OPEN));
		}
		selectingFilter=true;
    	refreshFilterSelector();
	}

	/**
	 * Builds the query behind the selector: an AND group holding a name CONTAINS criterion with an
	 * empty value, plus, when types are set, a HIDDEN criterion. For example, types [Device, Port]
	 * add Filter_EntityType IN {Device, Port}, which limits the list without showing that
	 * condition to the user. Does nothing until getComponent has created filterSelector.
	 */
	public void refreshFilterSelector(){
		if (filterSelector!=null){
			BeanInfo bInfo = NVManager.getInstance().getBeanInfo("Filter");
			filterSelector.multiSelect(mode == FilterSeletionMode.MULTI).listener(this);

			// This local Filter shadows the field; it is the selector's query only, and the chosen
			// filter is left as it is.
			Filter filter = new Filter("Filter");
			FilterCriteriaGroup group = new FilterCriteriaGroup(FilterConcatOperator.AND);
			group.addFilter(new FilterValueCriteria(bInfo.getAttributes().get(
					"Filter_Name"),
					FilterOperator.CONTAINS, ""));
			if (getFilterEntityTypes()!=null && getFilterEntityTypes().size()>0){
				FilterSetCriteria<String> hidden = new FilterSetCriteria(bInfo.getAttributes().get("Filter_EntityType"),
						FilterOperator.IN, Sets.newHashSet(getFilterEntityTypes()));
				hidden.setProperty(FilterCriteriaProperty.HIDDEN);
				group.addFilter(hidden);
			}
			filter.setFilterCriteria(group);
			filterSelector.filter(filter);
			filterSelector.entityType("Filter");
			filterSelector.loadModel();
		}
    }

	private void editFilterAction(String filterOID) {
		if (listener!=null){
			listener.filterSelectAction(new FilterSelectionEvent(Type.OPEN));
		}
		// Stored before the editor opens so that filterSaved and refreshFilterBean can find this
		// filter's row afterwards.
		editingFilterOID=filterOID;
		filterEditor=AdvancedFilterEditor.editFilter(filterOID,true);
		filterEditor.addListener(this);
		setEditingFilter(true);
		showFilterEditor();
	}

	private void showFilterEditor(){
		if (filterEditor!=null){
			// The popup body is replaced on each call, so only the latest editor is shown.
			popupPanel.body(Component.panel().styleCSS("width:800px;").add(filterEditor.getComponent()));
			popupPanelVisible=true;
		}
	}

	public List<String> getFilterEntityTypes() {

		// A null list becomes an empty fixed-size list, so callers never get null.
		if (filterEntityTypes==null){
			filterEntityTypes= Arrays.asList();
		}
		return filterEntityTypes;
	}

	public void setFilterEntityTypes(List<String> types){
		filterEntityTypes=types;
		refreshFilterSelector();
	}

	public void createFilterAction(ActionEvent e) {
		if (listener!=null){
			listener.filterSelectAction(new FilterSelectionEvent(Type.OPEN));
		}
		// Needs at least one entity type: the first one becomes the new filter's type, and the
		// whole list is passed as the allowed types.
		filterEditor=AdvancedFilterEditor.createFilter(getFilterEntityTypes().get(0),getFilterEntityTypes(),true);
		filterEditor.addListener(this);
		showFilterEditor();
	}

	/**
	 * Opens the selector in copy mode with the current choices preselected; the copy itself is
	 * made in selectionApplied once the user confirms.
	 */
	public void createFromFilterAction(ActionEvent e) {
		if (listener!=null){
			listener.filterSelectAction(new FilterSelectionEvent(Type.OPEN));
		}
		refreshFilterSelector();
		if (selectedEntities!=null){
			filterSelector.currentSelection(Lists.newArrayList(getSelectedEntityIds()));
		}
		selectingFilter=true;
		createFromFilter=true;
	}

	/**
	 * Clears the model first, then notifies DELETED and closes both popups.
	 */
	public void removeFilterAction(ActionEvent e) {
		clearModel();
		if (listener!=null){
			listener.filterSelectAction(new FilterSelectionEvent(Type.DELETED));
		}
		popupPanelVisible=false;
		selectingFilter=false;
	}
	/**
	 * Opens the editor on a new filter seeded from the filter with the given OID.
	 */
	private void createFromFilterAction(String filterOID) {
		filterEditor=AdvancedFilterEditor.createFromFilter(filterOID,true);
		filterEditor.addListener(this);
		showFilterEditor();
	}
	@Override
	public String getELName() {
		return CID;
	}
	public String getEL(String attribute) {
		return EL.get(CID, attribute);
	}

	/**
	 * In copy mode only the first selected bean's ID is kept, as the source to copy. Otherwise new
	 * beans are appended and IDs already present are skipped; for example, with A and B already
	 * chosen, a selection of B and C adds only C at index 2. In single mode each added bean
	 * replaces the filter, so the last one wins.
	 */
	@Override
	public void selectionApplied(EntitySelectionEvent event) {
		if (selectedEntities == null) {
			selectedEntities = Lists.newArrayList();
		}
		if (event.getType() == EntitySelectionEvent.Type.SELECT_MULTI
				|| event.getType() == EntitySelectionEvent.Type.SELECT_SINGLE) {
			List<BeanEntity> beans = event.getSelection();
			if (createFromFilter) {
				createFromFilterOID = beans.get(0).getEntityID();
			} else if (CollectionUtils.isNotEmpty(beans)) {
				for (BeanEntity beanEntity : beans) {
					if (!getSelectedEntityIds().contains(beanEntity.getEntityID())) {
						addNewFilterBean(beanEntity.getEntityID(), selectedEntities.size());
					}
				}
			}
		}
		if (isSingleSelectionMode()){
			initSingleTree();
		}
		// A closing event hides the editor popup. Then, in order: a non-cancel close in copy mode
		// opens the editor on the source and notifies COPY; a cancel in copy mode notifies CANCEL;
		// a plain selection notifies DONE; a plain cancel notifies CANCEL.
		if (event.getType().isClosingAction()) {
			popupPanelVisible=false;
			if (createFromFilter
					&& event.getType() != EntitySelectionEvent.Type.CANCEL) {
				createFromFilterAction(createFromFilterOID);
				createFromFilter = false;

				if (listener!=null){
					listener.filterSelectAction(new FilterSelectionEvent(Type.COPY));
				}
			} else if (createFromFilter
					&& event.getType() == EntitySelectionEvent.Type.CANCEL) {
				int idx = getSelectedEntityIds().indexOf(createFromFilterOID);
				if (idx > 0) {
					getSelectedEntities().remove(idx);
				}
				if (isSingleSelectionMode()) {
					clearModel();
				}

				if (listener!=null){
					listener.filterSelectAction(new FilterSelectionEvent(Type.CANCEL));
				}
			} else if (event.getType() == EntitySelectionEvent.Type.SELECT_SINGLE
					|| event.getType() == EntitySelectionEvent.Type.SELECT_MULTI) {
				if (listener!=null){
					listener.filterSelectAction(new FilterSelectionEvent(Type.DONE));
				}
			} else if (event.getType() == EntitySelectionEvent.Type.CANCEL) {
				if (listener!=null){
					listener.filterSelectAction(new FilterSelectionEvent(Type.CANCEL));
				}
			}
		}
		// Reset for every event type, so any event from the selector closes the selection popup.
		selectingFilter=false;
	}

	public void setSelectingFilter(boolean selectingFilter) {
		this.selectingFilter=selectingFilter;
	}
	public boolean isSelectingFilter() {
		return selectingFilter;
	}
	public void setSelectedEntities(List<BeanEntity> selectedEntities) {
		this.selectedEntities=selectedEntities;
	}
	/**
	 * Created on demand so callers can add to the list without a null check.
	 */
	public List<BeanEntity> getSelectedEntities() {
		if (selectedEntities==null){
			selectedEntities=Lists.newArrayList();
		}
		return selectedEntities;
	}

	/**
	 * Loads the beans for the given IDs through the DSI service and keeps the current list when
	 * the call reports failure. In single mode it also loads the full Filter for the first ID and
	 * draws its tree, unless that ID is an empty string. Errors are logged and then ignored.
	 */
	public void setSelectedEntityIds(List<String> filterIds) {
		if (filterIds!=null && filterIds.size()>0){
			try{
				final ReturnParams filterParams =
						getDSIService().getEntitiesByID("Filter",null, filterIds);
				if (filterParams.isSuccess()) {
					selectedEntities = filterParams.getResults();
				}
				if (isSingleSelectionMode() && filterIds.get(0).length()>0) {
					filter = getFilterService().getFilterByOid(filterIds.get(0));
					initSingleTree();
				}
			} catch (Exception xe){
				LOG.error("Unable to add filter to selection list. " + xe.getMessage());
			}
		}
	}
	/**
	 * Single mode returns a list holding only the filter's OID, or an empty list; MULTI mode maps
	 * each selected bean to its OID. For example, beans with OIDs A and B give [A, B].
	 */
	public List<String> getSelectedEntityIds() {

		if (isSingleSelectionMode()){
			return filter==null?new ArrayList<String>():Lists.newArrayList(filter.getFilterOID()) ;
		}

		return selectedEntities==null?new ArrayList<String>():EntityFunctions.toOid().each(selectedEntities);
	}

	public void setSelectedEntityType(String selectedEntityType) {
		this.selectedEntityType=selectedEntityType;
	}
	public boolean isDisableNew() {
		return disableNew;
	}

	public void setDisableNew(boolean disableNew) {
		this.disableNew = disableNew;
	}
	public  void setEditingFilter(boolean editingFilter) {
		this.editingFilter=editingFilter;
	}
	public  boolean isEditingFilter() {
		return editingFilter;
	}

	public String getEditingFilterOID() {
		return editingFilterOID;
	}

	public void setEditingFilterOID(String editingFilterOID) {
		this.editingFilterOID = editingFilterOID;
	}
	public String getCreateFromFilterOID() {
		return createFromFilterOID;
	}
	public void setCreateFromFilterOID(String createFromFilterOID) {
		this.createFromFilterOID = createFromFilterOID;
	}


	public String getSelectedEntityType() {
		return selectedEntityType;
	}

	/**
	 * Bound in the markup to decide whether the single-mode edit and delete buttons are rendered.
	 */
	public boolean isSingleFilter(){

		return isSingleSelectionMode();
	}

	/**
	 * Bound in the markup to disable the add dropdown, and to enable edit and delete, once a
	 * filter is chosen in single mode.
	 */
	public boolean isSingleFilterExists(){

		return isSingleSelectionMode() && filter!=null;
	}

	public Filter getFilter() {
		return filter;
	}

	public void setFilter(Filter filter) {
		this.filter = filter;
	}

	public FilterSeletionMode getMode() {
		return mode;
	}

	public void setMode(FilterSeletionMode mode) {
		this.mode = mode;
	}

	public int getHeight() {
		return treePanelHeight;
	}
	public void setHeight(int height) {
		this.treePanelHeight=height;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
	/**
	 * The filter field and the tree are cleared only in single mode, and only after the tree has
	 * been built.
	 */
	public void clearModel(){
		if (selectedEntities!=null){
			selectedEntities.clear();
		}
		if (isSingleSelectionMode() && filterTree!=null){
			filterTree.clearTree();
			filter=null;
		}

	}


	// filter editor listener


	@Override
	public void filterSaved(FilterEditorEvent event) {
		// Three cases: an edit saved under a new OID replaces the old row at the same index, for
		// example editing A at index 1 and saving as B puts B at index 1; an OID that is already
		// listed is refreshed in place; anything else is appended.
		try{
			String filterOID=event.getFilter().getFilterOID();

			if (editingFilter && !filterOID.equals(editingFilterOID)){
				int idx = getSelectedEntityIds().indexOf(editingFilterOID);
				if (CollectionUtils.isNotEmpty(selectedEntities)) {
					selectedEntities.remove(idx);
				}
				addNewFilterBean(filterOID,idx);
			} else if (getSelectedEntityIds().contains(filterOID)){
				refreshFilterBean(filterOID);
			} else {
				addNewFilterBean(filterOID,getSelectedEntities().size());
			}
			popupPanelVisible=false;
			if (listener!=null){
				listener.filterSelectAction(new FilterSelectionEvent(Type.DONE));
			}
			// After an edit both flags are reset, so neither popup stays open.
			if (editingFilter){
				editingFilter=false;
				selectingFilter=false;
			}

		} catch (Exception e ){
			// An error here skips the popup close and the DONE event, so the editor stays open.
			e.printStackTrace();
		}
	}

	/**
	 * Inserts the bean at the given index, or not at all when the list is null; in single mode the
	 * filter field and the tree are updated either way.
	 */
	private void addNewFilterBean(String oid, int index){
		try {
			final BeanEntity filterBean = getDSIService().getEntityByID("Filter",null, oid);
			if (selectedEntities != null) {
				selectedEntities.add(index, filterBean);
			}
			if (isSingleSelectionMode()) {
				filter = getFilterService().getFilterByOid(filterBean.getEntityID());
				initSingleTree();

			}

		} catch (Exception xe) {
			LOG.error("Unable to add filter to selection list. " + xe.getMessage());
		}
	}

	private void refreshFilterBean(String oid){
		try {
			// The position is looked up by editingFilterOID rather than by oid, and the fresh bean
			// replaces the one at that index.
			int idx=getSelectedEntityIds().indexOf(editingFilterOID);
			if (idx>-1){
				final BeanEntity filterBean = getDSIService().getEntityByID("Filter",null, oid);
				if (CollectionUtils.isNotEmpty(selectedEntities)) {
					selectedEntities.remove(idx);
					selectedEntities.add(idx, filterBean);
				}
				if (isSingleSelectionMode()) {
					filter = getFilterService().getFilterByOid(filterBean.getEntityID());
					initSingleTree();
				}
			}

		} catch (Exception xe) {
			LOG.error("Unable to add filter to selection list. " + xe.getMessage());
		}
	}

	@Override
	public void filterCancelled() {
		if (listener!=null){
			listener.filterSelectAction(new FilterSelectionEvent(Type.CANCEL));
		}
		if (editingFilter){
			editingFilter=false;
		}
		popupPanelVisible=false;

	}

	public void setCreateFromFilter(boolean createFromFilter) {
		this.createFromFilter=createFromFilter;
	}

	public boolean isCreateFromFilter() {
		return createFromFilter;
	}

	public void setPopupPanelVisible(boolean popupPanelVisible) {
		this.popupPanelVisible=popupPanelVisible;
	}
	public boolean isPopupPanelVisible() {
		return popupPanelVisible;
	}

	/**
	 * Looked up once from ServiceFactory and cached; the constructor calls it so the first use is
	 * not delayed.
	 */
	private IDSIService getDSIService() {
		if (dsiService==null) {
			dsiService = ServiceFactory.get(IDSIService.class);
		}
		return dsiService;
	}

	private IFilterService getFilterService() {
		if (filterService==null) {
			filterService = ServiceFactory.get(IFilterService.class);
		}
		return filterService;
	}
	/**
	 * Needs filter to be set. The chosen filter itself is renamed and its OID is cleared, so the
	 * field stays changed afterwards. The editor is seeded from that filter's OID, marked not
	 * shared, and then given a change event carrying the filter through its own filterSaved,
	 * instead of being shown in the popup; this object is registered as its listener before that
	 * call.
	 */
	public void createFilterCopy(String name){
		filterEditor=AdvancedFilterEditor.createFromFilter(filter.getFilterOID(),true);
		filterEditor.setFilterName(name);
		filter.setName(name);
		filterEditor.setSharedFilter(false);
		filterEditor.filterGroupView=null;
		filter.setFilterOID(null);
		FilterChangeEvent event=new FilterChangeEvent(this,
				EL.get(CID, "filterSaved"));
		event.newFilter(filter);
		filterEditor.addListener(this);
         filterEditor.filterSaved(event);
	}


}
