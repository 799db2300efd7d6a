/*
 * Shows the variable bindings of one notification history record as a paginated name/value table.
 * initialize keeps the entity and loads the messages and the event history service. getView then
 * derives the history OID from the entity ID, fetches its binding map and turns each entry into a
 * table row. initialize must run before getView, which reads entity, service and msg.
 */
package com.obviro.netview.app.eventmgmt.snapin;

import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.composite.table.builder.MapTableBuilder;
import com.obviro.netview.ui.composite.table.skins.SkinType;
import com.obviro.nvcore.config.manager.IDataSourceHandler;
import com.obviro.nvcore.config.manager.snapin.IDetailsWidget;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvsi.alarms.IEventHistory;
import com.obviro.nvsi.inventory.context.IWebContext;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.beans.BeanInfo;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

import javax.faces.component.UIComponent;

public class HistoryBindingsDetails implements IDetailsWidget {

	String accessor;

	IDataSourceHandler<List<BeanEntity>> handler;

	BeanInfo entityType;

	BeanEntity entity;

	IEventHistory service;

	PanelBuilder rootPanel;

	private IMessages msg;

	/**
	 * MSG_CAT is the message category for the column headers; VB_NAME and VB_VAL are the row-map
	 * keys and also the column ids, so both uses must match.
	 */
	static final String MSG_CAT = "details.widget.bindings";
	static final String VB_NAME = "VAR_BIND_NAME";
	static final String VB_VAL = "VAR_BIND_VALUE";

	@Override
	public void initialize(final String accessor, final BeanInfo entityType, final BeanEntity entity,
			final IWebContext context) {
		this.accessor = accessor;
		this.entityType = entityType;
		this.entity = entity;
		msg = MessageFactory.loadByType("EM_Alarm");
		service = ServiceFactory.get(IEventHistory.class);
	}

	@Override
	public void initDataModel() {
	}

	@Override
	public String getTitle() {
		return msg.get("details.widget.title.bindings");
	}

	@Override
	public UIComponent getView() {
		try {

			rootPanel = Component.panel().retain();

			// the notification history OID is the part of the entity ID after the first "::"
			String notifHistoryOID = entity.getEntityID().substring(entity.getEntityID().indexOf("::") + 2);
			// For an ID such as "A::B::C" the OID is "B::C". With no "::", indexOf gives -1 and
			// substring(1) drops only the first character.
			Map<String, String> bindings = service.getBindingsMap(notifHistoryOID);

			// A null map leaves the panel without a table.
			if (bindings != null) {
				List<Map<String, Comparable<?>>> tableMap = Lists.newArrayList();

				// Row order follows the map's key iteration; nothing here sorts it.
				for (String varBind : bindings.keySet()) {
					Map<String, Comparable<?>> rowMap = Maps.newHashMap();
					rowMap.put(VB_NAME, varBind);
					rowMap.put(VB_VAL, bindings.get(varBind));
					tableMap.add(rowMap);
				}

				MapTableBuilder table = Component.table().map("sdpvtab").style(SkinType.DEFAULT_NOBORDER)
						.shrinkToSize(true);
				// Ten rows per page, so 23 bindings give three pages.
				table.paginated(10);

				table.column(VB_NAME, msg.get(MSG_CAT, "name"));
				table.column(VB_VAL, msg.get(MSG_CAT, "value"));
				table.dataModel(tableMap);

				rootPanel.add(table);
			}
		} catch (final Exception e) {
			e.printStackTrace();
		}
		return rootPanel.build();
	}

	@Override
	public boolean isWidgetBorderHidden() {
		return false;
	}

	@Override
	public boolean isAuthorizedForUser() {
		return true;
	}

}
