/*
 * Shows history summary rows for a single entity in a paginated multi-select table. create keeps
 * the data source handler, builds the table from the RPReportRun bean info and history summary
 * columns, loads messages and the bridge service, and fills the table at once only when a context
 * is set. refresh takes the entity id from the context when its key is set, or else from the
 * handler's selection when exactly one entity is selected, and otherwise clears the table; table
 * refresh callbacks reach it through refreshDataModel.
 */
package com.obviro.netview.app.report.snapin;

import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.controllers.NVManager;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.rc.snapin.generic.AbstractSnapinWidget;
import com.obviro.netview.ui.composite.table.builder.EntityTableBuilder;
import com.obviro.netview.ui.composite.table.listeners.TableRefreshListener;
import com.obviro.netview.ui.composite.table.skins.SkinType;
import com.obviro.nvcore.config.manager.IDataSourceHandler;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvsi.report.IReportBridgeService;
import com.obviro.nvsi.report.IReportDefs;
import com.obviro.nvsi.transport.ReturnParams;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.beans.BeanInfo;
import com.obviro.web.component.builders.core.PanelBuilder;

import java.util.List;

import javax.faces.component.UIComponent;

/**
 * Report History SnapIn
 */
public class ReportHistorySnapIn extends AbstractSnapinWidget
	implements TableRefreshListener {

	/**
	 * Also the prefix of the title message key.
	 */
	public static final String SNAP_ID = "ReportHistorySnpId";

	public static final String TABLE_ID = "RHTableId";

	BeanInfo entityTypeHistory;
	EntityTableBuilder bTable;
	IDataSourceHandler<List<BeanEntity>> handler;
	IMessages msg;
	IReportBridgeService service;
	PanelBuilder bRoot;

	@Override
	public UIComponent create(String accessor, BeanInfo entityType,
		IDataSourceHandler<List<BeanEntity>> handler) {
		// Kept so refresh can read the current selection later.
		this.handler = handler;
		entityTypeHistory = NVManager.getInstance().getBeanInfo( "RPReportRun",
			IReportDefs.RPT_HISTORY_SUMMARY_ATTRIBUTES);

		bTable = Component.table().entity(TABLE_ID, "RPReportRun", entityTypeHistory)
			.style(SkinType.DEFAULT_NOBORDER).paginated(7).multiSelection().refreshListener(this)
			.columns(IReportDefs.RPT_HISTORY_SUMMARY_ATTRIBUTES);
		bRoot = Component.panel().styleCSS("border-top:1px solid #ddd; margin-top:10px;")
			.add(bTable);

		msg = MessageFactory.load("localization.report_messages");
		// refresh relies on the service, so it must be loaded before the call below.
		service = ServiceFactory.get(IReportBridgeService.class);
		// Without a context the table stays empty until refresh is called.
		if (context != null)
			refresh();
		return bRoot.build();
	}

	@Override
	public String getTitle() {
		return msg.get(SNAP_ID+".title");
	}

	@Override
	public void refreshDataModel() {
		refresh();
	}

	@Override
	public void refresh() {
		// A context counts only with a non-null key. Example: no context and two selected rows
		// sets a null data model.
		boolean hasContext = context != null && context.getContextKey() != null;
		if (!(hasContext || handler.getCurrentSelection().size() == 1))
			bTable.dataModel(null);
		else {
			String entityId = hasContext ? context.getId() : handler.getCurrentSelection().get(0).getEntityID();
			ReturnParams data = service.getReportHistorySummary(entityId);
			// A null response clears the table.
			bTable.dataModel(data != null ? data.getResults() : null);
		}

	}
}
