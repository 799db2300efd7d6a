/*
 * Supplies the list view and the detail popup for alert messages whose payload is a JobPayload;
 * both methods cast the payload directly, so it must be one. The icon reflects the job state, and
 * the view is linkable only when an authentication exists for the message's instance id. The popup
 * embeds a job viewer for the payload's job id, with texts loaded lazily from the application
 * bundle.
 */
package com.obviro.netview.messaging.view.providers;

import com.obviro.common.binder.Factory;
import com.obviro.netview.app.core.cpanel.settings.panels.JobViewerSettings;
import com.obviro.netview.common.NVContext;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.common.view.AnyPopup;
import com.obviro.netview.messaging.payload.JobPayload;
import com.obviro.netview.messaging.view.IMessageViewProvider;
import com.obviro.netview.messaging.view.MessageView;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.rc.jobviewer.JobViewer;
import com.obviro.nva.AdapterFactory;
import com.obviro.nva.auth.IAuthProvider;
import com.obviro.nva.auth.IAuthentication;
import com.obviro.nvcore.config.popup.IPopupPanel;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.synergy.dm.alerts.IAlertMessage;
import com.obviro.transport.messaging.Message;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.layout.popup.PanelPopup;

import javax.faces.component.UIComponent;

public class JobProvider implements IMessageViewProvider {

	/**
	 * Message category for the popup title (key 2) and its second text (key 3).
	 */
	private final static String MSG_CAT = "jobview.popup";

	private static final String ICON = "/images/job/question-shield.png";
	private static final String ICON_FAIL = "/images/job/error-shield.png";
	private static final String ICON_SUCCESS = "/images/job/complete-shield.png";

	IMessages msg;

	public MessageView getMessageView(IAlertMessage message) {

		JobPayload jobPayload = (JobPayload) message.getPayload();
		IAuthentication auth = Factory.getInstance(IAuthProvider.class)
				.getAuthentication(message.getInstanceId());
		boolean linkable = auth != null;
		// An error takes precedence over completion: a job with an error gets ICON_FAIL even if it
		// also reports success.
		if (jobPayload.hasError()) {
			return MessageView.get(linkable, ICON_FAIL);
		}

		if (jobPayload.isComplete() && jobPayload.isSuccess()) {
			return MessageView.get(linkable, ICON_SUCCESS);
		}

		// Jobs still running, or complete without success, get the neutral icon.
		return MessageView.get(linkable, ICON);

	}

	@SuppressWarnings("unchecked")
	public IPopupPanel<Message, PanelPopup> getPopup(IAlertMessage message) {
		initMessages();
		JobPayload jobPayload = (JobPayload) message.getPayload();
		// A job without a name is titled "Current".
		String name = jobPayload.getJobName() == null ? "Current"
				: jobPayload.getJobName();
		String title = msg.get(MSG_CAT, 2, new String[] { name });
		IAuthentication auth = Factory.getInstance(IAuthProvider.class)
				.getAuthentication(message.getInstanceId());
		// Stores the message's instance id in the current context before the viewer is built.
		NVContext.getCurrent().setInstanceId(message.getInstanceId());
		if (!AdapterFactory.getAuthProvider().isStandAlone()) {
			// Outside stand-alone mode, the title is prefixed with the authenticated name and
			// "Domain:".
			title = auth.getName() + " Domain: " + title;
		}

		// Width comes from the job viewer settings, truncated to int; height is fixed at 500 with
		// padding of 5.
		UIComponent component = Component
				.panel()
				.size((int) JobViewerSettings.getPopupWidthSetting(), 500)
				.style()
				.padding(5)
				.end()
				.add(JobViewer.getViewer(jobPayload.getId()))
				.build();

		return new AnyPopup<Message>(title, msg.get(MSG_CAT, 3),
				component);
	}

	private void initMessages() {
		if (msg == null) {
			msg = MessageFactory.loadAppBundle();
		}
	}

}
