/*
 * Supplies the view and a download popup for alert messages whose payload is a String holding a
 * remote file URL pattern. getMessageView registers this instance under CONTROLLER, the name the
 * popup's EL bindings use for resource, filename and closePopup. getPopup then stores the URL, the
 * file name and the popup in fields that getResource, getFilename and close read later. So
 * getPopup must run before a download resource exists, and one instance holds the state of only
 * its latest popup.
 */
package com.obviro.netview.messaging.view.providers;

import com.obviro.common.binder.Inject;
import com.obviro.netview.common.NVContext;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.common.view.AnyPopup;
import com.obviro.netview.messaging.view.IMessageViewProvider;
import com.obviro.netview.messaging.view.MessageView;
import com.obviro.netview.service.tunnel.ServiceTunnelServlet;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.IAsyncComponent;
import com.obviro.netview.ui.component.popup.IPopupContext;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nva.auth.IAuthProvider;
import com.obviro.nva.auth.IAuthentication;
import com.obviro.nvcore.config.popup.IPopupCloseHook;
import com.obviro.nvcore.config.popup.IPopupPanel;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.synergy.dm.alerts.IAlertMessage;
import com.obviro.transport.messaging.Message;
import com.obviro.web.component.builders.core.OutputResourceBuilder;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.common.ButtonType;
import com.obviro.web.component.layout.popup.PanelPopup;
import com.obviro.web.component.util.EL;
import com.icesoft.faces.context.Resource;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Date;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;

public class UtmReportProvider implements IMessageViewProvider,
		IAsyncComponent<UIComponent>, IPopupContext, IPopupCloseHook {

	private static final String ICON_PDF = "/images/export/document-pdf.png";
	private static final String ICON_XLS = "/images/export/document-excel.png";
	private static final String ICON_CSV = "/images/export/document-excel-csv.png";
	private static final String ICON_OTHER = "/images/export/document-text.png";

	public static final String CONTROLLER = "zipDownloadItemCntrl";

	IMessages msg;

	@Inject
	IAuthProvider provider;
	/**
	 * Set by getPopup from the message payload. Until then it is null, which makes getResource
	 * return null and isDownloadAvailable false.
	 */
	String remoteFileURL;
	String fileName;
	/**
	 * Kept from getPopup so close can dismiss it; setPopupReference leaves it unchanged.
	 */
	IPopupPanel<Message, PanelPopup> popup;

	public MessageView getMessageView(IAlertMessage message) {

		// Runs on every call and before the auth lookup, so it happens for linkable and
		// non-linkable views alike.
		ComponentRegistry.register(CONTROLLER, this);

		IAuthentication auth = provider.getAuthentication(message
				.getInstanceId());
		if (auth == null) {
			return MessageView.get(false,
					getIcon((String) message.getPayload()));
		}

		return MessageView.get(true, getIcon((String) message.getPayload()));

	}

	private String getIcon(String fileName) {
		String icon = ICON_OTHER;
		if (fileName != null) {
			if (fileName.endsWith("xls")) {
				icon = ICON_XLS;
			} else if (fileName.endsWith("pdf")) {
				icon = ICON_PDF;
			} else if (fileName.endsWith("csv")) {
				icon = ICON_CSV;
			}
		}
		return icon;
	}

	@SuppressWarnings("unchecked")
	public IPopupPanel<Message, PanelPopup> getPopup(IAlertMessage message) {
		initMessages();

		IAuthentication auth = provider.getAuthentication(message
				.getInstanceId());
		NVContext.getCurrent().setInstanceId(message.getInstanceId());

		remoteFileURL = (String) message.getPayload();

		fileName = getFilename();
		// Here the domain prefix is added whatever the stand-alone mode, using the authenticated
		// name.
		String title = auth.getName() + " Domain: "
				+ (fileName != null ? fileName : "");

		// Builds a 400-wide panel holding a 385-wide highlighted box. The box contains an
		// instruction label, a zip download link bound through CONTROLLER to getResource and
		// getFilename, and a close button bound to closePopup.
		UIComponent component = Component
				.panel()
				.style()
				.width(400)
				.end()
				.add(Component
						.panel()
						.hoverHighlightStyle()
						.style()
						.width(385)
						.end()
						.add(Component
								.panel()
								.add(Component.panel()
										.add(Component.label()
												.value("Click the Download button below:")))
								.add(Component
										.panel()
										.add(Component
												.resource("expUtmRep")
												.ve("resource",
														EL.get(CONTROLLER,
																"resource"),
														Resource.class)
												.ve("fileName",
														EL.get(CONTROLLER,
																"filename"),
														String.class)
												.mimeType("application/zip")
												.label("Download Report File"))))
						.add(Component
								.buttonGroup()
								.addButton(
										Component
												.button(ButtonType.CLOSE)
												.actionListener(
														EL.get(CONTROLLER,
																"closePopup"))))

				).build();

		// The field is assigned and returned in one step so close can reach this popup.
		return popup = new AnyPopup<Message>(title, getIcon(getFilename()),
				component);
	}

	public Resource getResource() {
		if (remoteFileURL == null)
			return null;

		// remoteFileURL serves as a format pattern whose argument is the full service tunnel URL;
		// the formatted string is what the resource opens.
		Resource resource = new UtmResource(fileName,
				String.format(remoteFileURL, ServiceTunnelServlet
						.buildFullURL(ServiceTunnelServlet.remoteURL(true,
								true))));
		return resource;
	}

	public boolean isDownloadAvailable() {
		return remoteFileURL != null;
	}

	public String getFilename() {

		if (remoteFileURL != null) {
			// Takes the text after the last "name=": "x?name=a.zip" yields "a.zip". A URL without
			// "name=" is returned whole, because split then gives a one-element array.
			String[] results = remoteFileURL.split("name=");
			if (results.length > 0) {
				return results[results.length - 1];
			}
		}
		return null;
	}

	public void closePopup(ActionEvent e) {
		close();
	}

	public void close() {
		if (popup != null)
			popup.close();
	}

	private void initMessages() {
		if (msg == null)
			msg = MessageFactory.loadAppBundle();
	}

	/**
	 * The IAsyncComponent and popup hook methods below supply no component or loading text and
	 * have nothing to initialise; closing is always permitted.
	 */
	@Override
	public UIComponent getComponent() {
		return null;
	}

	@Override
	public String getLoadingText() {
		return null;
	}

	@Override
	public void initDataModel() {
	}

	@Override
	public boolean isClosePermitted() {
		return true;
	}

	@Override
	public void setPopupReference(IPopupPanel<?, ?> popup) {
	}

	/**
	 * Download resource that reads the file straight from its URL.
	 */
	static class UtmResource implements Resource {
		private Date lastModified = new Date();
		private String resourceName;
		private String resourceURL;

		UtmResource(String resourceName, String resourceURL) {
			this.resourceName = resourceName;
			this.resourceURL = resourceURL;
		}

		/**
		 * The file name serves as the digest, so two resources with the same name share it.
		 */
		public String calculateDigest() {
			return resourceName;
		}

		public Date lastModified() {
			return lastModified;
		}

		/**
		 * Opens a new connection on every call; the caller owns the returned stream and must close
		 * it.
		 */
		public InputStream open() throws IOException {
			URL url = new URL(resourceURL);
			return url.openStream();
		}

		public void withOptions(Options options) throws IOException {
		}
	}
}
