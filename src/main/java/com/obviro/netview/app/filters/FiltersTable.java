/*
 * Lists saved filters in a sortable, paginated table with a text search, per-row edit, delete and
 * export buttons, and add and import buttons. Two list references are kept: fullTableModel holds
 * everything loaded, and activeTableModel is what the table shows. Outside a search both point to
 * the same list object, so a change to one is seen in the other; during a search activeTableModel
 * is a separate filtered copy and isSearchModel is true. Edits, deletes and saves update these
 * lists in place, and popups are opened through the parent view's popup controller.
 */
package com.obviro.netview.app.filters;

import com.obviro.netview.common.NVContext;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.common.view.BoolState;
import com.obviro.netview.common.view.columns.UserColumnFunctions;
import com.obviro.netview.common.view.columns.UserColumnFunctions.TableCellButton.CellButton;
import com.obviro.netview.service.IServiceCallback;
import com.obviro.netview.service.IServiceEvent;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.IAsyncComponent;
import com.obviro.netview.ui.component.core.Notify;
import com.obviro.netview.ui.component.pagination.ISearchListener;
import com.obviro.netview.ui.component.popup.panels.ExportItemsPopup;
import com.obviro.netview.ui.component.popup.panels.GenericPopup;
import com.obviro.netview.ui.component.popup.panels.ImportItemsPopup;
import com.obviro.netview.ui.component.rc.filter.AdvancedFilterEditor;
import com.obviro.netview.ui.component.rc.filter.domain.IFilterEditorListener;
import com.obviro.netview.ui.component.rc.filter.event.AdvanceFilterEvent;
import com.obviro.netview.ui.component.rc.filter.event.FilterEditorEvent;
import com.obviro.netview.ui.composite.table.TableToolbar;
import com.obviro.netview.ui.composite.table.builder.BeanTableBuilder;
import com.obviro.netview.ui.composite.table.domain.ITableSortProvider;
import com.obviro.netview.ui.composite.table.skins.SkinType;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nva.AdapterFactory;
import com.obviro.nvcore.config.manager.IDataSourceHandler;
import com.obviro.nvcore.config.manager.columns.ColumnDescriptor;
import com.obviro.nvcore.el.IController;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvsi.inventory.filter.IFilterService;
import com.obviro.nvsi.transport.ReturnParams;
import com.obviro.nvsi.transport.SimpleModelParams;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.filter.Filter;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.builders.core.PanelSectionBuilder;
import com.obviro.web.component.common.ButtonType;
import com.obviro.web.component.style.domain.Corner;
import com.obviro.web.component.util.EL;
import com.obviro.web.component.util.FacesUtils;
import com.google.common.collect.Lists;

import java.util.List;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;

import org.apache.commons.collections.CollectionUtils;

	/**
	 * Table viewer for Filters
	 *
	 */
	public class FiltersTable implements IServiceCallback, IController, IAsyncComponent<UIComponent>, ITableSortProvider<Filter>, ISearchListener, IFilterEditorListener, IDataSourceHandler<BeanEntity>
	{	
		private static final String VIEW_MSG_CAT="filter.controlPanel";
		private static final String TABLE_MSG_CAT="filter.controlPanel.table";
		/**
		 * Name under which this instance is registered; the table's model and button EL
		 * expressions resolve through it.
		 */
		private static final String CONTROLLER = "FiltersControlTable";

		private BeanTableBuilder table;

		/**
		 * Every filter loaded from the service; searches always run against this list.
		 */
		private List<Filter> fullTableModel;
		/**
		 * The list bound to the table, read by getModel, tableAction and currentModelFor.
		 */
		private List<Filter> activeTableModel;
		private PanelBuilder rootPanel;
		
		/**
		 * Filter on the row most recently clicked in tableAction; filterSaved and doFilterDelete
		 * rely on it.
		 */
		private Filter filterDTO;
		
		private AdvancedFilterEditor filterEditor;
		
		private FiltersControlPanelView parent;
		private TableToolbar ttb;
		/**
		 * True while activeTableModel is a separate filtered copy, telling updates that both lists
		 * need changing.
		 */
		private boolean isSearchModel;

		private IMessages msg;
		
		public FiltersTable()
		{
			ComponentRegistry.register(CONTROLLER,this);
			msg=MessageFactory.load("localization.filter_messages");
		}
		
		public FiltersTable(FiltersControlPanelView view)
		{
			this();
			this.parent=view;
		}
		
		@Override
		public UIComponent getComponent()
		{
			// The panel builder is made once and cached, but build is called on every request; if
			// construction throws, the cached panel shows the error message instead.
			if (rootPanel == null)
			{
				try
				{
					// Sort provider id 1 is ignored by currentModelFor, which always sorts the
					// shown list; the last column's buttons post back to tableAction with an
					// action ID and a row index.
					table = Component.table().bean("filtersTable").sort(true)
										.sortProvider((ITableSortProvider<Filter>)this, 1)
										.column("name", msg.get(TABLE_MSG_CAT, "name"), 200)
										.column("description", msg.get(TABLE_MSG_CAT, "description"))
										.column("entityTypeDisplayKey", msg.get(TABLE_MSG_CAT, "entity"), UserColumnFunctions.entityTypeColumn())
										.column("owner", msg.get(TABLE_MSG_CAT, "owner"))
										.column("sharedFilter", msg.get(TABLE_MSG_CAT, "shared"), UserColumnFunctions.boolIconState(BoolState.TRUE_FALSE), 85)
										.column("filterOID", msg.get(TABLE_MSG_CAT, "actions"), 
												UserColumnFunctions.cellButtons(EL.get(getELName(), "tableAction"),
														CellButton.EDIT, CellButton.DELETE, CellButton.EXPORT),85)
										.modelEL(EL.get(CONTROLLER,"model"))
										.paginated(13);
														
					table.style(SkinType.DEFAULT);
		
					rootPanel = Component.panel().add(
									Component.panelSection()
										.heading(msg.get(VIEW_MSG_CAT, "title"))
										.ve("rendered", EL.not(getELName(), "editPanelVisible"), Boolean.class)
										.items()
											.add(Component.button(ButtonType.ADD).title(msg.get(VIEW_MSG_CAT, "addBtn")).actionListener(EL.get(getELName(), "createFilterAction")))
											.add(Component.button(ButtonType.IMPORT).title(msg.get(VIEW_MSG_CAT, "importBtn")).actionListener(EL.get(getELName(), "importFilterAction")))
									.end()
								)						
					           .add(Component.panel().add(table))
					           .add(getTableSearchPanel());				
				}
				catch(Throwable e)
				{
					e.printStackTrace();
					rootPanel = Component.panel().add(Component.label().error().value(e.getMessage()));
				}
			}
			return rootPanel.build();
		}
		
		private UIComponent getTableSearchPanel() 
		{
			// The toolbar is created once, with this table as its search listener, so searchAction
			// and searchClearAction receive its events.
			if(ttb==null)
			{
				ttb = TableToolbar.create("FiltersViewSearch");
				ttb.addSearch(this);
			}
			
	        return
	           Component.panel()
	              .style().margin(Corner.TOP,4).end()
	              .add(ttb.getComponent())
	           .build();
		}

		public String getLoadingText()
		{
			return "Loading Filters";
		}

		public void initDataModel()
		{
			getFiltersList();
		}
		
		/**
		 * Admins get every available filter, other users only those found for the current user. On
		 * success both list references point to the same new list; on failure an error is shown,
		 * using fallback text when the response message is null, and the previous lists stay in
		 * place.
		 */
		private void getFiltersList()
		{
			try
			{
				IFilterService service = ServiceFactory.get(IFilterService.class);
				SimpleModelParams<Filter> result;
				
				if(AdapterFactory.getUser().isAdmin()){
					result = service.findAvailable();
				}else{
					result = service.findByUser(NVContext.getCurrent().getAuthentication().getUser());
				}
				
				if(result.isSuccess())
				{
					fullTableModel = result.getModel();
					activeTableModel = fullTableModel;
				}
				else
				{
					Notify.getInstance().error("Unable to get Filters list: "+ (result.getResponse().getMessage() == null ? "No filters found for user" : result.getResponse().getMessage()));
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		
		public String getELName() { return CONTROLLER; }

		public String getAttributeEL(String attribute)
		{
			 return EL.get(getELName(),attribute);	
		}

		 public List<Filter> getModel()
		 {
          	return activeTableModel;
         }

		@Override
		public void serviceAction(IServiceEvent event)
		{
			
		}
		
		public boolean isEditPanelVisible()
		{
			return false;
		}
		
		public void tableAction(ActionEvent e)
		{
			final CellButton buttonClicked = CellButton.valueOf(FacesUtils.getRequestParameter("actionId"));
			// The row index is read against activeTableModel, so during a search it refers to a
			// row of the filtered list, not of the full one.
			int rowIndex = Integer.parseInt(FacesUtils.getRequestParameter("rowIndex"));
			filterDTO = activeTableModel.get(rowIndex); //Set the current active Filter for the table editor
			
			switch (buttonClicked)
			{
				case EDIT:
					if(filterDTO != null){
						editFilterAction(filterDTO.getFilterOID()); //Show the filter editor
					}
					break;
				case DELETE:
					deleteFilter(filterDTO);
					break;
				case EXPORT:
					// Export is given a single-element list holding this row's filter OID.
					parent.getPopupController().display(ExportItemsPopup.createPopup("Filter", null, null, Lists.newArrayList(filterDTO.getFilterOID())));
					break;
				default:
					break;
			}
		}

		public void createFilterAction(ActionEvent e)
		{
			// Registering as listener is what routes the editor's result back to filterSaved or
			// filterCancelled.
			filterEditor = AdvancedFilterEditor.createFilter(true);
			filterEditor.addListener(this);
			showFilterEditor();
		}

		public void importFilterAction(ActionEvent e) {
			parent.getPopupController().display(new ImportItemsPopup<BeanEntity>("Filter", this, null));
		}
		
		private void editFilterAction(String filterOID)
		{
			filterEditor = AdvancedFilterEditor.editFilter(filterOID, true);
			filterEditor.addListener(this);
			showFilterEditor();
		}

		private void showFilterEditor() 
		{
			// Needs the parent's popup controller to exist, which happens once the parent view has
			// been rendered.
			if(filterEditor != null)
				parent.getPopupController().display(new GenericPopup(null, "/images/contextmenu/funnel.png", filterEditor));
		}

		/**
		 * Deletes the filter last picked in tableAction.
		 */
		public void doFilterDelete(ActionEvent event)
		{
			deleteFilter(filterDTO);
		}
					
		private void deleteFilter(Filter filter)
		{
			try
			{
				IFilterService service = ServiceFactory.get(IFilterService.class);
				ReturnParams result = service.deleteFilter(filter.getFilterOID());
				
				// On failure both lists are left untouched.
				if(result.hasError())
				{
					Notify.getInstance().error("Filter delete failed: "+result.getResponse().getMessage());
				}
				else
				{
					Notify.getInstance().success(msg.fetch("filter.controlPanel.deleted", new String[] {filter.getName() }));
					// Removal relies on the filter's equality to find it; outside a search this
					// single removal also updates activeTableModel, since both names refer to the
					// same list.
					fullTableModel.remove(fullTableModel.indexOf(filter));
					if(isSearchModel)
					{
						activeTableModel.remove(activeTableModel.indexOf(filter));
					}
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		@Override
		public void filterSaved(FilterEditorEvent event)
		{
			try
			{
				// A new filter is appended at the end; during a search it is added to the filtered
				// list as well.
				if(event.getEventType() == AdvanceFilterEvent.Type.NEW)
				{
					fullTableModel.add(event.getFilter());
					if(isSearchModel)
					{
						activeTableModel.add(event.getFilter());
					}
				}
				else if(event.getEventType() == AdvanceFilterEvent.Type.MODIFIED)
				{
					// A modified filter replaces the entry found for filterDTO at the same
					// position, keeping row order; the filtered list is updated separately only
					// during a search, since otherwise it is the same list.
					int modIndex = fullTableModel.indexOf(filterDTO);
					fullTableModel.remove(modIndex);
					fullTableModel.add(modIndex, event.getFilter());
					if(isSearchModel)
					{
						modIndex = activeTableModel.indexOf(filterDTO);
						activeTableModel.remove(modIndex);
						activeTableModel.add(modIndex, event.getFilter());
					}
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		@Override
		public void filterCancelled(){	}

		@Override
		public List<Filter> currentModelFor(int sortProviderId) {
			return activeTableModel;
		}

		/**
		 * Supplies the sort key for each column name; the entity column sorts by entity type, not
		 * by its display key, and an unknown column gives null.
		 */
		@Override
		public Comparable<?> valueFor(Filter bean, String columnName) {
			if("name".equals(columnName)){
				return bean.getName();
			}else if("description".equals(columnName)){
				return bean.getDescription();
			}else if("entityTypeDisplayKey".equals(columnName)){
				return bean.getEntityType();
			}else if("owner".equals(columnName)){
				return bean.getOwner();
			}else if("sharedFilter".equals(columnName)){
				return bean.isSharedFilter();
			}
			return null;
		}
		
		@Override
		public Filter getFilter() {
			return null;
		}
		
		@Override
		public void updateView() {
		}
		
		@Override
		public void refresh()
		{
	        if (isSearchModel && ttb != null)
				ttb.searchToggleAction(null);    // Clear out the search text if we need to refresh the entire table
			// Reloads from the service, which resets both lists to one freshly loaded list.
			initDataModel();
		}
		
		
		@Override
		public BeanEntity getCurrentSelection() {
			return null;
		}
		
		@Override
		public boolean rendersForm() {
			return false;
		}
		
		@Override
		public List<ColumnDescriptor> getColumnDefinitions() {
			return null;
		}
		
		@Override
		public String getParentTypeKey() {
			// Same type key passed to the export and import popups.
			return "Filter";
		}

		@Override
		public void searchAction(String searchText) 
		{
			try
			{
				// Each search filters the full list, not the previous result, so narrowing a
				// search starts again from all loaded filters.
				activeTableModel = searchTableModel(fullTableModel, searchText);
				isSearchModel = true;
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		
		@Override
		public void searchClearAction() 
		{
			try
			{
				// Restores the shared reference, so later updates to the full list show in the
				// table again.
				activeTableModel = fullTableModel;
				isSearchModel = false;
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		
		/**
		 * Case-insensitive substring match on name, description or owner, with null fields
		 * skipped. For example, "core" lowercases to "core" and keeps a filter named "CoreRouters"
		 * or one owned by "score". Always returns a new list, which is empty when the source list
		 * is null or empty.
		 */
		private List<Filter> searchTableModel(List<Filter> tableModel,String searchText)
		{
			List<Filter> filteredModel = Lists.newArrayList();;

			if(CollectionUtils.isNotEmpty(tableModel)) 
			{
				searchText=searchText.toLowerCase();
				
				for(Filter filterRow : tableModel)
				{
					if	(
							((filterRow.getName() != null) && (filterRow.getName().toLowerCase().contains(searchText)) ) ||
							((filterRow.getDescription() != null) && (filterRow.getDescription().toLowerCase().contains(searchText)) ) ||
							((filterRow.getOwner() != null) && (filterRow.getOwner().toLowerCase().contains(searchText)) )
						) 
					{
						filteredModel.add(filterRow);
					}
				}
			}
			
			return filteredModel;
		}
	}
