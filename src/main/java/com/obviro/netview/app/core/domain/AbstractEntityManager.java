/*
 * Backs a JSF manager page that lists entities of one bean type in a sortable, paged table, with
 * filters, quick search, snap-in widget panels, tooltips, export and a per-user settings popup.
 * Construction resolves the entity type and binds the table's value, sort and selection properties
 * to this object by EL expressions built from getControllerName(). getMaximized() builds the
 * component tree once, and later renders pull rows through getDataModel(), which fetches via
 * getResults() and reorders them in sort(). Filter, search, settings and refresh actions change
 * the filter, column or limit state and then force a new fetch through updateDataList(true). Sort,
 * column, width, limit and default-filter choices are persisted through Preferences and
 * EntityTablePreferences, so a later page sees them.
 */
package com.obviro.netview.app.core.domain;

import com.obviro.common.binder.Factory;
import com.obviro.netview.app.core.NVHelpUtil;
import com.obviro.netview.app.core.sort.BeanEntityComparator;
import com.obviro.netview.app.core.support.EntityTableView;
import com.obviro.netview.common.EntityTablePreferences;
import com.obviro.netview.common.NVContext;
import com.obviro.netview.common.Preferences;
import com.obviro.netview.common.exceptions.RemoteQueryException;
import com.obviro.netview.common.function.EntityFunctions;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.controllers.NVManager;
import com.obviro.netview.controllers.PermissionManager;
import com.obviro.netview.controllers.support.PortletUtil;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.core.Notify;
import com.obviro.netview.ui.component.pagination.IAdvanceSearchListener;
import com.obviro.netview.ui.component.popup.PopupController;
import com.obviro.netview.ui.component.popup.panels.AsyncPopup;
import com.obviro.netview.ui.component.rc.filter.FilterUtil;
import com.obviro.netview.ui.component.rc.filter.ManagerFilterPanel;
import com.obviro.netview.ui.component.rc.filter.domain.IFilterManagedController;
import com.obviro.netview.ui.component.rc.filter.event.FilterChangeEvent;
import com.obviro.netview.ui.component.rc.snapin.SnapInBuilder;
import com.obviro.netview.ui.component.rc.tooltip.EntityToolTip;
import com.obviro.netview.ui.component.rc.tooltip.EntityToolTipInfo;
import com.obviro.netview.ui.component.tooltip.ITTDataSource;
import com.obviro.netview.ui.composite.table.TableToolbar;
import com.obviro.netview.ui.composite.table.domain.AbstractSorter;
import com.obviro.netview.ui.composite.table.domain.IDataController;
import com.obviro.netview.ui.composite.table.domain.RowSelectionTracker;
import com.obviro.nva.auth.IAuthentication;
import com.obviro.nva.portal.log.Log;
import com.obviro.nva.portal.log.LogFactory;
import com.obviro.nvcore.config.manager.IDataSourceHandler;
import com.obviro.nvcore.config.manager.columns.ColumnDescriptor;
import com.obviro.nvcore.config.manager.views.IMGRSimpleView;
import com.obviro.nvcore.config.manager.views.MGRViewDescriptor;
import com.obviro.nvcore.function.Functions;
import com.obviro.nvcore.registry.Registry;
import com.obviro.nvcore.registry.RegistryType;
import com.obviro.nvcore.registry.contexts.ToolTipContext;
import com.obviro.nvcore.registry.contexts.ViewContext;
import com.obviro.nvsi.inventory.dsi.IDSIService;
import com.obviro.nvsi.transport.FunctionalPerm;
import com.obviro.nvsi.transport.ReturnParams;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.beans.BeanInfo;
import com.obviro.transport.beans.BeanSummary;
import com.obviro.transport.error.NVSErrorType;
import com.obviro.transport.filter.Filter;
import com.obviro.web.component.builders.core.BasicBuilder;
import com.obviro.web.component.builders.core.ButtonBuilder;
import com.obviro.web.component.builders.core.PanelBarBuilder;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.builders.core.RadioSelectBuilder;
import com.obviro.web.component.domain.RadioLayout;
import com.obviro.web.component.export.IDataExportSource;
import com.obviro.web.component.ifw.containers.PanelCollapsible;
import com.obviro.web.component.ifw.html.HtmlPanelGroup;
import com.obviro.web.component.ifw.menupopup.MenuPopup;
import com.obviro.web.component.input.ButtonImageType;
import com.obviro.web.component.style.WebColor;
import com.obviro.web.component.style.domain.ValueType;
import com.obviro.web.component.util.ContextUtil;
import com.obviro.web.component.util.EL;
import com.obviro.web.component.util.JavaScriptUtil;
import com.google.common.collect.Lists;
import com.icesoft.faces.component.ext.RowSelectorEvent;
import com.icesoft.faces.context.effects.JavascriptContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.event.ActionEvent;
import javax.faces.model.ListDataModel;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;

/**
 * manager portlets component model.
 */
public abstract class AbstractEntityManager implements IAdvanceSearchListener, IFilterManagedController,
    IDataExportSource<BeanEntity>, IManagedSettingsProvider, IDataSourceHandler<List<BeanEntity>>,
    ITTDataSource<EntityToolTipInfo>, IDataController<ListDataModel> {

  /**
   * Key prefixes for MessageFactory lookups; MSGCAT_CONTEXT is the same prefix with "context."
   * appended, so keys resolve as "manager.toolbar.context.<name>".
   */
  static final String MSGCAT = "manager.toolbar.";
  static final String MSGCAT_CONTEXT = MSGCAT + "context.";
  /**
   * Bean metadata for the managed type; getColumns() replaces it with a copy fetched for the
   * current attribute list, so it changes after construction.
   */
  protected BeanInfo entity;
  protected EntityTableView tableView;

  private TableToolbar ttb;

  /**
   * Attribute names requested from the service; null means the fetch methods that take no
   * attribute list are used in getResults().
   */
  protected List<String> attributes;
  protected List<ColumnDescriptor> columns;

  /**
   * Current sort state bound to the table; the old values hold the previous column and direction
   * so sort() can tell whether the rows need reordering.
   */
  protected String sortColumnName;
  protected boolean descending;
  protected String oldSort;
  protected boolean oldDescending;
  /**
   * Rows from the last fetch, reused by later renders until a forced refresh; tooltips and export
   * read rows from this list.
   */
  private List<BeanEntity> results;
  private ListDataModel dataModel;

  private String errorMessage;

  /**
   * Filled lazily in init() only when a subclass has not already set it.
   */
  protected IDSIService service;

  /**
   * A non-null searchFilter takes priority over currentFilter in getFilter(); clearing the search
   * falls back to the selected filter.
   */
  private Filter currentFilter;
  private Filter searchFilter;

  /**
   * Tracks selected rows across model rebuilds; sort() feeds it every new result list.
   */
  private RowSelectionTracker<BeanEntity> currentSelection;

  /**
   * Which filter mode the toolbar radio group shows; it starts in canned mode.
   */
  FilterDisplayState filterState = FilterDisplayState.CANNED_MODE;
  private EntityToolTip entityToolTip;
  private ManagerFilterPanel filterPanel;
  private HtmlPanelGroup rootPanel;
  private PopupController popupController;
  private SnapInBuilder snapBuilder;

  private IAuthentication auth;
  protected IMGRSimpleView simpleDropInView;

  protected PanelCollapsible snapinContainer;
  Preferences prefs;
  /**
   * Zero means not loaded yet, so getMaxItems() reads the stored limit on first use.
   */
  protected int maxItems;
  /**
   * Set after the first getDataModel() call so the first row is selected and the panels refreshed
   * only once.
   */
  boolean hasInitialized;

  protected final static Log LOG = LogFactory.getLog(AbstractEntityManager.class);

  EntityTablePreferences tablePrefs;

  /**
   * Set true by the refresh button action and reset by getResults(); the refresh button's disabled
   * state is bound to it through the "processing" property.
   */
  private boolean isProcessing;

  /**
   * Public and bound by EL; when true the context label panel from getOverrideContextView() is
   * rendered.
   */
  public boolean contextOverride = false;
  public  String contextOverrideValue;
  
  protected ContextMode contextMode;
  
  /**
   * Returned by getEntityTypeToListenFor(), set by setBroadcastEntityType().
   */
  protected String broadcastEntityType;
  
  /**
   * Generate the right click menu for this entity
   * @return the context menu.
   */
  public abstract MenuPopup getContextMenu();
  /**
   * Used as the EL bean name in every expression this class builds, and called during construction
   * through init(), so a subclass override runs before that subclass's own field initializers.
   */
  public abstract String getControllerName();

  public ContextMode getContextMode() {
	  return contextMode;
  }
  
  public void setContextMode(ContextMode mode){
		  contextMode = mode;
  }
  
  public String getEntityTypeToListenFor(){
	  return broadcastEntityType;
  }
  
  public void setBroadcastEntityType(String broadcastType) {
	  broadcastEntityType = broadcastType;
  }
  
  /**
   * Page expressions built from getContextPath() therefore resolve against the same bean as those
   * built from getControllerName().
   */
  public String getContextPath(){
	  return this.getControllerName();
  }
  
  // No-op setter so the property is writable from the page
  public void setContextPath(String path){
	  
  }
  
  /**
   * initEntity() runs before auth is read, so nothing reached from init() can use the
   * authentication.
   */
  public AbstractEntityManager(String entityType) {
    super();
    initEntity(entityType);
    auth = NVContext.getCurrent().getAuthentication();
  }

  /**
   * Resolves the bean type to manage, then wires the table through init().
   */
  protected void initEntity(String entityType) {
    // A null type falls back to the request parameter "et", and to "EquipmentManager" when the
    // request has none.
    if (entityType == null) {
      Map<String, String> params =
          FacesContext.getCurrentInstance().getExternalContext().getRequestParameterMap();
      if (params.containsKey("et"))
        entityType = params.get("et");
      else
        entityType = "EquipmentManager";
    }
    // This type name is indirect: the real type comes from the "BOUND_ENTITYTYPE" preference, with
    // "BOGUS" as the lookup default when the preference is unset.
    if ("AnyEntityPM".equals(entityType)) {
      this.entity =
          NVManager.getInstance().getBeanInfo(
              Preferences.getInstance().getValue("BOUND_ENTITYTYPE", "BOGUS"));

    } else {
      this.entity = NVManager.getInstance().getBeanInfo(entityType);
    }

    init();
  }

  /**
   * Requires a current FacesContext, since it registers script libraries for the current request.
   */
  private void init() {

    if (service == null) {
      service = ServiceFactory.get(IDSIService.class);
    }

    // The value, sort and selection bindings below make the table read dataModel and
    // sortColumnName from this object and send row selections to rowSelection().
    tableView = EntityTableView.getInstance(entity);
    entityToolTip = EntityToolTip.create("entityMgrTT", this);

    tableView.ve("value", this, "dataModel", ListDataModel.class);
    tableView.ve("sortColumn", this, "sortColumnName", String.class);
    tableView.ve("sortAscending", this, "descending", Boolean.class);
    // For a controller named "eqMgr" this produces "#{eqMgr.rowSelection}", which resolves to
    // rowSelection(RowSelectorEvent).
    tableView.selectionListener(String.format("#{%s.rowSelection}", getControllerName()));
    // The page size comes from stored table preferences, so a value saved in the settings popup is
    // used on the next construction.
    tableView.rows(tablePrefs().getMaxItemsPerPage());
    tableView.tooltipController(entityToolTip.getUniqueId());

    // Created here so that sort(), filterChanged() and refresh() always find a tracker.
    currentSelection = new RowSelectionTracker<BeanEntity>();

    JavaScriptUtil.includeYUILibs(FacesContext.getCurrentInstance(), JavaScriptUtil.CHART_LIBS);
    JavaScriptUtil.includeLib(FacesContext.getCurrentInstance(), "/js/min/netview.js");

  }

  /**
   * Stored preferences win; otherwise the initial column comes from the registry, then from the
   * bean's default, then from the table, and the direction is descending.
   */
  protected void initSorting() {
    if (!hasPreferences()) {
      // See if there is a discover view defining the initial column
      sortColumnName = (String) Registry.getValue(RegistryType.COLUMN_INITIAL_SORT, entity.getEntityType());
      if (sortColumnName == null) {
        // See if the bean entity configuration defines the default sort col
        if (entity.getDefaultSortCol() != null) {
          sortColumnName = entity.getDefaultSortCol();
        }
        else {
          // Otherwise default to the first visible column
          sortColumnName = tableView.getInitialColumn();
        }
      }
      // Only the no-preference path forces descending; with preferences, hasPreferences() has
      // already set the direction.
      descending = true;
    }

    oldSort = sortColumnName;
    // The old direction is set to the opposite of the current one so the first sort() call sees a
    // change and orders the rows; for example descending=true gives oldDescending=false.
    oldDescending = !descending;
  }

  /**
   * Returns true only when a sort column is stored, and loads it and any stored direction into the
   * fields as a side effect.
   */
  private boolean hasPreferences() {
    if (prefs == null) {
      prefs = Preferences.getInstance();
    }

    try {
      String sortCol = prefs.getValue(AbstractSorter.getSortKeyColumn(entity.getEntityType()), null);
      String sortDesc = prefs.getValue(AbstractSorter.getSortKeyDesending(entity.getEntityType()), null);

      // Without a stored column the stored direction is ignored too.
      if (sortCol == null) {
        return false;
      }

      sortColumnName = sortCol;
      // A missing direction leaves the current field value unchanged.
      if (sortDesc != null) {
        descending = Boolean.valueOf(sortDesc);
      }
      return true;
    } catch (Throwable e) {
      // Prefs lookup failed for some reason.
    }

    return false;
  }

  /**
   * Return proper list of columns with proper visible settings.
   */
  protected List<ColumnDescriptor> getColumns(boolean resolve) {
    // With resolve false the registry defaults are returned without applying user preferences.
    LOG.debug("Processing columns!!!!" + resolve);
    if (!resolve) {

      return getColumns();
    }

    // get the default
    List<ColumnDescriptor> cols = getColumns();

    // now update this from user preferences.
    String[] ucols = tablePrefs().getColumns();

    // When the user has saved a column list it decides order and visibility; column widths below
    // are applied either way.
    if (ucols != null) {
      // This map does not order the columns, it only allows lookup by attribute name;
      // the order comes from the user preference loop below.
      Map<String, ColumnDescriptor> colMap =
          Functions.map(cols, EntityFunctions.COLUMN_TO_ATTRNAME);

      // See if there are any generic attributes that need to be added
      List<ColumnDescriptor> colsGen =
          Registry.getColumnsAppGeneric(entity.getEntityType(), Lists.newArrayList(ucols));

      // Registry generic columns named in the user list are added to the lookup only when no
      // column with that attribute name is already there.
      if (colsGen != null) {
        for (ColumnDescriptor cd : colsGen) {
          if (!colMap.containsKey(cd.getAttrName())) {
            colMap.put(cd.getAttrName(), cd);
          }
        }
      }
      // The list is rebuilt in user order; for defaults [A, B, C] and preferences [C, A] the loop
      // adds C and A as visible and the loop after it appends B hidden, giving [C, A, B].
      cols.clear();
      LOG.debug("Processing preferences!!!!" + ucols);
      // Names in the preferences that match no known column are skipped.
      for (String userCol : ucols) {
        if (colMap.containsKey(userCol)) {
          ColumnDescriptor cd = colMap.get(userCol);
          cols.add(cd);
          cd.visible(true);

          // Each shown column's attribute is added to the fetch list when that list exists, so a
          // preferred column always gets data.
          if (attributes != null && !attributes.contains(userCol)) {
            attributes.add(userCol);
          }

          // Removing the matched entry leaves only the columns left out of the preferences in the
          // map.
          colMap.remove(userCol);
        }
      }

      // What is not included in prefs must not be visible.
      for (ColumnDescriptor col : colMap.values()) {
        // Columns absent from the preferences keep their place at the end but are hidden.
        col.visible(false);
        cols.add(col);
      }
    }
    // Set the user preference for column widths.
    Map<String, Integer> ucolWidths = tablePrefs().getColumnWidths();
    // Widths are keyed by attribute name; columns without a stored width keep their default.
    if (MapUtils.isNotEmpty(ucolWidths)) {
      Integer width = null;
      for (ColumnDescriptor col : cols) {
        width = ucolWidths.get(col.getAttrName());
        if (width != null) {
          col.width(width);
        }
      }
    }
    LOG.debug("Returning cols preferences!!!!" + cols);
    return cols;
  }

  /**
   * Replaces the table's columns, then does a clearing refresh so the rows are fetched again and
   * the selection is dropped.
   */
  @Override
  public void updateColumns(List<ColumnDescriptor> columns) {
    this.columns = columns;
    this.tableView.columns(columns);
    tableView.refreshColumns();
    refresh(true);
  }

  /**
   * Builds the full column list and the attribute list from the registry, and refetches the bean
   * metadata for those attributes.
   */
  protected List<ColumnDescriptor> getColumns() {
    // Also stored in the columns field, which getColumnDefinitions() and export read.
    this.columns = Registry.getColumns(entity.getEntityType(), ViewContext.FULL);

    // get any dependencies
    List<String> dependencies = (List<String>) Registry.getValue(RegistryType.COLUMN_DEPENDENCY, entity.getEntityType());

    // create a list of attributes
    if (columns != null && dependencies != null) {
      // The attribute list is built here only when both columns and dependencies exist; otherwise
      // it keeps its old value or stays null unless generic columns follow.
      attributes = new ArrayList<String>();
      for (ColumnDescriptor cd : columns) {
        if (!cd.isComputed()) {
          attributes.add(cd.getAttrName());
        }
      }
      // add the dependencies
      attributes.addAll(dependencies);
    }


    // Generic columns are merged in: an existing equal column only takes over the generic column's
    // visibility, and an unknown one is appended.
    List<ColumnDescriptor> additional = Registry.getColumnsAppGeneric(entity.getEntityType());
    if (CollectionUtils.isNotEmpty(additional)) {
      if (columns == null)
        columns = new ArrayList<ColumnDescriptor>();
      if (attributes == null)
        attributes = new ArrayList<String>();
      for (ColumnDescriptor cd : additional) {
        // Computed columns are never requested from the service, and an attribute already listed
        // is not added twice.
        if (!cd.isComputed() && attributes.indexOf(cd.getAttrName()) <= -1) {
          attributes.add(cd.getAttrName());
        }
        // indexOf matches by ColumnDescriptor equality, so a generic entry equal to a registry
        // column updates that column instead of adding a duplicate.
        int idx = columns.indexOf(cd);
        if (idx > -1) {
          // Generic Attributes overide these.
          ColumnDescriptor cdOrig = columns.get(idx);
          if (cdOrig != null)
            cdOrig.visible(cd.isVisible());
        }
        else {
          columns.add(cd);
        }
      }

      if (dependencies != null) {
        attributes.addAll(dependencies);
      }

    }

    // The bean metadata is replaced with one fetched for the attribute list, which may still be
    // null.
    entity = NVManager.getInstance().getBeanInfo(entity.getEntityType(), attributes);

    LOG.debug("Returning columns!!!! " + " 2" + columns);
    return columns;
  }


  @Override
  public List<ColumnDescriptor> getColumnDefinitions() {
    return columns;
  }


  /**
   * Picks the service call by whether a filter, attribute list and stored filter id exist, always
   * asking for one less than getMaxItems().
   */
  public List<BeanEntity> getResults() throws RemoteQueryException {
    ReturnParams outParams;
    Filter filter = getFilter();

    // Without any filter the plain by-type fetch is used and no sort order is sent.
    if (filter == null) {
      outParams = service.getEntitiesFromType(getMaxItems() - 1, entity.getEntityType());
    }
    else {
      // The sort goes into the filter itself so the server-side query returns ordered rows.
      if (StringUtils.isNotEmpty(sortColumnName)) {
        filter.setOrderBy(sortColumnName);
        filter.setOrderDescending(this.descending);
      }

      // With an attribute list only the listed attributes are fetched; a stored filter id takes
      // priority over the filter's own criteria.
      if (attributes != null) {
        if ((filter.getFilterOID() != null)) {
          outParams =
              service.getSortedFromFilterOID(getMaxItems() - 1, attributes, filter.getFilterOID(), sortColumnName,
                  descending);
        }
        else {
          outParams = service.get(getMaxItems() - 1, attributes, filter);
        }
      }
      else if (filter.getFilterOID() != null) {
        outParams =
            service.getEntitiesSortedFromFilterOID(getMaxItems() - 1, filter.getFilterOID(),
                sortColumnName, descending);
      }
      else {
        outParams = service.getEntitiesFromFilter(getMaxItems() - 1, filter);
      }
    }

    // A "no results" response yields an empty list without a notification; other errors are shown
    // to the user and the results from the response are still returned.
    if (outParams.hasError()) {
      // The processing flag is reset on this early return too, so the refresh button is enabled
      // again.
      if (outParams.getResponse().getType() == NVSErrorType.NORESULTS) {
        isProcessing = false;
        return Lists.newArrayList();
      }

      Notify.getInstance().error(outParams.getResponse().getMessage());
    }
    isProcessing = false;
    return outParams.getResults();

  }

  /**
   * Resolves the filter in order: active quick search, then the filter the user chose, then the
   * bean's default filter.
   */
  @Override
  public Filter getFilter() {

    // A search typed into the toolbar overrides every other filter until searchClearAction() runs.
    if (searchFilter != null)
      return searchFilter;
    if (currentFilter == null) {
      for (Filter f : entity.getFilters().values()) {
        if (f.isDefaultFilter())
          return f;
      }
      // With no filter marked default the first one in the map's iteration order is used; an empty
      // filter map makes next() throw.
      return entity.getFilters().values().iterator().next();
    }

    return currentFilter;
  }

  /**
   * Called through the EL listener registered on the filter panel in getMaximized(); the fetch
   * runs before the selection is cleared.
   */
  public void filterChanged(FilterChangeEvent event) {
    currentFilter = event.getNewFilter();
    updateDataList(true);
    currentSelection.clear();
    refreshPanels();
  }


  /**
   * The table reads this binding on each render; without a forced refresh the cached results are
   * reused and only reordered by sort().
   */
  @Override
  public ListDataModel getDataModel() {
    updateDataList(false);

    // The first render selects the first row and updates the snap-in panels for it.
    if (!hasInitialized) {
      getTracker().selectFirstRow();
      refreshPanels();

      hasInitialized = true;
    }

    return dataModel;
  }


  @Override
  public int getMaxItems() {
    // need to see if we need to get it from preferences the first time.
    if (maxItems == 0) {
      // A stored limit of zero leaves the field at zero, so the preference is read again on the
      // next call.
      maxItems = tablePrefs().getMaxItems();
    }
    return maxItems;
  }

  @Override
  public void setMaxItems(int maxItems) {
    // Unchanged values skip both the preference write and the fetch.
    if (maxItems != this.maxItems) {
      this.maxItems = maxItems;

      // persist the new max items
      tablePrefs().setMaxItems(maxItems).store();

      updateDataList(true);
    }
  }


  /**
   * The search filter is built from the current attribute list; the refresh clears the selection
   * and fetches with it.
   */
  @Override
  public void searchAction(String search) {
    searchFilter = FilterUtil.createSearchFilter(entity, attributes, search);
    refresh(true);
  }


/**
 * Does nothing when no search is active, avoiding a needless fetch.
 */
@Override
public void searchClearAction() {
 if (searchFilter != null) {
    searchFilter = null;
    refresh(true);
  }
  
}

  /**
   * Fetches when there is no cached result or when forced, then rebuilds or keeps the data model
   * through sort().
   */
  private final void updateDataList(boolean forceRefresh) {
    // A failed remote query is only printed, so the previous results, if any, stay in use.
    try {
      if (results == null || forceRefresh)
        results = getResults();
    } catch (RemoteQueryException e) {
      e.printStackTrace();
    }
    // With no results at all the table gets an empty model.
    if (results != null)
      dataModel = sort(dataModel, results);
    else {
      dataModel = new ListDataModel();
    }
    // Queued on every call so client-side column sizing runs again after each data update.
    JavascriptContext.addJavascriptCall(FacesContext.getCurrentInstance(),
        "Dorado.InitializeColumnSizing();");
  }



  /**
   * Builds the page once; it is rebuilt only when the root panel is missing or has no children.
   */
  public HtmlPanelGroup getMaximized() {
    if (rootPanel == null || rootPanel.getChildCount() == 0) {
      BasicBuilder slidingForm = Component.form().id("topSlideForm");
      BasicBuilder tableForm = Component.form().id("tableForm");
      BasicBuilder botSlideForm = Component.form().id("botSlideForm");


      // add the header
      PanelBuilder toolBar =
          Component
              .panel()
              .styleCSS(
                  "border-bottom-left-radius:0px;border-bottom-right-radius:0px;border-bottom:0px;")
              .background(WebColor.GMAIL_BLUE);
      slidingForm.add(toolBar);

      // add the filters
      filterPanel =
          ManagerFilterPanel.create(entity, this, this, isFilterSaveAllowed());
      
      // The change listener targets filterChanged() on this bean through EL.
      filterPanel.addChangeListener(EL.get(getControllerName(), "filterChanged"));
      // The stored default filter becomes the selected filter, and getFilter() returns it from
      // then on.
      currentFilter = filterPanel.setCannedFilter(tablePrefs().getDefaultFilter());

      // add snapin panel
      PanelBuilder snapPanel = Component.panel().id("bottomSlide");
      botSlideForm.add(snapPanel);
      UIComponent snapinPanels = this.getSnapPanels();
      // The widget container is built only when snap-in panels exist and the registry does not
      // turn the snap-in layout off for this type; the lookup's default is false.
      if (snapinPanels != null
          && !Registry.getValue(RegistryType.SNAPIN_LAYOUT_NONE, entity.getEntityType(),
              Boolean.FALSE)) {
        this.snapinContainer =
            (PanelCollapsible) Component.panelCollapsible().title("Widgets").expanded(true)
                .add(snapinPanels).build();
        snapinContainer.addActionListener(ContextUtil.createActionListener(
            EL.get(getControllerName(), "onExpandToggle"), ActionEvent.class));
        snapPanel.add(Component.panel().styleClass("widgetPnl").add(snapinContainer));
      }
      else {
        // make the table row count the default of 18 since we don't have a bottom panel.
        tableView.setPaginatorRowCount(18);
      }
      // attach context menu
      MenuPopup contextMenu = getContextMenu();
      // The table points at the menu by id so right-clicks on rows open it.
      if (contextMenu != null) {
        tableView.menuId(contextMenu.getId());
      }

      // Columns resolved with user preferences must be set before the table component is built on
      // the next lines.
      tableView.columns(this.getColumns(true));
      // create the table
      tableForm.add(this.entityToolTip.getComponent());
      UIComponent tableComp = this.tableView.getComponent();
      tableForm.add(tableComp);
      // the menu renders after the table, whose first render selects the first row, so the menu
      // offers that row's items
      if (contextMenu != null) {
        tableForm.add(contextMenu);
      }

      // The paginator's limit is kept in line with the fetch limit.
      tableView.getPaginator().setMaxItems(getMaxItems());

      // inject toolbar
      toolBar.add(getTopToolbar());
      // The advanced filter panel renders only while the advanced filter mode is selected.
      toolBar.add(Component.panel()
          .ve("rendered", EL.get(getContextPath(), "advanceFilterEnabled"), Boolean.class)
          .add(filterPanel.getComponent()));

      // ttb is created inside getTopToolbar() above, so at this point it can be linked to the
      // table panel.
      if (ttb != null) {
        ttb.setParentRoot((HtmlPanelGroup) tableComp);
      }

      // Runs after the table's columns are set, because the last fallback asks the table for its
      // initial column.
      initSorting();

      // popups & user view
      UIComponent popups = getPopupPanels();
      UIComponent userDropIn = getTopUserComponent();

      // create the maximized view
      BasicBuilder dropinForm = null;
      if (userDropIn != null) {
        dropinForm = Component.form().id("drpInForm").add(userDropIn);
      }

      // Null drop-in form and popups are passed to add, and the popup form is added only when
      // popups exist.
      rootPanel =
          (HtmlPanelGroup) Component.panel().styleClass("entityMgr")
              .add(Component.panel().style().sizePercent(100, 100).margin(0, Integer.MIN_VALUE).end()
                  .add(dropinForm).add(popups != null, Component.form().add(popups))
                  .add(Component.panel().styleClass("managerOuterBrd").add(slidingForm)
                      .add(tableForm))
                  .add(
                      Component.panel().style().width(100, ValueType.PERCENT).margin(0, Integer.MIN_VALUE).end()
                          .add(botSlideForm)))
              .build();
    }
    return rootPanel;
  }

  /**
   * Panels are skipped while the container is collapsed, so expanding it brings them up to date
   * with the current selection.
   */
  public void onExpandToggle(ActionEvent e) {
    if (snapinContainer.isExpanded()) {
      refreshPanels();
    }
  }

  /**
   * Both return true here; subclasses can override them to disable filter saving or quick search.
   */
  protected boolean isFilterSaveAllowed() {
    return Boolean.TRUE;
  }
  
  protected boolean isQuickSearchAllowed() {
	return Boolean.TRUE;
  }

  /**
   * Requires filterPanel to exist, since the canned filter component is placed in this toolbar;
   * getMaximized() creates it first.
   */
  private UIComponent getTopToolbar() {
    ButtonBuilder help = NVHelpUtil.helpButton(Boolean.FALSE);

    // The toolbar and its search are created once and reused on later calls.
    if (ttb == null) {
      ttb = TableToolbar.create(EntityFunctions.uniqueId().prefix("pme").apply(entity));
      ttb.addSearch(this).isSearchLink(Boolean.TRUE, "");
    }


    // The help button may be absent, in which case no style is applied and a null entry is added.
    if (help != null)
      help.styleCSS("vertical-align:middle;");
    // The grid holds a label, the mode radios, the canned filter, the optional quick-search cell
    // and the search cell: five cells with quick search, four without.
    int colCount = isQuickSearchAllowed() ? 5 : 4;    
    // Radio indices 0 to 2 refer to the items of the "filterStRdio" group in the order
    // getModePanel() adds them.
    PanelBarBuilder titleBar =
        Component
            .panelBar()
            .styleClass("portletPanelBar")
            .itemGroup()
            .add(help)

            .add(
                Component
                    .button()
                    .image(ButtonImageType.WRENCH,
                        MessageFactory.get(MSGCAT + "tooltip.settings")).immediate(true)
                    .actionListener(EL.get(getContextPath(), "onTableSettings"))
                    .styleCSS("vertical-align:middle;")

                    .ve("visible", EL.get(getContextPath(), "settingsEditable"), Boolean.class))

            .add(
                Component.button()
                    .image(ButtonImageType.REFRESH, MessageFactory.get(MSGCAT + "tooltip.refresh"))
                    .immediate(true).actionListener(EL.get(getContextPath(), "refresh"))
                    .styleCSS("vertical-align:middle;")
                    .ve("disabled", EL.get(getContextPath(), "processing"), Boolean.class)).divider()

            .add(
                Component
                    .panel()
                    .styleCSS("display:inline-block; line-height:30px; vertical-align:middle;")
                    .add(
                        Component
                            .grid()
                            .styleCSS("width:100%;")
                            .cols(colCount)
                            .add(
                                Component.label().value(MessageFactory.get(MSGCAT + "filter"))
                                    .styleCSS("margin-right:10px;"))
                            .add(getModePanel().<UIComponent>build())

                            .add(
                                Component
                                    .panel()
                                    .styleCSS("margin-right:8px;")
                                    .add(
                                        Component.radio().index(0).forId("filterStRdio").id("fsr1"))
                                    .add(filterPanel.getCannedComponent()).<UIComponent>build())

                            .add(
                                isQuickSearchAllowed(),
                                Component
                                    .panel()
                                    .styleCSS("margin-right:8px;")
                                    .add(Component.radio().index(1).forId("filterStRdio").id("fsr2"))
                                    .<UIComponent>build())

                            .add(
                                Component.panel()
                                    .add(Component.radio().index(2).forId("filterStRdio").id("fsr3"))
                                    .add(ttb.getComponent(null, "tabSearchSumDiv2")).<UIComponent>build()))
                    .build())
            .end().itemGroup()
            .add( getOverrideContextView())
            .add(Component.button().title(MessageFactory.get(MSGCAT + "export"))
                .image(ButtonImageType.DISK).styleCSS("vertical-align:middle;").immediate(true)
                .partialSubmit(true).actionListener(EL.get(getContextPath(), "onExportAction")))
            .end();

    return titleBar.build();
  }

  /**
   * Opens the export popup through the shared popup controller.
   */
  public void onExportAction(ActionEvent e) {

    // Spaces in the type name become underscores, so a type "Network Device" gives
    // "Export-Network_Device".
    getPopupController().display(
        ExportManagerView.createPopup(this, "Export-" + entity.getEntityType().replace(' ', '_')));

  }
  
  /**
   * Binds the chosen mode to selectedFilterMode; the quick search item is added only when quick
   * search is allowed.
   */
  private RadioSelectBuilder getModePanel() {
  RadioSelectBuilder builder = Component.radioSelect("filterStRdio")
      .layout(RadioLayout.SPREAD)
      .ve("value", EL.get(getContextPath(), "selectedFilterMode"), String.class)
      .partialSubmit(true).immediate(true)
      .addItem(FilterDisplayState.CANNED_MODE, "")
      .addItem(FilterDisplayState.ADVANCED_MODE, " " + MessageFactory.get(MSGCAT + "advanced"));
  return builder.addItem(isQuickSearchAllowed(),FilterDisplayState.QUICK_SEARCH,
	  " " + MessageFactory.get(MSGCAT + "search"));
  }

  /**
   * The value is the enum constant name, which setSelectedFilterMode() turns back into a constant.
   */
  public String getSelectedFilterMode() {
    return filterState.toString();
  }

  /**
   * Receives the radio group value; requires the toolbar and root panel built by getMaximized().
   */
  public void setSelectedFilterMode(String mode) {
    // A name that is not a FilterDisplayState constant makes valueOf throw.
    FilterDisplayState current = FilterDisplayState.valueOf(mode);
    if (filterState == current)
      return;

    // The toolbar search is toggled only when entering or leaving quick search, so switching
    // between canned and advanced does not touch it.
    if (current == FilterDisplayState.QUICK_SEARCH || filterState == FilterDisplayState.QUICK_SEARCH) {
      ttb.searchToggleAction(new ActionEvent(rootPanel));
    }

    filterState = current;
  }



  /**
   * Opens the settings popup; any failure, including a missing permission, is shown as an error
   * notification instead of being thrown.
   */
  public void onTableSettings(ActionEvent e) {

    try {

      // The exception carries the localized message that the catch below shows.
      if (!isSettingsEditable())
        throw new Exception(MessageFactory.get(MSGCAT_CONTEXT, "cantEditEntitySettings"));

      getPopupController()
          .display(
              new AsyncPopup(MessageFactory.get("entitysettings.popup.title"), null,
                  new EntitySettingsPanel(this, entity, Boolean.TRUE, tableView
                      .getColumnWidthsReSized())));
    } catch (Throwable t) {
      Notify.getInstance().error(t.getMessage());
    }
  }

  /**
   * Grants settings editing through the "RCCore:ChangePortletSettings" execute permission of the
   * current user.
   */
  public boolean isSettingsEditable() {
    return PermissionManager.hasPermission(auth,
        "RCCore:ChangePortletSettings", FunctionalPerm.Permission.EXECUTE);

  }

  /**
   * Applies and persists the settings popup's result, then does a clearing refresh.
   */
  @Override
  public void onSettingsChanged(EntitySettingsData data) {

    // Dependencies are read first so they can be re-added after the attribute list is replaced.
    List<String> dependencies = (List<String>) Registry.getValue(RegistryType.COLUMN_DEPENDENCY, entity.getEntityType());

    // persist all the properties
    tablePrefs().setMaxItems(data.getMaxItems());
    tablePrefs().setMaxItemsPerPage(data.getItemsPerPage());
    maxItems = data.getMaxItems();
    tableView.getPaginator().setMaxItems(maxItems);
    tableView.getPaginator().setTableRows(data.getItemsPerPage());

    boolean columnDataSaved = false;

    // isEqualCollection ignores order, so the reorder flag is checked as well to catch pure
    // reorders.
    if (!CollectionUtils.isEqualCollection(columns, data.getColumns())
        || data.isColumnsReOrdered()) {

      // The attribute list is rebuilt from the chosen columns and saved as the user's column
      // order.
      attributes = Functions.foreach(data.getColumns(), EntityFunctions.COLUMN_TO_ATTRNAME, true);
      columns = data.getColumns();
      tablePrefs().saveColumns(attributes.toArray(new String[0]));
      columnDataSaved = true;
    }

    // Widths are saved when resized or when columns changed, so a new column set always gets
    // matching widths.
    if (data.isColumnsReSized() || columnDataSaved) {
      tablePrefs().saveColumnWidths(PortletUtil.getColWidthPixelsMap(data));
      columnDataSaved = true;
    }

    // The table's columns are replaced only when column data changed.
    if (columnDataSaved) {
      tableView.columns(columns);
      tableView.refreshColumns();
    }


    // make sure dependencie are all included
    if ((attributes != null) && CollectionUtils.isNotEmpty(dependencies)) {
      // Dependent attributes not already present are appended, so changing columns never drops
      // data other columns need.
      for (String dependency : dependencies) {
        if (!this.attributes.contains(dependency)) {
          this.attributes.add(dependency);
        }
      }
    }


    // A filter without a stored id is not saved as the default.
    if (data.getFilter() != null && data.getFilter().getFilterOID() != null){
      tablePrefs().setDefaultFilter(data.getFilter().getFilterOID());
    }
    
    // All table preference changes are written in this single store call.
    tablePrefs().store();

    refresh(true);
  }

  /**
   * Reads the page size from the table component's row count.
   */
  @Override
  public int getItemsPerPage() {
    return tableView.getTableRef().getRows();
  }

  public boolean isProcessing() {
    return isProcessing;
  }

  /**
   * The snap-in builder is only told about the selection while its container exists and is
   * expanded.
   */
  public void refreshPanels() {
    if (snapinContainer != null && snapinContainer.isExpanded()) {
      snapBuilder.rowSelected();
    }
  }


  public void setMaximized(HtmlPanelGroup root) {
    this.rootPanel = root;
  }


  public String getSortColumnName() {
    return sortColumnName;
  }

  /**
   * Records the previous column as oldSort so sort() sees the change; unlike setDescending it does
   * not persist.
   */
  public void setSortColumnName(String sortColumnName) {
    this.oldSort = this.sortColumnName;
    this.sortColumnName = sortColumnName;
  }

  /**
   * Saves both sort column and direction; failures are swallowed so sorting still works without
   * stored preferences.
   */
  private void updatePreferences() {
    if (prefs == null) {
      prefs = Preferences.getInstance();
    }

    try {
      prefs.setValue(AbstractSorter.getSortKeyColumn(entity.getEntityType()), sortColumnName);
      prefs.setValue(AbstractSorter.getSortKeyDesending(entity.getEntityType()),
          String.valueOf(descending));
      prefs.store();
    } catch (Throwable e) {
      // We can't set prefs, just keep on keeping on.
    }
  }

  public boolean isDescending() {
    return descending;
  }

  /**
   * Records the previous direction for sort(), then stores both the column and the direction.
   */
  public void setDescending(boolean descending) {
    this.oldDescending = this.descending;
    this.descending = descending;
    updatePreferences();
  }

  public String getOldSort() {
    return oldSort;
  }


  @Override
  public String getEntityType() {
    return entity.getEntityType();
  }

  public String getErrorMessage() {
    return errorMessage;
  }

  public void setErrorMessage(String errorMessage) {
    this.errorMessage = errorMessage;
  }

  /**
   * Reorders the rows only when the column or direction differs from the recorded previous values;
   * otherwise it keeps the old model, or wraps the rows unsorted when there is none.
   */
  public ListDataModel sort(ListDataModel oldListModel, List<BeanEntity> results) {
    try {
      // Requires oldSort to be set, which initSorting() does from getMaximized().
      if (!oldSort.equals(sortColumnName) || oldDescending != descending) {
        Collections.sort(results, new BeanEntityComparator(sortColumnName, descending, this.entity));
        return new ListDataModel(results);
      }
      if (oldListModel != null) {
        return oldListModel;
      }
      else {
        return new ListDataModel(results);
      }
    } finally {
      // The finally block hands the rows to the selection tracker on every path, including the one
      // that returns the old model.
      currentSelection.updateModel(results);
    }
  }


  /**
   * Creates the optional top drop-in view named in the registry for this type, or returns null.
   */
  private UIComponent getTopUserComponent() {

    MGRViewDescriptor descriptor =
        (MGRViewDescriptor) Registry.getValue(RegistryType.MANAGER_FULL_USER_ADDON,
            entity.getEntityType());

    // Without a registry entry there is no drop-in view and no top drop-in form is added.
    if (descriptor != null) {
      try {
        simpleDropInView =
            Factory.getNamedInstance(IMGRSimpleView.class, descriptor.getId());
        simpleDropInView.initialize(entity, this);
        return simpleDropInView.getComponent();
      } catch (Exception e) {
        // A view that fails to create or initialize is logged and left out of the page.
        LOG.error("Error creating user defined view: " + descriptor.getId());
        return null;
      }
    }

    else {
      return null;
    }

  }


  /**
   * Bound to the table selection listener set in init(); it only updates the widgets while they
   * are visible.
   */
  public void rowSelection(RowSelectorEvent event) {

    if (snapinContainer != null && snapinContainer.isExpanded()) {
      snapBuilder.rowSelected();
    }

  }

  /**
   * Creates the snap-in builder on first use; refreshPanels() relies on it existing once
   * snapinContainer is set.
   */
  public UIComponent getSnapPanels() {
    if (this.snapBuilder == null) {
      this.snapBuilder = new SnapInBuilder("snapBuilder", entity, this);
    }
    return snapBuilder.renderPanels();

  }

  private void createPopupController() {
    popupController = PopupController.create("popupController", this);

  }

  /**
   * Both accessors create the popup controller on first use, so either can be called first.
   */
  public PopupController getPopupController() {
    if (this.popupController == null) {
      createPopupController();
    }
    return this.popupController;
  }

  public UIComponent getPopupPanels() {
    if (this.popupController == null) {
      createPopupController();
    }
    return this.popupController.getComponent();
  }

  @Override
  public List<BeanEntity> getCurrentSelection() {
    return currentSelection.getCurrentSelection();
  }


  /**
   * Refresh actions reach refresh(boolean) with true, clearing the selection before fetching.
   */
  @Override
  public void refresh() {
    refresh(true);
  }

  /**
   * The processing flag disables the refresh button until getResults() resets it.
   */
  public void refresh(ActionEvent e) {
    isProcessing = true;
    // The Boolean is unboxed, so this calls refresh(boolean) and not this ActionEvent overload
    // again.
    Boolean replaceSelection = true;
    refresh(replaceSelection);
  }

  /**
   * Clearing drops the selection and refreshes the widgets and drop-in view before the fetch; the
   * data is fetched again either way.
   */
  protected void refresh(boolean clear) {

    if (clear) {
      currentSelection.clear();
      refreshPanels();
      if (simpleDropInView != null) {
        simpleDropInView.refresh();
      }
    }
    updateDataList(true);
  }

  @Override
  public void updateView() {
    refreshPanels();
  }

  /**
   * Builds tooltip data for a table cell identified by the context value.
   */
  @Override
  public EntityToolTipInfo getToolTipValue(String componentId, Object contextValue) {

    // The context value is parsed into a row index and attribute name; an unparsable value yields
    // null.
    CellContext cc = CellContext.parseContext(String.valueOf(contextValue));

    if (cc != null) {
      // The row index refers to the cached results list, in the order sort() left it.
      BeanEntity currentEntity = results.get(cc.getRow());
      ToolTipContext context =
          Registry.getToolTipContext(entity.getEntityType(), cc.getAttrName());
      // The registry decides whether the tooltip describes the whole row's entity or the value of
      // the one attribute.
      if (context == ToolTipContext.ENTITY_BASED)
        return new EntityToolTipInfo(entity, currentEntity, null,
            EntityToolTipInfo.HeaderStyle.NONE);
      else
        return new EntityToolTipInfo(entity.getEntityType(), cc.getAttrName(),
            currentEntity.getValue(cc.getAttrName()));

    }
    return null;
  }


  public RowSelectionTracker<BeanEntity> getTracker() {
    return this.currentSelection;
  }


  @Override
  public String getParentTypeKey() {
    return entity.getEntityType();
  }
  
  /**
   * Export uses the current columns and the cached results, in the current table order.
   */
  @Override
  public List<ColumnDescriptor> getExportColumns() {
    return this.columns;
  }

  @Override
  public List<BeanEntity> getExportModel() {
    return this.results;
  }

  @Override
  public Comparable<?> getExportValue(String attr, BeanEntity currentRow) {
    return EntityFunctions.getExportValue(attr, currentRow);

  }

  /**
   * The header is the display name of the column's attribute from the bean metadata.
   */
  @Override
  public String getExportHeaderName(ColumnDescriptor col) {

    return entity.getAttribute(col.getAttrName()).getName();
  }


  /**
   * Created on first use and reused, so all preference changes go through one instance before
   * store().
   */
  public EntityTablePreferences tablePrefs() {
    if (tablePrefs == null) {
      tablePrefs = new EntityTablePreferences();
    }

    return tablePrefs;
  }



/**
 * The mode checks back the filter panel's canned and advanced rendering; quick search mode makes
 * both false.
 */
@Override
public boolean isCannedFilterEnabled() {
	return filterState == FilterDisplayState.CANNED_MODE;
}

public boolean isAdvanceFilterEnabled() {
	return filterState == FilterDisplayState.ADVANCED_MODE;
}

// Label showing the current context, rendered only while the context is overridden
public UIComponent getOverrideContextView() {

	// The text is rendered as HTML, which is why getCurrentContextLabel() escapes the entity name.
	return Component.panel()
			.ve("rendered", EL.get(getControllerName(), "contextOverride"), Boolean.class)
			.styleClass("context-container")
			.add(
					Component.panel().styleClass("context-container-inner")
							.add(Component.text()
									.ve("value", EL.get(getControllerName(), "currentContextLabel"),String.class)
									.nospan().html()))
			.build();

}

/**
 * These accessors expose the public override fields to page expressions.
 */
public boolean isContextOverride() {
	return contextOverride;
}
public void setContextOverride(boolean value) {
	contextOverride = value;
}

public void setContextOverrideValue(String value) {
	contextOverrideValue = value;
}

public String getContextOverrideValue() {
	return contextOverrideValue;
}

/**
 * Returns an HTML label with a bold localized prefix.
 */
public String getCurrentContextLabel() {
	// The override value is looked up as a summary key; the escaped summary name is shown when
	// found.
	if (contextOverrideValue != null) {
		BeanSummary sum = NVManager.getInstance().getSummary().get(contextOverrideValue);
		if (sum != null) 
			return "<b>" + MessageFactory.get(MSGCAT_CONTEXT + "context") + "</b>"  + " " + StringEscapeUtils.escapeHtml(sum.getName());
	}
	// Used when no override value is set or no summary matches it.
	return "<b>" + MessageFactory.get(MSGCAT_CONTEXT + "context") + "</b>"  + " " + MessageFactory.get(MSGCAT_CONTEXT + "nocontext");
}

}
