/*
 * Supplies the list view and the popup for alert messages whose payload is a PDFPayload naming an
 * exported file. The icon is chosen from the ending of the file name. The view is linkable only
 * when the injected auth provider returns an authentication for the message's instance id. The
 * popup shows one of three things: a PDF inline, a note that there is no file, or a note beside a
 * zero-size frame pointing at the file.
 */
package com.obviro.netview.messaging.view.providers;

import com.obviro.common.binder.Inject;
import com.obviro.netview.common.NVContext;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.common.view.AnyPopup;
import com.obviro.netview.messaging.payload.PDFPayload;
import com.obviro.netview.messaging.view.IMessageViewProvider;
import com.obviro.netview.messaging.view.MessageView;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.builder.redcell.IFrameBuilder;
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

public class ReportProvider implements IMessageViewProvider {

	private final static String MSG_CAT = "pdfview.popup";

	private static final String ICON_PDF = "/images/export/document-pdf.png";
	private static final String ICON_XLS = "/images/export/document-excel.png";
	private static final String ICON_CSV = "/images/export/document-excel-csv.png";
	private static final String ICON_OTHER = "/images/export/document-text.png";

	IMessages msg;

	/**
	 * Both getMessageView and getPopup query this provider, so it has to be injected before either
	 * is called.
	 */
	@Inject
	IAuthProvider provider;

	public MessageView getMessageView(IAlertMessage message) {

		IAuthentication auth = provider.getAuthentication(message
				.getInstanceId());

		PDFPayload pdfPayload = (PDFPayload) message.getPayload();
		String fileName = pdfPayload.getResourceName();

		if (auth == null) {
			return MessageView.get(false, getIcon(fileName));
		}

		return MessageView.get(true, getIcon(fileName));

	}

	/**
	 * Checks endings in the order xls, pdf, csv; the check is case-sensitive and needs no dot. So
	 * "report.PDF" and null both give ICON_OTHER, while "reportpdf" gives ICON_PDF.
	 */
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
		PDFPayload pdfPayload = (PDFPayload) message.getPayload();
		// The title comes from key 1 of the category, with the resource name, or an empty string,
		// as its argument.
		String title = msg.get(MSG_CAT, 1, new String[] { pdfPayload
				.getResourceName() != null ? pdfPayload.getResourceName() : ""
		});
		IAuthentication auth = provider.getAuthentication(message
				.getInstanceId());
		NVContext.getCurrent().setInstanceId(message.getInstanceId());
		if (!AdapterFactory.getAuthProvider().isStandAlone()) {
			title = auth.getName() + " Domain: " + title;
		}

		UIComponent component;
		// A name ending in pdf is shown in a PDF frame inside a 750 by 550 panel.
		if (pdfPayload.getResourceName() != null
				&& pdfPayload.getResourceName().endsWith("pdf")) {
			component = Component
					.panel()
					.size(750, 550)
					.add(Component
							.rc()
							.iFrameViewer(pdfPayload.getResourceName())
							.type(IFrameBuilder.FrameType.PDF))
					.build();
		} else if (pdfPayload.getResourceName() == null) {
			// Without a resource name, only the key 4 text is shown.
			component = Component
					.panel()

					.add(Component.label()
							.value(msg.get(MSG_CAT, 4)))
					.build();
		} else {
			// Any other file gets the key 3 text plus a 0 by 0 frame pointing at the file.
			component = Component
					.panel()

					.add(Component.label()
							.value(msg.get(MSG_CAT, 3)))
					.add(Component
							.panel()
							.add(Component
									.rc()
									.iFrameViewer(pdfPayload.getResourceName())
									.type(IFrameBuilder.FrameType.PDF)
									.size(0, 0))).build();

		}
		// The popup icon uses the same suffix rule as the list view.
		return new AnyPopup<Message>(title, getIcon(pdfPayload
				.getResourceName()), component);
	}

	private void initMessages() {
		if (msg == null)
			msg = MessageFactory.loadAppBundle();
	}
}
