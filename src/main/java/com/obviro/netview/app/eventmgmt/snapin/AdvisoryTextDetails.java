/*
 * Shows an alarm's advisory text inside an iframe for a details widget. initialize stores the
 * accessor and the entity. getView looks up the event definition by the entity's notification type
 * OID and keeps its advisory text in a field. It then adds an iframe whose URL expression points
 * through the accessor at getAdvisoryTextURL. Evaluating that expression registers the cached text
 * as a dynamic text resource for the session, so getView must run first for the text to appear.
 */
package com.obviro.netview.app.eventmgmt.snapin;

import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.controllers.NVManager;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.builder.redcell.IFrameBuilder;
import com.obviro.nvcore.app.ResourceType;
import com.obviro.nvcore.config.manager.snapin.IDetailsWidget;
import com.obviro.nvcore.listener.NVResourceProvider;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvsi.alarms.IEventHistory;
import com.obviro.nvsi.alarms.IEventService;
import com.obviro.nvsi.inventory.context.IWebContext;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.beans.BeanInfo;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.util.EL;

import javax.faces.component.UIComponent;

/**
 * Details widget showing the advisory text of an alarm's event definition.
 */
public class AdvisoryTextDetails implements IDetailsWidget {
	String accessor;
	BeanInfo entityType;
	BeanEntity entity;
	IEventHistory service;
	/**
	 * Filled by getView and read by getAdvisoryTextURL; it stays null unless the entity is an
	 * EM_Alarm.
	 */
	String advisoryText;
	PanelBuilder rootPanel;
	/**
	 * Fetched on the first URL request and reused on later ones.
	 */
	String session;
	IMessages msg = MessageFactory.loadByType("EM_Alarm");

	@Override
	public void initialize(String accessor, final BeanInfo entityType, final BeanEntity entity, final IWebContext context) {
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
		return msg.get("details.widget.title.advtext");
	}

	@Override
	public UIComponent getView() {
		try {
			rootPanel = Component.panel().retain();
			final BeanEntity be = entity;
			String notifOID = null;
			// Other entity types get no text, but the iframe is still added and shows an empty
			// resource.
			if (be.getEntityType().equals("EM_Alarm")) {
				notifOID = be.getValue("com.obviro.assure.alarm.Alarm_NotificationTypeOID");
				advisoryText = ServiceFactory.get(IEventService.class).getEventDefinition(notifOID).getAdvisory();
			}

			final IFrameBuilder iframe = new IFrameBuilder(null).type(IFrameBuilder.FrameType.CONFIG).widthPercent(100).height(210)
					.veURL(EL.get(accessor, "advisoryTextURL"));

			rootPanel.add(iframe);
		} catch (final Exception e) {
			e.printStackTrace();
		}
		return rootPanel.build();
	}

	// REturns the url for rendering advisory text in an iframe
	public String getAdvisoryTextURL() {
		// A missing text becomes empty, so the registered resource is just "\n".
		if (advisoryText == null)
			advisoryText = "";
		if (session == null)
			session = NVManager.getSessionId();
		return NVResourceProvider.register(session, "advisoryInfo", ResourceType.TEXT_DYNAMIC, advisoryText + "\n",
				true);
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
