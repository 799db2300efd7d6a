/*
 * Builds an equipment summary with three collapsible sections: a VLAN tree, a port tree and a
 * paginated STP table, all loaded from a link service for the first entity in the handler's
 * current selection. create stores the accessor and handler, resolves the service, loads the data
 * and only then builds the panels. refresh drops the cached port map and resets both tree
 * controllers before reloading. One port map is fetched and handed to both tree views, while the
 * STP list backs the table through an EL binding and the inner sorter. A drop-down and three
 * action methods record which section is selected.
 */
package com.obviro.netview.app.eqmgr.snapin;

import com.obviro.netview.app.eqmgr.view.VlanPortTreeView;
import com.obviro.netview.common.AbstractELMap;
import com.obviro.netview.common.view.columns.UserColumnFunctions;
import com.obviro.netview.controllers.NVManager;
import com.obviro.netview.controllers.PermissionManager;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.rc.snapin.generic.AbstractEntitySummarySnapin;
import com.obviro.netview.ui.composite.table.builder.BeanTableBuilder;
import com.obviro.netview.ui.composite.table.domain.ITableSortProvider;
import com.obviro.netview.ui.composite.table.skins.SkinType;
import com.obviro.network.readmodel.port.VlanEndpoint;
import com.obviro.nva.AdapterFactory;
import com.obviro.nva.auth.IAuthentication;
import com.obviro.nvcore.config.manager.IDataSourceHandler;
import com.obviro.nvsi.inventory.link.ILinkService;
import com.obviro.nvsi.inventory.link.StpData;
import com.obviro.nvsi.inventory.link.VlanParams;
import com.obviro.nvsi.inventory.link.VlanPortData;
import com.obviro.nvsi.transport.FunctionalPerm;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.beans.BeanInfo;
import com.obviro.transport.beans.BeanSummary;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.style.domain.FloatType;
import com.obviro.web.component.util.EL;

import java.util.List;
import java.util.Map;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;

public class EqMgrVlanNetworkSummary extends AbstractEntitySummarySnapin {

	/**
	 * Combined with an enum name to form a button id, e.g. "btn" + VLAN gives "btnVLAN";
	 * isDropButtonDisabled rebuilds ids the same way from selectPanel.
	 */
	static final String BUTTON_PREFIX = "btn";
	String accessor;
	BeanEntity entity;
	ILinkService service;

	IDataSourceHandler<List<BeanEntity>> handler;
	VlanPortTreeView vlanTreeController;
	VlanPortTreeView portTreeController;

	List<StpData> stpModel;

	protected final static String NETWORK_MSG_CAT="view.entitySummary.network";
	protected final static String VLAN_MSG_CAT="view.entitySummary.network.vlan";
	protected final static String STP_MSG_CAT="view.entitySummary.network.stp";

	/**
	 * The constant names serve three purposes: they form the drop-down item ids, the selectPanel
	 * values and the ids of the section panels.
	 */
	public enum NetworkSummeryType{VLAN,PORT,STP;
		public static String buttonId(NetworkSummeryType nst){
			return BUTTON_PREFIX + nst.toString();
		}
	}

	// Attributes
	String selectPanel=NetworkSummeryType.VLAN.toString();
	/**
	 * Drop-down caption, kept in step with selectPanel by the show*Action methods and set to the
	 * VLAN title in create.
	 */
	String selectTitle;

	/**
	 * Display model from getVlanPortData; null until loaded or after refresh, and initDataModel
	 * fetches it only while null, so it acts as a cache shared by both trees.
	 */
	public Map<String,VlanPortData> portModel;

	// Labels:
	String vlanTreeTitle;
	String portTreeTitle;
	String stpTableTitle;

	@Override
	public UIComponent create(String accessor, BeanInfo entityType, IDataSourceHandler<List<BeanEntity>> handler){
		this.accessor = accessor;
		this.handler = handler;

		// With a null or empty selection, entity keeps its previous value (null on the first
		// call), and the data loads that need it are skipped.
		if(handler.getCurrentSelection()!=null &&
				handler.getCurrentSelection().size()>0)
			entity = handler.getCurrentSelection().get(0);

		// Must run before initDataModel, which calls getVlanPortData on the service field
		// directly; a null service there throws, and the outer catch swallows it, leaving the port
		// map unloaded.
		getService();

		initDataModel();

		initMessageBundle();

		// Titles are read only after initMessageBundle; indices 0, 1 and 2 of the VLAN category
		// give the VLAN, port and STP titles, which getSelectButton reuses as item labels.
		vlanTreeTitle = msg.get(VLAN_MSG_CAT, 0);
		selectTitle = vlanTreeTitle;
		portTreeTitle = msg.get(VLAN_MSG_CAT, 1);
		stpTableTitle = msg.get(VLAN_MSG_CAT, 2);

		// Each section's expanded flag binds to accessor.expanded with keys 0, 1 and 2, which by
		// EL property naming resolves to getExpanded and its single-current-key map.
		return Component.panel().id("eqVlDiv").sizePercent(100, 100)
				.add(Component.panel().styleClass("oflwAuto").sizePercent(100,95)
				.add(Component.panelCollapsible().title(vlanTreeTitle).ve("expanded", EL.map(accessor+".expanded", 0),Boolean.class)
						.expanded(true).add(getVlanTreeView()))
				.add(Component.panelCollapsible().title(portTreeTitle).ve("expanded", EL.map(accessor+".expanded",1),Boolean.class)
						.expanded(false).add(getPortTreeView()))
				.add(Component.panelCollapsible().title(stpTableTitle).ve("expanded", EL.map(accessor+".expanded",2),Boolean.class)
						.expanded(false).add(getStpTableView()))
				).build();
	}

	/**
	 * Each item calls the matching show*Action, and its disabled state comes from
	 * isDropButtonDisabled, so the section already selected cannot be chosen again.
	 */
	public UIComponent getSelectButton(){
		String vlanId = NetworkSummeryType.buttonId(NetworkSummeryType.VLAN);
		String portVlanId = NetworkSummeryType.buttonId(NetworkSummeryType.PORT);
		String stpId = NetworkSummeryType.buttonId(NetworkSummeryType.STP);
		String disabledVe = getEL("isDropButtonDisabled");

		return Component.panel().style().floating(FloatType.RIGHT).end()
				.add(Component.buttonDropDown("nwOpz1", null)
						.ve("value", getEL("selectTitle"), String.class)
						.addItem(vlanId, vlanTreeTitle, getEL("showVlanAction"), disabledVe)
						.addItem(portVlanId, portTreeTitle, getEL("showPortAction"), disabledVe)
						.addItem(stpId, stpTableTitle, getEL("showStpAction"), disabledVe)
						)
				.build();
	}

	/**
	 * Example: after showPortAction, selectPanel is "PORT", so only "btnPORT" gives true.
	 */
	public boolean isDropButtonDisabled(String id){
		return id.equals(BUTTON_PREFIX +selectPanel);
	}

	public void showVlanAction(ActionEvent action){
		String id = NetworkSummeryType.VLAN.toString();
		selectPanel=id;
		selectTitle = vlanTreeTitle;
	}

	public void showPortAction(ActionEvent action){
		String id = NetworkSummeryType.PORT.toString();
		selectPanel=id;
		selectTitle = portTreeTitle;
	}

	public void showStpAction(ActionEvent action){
		String id = NetworkSummeryType.STP.toString();
		selectPanel=id;
		selectTitle = stpTableTitle;
	}

	private ExpandMap singleExpands = new ExpandMap();

	@SuppressWarnings("unused")
	public UIComponent getVlanTreeView(){
		// Created once and reused on later calls; refresh resets it instead of replacing it. It
		// receives the service field, so getService must already have run.
		if(vlanTreeController==null){
			vlanTreeController = VlanPortTreeView.create(VlanPortTreeView.ViewType.VLAN, "vlanTreeController",service, handler, null);
		}

		return Component.panel().id(NetworkSummeryType.VLAN.toString())
				.add(vlanTreeController.getComponent())
				.build();
	}

	@SuppressWarnings("unused")
	public UIComponent getPortTreeView(){
		if(portTreeController==null){
			portTreeController = VlanPortTreeView.create(VlanPortTreeView.ViewType.PORT, "portTreeController",service,handler, null);
		}

		return Component.panel().id(NetworkSummeryType.PORT.toString())
				.add(portTreeController.getComponent()).build();
	}

	/**
	 * Not cached: each call builds a new table, which reads stpModel through EL, so reloaded data
	 * shows without rebuilding.
	 */
	public UIComponent getStpTableView(){
		PanelBuilder tableRoot  =  Component.panel().id(NetworkSummeryType.STP.toString())
				.style().sizePercent(100, 100).end();

		// getEntityType here returns "EquipmentManager", so the page size resolves to 4 rows
		// unless a subclass overrides it; the sorter is registered under id 2.
		BeanTableBuilder table = Component.table()
				.bean("eqStpTbl").retain()
				.defaultSortColumn("bridgeAddress").sort(true).sortProvider(new STPDataSorter(),2)
				.style(SkinType.DEFAULT_NOBORDER)
				.paginated("EquipmentManager".equals(getEntityType())?4:6).modelEL(getEL("stpModel"));

			// Column keys must match the names handled in STPDataSorter.valueFor, or sorting that
			// column falls back to 0 for every row.
			table.column("ethernetPortOid",msg.get(STP_MSG_CAT, 4),UserColumnFunctions.summary());
			table.column("portMacAddress",msg.get(STP_MSG_CAT, 6));
			table.column("bridgeAddress",msg.get(STP_MSG_CAT, 1));
			table.column("designatedPort",msg.get(STP_MSG_CAT, 2));
			table.column("designatedPortMacAddress",msg.get(STP_MSG_CAT, 3));
			table.column("pathCost",msg.get(STP_MSG_CAT, 5),45);

			tableRoot.add(table);

		return tableRoot.build();
	}

	/**
	 * Builds an EL expression for a property of this bean under its accessor, e.g.
	 * getEL("stpModel") for the STP table model.
	 */
	private String getEL(String attribute){
		return EL.get(accessor, attribute);
	}

	@Override
	public void refresh() {
		// Clearing the map forces initDataModel to fetch it again, and both trees are reset before
		// they receive the new map.
		portModel=null;
		if(vlanTreeController!=null)
			vlanTreeController.reset();
		if(portTreeController!=null)
			portTreeController.reset();
		initDataModel();
	}

	/**
	 * Re-reads the selection, then fetches the port map only if it is missing and passes that same
	 * map to each tree that exists before asking it to rebuild. STP data is reloaded on every call
	 * while an entity is set. STP failures are printed; any other failure is swallowed and leaves
	 * the fields as they were.
	 */
	public void initDataModel(){
		if(handler.getCurrentSelection()!=null &&
				handler.getCurrentSelection().size()>0)
			entity = handler.getCurrentSelection().get(0);
		try{
		if(portModel==null && entity!=null){
			VlanParams<VlanEndpoint, VlanPortData> params = service.getVlanPortData(entity.getEntityID());
			portModel = params.getDisplayModel();
		}

		if(vlanTreeController!=null){
			vlanTreeController.setDisplayModel(portModel);
			vlanTreeController.initDataModel();
		}

		if(portTreeController!=null){
			portTreeController.setDisplayModel(portModel);
			portTreeController.initDataModel();
		}

		if(entity!=null){
			try {
				// Goes through getService rather than the field, so a service that was not yet
				// resolved is created here.
				stpModel = getService().getStpData(getEntityType(), entity.getEntityID()).getModel();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		}catch(Throwable t){
		}
	}

	@Override
	public boolean hasData() {
		// Every call reloads via initDataModel; only a non-empty port map counts, so STP rows
		// alone report no data.
		initDataModel();
		return portModel!=null && !portModel.isEmpty();
	}

	/**
	 * Resolves the service once, with the domain's authentication when the context has a domain
	 * id; any error is swallowed, so null can be returned.
	 */
	private ILinkService getService(){
		try{
		if(service == null){
			if(context!=null && context.getDomainId()!=null){
				IAuthentication auth = AdapterFactory.getAuthProvider().getAuthentication(context.getDomainId());
				service = ServiceFactory.get(ILinkService.class, auth);
			}else{
				service = ServiceFactory.get(ILinkService.class);
			}
		}
		}catch(Throwable t){}
		return service;
	}

	@Override
	public int getTitleMessageNumber() {
		return 3;
	}

	@Override
	public String getEntityType() {
		return "EquipmentManager";
	}

	public List<StpData> getStpModel() {
		return stpModel;
	}

	public void setStpModel(List<StpData> stpModel) {
		this.stpModel = stpModel;
	}

	public VlanPortTreeView getVlanTreeController() {
		return vlanTreeController;
	}

	public void setVlanTreeController(VlanPortTreeView vlanTree) {
		this.vlanTreeController = vlanTree;
	}

	public String getSelectPanel() {
		return selectPanel;
	}

	public void setSelectPanel(String selectPanel) {
		this.selectPanel = selectPanel;
	}

	public VlanPortTreeView getPortTreeController() {
		return portTreeController;
	}

	public void setPortTreeController(VlanPortTreeView portTreeController) {
		this.portTreeController = portTreeController;
	}

	public String getSelectTitle() {
		return selectTitle;
	}

	public void setSelectTitle(String selectTitle) {
		this.selectTitle = selectTitle;
	}

	/**
	 * Reads the outer stpModel on each call, so sorting always works on the latest loaded list.
	 */
	public class STPDataSorter implements ITableSortProvider<StpData>{

		@Override
		public List<StpData> currentModelFor(int sortProviderId) {
			return stpModel;
		}

		@Override
		public Comparable<?> valueFor(StpData stp, String columnName) {
			// Unknown column names, a null row or any exception, such as a port oid missing from
			// the summary, all give 0 as the sort value.
			try{
			if(stp!=null){
				if("bridgeAddress".equals(columnName)) return stp.getBridgeAddress();
				if("designatedBridge".equals(columnName)) return stp.getDesignatedBridge();
				if("designatedPort".equals(columnName)) return stp.getDesignatedPort();
				if("designatedPortMacAddress".equals(columnName)) return stp.getDesignatedPortMacAddress();
				if("designatedRoot".equals(columnName)) return stp.getDesignatedRoot();
				if("ethernetPortOid".equals(columnName)){
					// Sorts by the summary name looked up for the port oid, in line with the
					// summary column rather than the raw oid.
					return NVManager.getInstance().getSummary().get(stp.getEthernetPortOid()).getName();
				}
				if("pathCost".equals(columnName)) return stp.getPathCost();
				if("portMacAddress".equals(columnName)) return stp.getPortMacAddress();
			}
			}catch(Exception e){}
			return 0;
		}

	}

	public ExpandMap getExpanded() {
		return singleExpands;
	}

	/**
	 * Remembers a single key: get is true only for that key, put with true makes the key current,
	 * put with false changes nothing, and put always returns true. current starts at 0, so key 0
	 * reads as expanded until another key is put; e.g. put(2, true) then gives get(2) true and
	 * get(0) false.
	 */
	static class ExpandMap extends AbstractELMap<Long,Boolean>{

		long current;

		@Override
		public Boolean get(Object key) {
			Long v = (Long)key;
			return v==current;
		}

		@Override
		public Boolean put(Long key, Boolean value) {
			if(value) current = key;
			return true;
		}

	}

	@Override
	public boolean isAuthorizedForUser() {
		// The snapin is shown only to users with execute permission on RCCore:ConfigureLinks.
		return PermissionManager.hasPermission("RCCore:ConfigureLinks", FunctionalPerm.Permission.EXECUTE);
	}

}
