/*
 * Shows a popup text editor for one stored config file and saves changes through the INetRestore
 * service. initDataModel loads the file text, or reports the error and closes the popup on
 * failure. The editor, Save and Close buttons and the saving indicator are bound through EL to the
 * name this instance registers, so they call the getters, setters and clicked methods. A save runs
 * asynchronously under the tag "SAVE"; serviceAction receives the result, clears the saving flag,
 * and on success reports the new version, refreshes the handler and closes. The popup reference
 * arrives through setPopupReference, and close does nothing until it is set.
 */
package com.obviro.netview.app.netrestore.config.viewer;

import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.controllers.NVManager;
import com.obviro.netview.service.IServiceCallback;
import com.obviro.netview.service.IServiceEvent;
import com.obviro.netview.service.ServiceExecutor;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.IAsyncComponent;
import com.obviro.netview.ui.component.core.Notify;
import com.obviro.netview.ui.component.popup.IPopupContext;
import com.obviro.netview.ui.component.popup.panels.AsyncPopup;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nvcore.config.manager.AlertType;
import com.obviro.nvcore.config.manager.IDataSourceHandler;
import com.obviro.nvcore.config.popup.IPopupPanel;
import com.obviro.nvcore.el.IController;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvsi.netrestore.IConfigFileDefs;
import com.obviro.nvsi.netrestore.INetRestore;
import com.obviro.nvsi.transport.ReturnParams;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.beans.BeanSummary;
import com.obviro.transport.error.NVSError;
import com.obviro.transport.error.NVSErrorType;
import com.obviro.web.component.input.model.SyntaxMode;
import com.obviro.web.component.style.domain.Corner;
import com.obviro.web.component.util.EL;

import java.util.List;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;

import org.apache.commons.lang.StringUtils;

public class ConfigFileEditor implements IAsyncComponent<UIComponent>, IController, IPopupContext, IServiceCallback, IConfigFileDefs
{
	public static final String ICON = "/images/application/ems.png";
	private final static String CONTROLLER = "configEditView";
	public static final String MSG_CAT = "popup.config.editor";

	private static final int MAX_WIDTH = 750;
	private static final int MAX_HEIGHT = 690;

	private IPopupPanel<?, ?> popup;
	private BeanEntity contextBean;
	private boolean saveInProgress;
	private INetRestore service;
	private String configText;
	private IMessages msg;
	private IDataSourceHandler<List<BeanEntity>> handler;

	ConfigFileEditor(BeanEntity beanEntity, IDataSourceHandler<List<BeanEntity>> handler)
	{
		// Registering under the controller name is what lets the EL bindings in getComponent and
		// getButtonPanel reach this instance.
		ComponentRegistry.register(CONTROLLER, this);
		this.msg = MessageFactory.load("localization.nr_backup_messages");
		this.contextBean = beanEntity;
		this.handler = handler;
	}

	public static ConfigFileEditor create(BeanEntity entity, IDataSourceHandler<List<BeanEntity>> handler)
	{
		return new ConfigFileEditor(entity, handler);
	}

	public static AsyncPopup createPopup(IMessages msg, BeanEntity model, IDataSourceHandler<List<BeanEntity>> handler)
	{
		// The project name field is used as a key into the summary map to find the device name
		// shown in the title.
		String file = (String) model.getTypedValue("NR_Config_FileName");
		String version = String.valueOf(model.getTypedValue("NR_Config_Version"));
		String eqOid = (String) model.getTypedValue("NR_Config_ProjectName");
		BeanSummary beanSummary = NVManager.getInstance().getSummary().get(eqOid);
		// A device with no summary still gets a title, using a fixed placeholder.
		String eqSummary = beanSummary == null ? "<unknown device>" : beanSummary.getName();

		// The title is message 0 of the category filled with file name, version and device name,
		// e.g. file, version 3 and device name in that order.
		return new AsyncPopup(msg.fetch(MSG_CAT + ".0", file, version, eqSummary), msg.get(MSG_CAT, 1), create(model, handler));
	}

	// +++ User Action Methods +++

	public void closeClicked(ActionEvent event)
	{
		close();
	}

	private void close()
	{
		if (popup != null)
			popup.close();
	}

	public void saveClicked(ActionEvent event)
	{
		// Drives the status component bound to "saving" until serviceAction receives the SAVE
		// result.
		this.saveInProgress = true;

		try
		{
			// Returns at once; the result comes back later through serviceAction with the user
			// object "SAVE".
			ServiceExecutor.runAsync(this.getService(), this, "SAVE").saveConfigFile(contextBean.getEntityID(), this.configText);
		}
		catch (Throwable t)
		{
			Notify.getInstance().error("Unable to save", t.getMessage());
		}
	}

	// +++ UserInterface Definition +++

	private UIComponent getButtonPanel()
	{
		// The status component reads isSaving through the "saving" EL property and shows message 4
		// while it is true.
		return Component.buttonGroup().addSaveButton(EL.get(CONTROLLER, "saveClicked")).addCloseButton(EL.get(CONTROLLER, "closeClicked"))
				.addStatusComponent(EL.get(CONTROLLER, "saving"), msg.get(MSG_CAT, 4)).build();
	}

	public boolean isSaving()
	{
		return this.saveInProgress;
	}

	@Override
	public UIComponent getComponent()
	{
		// Sizes derive from the 750 by 690 outer panel: the inner panel is 690 - 63 = 627 high
		// with 29 padding on top, and the editor is 743 by 600.
		return Component.panel().style().size(MAX_WIDTH, MAX_HEIGHT).end()
				.add(Component.panel().style().padding(Corner.TOP, 29).height(MAX_HEIGHT - 63).end().add(
						Component.inputEditor().id("configEditor").size(MAX_WIDTH - 7, MAX_HEIGHT - 90).langSyntax(SyntaxMode.TEXT)
								.ve("value", EL.get(ConfigFileEditor.CONTROLLER, "configText"), String.class))).add(getButtonPanel())
				.build();
	}

	public void setConfigText(String newText)
	{
		// Null or empty input is ignored, so clearing the editor keeps the previous text, and an
		// empty file cannot be saved.
		if (StringUtils.isNotEmpty(newText))
		{
			this.configText = newText;
		}
	}

	public String getConfigText()
	{
		return this.configText;
	}

	// +++ IController Implementation +++

	@Override
	public String getELName()
	{
		return CONTROLLER;
	}

	// +++ IAsyncComponent Implementation +++

	@Override
	public String getLoadingText()
	{
		return msg.get(MSG_CAT, 3);
	}

	@Override
	public void initDataModel()
	{
		// Runs synchronously; the text it stores is what the editor's value binding shows.
		ReturnParams configResult = getService().getConfigFile(this.contextBean.getEntityID());

		if (configResult.isSuccess())
		{
			this.configText = configResult.getToken();
		}
		else
		{
			// Handle errors and close dialog
			NVSError response = configResult.getResponse();
			// BOM and ERROR both show an error, WARN a warning, and any other type shows nothing
			// before the popup closes.
			if (response.getType() == NVSErrorType.BOM)
			{
				Notify.getInstance().error(response.getMessage());
			}
			else if (response.getType() == NVSErrorType.WARN)
			{
				Notify.getInstance().warn(response.getMessage());
			}
			else if (response.getType() == NVSErrorType.ERROR)
			{
				Notify.getInstance().error(response.getMessage());
			}

			// Closes only if a popup reference has already been set; otherwise the call has no
			// effect.
			close();
		}
	}

	// +++ IServiceCallback Implementation +++

	@Override
	public void serviceAction(IServiceEvent event)
	{
		try
		{
			String operation = (String) event.getUserObject();
			// Only "SAVE" is expected, since saveClicked is the only caller that starts an async
			// call here; a null user object throws and is caught below.
			if (operation.equals("SAVE"))
			{
				// Cleared before the result is inspected, so the indicator stops whether the save
				// succeeded or not.
				saveInProgress = false;
				ReturnParams result = (ReturnParams) event.getResult();
				this.completeSaveOperation(result);
			}
			else
			{
				Notify.getInstance().show(AlertType.QUESTION, "Unknow Operation", "A message was received but of unknown origin and type: " + operation);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private void completeSaveOperation(ReturnParams result)
	{
		if (result.isSuccess())
		{
			String version = result.getToken();

			// A successful result with an empty version token produces no message and leaves the
			// popup open.
			if (StringUtils.isNotEmpty(version))
			{
				Notify.getInstance().success(msg.get(MSG_CAT, 2, version));
				// The handler may be null; when present, its refresh reloads the view that opened
				// the editor so the new version appears.
				if (handler != null)
				{
					handler.refresh();
				}
				close();
			}
		}
		else
			Notify.getInstance().error("Error saving Config File Changes: " + result.getResponse().getMessage());
	}

	// +++ IPopupContext Implementation +++

	@Override
	public void setPopupReference(IPopupPanel<?, ?> newPopup)
	{
		// Supplied by the popup host and needed by close.
		popup = newPopup;
	}

	private INetRestore getService()
	{
		// The service is fetched on first use and shared by loading and saving.
		if (this.service == null)
			this.service = ServiceFactory.get(INetRestore.class);

		return this.service;
	}
}
