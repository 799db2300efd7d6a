/*
 * Builds a snap-in showing monitor state per target in a paginated table of PMMonitorEqState rows,
 * led by an availability icon column. create first checks the configure-monitors permission.
 * Without it, the service stays null, a fixed label replaces the table, and updateTable does
 * nothing afterwards. Otherwise updateTable takes an entity ID from the set context or from a
 * single selected entity, asks the service for summary rows, and stores them in model, which
 * getToolTipValue indexes by row. refresh and refreshDataModel both rerun updateTable.
 */
package com.obviro.netview.app.monitor.snapin;

import com.obviro.netview.app.core.domain.CellContext;
import com.obviro.netview.app.performance.tooltip.MonitorDataTT;
import com.obviro.netview.common.NVContext;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.common.view.columns.ColumnFunctions;
import com.obviro.netview.controllers.NVConverter;
import com.obviro.netview.controllers.NVManager;
import com.obviro.netview.controllers.PermissionManager;
import com.obviro.netview.controllers.support.ELValueConverter;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.rc.snapin.generic.AbstractSnapinWidget;
import com.obviro.netview.ui.component.rc.tooltip.EntityToolTipInfo;
import com.obviro.netview.ui.component.tooltip.ITTDataSource;
import com.obviro.netview.ui.composite.table.builder.EntityTableBuilder;
import com.obviro.netview.ui.composite.table.skins.SkinType;
import com.obviro.nva.auth.IAuthentication;
import com.obviro.nva.portal.log.Log;
import com.obviro.nva.portal.log.LogFactory;
import com.obviro.nvcore.config.manager.IDataSourceHandler;
import com.obviro.nvcore.config.manager.columns.ColumnDescriptor;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvsi.inventory.context.IWebContext;
import com.obviro.nvsi.monitor.IMonitorService;
import com.obviro.nvsi.transport.FunctionalPerm;
import com.obviro.nvsi.transport.ReturnParams;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.beans.BeanInfo;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.style.domain.Corner;
import com.obviro.web.component.util.ContextUtil;

import java.util.List;

import javax.faces.component.UIComponent;

public class MonitorSummarySnapIn extends AbstractSnapinWidget implements ITTDataSource<EntityToolTipInfo> {

	public static final String SNAP_ID = "MonitorSummarySnpId";
	protected static final Log log = LogFactory.getLog(MonitorSummarySnapIn.class);
	private static final String TABLE_ID = "mtrsumTbl";

	BeanInfo entityType;
	EntityTableBuilder table;
	IDataSourceHandler<List<BeanEntity>> handler;
	IMessages msg;
	IMonitorService service;
	/**
	 * Rows from the last successful service call; tooltips read them by table row index.
	 */
	List<BeanEntity> model;
	PanelBuilder bRoot;
	String accessor;
	/**
	 * Both flags are set in create from the entity type and are passed to the service;
	 * isEquipmentSnap also decides whether the monitor column is shown.
	 */
	boolean isEquipmentSnap = false;
	boolean isSubComponentSnap = false;

	@Override
	public UIComponent create(String accessor, BeanInfo entityType, IDataSourceHandler<List<BeanEntity>> handler) {
		if (log.isDebugEnabled()) {
			log.debug("creating MonitorSummarySnapin");
		}
		this.accessor = accessor;
		this.entityType = entityType;
		this.handler = handler;

		bRoot = Component.panel().retain();

		msg = MessageFactory.load("localization.monitor_messages");
		IAuthentication auth = NVContext.getCurrent().getAuthentication();

		// A null authentication skips the check and builds the full table; only a present user
		// without EXECUTE on PM:ConfigureMonitors gets the label.
		if (auth != null &&
				!PermissionManager.hasPermission(auth, "PM:ConfigureMonitors", FunctionalPerm.Permission.EXECUTE)) {
			// Keeping the service null makes every later updateTable return at once.
			service = null;
			bRoot.add(Component.label().value("Component not applicable"));
			return bRoot.build();
		}

		service = ServiceFactory.get(IMonitorService.class);
		// Rows are PMMonitorEqState beans, and this snap-in acts as their cell tooltip source.
		table = Component.table().entity(TABLE_ID,NVManager.getInstance().getBeanInfo("PMMonitorEqState"))
		.addTooltip(this);

		table.column(ColumnDescriptor.create("PMMonitorEqState_AvailableIcon")
			.titleOverride(msg.get("MonitorSummarySnpId.availableAbbreviated"), msg.get("MonitorSummarySnpId.available"))
			.width(38)
			.view(
					new AvailabilityFunction()
			)
		);

		//show the monitor column if we're not looking at a single monitor
		isEquipmentSnap = !entityType.getEntityType().equals("PMMonitor");
		//any equipment entity other than the equipment manager is a sub-component
		if(isEquipmentSnap) {
			// Example: EquipmentManager gives isEquipmentSnap true and isSubComponentSnap false,
			// while PMMonitor skips this line so both flags stay false.
			isSubComponentSnap = !entityType.getEntityType().equals("EquipmentManager");
		}

		if(isEquipmentSnap) {
			table.column("PMMonitorEqState_MonitorOID",msg.get("MonitorSummarySnpId.monitor"));
		}
		table.column("PMMonitorEqState_TargetName",msg.get("MonitorSummarySnpId.target"))
		.column("PMMonitorEqState_LastPolledDate",100, msg.get("MonitorSummarySnpId.lastPolled"))
		.column("PMMonitorEqState_Deployable",70,msg.get("MonitorSummarySnpId.deployable"));

		// The table starts with no rows and updateTable fills it below; pages hold seven rows, and
		// the skin is chosen from the current portlet ID.
		table.dataModel(null)
		.style(ContextUtil.getPortletId()==23?SkinType.DEFAULT_NOBORDER:SkinType.SIMPLE_CLEAN)
		.paginated(7);

		bRoot.add(Component.panel().style().margin(Corner.TOP, 7).end().add(table));

		// Loads the first rows before the root panel is built and returned.
		updateTable();

		if (log.isDebugEnabled()) {
			log.debug("done creating MonitorSummarySnapin");
		}
		return bRoot.build();
	}

	@Override
	public String getTitle() {
		return msg.get("MonitorSummarySnpId.title");
	}

	/**
	 * Same as refresh, offered under the refreshDataModel name.
	 */
	public void refreshDataModel() {
		refresh();
	}

	@Override
	public void refresh() {
		updateTable();
	}

	private void updateTable() {
		//service is null when the user lacks the permission to configure monitors
		if (service == null) return;

		if (log.isDebugEnabled()) {
			log.debug("updating target table");
		}

		String monitorID = null;

		// A web context set through setContext takes priority over the handler's selection.
		if (context != null) {
			monitorID = context.getId();
		} else if (handler.getCurrentSelection().size() == 1) {
			monitorID = handler.getCurrentSelection().get(0).getEntityID();
		}

		if(monitorID != null) {
			ReturnParams tableData = service.getMonitorSummaryData(monitorID, isEquipmentSnap, isSubComponentSnap);
			// A null result leaves both the table and model holding their previous rows.
			if(tableData != null){
				model = tableData.getResults();
				table.dataModel(tableData.getResults());
			}
		} else {
			// model is not cleared here, so it can still hold rows that the table no longer shows.
			table.dataModel(null);
		}

		if (log.isDebugEnabled()) {
			log.debug("leaving updateTable");
		}
	}

	@Override
	public EntityToolTipInfo getToolTipValue( String componentId, Object contextValue) {
		CellContext context = CellContext.parseContext(contextValue);
		final MonitorDataTT renderer = new MonitorDataTT();

		// The row index is read from model, so tooltips rely on model matching the rows the table
		// currently displays.
		final BeanEntity bean = model.get(context.getRow());
		final EntityToolTipInfo info = new EntityToolTipInfo(bean.getEntityType(),
			context.getAttrName(), bean, renderer);

		return info;
	}

	@Override
	public void setContext(IWebContext ctx) {
		this.context = ctx;
	}

	/**
	 * Column view that renders the availability cell as an image whose source and title both
	 * derive from the row's PMMonitorEqState_AvailableMsgID value.
	 */
	public static class AvailabilityFunction extends ColumnFunctions.ColumnView {

		protected AvailabilityFunction(){
			super(0);
		}

		@Override
		public UIComponent apply(ColumnDescriptor col) {
			// The image source is looked up in the msgb bean's forType map for PMMonitor, keyed by
			// that row's message ID value.
			String imgEL = String.format("#{msgb.forType['%s'][dataItem.attributes['%s'].value]}",
					"PMMonitor", "PMMonitorEqState_AvailableMsgID");

			// Written without EL delimiters because it goes to NVConverter.getEL together with the
			// enum-to-display-string converter to produce the title.
			String textEL = String.format("dataItem.attributes['%s'].value","PMMonitorEqState_AvailableMsgID");

			PanelBuilder ret = Component.panel();
			ret = ret.add(
					Component.image().ve("value", imgEL, String.class)
					.ve("title", NVConverter.getEL(textEL,ELValueConverter.Type.ENUM_TO_DISPLAY_STRING), String.class)
					.styleClass("tblimg-left")
			);
			return ret.build();
		}
	}
}
