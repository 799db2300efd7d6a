/*
 * Edits one APM dashboard view in a JSF panel. The user can set its name, the composites flag, a
 * time frame, the monitored entities (chosen in a popup selector) and the metric attributes (moved
 * between two lists), and the choices are written back into the APMDashboardView. setDashboardView
 * loads entities, the entity table and both attribute lists, then calls createPanels; getComponent
 * only creates panels itself when none exist yet. Entities added in the popup or deleted from the
 * table lead to selectionChanged, which re-queries metrics and rebuilds the attribute lists while
 * keeping selected IDs. saveDashboardView validates the name, copies all state into the view and
 * notifies the action controller.
 */
package com.obviro.netview.ui.component.rc.apm.dashboard;

import com.obviro.broadscope.pmi.dashboard.APMDashboardView;
import com.obviro.broadscope.pmi.dashboard.APMDashboardViewComponent;
import com.obviro.broadscope.pmi.dashboard.IDashboardDefs;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.common.view.columns.UserColumnFunctions;
import com.obviro.netview.controllers.NVManager;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.ICustomComponent;
import com.obviro.netview.ui.component.core.Notify;
import com.obviro.netview.ui.component.editor.IActionController;
import com.obviro.netview.ui.component.rc.apm.chart.APMDashboardDateTimePanel;
import com.obviro.netview.ui.component.rc.apm.chart.APMDateRange;
import com.obviro.netview.ui.component.rc.core.EntitySelectionView;
import com.obviro.netview.ui.component.rc.core.domain.IEntitySelectorListener;
import com.obviro.netview.ui.component.rc.core.event.EntitySelectionEvent;
import com.obviro.nva.portal.log.Log;
import com.obviro.nva.portal.log.Logger;
import com.obviro.nvcore.common.TimeDuration;
import com.obviro.nvcore.common.TimeUnit;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvcore.registry.Registry;
import com.obviro.nvcore.registry.RegistryType;
import com.obviro.nvsi.inventory.dsi.IDSIService;
import com.obviro.nvsi.monitor.IDashboardService;
import com.obviro.nvsi.performance.APMMetricInfo;
import com.obviro.nvsi.performance.APMRTDashboardView;
import com.obviro.nvsi.performance.IPerformance;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.beans.BeanSummary;
import com.obviro.web.component.builders.composite.ButtonGroupBuilder;
import com.obviro.web.component.builders.composite.DualListBuilder;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.builders.core.PanelSectionBuilder;
import com.obviro.web.component.builders.core.SimplePopupBuilder;
import com.obviro.web.component.functions.ISelectItemFunction;
import com.obviro.web.component.style.domain.Corner;
import com.obviro.web.component.util.EL;
import com.obviro.web.component.util.FacesUtils;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;
import javax.faces.model.SelectItem;

import org.apache.commons.collections.CollectionUtils;

public class DashboardViewEditPanel implements ICustomComponent<UIComponent>, IEntitySelectorListener
{
	/**
	 * Message category used for every label and error text looked up through msg.
	 */
	private static final String VIEW_MSG_CAT = "view.dashboards.edit";
	static Log LOG = Logger.getLogger(DashboardViewEditPanel.class);

	/**
	 * Entities currently in the view, index-aligned with tableModel rows; a DELETE removes the
	 * same index from both lists.
	 */
	List<BeanEntity> entityList;
	IMessages msg;
	IDSIService dsiService;
	IPerformance perfService;
	IDashboardService dashService;
	APMDashboardView dashboardView;
	DualListBuilder dlb;
	/**
	 * Backing lists for the dual list; selectionChanged replaces them with new lists instead of
	 * editing them.
	 */
	List<MySelectObject> itemsAvailable;
	List<MySelectObject> itemsSelected;
	IActionController<String> actionController;

	/**
	 * Pairs an attribute ID with the label shown in the dual list.
	 */
	public class MySelectObject {
		public String id;

		public String label;

		public MySelectObject(String id, String label){
			this.id=id;
			this.label=label;
		}
		/**
		 * This overload takes a MySelectObject parameter; it is true when the other ID ends with
		 * this ID, so "x.cpu" compared with "cpu" gives true.
		 */
		public boolean equals(MySelectObject obj){
			return obj.id.endsWith(this.id);
		}
	}

	/**
	 * Turns an item into a SelectItem whose value is the attribute ID and whose label is the
	 * display name.
	 */
	public class AttributeSelectFunction implements ISelectItemFunction<MySelectObject>
	{

		@Override
		public SelectItem apply(MySelectObject from)
		{
			return new SelectItem(  from.id, from.label);
		}

	}

	/**
	 * Orders items by label using String.compareTo, so the order is case-sensitive;
	 * setDashboardView uses it to sort the selected list.
	 */
	public class SelectObjectComparator implements Comparator<MySelectObject>{

		@Override
		public int compare(MySelectObject s1, MySelectObject s2) {
			return s1.label.compareTo(s2.label  );
		}

	}
	/**
	 * Set to true only after saveDashboardView has passed validation and written the view.
	 */
	private boolean saved = false;
	private APMDashboardDateTimePanel datePanel = null;
	private boolean showComposites = true;
	private String viewName = "DashboardView";

	private int height = 600;
	private int width = 700;
	private String accessor;
	private String panelID;
	private EntitySelectionView.EntitySelectionViewBuilder selectionView;
	private SimplePopupBuilder popupPanel;
	/**
	 * Drives the popup's rendered flag and negates the name field's required flag, so the popup
	 * can submit while the name is still empty.
	 */
	private boolean popupPanelVisible;
	/**
	 * True when the view already has components; such views hide the composites checkbox, the
	 * entity section and the attribute section.
	 */
	private boolean isCustom;
	List<String> entityListID;
	/**
	 * One row per entity, with the keys summary, ip and entityID; getEntityIDsByOrder reads the
	 * saved entity order from it.
	 */
	List<Map<String, Comparable<?>>> tableModel;

	/**
	 * Services are fetched here only to fill their lazy caches; any failure is logged, and msg or
	 * a service may stay null.
	 */
	public DashboardViewEditPanel(String accessor, String panelID, IActionController<String> actionController)
	{
		try
		{
			this.accessor = accessor;
			this.panelID = panelID;
			this.actionController = actionController;
			msg = MessageFactory.loadByType("PMDashboardView"); //$NON-NLS-1$
			getDSIService();
			getPerformanceService();
			getDashboardService();
		}catch(Exception e)
		{
			LOG.error("Exception", e);
		}
	}

	/**
	 * Tells the controller to cancel, using the same "editPanel" source that a save reports.
	 */
	public void cancelDashboardEditor(ActionEvent e) {
		if (actionController != null) {
			actionController.invokeAction(IActionController.ACTION.CANCEL, "editPanel");
		}
	}

	@Override
	public UIComponent getComponent() {
		// The root panel uses the caller's panelID and the configured size; the inner grid has a
		// fixed width of 700.
		PanelBuilder rootPanel = Component.panel().id(panelID).retain().style().height(height).width(width).end();
		try
		{
			// Reuses panels already built by setDashboardView, so the date panel and the dual list
			// keep their state.
			if (dlb == null)
				createPanels();
			// Property panel
			PanelSectionBuilder propsPanel = Component.panelSection().heading(msg.get(VIEW_MSG_CAT, "props.title")).style().margin(Corner.BOTTOM, 7).end()
			.add(Component.grid()
					.style().width(700).height(78).end()
					.cols(2).rowVertAlignTop().on(3)
					.add(Component.label().value(msg.get(VIEW_MSG_CAT, "viewname")))
					.add(
							Component.panel().add(
									Component.inputText("name").style().width(400).end()
									.focus(true)
									.ve("required", EL.not(accessor, "popupPanelVisible"), Boolean.class)
									.ve("value", getEL("viewName"), String.class))
									.add(Component.message("nameMsgId").forComponent("name")))
									.add(!isCustom, Component.label().value(msg.get(VIEW_MSG_CAT, "showcomp")))
									.add(!isCustom, Component.checkbox("showComposites").ve("value", getEL("showComposites"), Boolean.class))
									.add(Component.label().value(msg.get(VIEW_MSG_CAT, "timeframe")))
									.add(datePanel.getComponent())	
									);
			// Adds the property section, then the entity and attribute sections only for
			// non-custom views, then the popup and the buttons.
			rootPanel
			.add(
					Component.panel()
					.add(propsPanel)
					.add(!isCustom, getEntityPanel())	
					.add(!isCustom, Component.panelSection().heading(msg.get(VIEW_MSG_CAT, "attr.title"))
							.add(dlb))
							.add(popupPanel)
							.add(getButtonPanel())
					)
					;
					

		}catch(Throwable e)
		{
			// Any failure while building the panel replaces the whole panel with a single error
			// label holding the exception message.
			e.printStackTrace();
			rootPanel = Component.panel().add(Component.label().error().value(e.getMessage()));
		}		
		return rootPanel.build();
	}

	public APMDashboardDateTimePanel getDatePanel()
	{
		return datePanel;
	}

	public List<MySelectObject> getItemsAvailable() {
		return itemsAvailable;
	}

	public List<MySelectObject> getItemsSelected() {
		return itemsSelected;
	}

	public boolean getShowComposites()
	{
		return showComposites;
	}

	public String getViewName()
	{
		return viewName;
	}

	public void height(int height) {
		this.height = height;
	}
	public boolean isPopupPanelVisible() {
		return popupPanelVisible;
	}

	public boolean isSaved()
	{
		return saved;
	}

	public void saveDashboardView(ActionEvent event)
	{
		try{
			// Nothing is written when the name clashes with an existing view, and the panel stays
			// open.
			if (validate()){
				dashboardView.setViewName(viewName);
				dashboardView.setShowComposites(showComposites);
				// The entity order comes from the table rows, not from entityList, so the saved
				// order matches what is shown.
				List<String> entityIDs = getEntityIDsByOrder();
				dashboardView.setEntityIDs(entityIDs);
				// The default entity survives only if the view has exactly one entity and it is
				// that default; for example, [A] with default A keeps A, while [A, B] clears it.
				if (entityIDs.size()!=1 || !entityIDs.get(0).equals(dashboardView.getDefaultEntity()))
					dashboardView.setDefaultEntity("");
				DashboardUtils.setRange(dashboardView, datePanel.getDateRange());

				// Attribute IDs are saved in the order of the selected list.
				List<String> selected = Lists.newArrayList();
				for (MySelectObject item : itemsSelected)
					selected.add( item.id);

				dashboardView.setAttributeIDs(selected);
				// saved is set before the controller is told to update, so the controller sees it
				// as true.
				saved = true;
				if (actionController != null)
					actionController.invokeAction(IActionController.ACTION.UPDATE, "editPanel");
			}
		}catch(Throwable e){
			// Failures are only printed, and the view may already hold some of the new values.
			e.printStackTrace();
		}
	}

	public void selectEntities(ActionEvent e) {
		try {
			// The selector is limited to these three entity types and opens with the current
			// entities preselected; events come back to selectionApplied.
			List<String> entityTypes = Lists.newArrayList("EquipmentManager", "Interface", "Port");
			selectionView = Component.entitySelectionPanel(entityTypes).multiSelect( true).listener(this);
			selectionView.currentSelection( getEntityIDs());
			selectionView.usedInPopup(true);
			// The popup header and body are replaced each time the selector opens.
			popupPanel.headerRemove();
			popupPanel.body( selectionView.<UIComponent>build());
			popupPanelVisible = true;
		}
		catch (Throwable t) {
			t.printStackTrace();
		}
	}

	@Override
	public void selectionApplied(EntitySelectionEvent event) {
		try {
			if (event.getType() == EntitySelectionEvent.Type.SELECT_MULTI ||
					event.getType() == EntitySelectionEvent.Type.SELECT_SINGLE ) {
				List<BeanEntity> beans = event.getSelection();
				if (CollectionUtils.isNotEmpty(beans)) {
					StringBuilder sb = new StringBuilder("");
					for (BeanEntity bean : beans) {
						// Chosen beans are appended without a duplicate check, so picking an
						// entity already listed adds a second row.
						entityList.add(bean);
						if (sb.length() > 0)
							sb.append(", ");
						sb.append(bean.getValue("RedCell.Config.EquipmentManager_IPAddress"));
					}
					// Only the table is refreshed here; the attribute lists are rebuilt when the
					// popup sends a closing event.
					updateEntityList(entityList);
				}
			}
			else if ( event.getType().isClosingAction() ) {
				// A closing event recomputes the offered metrics for the current entities.
				selectionChanged();
			}

			// The popup stays visible for selection events and hides on a closing event.
			this.setPopupPanelVisible( ! event.getType().isClosingAction());
		}
		catch ( Exception e ) {
			e.printStackTrace();
		}
	}
	/**
	 * Rebuilds every row from the given list; an entity with no entry in the summary map makes
	 * getName throw, which stops the rebuild.
	 */
	private void updateEntityList(List<BeanEntity> entityList) {
		tableModel.clear();
		if (entityList != null) {
			Map<String, BeanSummary> summaryMap = NVManager.getInstance().getSummary();
			for (BeanEntity entity : entityList) {
				Map<String, Comparable<?>> m = Maps.newHashMap();
				m.put("summary", summaryMap.get(entity.getEntityID()).getName());
				m.put("ip", entity.getValue("RedCell.Config.EquipmentManager_IPAddress"));				
				m.put("entityID", entity.getEntityID());				
				tableModel.add(m);
			}
		}
	}
	/**
	 * With a null view, only the reference is stored and nothing else changes.
	 */
	public void setDashboardView(APMDashboardView dv){
				
		dashboardView = dv;
		if (dv != null ) {
			isCustom = !dv.getViewComponents().isEmpty();
			this.setShowComposites(dv.isShowComposites());
			String entity = dv.getDefaultEntity();
			List<String> entityIDs = Lists.newArrayList();
			// A non-empty default entity takes precedence, and only it is loaded, even if the view
			// lists other entity IDs.
			if ( entity != null && ! entity.isEmpty() ) {
				entityIDs.add(entity);
			}
			else {
				entityIDs.addAll(dv.getEntityIDs());
			}

			// A new table model is created on each call, so getEntityPanel must be built after
			// this.
			tableModel = Lists.newArrayList();
			if (entityIDs.size() > 0) {
				// IDs that cannot be resolved to an entity are dropped.
				entityList = getEntityList(entityIDs);
			} else
				entityList = Lists.newArrayList();
			updateEntityList(entityList);

			viewName = dv.getViewName();

			// get the metrics common to all of them.
			List<APMMetricInfo> metricDefs;
			// TOP_TALKERS views take child metrics of the first entity only, and offer no standard
			// metrics when there is none.
			if(dv.getViewType() == IDashboardDefs.DashboardViewType.TOP_TALKERS)
				metricDefs = entityIDs.isEmpty() ? Lists.<APMMetricInfo>newArrayList() : getPerformanceService().getChildMetricDefinitions(entityIDs.get(0));	
			else
				metricDefs = getPerformanceService().getEquipmentMetricDefinitions(entityIDs, true, true);	
			List<APMDashboardViewComponent> dashboardComps = Lists.newArrayList();
			Map<String, APMMetricInfo> metricInfo = Maps.newHashMap();

			/*
			 * Add any 'special' metrics such as custom metrics, performance indexes, etc.
			 */
			APMDashboardView tempView = getDashboardService().getSpecialDashboardComponents(entityIDs, true);
			// Special components come with their own metric-info map, keyed by attribute ID;
			// without that map they offer no items.
			if (tempView != null) {
				dashboardComps.addAll(tempView.getViewComponents());
				if (tempView instanceof APMRTDashboardView) {
					Map<String, APMMetricInfo> info = ((APMRTDashboardView)tempView).getMetricInfo();
					if (info != null)
						metricInfo.putAll(info);
				}

			}

			// A display name counts as a duplicate when it appears both among the standard metrics
			// and among the special ones; both copies then get the monitor name as a prefix, for
			// example "Host:CPU".
			List<String> duplicates = Lists.newArrayList();
			if((metricDefs.size()>0) && (dashboardComps.size() >0) ) {
				List<String> displaynames = Lists.newArrayList();
				for (APMMetricInfo info : metricDefs) {
					displaynames.add(info.getDisplayName());
				}
				for (APMDashboardViewComponent comp : dashboardComps) {
					// Only the first attribute ID of each component is used as the lookup key.
					APMMetricInfo info = metricInfo.get(comp.getAttributeIDs().get(0));
					if (info != null && displaynames.contains(info.getDisplayName())) {
						duplicates.add(info.getDisplayName());
					}
				}
			}

			
			// A null attribute list means that no attribute starts out selected.
			List<String> selectedAttributes = dv.getAttributeIDs();
			if ( selectedAttributes == null)
				selectedAttributes = Lists.newArrayList();

			itemsAvailable	= Lists.newArrayList();
			itemsSelected	= Lists.newArrayList();
			// Standard metrics are listed first and special ones after them; each goes to the
			// selected list when its ID is among the saved attributes.
			for (APMMetricInfo info : metricDefs) {
				String displayName = info.getDisplayName();
				if (duplicates.contains( displayName))
					displayName = info.getMonitorName() + ":" + displayName;
				MySelectObject selectObject= new MySelectObject( info.getAttributeID(), displayName);
				if ( selectedAttributes.contains(info.getAttributeID()))
					itemsSelected.add(selectObject);                                                                                                                                                                                                    
				else
					itemsAvailable.add(selectObject);
			}

			for (APMDashboardViewComponent comp : dashboardComps) {
				APMMetricInfo info = metricInfo.get(comp.getAttributeIDs().get(0));
				if (info != null) {
					String displayName = info.getDisplayName();
					if (duplicates.contains(displayName))
						displayName = info.getMonitorName() + ":" + displayName;
					MySelectObject selectObject = new MySelectObject( info.getAttributeID(), displayName);
					if ( selectedAttributes.contains(info.getAttributeID()))
						itemsSelected.add(selectObject);
					else
						itemsAvailable.add(selectObject);
				}
			}
			

			// Only the selected list is sorted by label; the available list keeps the order of the
			// queries.
			Collections.sort(itemsSelected, new SelectObjectComparator());

			// Runs after the lists are rebuilt so the new dual list binds to them; it also makes a
			// new date panel, which the range below then initializes.
			createPanels();

			APMDateRange dateRange = null;
			// Timespan type 1 is relative (time back in the given units) and type 2 is absolute
			// (start to end); any other value leaves the date panel's default range.
			if(dv.getTimespanType() == 1) {
				TimeDuration duration  = new TimeDuration( dv.getTimeBack(), TimeUnit.fromIntValue( dv.getTimespanUnits() ));
				dateRange = new APMDateRange( duration);
			}
			else if (dv.getTimespanType() == 2)
				dateRange = new APMDateRange( dv.getStartDate(), dv.getEndDate());
			if (dateRange != null){
				// The range is updated before it is passed to the date panel.
				dateRange.update();
				datePanel.initDateRange(dateRange);	
			}

		}

	}


	public void setDatePanel(APMDashboardDateTimePanel datePanel)
	{
		this.datePanel = datePanel;
	}

	public void setSaved(boolean saved)
	{
		this.saved = saved;
	}

	public void setItemsAvailable(List<MySelectObject> availables) {
		this.itemsAvailable = availables;
	}

	public void setItemsSelected(List<MySelectObject> selecteds) {
		this.itemsSelected = selecteds;
	}
	public void setPopupPanelVisible(boolean b) {
		this.popupPanelVisible = b;
	}

	public void setShowComposites(boolean showComposites)
	{
		this.showComposites = showComposites;
	}
	public void setViewName(String viewName)
	{
		this.viewName = viewName;
	}
	public void tableAction(ActionEvent e){
		// The request parameters name the button and the row; an unknown actionId or a non-numeric
		// rowIndex throws before the switch, outside the try.
		UserColumnFunctions.TableCellButton.CellButton buttonClicked = UserColumnFunctions.TableCellButton.CellButton.valueOf(FacesUtils.getRequestParameter("actionId"));
		int rowIndex = Integer.parseInt(FacesUtils.getRequestParameter("rowIndex"));

		switch(buttonClicked){
		case DELETE:
			try{
				// Removes the same index from both lists, then recomputes the attributes; an
				// out-of-range index is reported through Notify.
				entityList.remove(rowIndex);
				tableModel.remove(rowIndex);
				selectionChanged();
			}catch(Exception ex){
				Notify.getInstance().error(ex.getMessage());
			}
			break;	    
		}
	}
	public void width(int width) {
		this.width = width;
	}

	private void createPanels(){
		// The dual list binds directly to the current item lists and is retained across requests.
		dlb = Component.dualList("dlistBBB").retain()
				.titleAvailable(msg.get(VIEW_MSG_CAT, "available")).titleSelected(msg.get(VIEW_MSG_CAT, "selected"))
				.itemsAvailable(itemsAvailable, new AttributeSelectFunction())
				.itemsSelected(itemsSelected, new AttributeSelectFunction())
				.maxItems(7)
				.height(145)
				;
		// The date panel is bound under accessor.datePanel and is edit-only.
		datePanel = new APMDashboardDateTimePanel(EL.chain(accessor,  "datePanel"), null);
		datePanel.editOnly(true);
		// The popup renders only while popupPanelVisible is true.
		popupPanel = Component.simplePopup("monitorEditPopPanId").ve("rendered", getEL("popupPanelVisible"), Boolean.class);
	}

	private BeanEntity getBeanEntity( String entityID ){

		BeanEntity beanEntity = null;

		// The entity type comes from the registry summary, and FCSwitch is looked up as
		// EquipmentManager; with no summary the result is null.
		BeanSummary summary = (BeanSummary) Registry.getValue( RegistryType.SUMMARY_BEAN, entityID );
		String type = null;
		if ( summary != null ) {
			type = summary.getEntityType();
			if ( type.equals( "FCSwitch" )) {
				type = "EquipmentManager";
			}
		}

		if ( type != null ) {
			beanEntity = getDSIService().getEntityByID( type, null, entityID );
		}

		return beanEntity;
	}
	private ButtonGroupBuilder getButtonPanel(){
		// Save and Cancel are bound through EL to saveDashboardView and cancelDashboardEditor.
		return Component.buttonGroup().enabledTopBorderLine(false)
				.addSaveButton(getEL("saveDashboardView"))
				.addCancelButton( getEL("cancelDashboardEditor"))
				.noLeftMargin( true);
	}

	/**
	 * Looked up once on first use and cached in dsiService; the two getters below follow the same
	 * pattern.
	 */
	private IDSIService getDSIService(){
		if (dsiService==null)
			dsiService = ServiceFactory.get(IDSIService.class);
		return dsiService;
	}

	/**
	 * Builds the EL expression for a member of this bean, reached through accessor.
	 */
	private String getEL(String name){
		return EL.get(accessor, name);
	}

	/**
	 * Entity IDs in entityList order; used to preselect entities in the selector and to query
	 * metrics.
	 */
	private List<String> getEntityIDs() {
		List<String> entityIDs = Lists.newArrayList();
		for (BeanEntity bean : entityList)
			entityIDs.add(bean.getEntityID());
		return entityIDs;
	}

	private List<String> getEntityIDsByOrder(){
		List<String> entityIDs = Lists.newArrayList();
		for (Map<String, Comparable<?>> idMap : tableModel)
			entityIDs.add(idMap.get("entityID").toString());
		return entityIDs;
	}
	private List<BeanEntity> getEntityList(List<String> entityIDs)
	{
		List<BeanEntity> entityList = Lists.newArrayList();

		if (entityIDs.size() > 0)
		{
			for(String myEntityID : entityIDs)
			{
				BeanEntity beanEntity =  getBeanEntity(myEntityID);	
				if(beanEntity != null){
					entityList.add(beanEntity);
				}
			}
		}
		return entityList;
	}	
	public List<Map<String, Comparable<?>>> getTableModel(){
		return tableModel;
	}
	/**
	 * The Add button opens the selector through selectEntities, and each row's delete button calls
	 * tableAction; rows are paged five at a time.
	 */
	private PanelSectionBuilder getEntityPanel(){
		return Component.panelSection().heading(msg.get(VIEW_MSG_CAT, "entities"))
				.items()
				.add(Component.button().titleButton(msg.get(VIEW_MSG_CAT, "addEntity"), true, getEL("selectEntities"), null))
				.end()
				.add(Component.table().map("attrDataTable").retain()
						.paginated(5)
						.column("summary", msg.get(VIEW_MSG_CAT, "name"), UserColumnFunctions.summary("entityID"), 340)
						.column("ip", msg.get(VIEW_MSG_CAT, "ip"), 100)
						.column("RedCell.Config.EquipmentManager_CommonType", msg.get(VIEW_MSG_CAT, "action"), UserColumnFunctions.cellButtons(getEL("tableAction"), UserColumnFunctions.TableCellButton.CellButton.DELETE), 60)
						.dataModel(tableModel)
						)
				;
	}

	private IPerformance getPerformanceService(){
		if (perfService==null)
			perfService= ServiceFactory.get(IPerformance.class);
		return perfService;
	}
	private IDashboardService getDashboardService(){
		if (dashService==null)
			dashService= ServiceFactory.get(IDashboardService.class);
		return dashService;
	}

	/**
	 * Rebuilds both attribute lists for the current entities, keeping as selected every offered
	 * attribute whose ID was already selected; selected attributes that are no longer offered are
	 * dropped.
	 */
	private void selectionChanged(){

		List<String> entityIDs = getEntityIDs();

		List<String> selectedAttrIDs = Lists.newArrayList();

		// get the metrics common to all of them.
		
		List<APMMetricInfo> metricDefs;
		// TOP_TALKERS uses the first entity, and offers no standard metrics when none is left.
		if(dashboardView.getViewType() == IDashboardDefs.DashboardViewType.TOP_TALKERS)
			metricDefs = entityIDs.isEmpty() ? Lists.<APMMetricInfo>newArrayList() : getPerformanceService().getChildMetricDefinitions(entityIDs.get(0));
		else
			metricDefs = getPerformanceService().getEquipmentMetricDefinitions(entityIDs, true, true);
			
		List<APMDashboardViewComponent> dashboardComps = Lists.newArrayList();
		Map<String, APMMetricInfo> metricInfo = Maps.newHashMap();

		/*
		 * Add any 'special' metrics such as custom metrics, performance indexes, etc.
		 */

		if ( LOG.isDebugEnabled() )
			LOG.debug("calling getSpecialDashboardComponents");

		APMDashboardView tempView = getDashboardService().getSpecialDashboardComponents(entityIDs, true);
		if (tempView != null) {
			if ( LOG.isDebugEnabled() )
				LOG.debug("# special components = " + tempView.getViewComponents().size());

			dashboardComps.addAll(tempView.getViewComponents());
			if (tempView instanceof APMRTDashboardView) {
				Map<String, APMMetricInfo> info = ((APMRTDashboardView)tempView).getMetricInfo();

				if ( info != null && LOG.isDebugEnabled() ) {
					for ( APMMetricInfo inf : info.values())
						LOG.debug("special metric info = " + inf.getAttributeID() + " attr name = " + inf.getDisplayName() );
				}

				// As in setDashboardView, a null metric info map is skipped.
				if (info != null)
					metricInfo.putAll(info);
			}

		}
		else {
			if ( LOG.isDebugEnabled() )
				LOG.debug("special components is null");		
		}

		// The selected IDs are taken from a copy before itemsSelected is replaced below.
		List<MySelectObject> selectedAttributes = Lists.newArrayList( itemsSelected);
		for ( MySelectObject sel : selectedAttributes )
			selectedAttrIDs.add( sel.id );

		List<String> duplicates = Lists.newArrayList();
		if((metricDefs.size()>0) && (dashboardComps.size() >0) ) {
			List<String> displaynames = Lists.newArrayList();
			for (APMMetricInfo info : metricDefs) {
				displaynames.add(info.getDisplayName());
			}
			for (APMDashboardViewComponent comp : dashboardComps) {
				APMMetricInfo info = metricInfo.get(comp.getAttributeIDs().get(0));
				if (info != null && displaynames.contains(info.getDisplayName())) {
					duplicates.add(info.getDisplayName());
				}
			}
		}



		List<MySelectObject> newItemsSelected = Lists.newArrayList();
		List<MySelectObject> newItemsAvailable = Lists.newArrayList();
		for (APMMetricInfo info : metricDefs) {
			String displayName = info.getDisplayName();
			if (duplicates.contains( displayName))
				displayName = info.getMonitorName() + " : " + displayName;
			MySelectObject selectObj= new MySelectObject( info.getAttributeID(), displayName);            
			if ( selectedAttrIDs.contains(info.getAttributeID()))
				newItemsSelected.add(selectObj);                                                                                                                                                                                                    
			else
				newItemsAvailable.add(selectObj);

		}
		for (APMDashboardViewComponent comp : dashboardComps) {
			APMMetricInfo info = metricInfo.get(comp.getAttributeIDs().get(0));
			// components without metric info are skipped
			if (info == null)
				continue;
			String displayName = info.getDisplayName();
			if (duplicates.contains( displayName))
				displayName = info.getMonitorName() + " : " + displayName;
			MySelectObject selectObj= new MySelectObject( info.getAttributeID(), displayName);            
			if ( selectedAttrIDs.contains(info.getAttributeID()))
				newItemsSelected.add(selectObj);                                                                                                                                                                                                    
			else
				newItemsAvailable.add(selectObj);
		}
		
		// The new selected list is not sorted, unlike the one built in setDashboardView.
		setItemsSelected( newItemsSelected);
		setItemsAvailable( newItemsAvailable);

		// Pushes the new lists into the existing dual list instead of building a new one.
		dlb.selectionChanged( itemsAvailable, itemsSelected, new AttributeSelectFunction());

	}

	private boolean validate(){
		try{
			// The name is checked against existing views only for a new view or a renamed one; for
			// example, renaming A to B fails when B exists, while keeping A skips the check.
			if (dashboardView.isNewView() || !dashboardView.getViewName().equals(viewName)){
				if (getPerformanceService().dashboardViewExists(viewName)){
					Notify.getInstance().error(msg.get(VIEW_MSG_CAT, 1, new String[]{viewName}));
					return false;
				}
			}                                                
			return true;
		}catch(Throwable e){
			LOG.error("Error validating dashboard", e);
			// If the existence check throws, the error is logged and the save goes ahead anyway.
			return true;
		}

	}
}
