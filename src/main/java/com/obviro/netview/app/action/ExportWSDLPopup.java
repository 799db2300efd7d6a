/*
 * Provides an export popup that fetches WSDL content from ITaskService and offers it as a
 * download. initDataModel stores the service result in the inherited result field and turns
 * failures into notifications. getRootPanel builds the layout, binding error text, the download
 * resource, its file name and visibility through EL to the "exportItemCntrl" controller.
 * createPopup is the public entry point; it wraps a new instance in an AsyncPopup with localized
 * title and label.
 */
package com.obviro.netview.app.action;

import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.core.Notify;
import com.obviro.netview.ui.component.popup.panels.AsyncPopup;
import com.obviro.netview.ui.component.popup.panels.ExportItemsPopup;
import com.obviro.nvcore.config.manager.IDataSourceHandler;
import com.obviro.nvcore.config.manager.IPCViewSource;
import com.obviro.nvsi.inventory.task.ITaskService;
import com.obviro.transport.error.NVSError;
import com.obviro.transport.error.NVSErrorType;
import com.obviro.web.component.builders.composite.ButtonGroupBuilder;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.common.ButtonType;
import com.obviro.web.component.layout.popup.PanelPopup;
import com.obviro.web.component.util.EL;
import com.icesoft.faces.context.Resource;

import java.util.ArrayList;

/**
 * Specialized instance of an export items popup for WSDL.
 *
 * @param <T>
 */
public class ExportWSDLPopup<T> extends ExportItemsPopup<T> {

	private ITaskService service;

	protected ExportWSDLPopup(String entityType, IDataSourceHandler<T> handler, IPCViewSource<T, PanelPopup> vs) {
		// An empty list is passed to the parent constructor; no item IDs are supplied here.
		super(entityType, handler, vs, new ArrayList<String>());
		// Called only to populate the cached service; the return value is not needed.
		this.getService();
	}

	/**
	 * Factory method for wrapping the WSDL export in an async popup.
	 */
	public static <T> AsyncPopup createPopup(String entityType, IDataSourceHandler<T> handler, IPCViewSource<T, PanelPopup> vs) {
		return new AsyncPopup(MessageFactory.get("export.entities", entityType),
				MessageFactory.get("menu.manager.all", 103), new ExportWSDLPopup(entityType, handler, vs));
	}

	/**
	 * Looks the service up once through ServiceFactory and reuses it on later calls.
	 */
	private ITaskService getService() {
		if (service == null) {
			service = ServiceFactory.get(ITaskService.class);
		}
		return service;
	}

	/**
	 * generate file content through a service task
	 */
	@Override
	public void initDataModel() {
		// On success nothing else happens here. On an ERROR response the popup stays open and an
		// error notice is shown. On WARN the popup closes before the warning appears. Other error
		// types produce no notice.
		this.result = getService().exportWSDL();
		if (!result.isSuccess()) {
			NVSError error = result.getResponse();
			if (error.getType() == NVSErrorType.ERROR) {
				Notify.getInstance().error(error.getMessage());
			}
			else if (error.getType() == NVSErrorType.WARN) {
				this.close();
				Notify.getInstance().warn(error.getMessage());
			}
		}
	}

	@Override
	public PanelBuilder getRootPanel() {
		// Outer width 400 and inner width 385. The error label reads "error" both as its String
		// value and as a Boolean render flag. The download panel appears only when
		// "downloadAvailable" is true.
		return Component.panel()
				.style().width(400).end()
				.add(Component.panel()
						.hoverHighlightStyle()
						.style().width(385).end()
						.add(Component.panel().add(Component.label().error()
								.ve("value", EL.get("exportItemCntrl", "error"), String.class))
								.ve("rendered", EL.get("exportItemCntrl", "error"), Boolean.class))
						.add(Component.panel()
								.add(Component.panel().add(Component.label().value(MessageFactory.get("export.entities", "success"))))
								.add(Component.panel()
										.add(Component.resource("expfiledl")
												.ve("resource", EL.get("exportItemCntrl", "resource"), Resource.class)
												.ve("fileName", EL.get("exportItemCntrl", "filename"), String.class)
												.mimeType("application/text")
												.label(MessageFactory.get("export.entities", "download.wsdl"))))
								.ve("rendered", EL.get("exportItemCntrl", "downloadAvailable"), Boolean.class)))
				.add(getButtons());
	}

	private ButtonGroupBuilder getButtons() {
		// A single close button whose action listener is the controller's closePopup method.
		return Component.buttonGroup().addButton(Component.button(ButtonType.CLOSE).actionListener(
				EL.get("exportItemCntrl", "closePopup")));
	}

	@Override
	public String getLoadingText() {
		return "Exporting WSDL";
	}
}
