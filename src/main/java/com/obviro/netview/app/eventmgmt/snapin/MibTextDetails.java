/*
 * Shows the notification type OID and MIB text of one alarm or notification history entity as a
 * label/value grid. initialize keeps the entity. getView passes it through MIBTextFunction and
 * reads both values under attribute names chosen by entity type. Any other entity type yields a
 * grid whose two values are null.
 */
package com.obviro.netview.app.eventmgmt.snapin;

import com.obviro.netview.app.eventmgmt.MIBTextFunction;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.common.view.GridPresenter;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.nvcore.config.manager.IDataSourceHandler;
import com.obviro.nvcore.config.manager.snapin.IDetailsWidget;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvsi.alarms.IEventHistory;
import com.obviro.nvsi.inventory.context.IWebContext;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.beans.BeanInfo;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.ifw.ext.HtmlPanelGrid;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

import javax.faces.component.UIComponent;

public class MibTextDetails implements IDetailsWidget {

	String accessor;

	IDataSourceHandler<List<BeanEntity>> handler;

	BeanInfo entityType;

	BeanEntity entity;

	IEventHistory service;

	PanelBuilder rootPanel;

	/**
	 * Loaded when the instance is built, so getTitle works even before initialize.
	 */
	IMessages msg = MessageFactory.loadByType("EM_Alarm");

	@Override
	public void initialize(final String accessor, final BeanInfo entityType, final BeanEntity entity,
			final IWebContext context) {
		this.accessor = accessor;
		this.entityType = entityType;
		this.entity = entity;
		service = ServiceFactory.get(IEventHistory.class);
	}

	@Override
	public void initDataModel() {
	}

	@Override
	public String getTitle() {
		return msg.get("details.widget.title.mibtext");
	}

	@Override
	public UIComponent getView() {
		try {
			// A new panel is created on every call to getView.
			rootPanel = Component.panel().retain();

			BeanEntity be = entity;

			// All attribute reads below use the entity returned by apply, not the original.
			be = new MIBTextFunction().apply(be);

			String notifOID = null;
			String mibText = null;

			// Alarms use the fully qualified attribute names; history records use the short RC_
			// ones.
			if (be.getEntityType().equals("EM_Alarm")) {
				notifOID = be.getValue("com.obviro.assure.alarm.Alarm_NotificationTypeOID");
				mibText = be.getValue("com.obviro.assure.alarm.Alarm_MIBText");
			} else if (be.getEntityType().equals("RC_NotificationHistory")) {
				notifOID = be.getValue("RC_NotificationHistory_TypeOID");
				mibText = be.getValue("RC_NotificationHistory_MIBText");
			}

			// These labels are fixed strings, not message lookups, and a HashMap gives them no
			// order of its own.
			Map<String, String> values = Maps.newHashMap();
			values.put("Notification OID", notifOID);
			values.put("MIB Text", mibText);

			HtmlPanelGrid grid = null;

			// grid is assigned inside the add call so its style class can be set afterwards. If
			// build returns something other than an HtmlPanelGrid, the cast throws and the catch
			// below handles it.
			rootPanel.add(
					grid = (HtmlPanelGrid) GridPresenter.create()
							.add(values).build());
			grid.setStyleClass("pnlDetailsGenTabl");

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
