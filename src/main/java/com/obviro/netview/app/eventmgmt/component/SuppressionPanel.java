/*
 * Builds a small popup form that starts an immediate alarm suppression with a required
 * description, for the alarms selected through one of two action handlers. Each constructor sets
 * only one of handler and configHandler, and it registers the instance under CID so the EL
 * bindings in getComponent resolve description, onApply and onCancel against it. The popup host
 * must call setPopupReference before a button fires, because both listeners close the stored
 * popup.
 */
package com.obviro.netview.app.eventmgmt.component;

import com.obviro.netview.app.eventmgmt.EMAlarmActionImpl;
import com.obviro.netview.common.function.EntityFunctions;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.registry.et.eventmgmt.ConfigurationAlarmActionImpl;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.IAsyncComponent;
import com.obviro.netview.ui.component.popup.IPopupContext;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nvcore.config.popup.IPopupPanel;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvsi.alarms.IEventService;
import com.obviro.nvsi.transport.ReturnParams;
import com.obviro.web.component.builders.base.AbstractInputBuilder;
import com.obviro.web.component.builders.core.FormLayoutBuilder;
import com.obviro.web.component.builders.core.InputTextAreaBuilder;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.common.ButtonType;
import com.obviro.web.component.layout.forms.ColumnStyle;
import com.obviro.web.component.util.EL;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;

public class SuppressionPanel implements IAsyncComponent<UIComponent>, IPopupContext
{
	/**
	 * Registry key and EL root that the form's value and listener bindings are resolved under.
	 */
	private static final String CID = "EMSuppPanId";
	/**{desc} Manage Suppression resource {/desc}*/
	static final String MSG_CAT = "suppression.action";
	IPopupPanel<?, ?> popup;
	EMAlarmActionImpl handler;
	ConfigurationAlarmActionImpl configHandler;
	String description;
	IMessages msg;

	/**
	 * Leaves configHandler null, so onApply uses this handler for every step.
	 */
	SuppressionPanel(EMAlarmActionImpl handler)
	{
		this.handler = handler;
		msg = MessageFactory.loadByType("EM_Alarm");
		ComponentRegistry.register(CID, this);
	}

	public static SuppressionPanel create(EMAlarmActionImpl handler)
	{
		return new SuppressionPanel(handler);
	}

	/**
	 * Sets handler to null explicitly, which is the test onApply uses to switch to configHandler.
	 */
	SuppressionPanel(ConfigurationAlarmActionImpl handler)
	{
		configHandler = handler;
		this.handler = null ;
		msg = MessageFactory.loadByType("EM_Alarm");
		ComponentRegistry.register(CID, this);
	}

	public static SuppressionPanel create(ConfigurationAlarmActionImpl handler)
	{
		return new SuppressionPanel(handler);
	}

	@Override
	public UIComponent getComponent()
	{
		// The 300-wide textarea fits inside the 345-wide panel; it is bound to description and
		// marked required, so standard JSF validation blocks the apply action while it is empty.
		return Component.panel()
			.style().width(345).end()
			.add(Component.formLayout()
				.column()
				.columnStyle(ColumnStyle.TOP_ALIGNED_LABELS)
					.addField(msg.get(MSG_CAT, 0), Component.textarea()
						.id("almDesc")
						.rows(4)
						.required(true)
						.style().width(300).end()
						.ve("value", EL.get(CID, "description"), String.class))
			.end())
				.add(Component.buttonGroup()
					.addButton(Component.button(ButtonType.APPLY)
						.actionListener(EL.get(CID, "onApply"))
						.title(msg.get(MSG_CAT, 1)))
					.addCancelButton(EL.get(CID, "onCancel")))
			.build();
	}

	public void onApply(ActionEvent event)
	{
		// Converts the chosen handler's current selection to oids and starts suppression; the
		// returned token is then registered with the same handler's listener factory so the
		// handler is notified when the action completes.
		ReturnParams params = ServiceFactory.get(IEventService.class).startAlarmSuppression(
				EntityFunctions.toOid().each(handler == null ? configHandler.getCurrentSelection() : handler.getCurrentSelection()),
				description);
		(handler == null ? configHandler.getListenerFactory() : handler.getListenerFactory()).registerActionComplete(
				params.getToken(),
				handler == null ? configHandler : handler,
				1,
				true);
		// Reached only if the service call and registration do not throw, so a failure leaves the
		// popup open.
		popup.close();
	}

	public void onCancel(ActionEvent event)
	{
		popup.close();
	}

	@Override
	public void setPopupReference(IPopupPanel<?, ?> popup)
	{
		this.popup = popup;
	}

	public String getDescription()
	{
		return description;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	@Override
	public String getLoadingText()
	{
		return null;
	}

	@Override
	public void initDataModel() {}

}
