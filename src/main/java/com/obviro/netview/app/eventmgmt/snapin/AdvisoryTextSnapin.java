/*
 * Shows the advisory text of the handler's selected alarm in an iframe, as a snapin rather than a
 * fixed-entity details widget. create stores its inputs, makes the root panel and calls populate.
 * refresh clears that panel and calls populate again. populate reads the first selected bean,
 * fetches the advisory text for an EM_Alarm that has a notification type OID, and adds an iframe
 * bound through the accessor to getAdvisoryTextURL. Nothing is added unless setContext has
 * supplied a context beforehand.
 */
package com.obviro.netview.app.eventmgmt.snapin;

import com.obviro.netview.controllers.NVManager;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.builder.redcell.IFrameBuilder;
import com.obviro.netview.ui.component.rc.snapin.generic.AbstractSnapinWidget;
import com.obviro.nvcore.app.ResourceType;
import com.obviro.nvcore.config.manager.IDataSourceHandler;
import com.obviro.nvcore.listener.NVResourceProvider;
import com.obviro.nvsi.alarms.IEventHistory;
import com.obviro.nvsi.alarms.IEventService;
import com.obviro.nvsi.inventory.context.IWebContext;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.beans.BeanInfo;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.util.EL;

import java.util.List;

import javax.faces.component.UIComponent;

/**
 * Snapin showing the advisory text of the selected alarm's event definition.
 */
public class AdvisoryTextSnapin extends AbstractSnapinWidget {
	/** Advisory Text SanpIn ID. */
	public static final String SNAP_ID = "AdvisoryTextSnapId";

	String accessor;
	IDataSourceHandler<List<BeanEntity>> handler;
	BeanInfo entityType;
	IEventHistory service;
	String advisoryText;
	PanelBuilder rootPanel;
	String session;

	@Override
	public UIComponent create(String accessor, final BeanInfo entityType, final IDataSourceHandler<List<BeanEntity>> handler) {
		this.accessor = accessor;
		this.entityType = entityType;
		this.handler = handler;
		service = ServiceFactory.get(IEventHistory.class);
		// Created once per create call; refresh clears and refills this same builder.
		rootPanel = Component.panel().retain();
		populate();
		return rootPanel.build();
	}

	private void populate() {
		// Reset first, so a selection without advisory text does not show the previous alarm's
		// text.
		advisoryText = null;
		// Without a context from setContext, the panel stays empty.
		if (context != null) {
			try {
				// Only the first selected bean is used; an empty selection throws, the error is
				// printed, and no iframe is added.
				final BeanEntity be = handler.getCurrentSelection().get(0);
				String notifOID = null;
				if (be.getEntityType().equals("EM_Alarm")) {
					notifOID = be.getValue("com.obviro.assure.alarm.Alarm_NotificationTypeOID");
					// A missing OID leaves the text null, and the iframe then shows empty text.
					if (notifOID != null)
						advisoryText = ServiceFactory.get(IEventService.class).getEventDefinition(notifOID).getAdvisory();
				}
				final IFrameBuilder iframe = new IFrameBuilder(null).type(IFrameBuilder.FrameType.CONFIG).widthPercent(100).height(210)
						.veURL(EL.get(accessor, "advisoryTextURL"));

				rootPanel.add(iframe);
			} catch (final Exception e) {
				e.printStackTrace();
			}
		}
	}

	// REturns the url for rendering advisory text in an iframe
	public String getAdvisoryTextURL() {
		// A null text becomes empty, so the registered resource is just "\n".
		if (advisoryText == null)
			advisoryText = "";
		if (session == null)
			session = NVManager.getSessionId();
		return NVResourceProvider.register(session, "advisoryInfo", ResourceType.TEXT_DYNAMIC, advisoryText + "\n",
				true);
	}

	@Override
	public String getTitle() {
		return "Advisory Text";
	}

	@Override
	public void refresh() {
		// Cleared first so repeated refreshes do not stack up iframes.
		rootPanel.clear();
		populate();
		rootPanel.build();
	}

	@Override
	public void setContext(IWebContext ctx) {
		// populate reads this context, so it must be set before create or refresh can show
		// anything.
		this.context = ctx;
	}
}
