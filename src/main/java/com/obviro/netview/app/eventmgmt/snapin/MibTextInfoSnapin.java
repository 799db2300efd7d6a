/*
 * Snap-in that shows the notification type OID and MIB text of the first selected alarm or
 * notification history entity. create stores the selection handler, builds a retained panel and
 * fills it through populate. refresh clears and refills that same panel. populate adds nothing
 * while the inherited context is null, so content appears only once setContext has supplied one
 * and create or refresh runs.
 */
package com.obviro.netview.app.eventmgmt.snapin;

import com.obviro.netview.app.eventmgmt.MIBTextFunction;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.common.view.GridPresenter;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.rc.snapin.generic.AbstractSnapinWidget;
import com.obviro.nvcore.config.manager.IDataSourceHandler;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvsi.alarms.IEventHistory;
import com.obviro.nvsi.inventory.context.IWebContext;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.beans.BeanInfo;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

import javax.faces.component.UIComponent;

public class MibTextInfoSnapin extends AbstractSnapinWidget {

	public static final String SNAP_ID = "MibTextInfoSnapId";

	String accessor;

	IDataSourceHandler<List<BeanEntity>> handler;

	BeanInfo entityType;

	IEventHistory service;

	PanelBuilder rootPanel;

	IMessages msg = MessageFactory.loadByType("EM_Alarm");

	@Override
	public UIComponent create(final String accessor, final BeanInfo entityType,
			final IDataSourceHandler<List<BeanEntity>> handler) {
		this.accessor = accessor;
		this.entityType = entityType;
		this.handler = handler;
		service = ServiceFactory.get(IEventHistory.class);
		// The panel is retained so refresh can clear and refill it. refresh therefore needs create
		// to have run first, since rootPanel is null until then.
		rootPanel = Component.panel().retain();
		populate();
		return rootPanel.build();
	}

	private void populate() {
		// context is the inherited field that setContext assigns.
		if (context != null) {
			try {
				// Only the first selected entity is shown. An empty selection throws, is caught
				// below, and leaves the panel empty.
				BeanEntity be = handler.getCurrentSelection().get(0);

				be = new MIBTextFunction().apply(be);

				String notifOID = null;
				String mibText = null;

				// Alarms use the fully qualified attribute names; history records use the short
				// RC_ ones. Any other type leaves both values null.
				if (be.getEntityType().equals("EM_Alarm")) {
					notifOID = be.getValue("com.obviro.assure.alarm.Alarm_NotificationTypeOID");
					mibText = be.getValue("com.obviro.assure.alarm.Alarm_MIBText");
				} else if (be.getEntityType().equals("RC_NotificationHistory")) {
					notifOID = be.getValue("RC_NotificationHistory_TypeOID");
					mibText = be.getValue("RC_NotificationHistory_MIBText");
				}

				Map<String, String> values = Maps.newHashMap();
				values.put("NOTIFICATION OID", notifOID);
				values.put("MIB TEXT", mibText);

				rootPanel.add(GridPresenter.create().labelWidth(GridPresenter.LabelStyle.WIDTH_120).add(values));
			} catch (final Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public String getTitle() {
		return msg.get("details.widget.title.mibtext");
	}

	@Override
	public void refresh() {
		// Refresh clears the panel, repopulates it from the current selection and rebuilds it.
		rootPanel.clear();
		populate();
		rootPanel.build();
	}

	@Override
	public void setContext(final IWebContext ctx) {
		context = ctx;
	}

}
