/*
 * Builds and drives a popup form for editing one audit definition: action and owner are shown as
 * plain text, while security level and the disabled and emitEvent flags are bound through EL
 * expressions to the held AuditDef. The static factory registers the instance under the controller
 * name, and the EL bindings and button actions are resolved against that name. The popup reference
 * should be set before the first getComponent call, because the title is set on it; otherwise an
 * error panel is built instead. Saving sends the definition to the audit service, then closes the
 * popup and refreshes the parent on success, or shows the service's error message.
 */
package com.obviro.netview.ui.component.rc.audit;

import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.ICustomComponent;
import com.obviro.netview.ui.component.core.Notify;
import com.obviro.netview.ui.component.editor.IEditorStateController;
import com.obviro.netview.ui.component.popup.IPopupContext;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nvcore.config.manager.IDataSourceHandler;
import com.obviro.nvcore.config.popup.IPopupPanel;
import com.obviro.nvcore.el.IController;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvsi.audit.AuditDef;
import com.obviro.nvsi.audit.IAuditService;
import com.obviro.nvsi.transport.ModificationParams;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.web.component.builders.base.AbstractInputBuilder;
import com.obviro.web.component.builders.core.FormLayoutBuilder;
import com.obviro.web.component.builders.core.GridBuilder;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.input.ButtonImageType;
import com.obviro.web.component.layout.forms.ColumnStyle;
import com.obviro.web.component.util.EL;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;

public class AuditDefinitionEditor implements IController, ICustomComponent<UIComponent>, IPopupContext, IEditorStateController
{
	private static final String CONTROLLER = "AuditDefEditView";
	private static final String VIEW_MSG_CAT = "view.auditdef";

	private static final int POPUP_WIDTH = 600;
	private static final int POPUP_HEIGHT = 350;

	private IDataSourceHandler<BeanEntity> parentHandler;
	private IAuditService service;
	private AuditDef auditDefDTO;
	private IMessages msg;
	/**
	 * True only while saveAuditDef runs; it blocks cancel and disables both buttons through
	 * isButtonsDisabled.
	 */
	private boolean saving = false;
	private PanelBuilder rootPanel;
	private IPopupPanel<?, ?> popup;
	private boolean editorDisabled;

	/**
	 * Package-private, so other callers go through editAuditDefinition, which also registers the
	 * instance.
	 */
	AuditDefinitionEditor(AuditDef auditDefDTO, IDataSourceHandler<BeanEntity> parentHandler)
	{
		msg = MessageFactory.load("localization.audit_messages");
		this.parentHandler = parentHandler;
		this.auditDefDTO = auditDefDTO;
		this.service = getService();
	}

	public static AuditDefinitionEditor editAuditDefinition(AuditDef auditDefDTO, IDataSourceHandler<BeanEntity> parentHandler)
	{
		// Registering under CONTROLLER is what lets the EL paths such as auditDefDTO.securityLevel
		// reach this instance and its getAuditDefDTO getter.
		AuditDefinitionEditor editor = ComponentRegistry.register(CONTROLLER, new AuditDefinitionEditor(auditDefDTO, parentHandler));
		return editor;
	}

	@Override
	public UIComponent getComponent()
	{
		// The builder tree is created once and cached; later calls only build a component from it
		// again.
		if (rootPanel == null)
		{
			try
			{
				popup.setTitle(msg.get(VIEW_MSG_CAT, "edit"));

				FormLayoutBuilder editFieldPanel = Component.formLayout().
						localization(msg,VIEW_MSG_CAT).section(msg.get(VIEW_MSG_CAT, "titleProperties")).columnStyle(ColumnStyle.INLINE_LABELS_LEFT).
						column().
						addField(Component.text().value(auditDefDTO.getActionName()), "actionName", msg.get(VIEW_MSG_CAT, "actionName")).
						addField(Component.text().value(auditDefDTO.getOwnerName()), "ownerName", msg.get(VIEW_MSG_CAT, "ownerName")).
						addField(Component.inputText("securityLevel").width(20).ve("value", this, "auditDefDTO.securityLevel", Integer.class)).
						addField(Component.checkbox("disabled").ve("value", this, "auditDefDTO.disabled", Boolean.class)).
						addField(Component.checkbox("emitEvent").ve("value", this, "auditDefDTO.emitEvent", Boolean.class)).
						end();

				rootPanel = Component.panel().
						size(POPUP_WIDTH, POPUP_HEIGHT).
						add(editFieldPanel).
						add(getButtonPanel());

			} catch (Throwable e)
			{
				// Any failure while building, including a missing popup, leaves a panel holding
				// just the exception message, and that panel stays cached.
				e.printStackTrace();
				rootPanel = Component.panel().add(Component.label().error().value(e.getMessage()));
			}
		}
		return rootPanel.build();
	}

	private UIComponent getButtonPanel()
	{
		// Both buttons read their disabled state from the buttonsDisabled expression, which
		// resolves to isButtonsDisabled.
		return Component.grid().cols(2).
				add(Component.buttonGroup().
				addTitleImageButton(msg.fetch(VIEW_MSG_CAT + ".saveBtn"), false, getAttributeEL("saveAuditDef"), ButtonImageType.DISK).
				ve("disabled", getAttributeEL("buttonsDisabled"), Boolean.class).
				end()
				.addTitleImageButton(msg.fetch(VIEW_MSG_CAT + ".cancelBtn"), true, getAttributeEL("cancelAuditDef"), ButtonImageType.CANCEL).
				ve("disabled", getAttributeEL("buttonsDisabled"), Boolean.class).
				end()).
				build();

	}

	public void saveAuditDef(ActionEvent event)
	{
		try
		{
			saving = true;
			ModificationParams saveParams = service.saveAuditDefinition(auditDefDTO);
			if (saveParams.isSuccess())
			{
				// The popup is closed before the success notice is shown.
				close();
				Notify.getInstance().success(msg.fetch(VIEW_MSG_CAT + ".save", new String[]
				{ auditDefDTO.getActionName() }));
			} else
				Notify.getInstance().error(saveParams.getResponse().getMessage());
		} catch (Exception e)
		{
			// Exceptions are only printed: no notice is shown and the popup stays open.
			e.printStackTrace();
		} finally
		{
			// Resetting in finally re-enables the buttons after both success and failure.
			saving = false;
		}
	}

	public void cancelAuditDef(ActionEvent e)
	{
		// A cancel that arrives while a save is running is ignored.
		if (!saving && popup != null)
			popup.close();
	}

	private void close()
	{
		if (popup != null)
			popup.close();
		// Refreshing the parent makes it reload, so it shows the saved values.
		if (parentHandler != null)
			parentHandler.refresh();
	}

	private IAuditService getService()
	{
		// Fetched lazily; the constructor's call is what fills the field.
		if (service == null)
			service = ServiceFactory.get(IAuditService.class);

		return service;
	}

	@Override
	public void setPopupReference(IPopupPanel<?, ?> popup)
	{
		this.popup = popup;
	}

	@Override
	public String getELName()
	{
		return CONTROLLER;
	}

	public String getAttributeEL(String attribute)
	{
		return EL.get(getELName(), attribute);
	}

	@Override
	public void setState(STATE state)
	{
		// Any state other than DISABLED enables the editor again.
		editorDisabled = state == STATE.DISABLED;
	}

	public boolean isButtonsDisabled()
	{
		return saving || editorDisabled;
	}

	public AuditDef getAuditDefDTO()
	{
		return auditDefDTO;
	}

}
