package com.obviro.netview.app.netrestore.config;

import com.obviro.netview.common.function.EntityFunctions;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.core.Notify;
import com.obviro.netview.ui.component.popup.panels.AsyncPopup;
import com.obviro.netview.ui.component.popup.panels.ExportItemsPopup;
import com.obviro.nvcore.config.manager.AlertType;
import com.obviro.nvcore.config.manager.IDataSourceHandler;
import com.obviro.nvcore.config.manager.IPCViewSource;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvsi.netrestore.INetRestore;
import com.obviro.nvsi.transport.ReturnParams;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.error.NVSError;
import com.obviro.transport.error.NVSErrorType;
import com.obviro.web.component.builders.composite.ButtonGroupBuilder;
import com.obviro.web.component.builders.core.OutputResourceBuilder;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.common.ButtonType;
import com.obviro.web.component.input.ButtonImageType;
import com.obviro.web.component.layout.popup.PanelPopup;
import com.obviro.web.component.util.EL;
import com.google.common.collect.Lists;
import com.icesoft.faces.context.Resource;

import javax.faces.event.ActionEvent;

/**
 * 
 * <code>ExportConfigFilePopup</code> exports the selected config file so that it can be downloaded to the client, and
 * optionally deletes it afterwards when archiving.
 */
public class ExportConfigFilePopup<T> extends ExportItemsPopup<T> {
	/**
	 * Configuration Backup Service
	 */
	private INetRestore service;
	/**
	 * config file bean to export
	 */
	private BeanEntity configBean;
	/**
	 * whether the popup archives the file (offers deleting it after the export)
	 */
	private boolean archive = false;

	private static final String ARCHIVE_MSG_CAT = "archive.action";

	protected ExportConfigFilePopup(String entityType, IDataSourceHandler<T> handler, IPCViewSource<T, PanelPopup> vs,
			BeanEntity bean, boolean archive) {
		// The export works on exactly one OID, the bean's own.
		super(entityType, handler, vs, Lists.newArrayList(EntityFunctions.toOid().apply(bean)));
		this.configBean = bean;
		this.archive = archive;
		// Loads the service at construction so later calls reuse the cached instance.
		getService();
	}

	/**
	 * Creates the popup for the export or archive action performed on a config file
	 * 
	 * @param entityType
	 *            Description
	 * @param handler
	 *            IDataSourceHandler
	 * @param vs
	 *            IPCViewSource
	 * @param bean
	 *            config file to be exported
	 * @param isArchive
	 *            whether the file is archived
	 * @return AsyncPopup with the appropriate interface for the desired action
	 */
	public static <T> AsyncPopup createPopup(String entityType, IDataSourceHandler<T> handler, IPCViewSource<T, PanelPopup> vs,
			BeanEntity bean, boolean isArchive) {
		return new AsyncPopup(MessageFactory.get("export.entities", entityType), MessageFactory.get("menu.manager.all", 103),
				new ExportConfigFilePopup(entityType, handler, vs, bean, isArchive));
	}

	/**
	 * @return the Configuration Backup Service
	 */
	private INetRestore getService() {
		if (service == null) {
			service = ServiceFactory.get(INetRestore.class);
		}
		return service;
	}

	/**
	 * Inherits description from interface.
	 */
	@Override
	public void initDataModel() {
		// Only the first OID is exported. Only ERROR type failures notify; other failure types
		// show nothing here.
		result = getService().exportConfigFile(getOIDs().get(0), false);
		if (!result.isSuccess()) {
			NVSError error = result.getResponse();
			if (error.getType() == NVSErrorType.ERROR) {
				Notify.getInstance().error(error.getMessage());
			}
		}
	}

	/**
	 * Inherits description from interface.
	 */
	@Override
	public PanelBuilder getRootPanel() {
		return Component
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
								.add(Component.label().error()
										.ve("value", EL.get("exportItemCntrl", "error"), String.class))
								.ve("rendered", EL.get("exportItemCntrl", "error"), Boolean.class))
						.add(Component
								.panel()
								.add(Component.panel().add(
										Component.label().value(MessageFactory.get("export.entities", "success"))))
								.add(Component
										.panel()
										.add(Component
												.resource("expfiledl")
												.ve("resource", EL.get("exportItemCntrl", "resource"), Resource.class)
												.ve("fileName", EL.get("exportItemCntrl", "filename"), String.class)
												.mimeType("application/text")
												.label(MessageFactory.get("export.entities", "download.configFile"))))
								.ve("rendered", EL.get("exportItemCntrl", "downloadAvailable"), Boolean.class)))
				.add(getButtons());
	}

	/**
	 * Creates the buttons for the popup
	 * 
	 * @return ButtonGroupBuilder
	 */
	private ButtonGroupBuilder getButtons() {
		ButtonGroupBuilder builder = Component.buttonGroup();

		// The delete button appears only in archive mode.
		if (archive) {
			// Delete
			builder.addButton(Component.button().image(ButtonImageType.MINUS)
					.actionListener(EL.get("exportItemCntrl", "deleteClicked"))
					.title(MessageFactory.get("button.delete", 1)));
		}
		// close button
		builder.addButton(Component.button(ButtonType.CLOSE).actionListener(EL.get("exportItemCntrl", "closePopup")));

		return builder;
	}

	/**
	 * Delete configuration file.
	 * 
	 * @param e
	 */
	public void deleteClicked(ActionEvent e) {
		IMessages msg = MessageFactory.load("localization.nr_backup_messages");
		// Deletes every OID the popup holds, which is the single exported file.
		ReturnParams deleteResult = getService().deleteConfigFiles(getOIDs());
		if (deleteResult.hasError()) {
			Notify.getInstance().show(AlertType.WARN, msg.fetch("archive.action.deleteFailed"),
					deleteResult.getResponse().getMessage(), 10);
			// On failure the popup stays open so the user can retry or close.
			return;
		}
		// show success message, all checks out
		Notify.getInstance().success(msg.fetch("archive.action.delete", getBeanSummary()));
		close();
	}

	@Override
	public String getLoadingText() {
		// The loading text is built in code, not taken from the message bundle.
		return (archive ? "Archiving" : "Exporting") + " Config File: " + getBeanSummary();
	}

	/**
	 * @return file name and version of the config file
	 */
	private String getBeanSummary() {
		// return configFile and Version
		return new StringBuffer().append((String) configBean.getTypedValue("NR_Config_FileName"))
				.append(" / ").append(configBean.getTypedValue("NR_Config_Version").toString()).toString();
	}
}
