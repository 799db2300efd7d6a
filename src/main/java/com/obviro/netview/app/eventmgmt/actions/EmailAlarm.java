/*
 * Popup form that emails one alarm to a list of addresses. The constructor registers the instance
 * under CID, so the EL built with EL.get(CID, ...) binds the subject field, the send and cancel
 * buttons and the sending status to this object. emailAlarm checks the recipient list, sets
 * isSending and starts sendEmail asynchronously with this object as callback. serviceAction then
 * receives the result, clears isSending and reports it. The popup has to be set through
 * setPopupReference before a successful reply arrives, because serviceAction closes it without a
 * null check.
 */
package com.obviro.netview.app.eventmgmt.actions;

import com.obviro.ddi.view.form.FormPresentation;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.service.IServiceCallback;
import com.obviro.netview.service.IServiceEvent;
import com.obviro.netview.service.ServiceExecutor;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.IAsyncComponent;
import com.obviro.netview.ui.component.core.Notify;
import com.obviro.netview.ui.component.popup.IPopupContext;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nvcore.config.popup.IPopupPanel;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvsi.alarms.IEventService;
import com.obviro.nvsi.transport.ReturnParams;
import com.obviro.transport.beans.AttributeListValue;
import com.obviro.web.component.builders.base.AbstractInputBuilder;
import com.obviro.web.component.builders.core.EditableListBuilder;
import com.obviro.web.component.builders.core.FormLayoutBuilder;
import com.obviro.web.component.builders.core.InputTextBuilder;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.common.ButtonType;
import com.obviro.web.component.layout.forms.ColumnStyle;
import com.obviro.web.component.util.EL;
import com.obviro.web.component.validator.RegExpTypes;
import com.google.common.collect.Lists;

import java.util.List;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;

import org.apache.commons.collections.CollectionUtils;

public class EmailAlarm implements IServiceCallback, IAsyncComponent<UIComponent>, IPopupContext {

	private final static String SUBJECT_ELE_ID = "subject";
	private final static String CID = "emlAlrmCntrl";
	/**
	 * Prefix for the form's field localization and for the numbered messages used in warnings,
	 * titles and notifications.
	 */
	public final static String MSG_CAT = "action.alarm.email";

	FormPresentation fp;
	IPopupPanel<?, ?> popup;
	IMessages messages;
	String alarmOID;
	boolean isSending;
	String emailSubject;
	/**
	 * Created up front so the editable list can write addresses into it and emailAlarm can iterate
	 * it even when nothing was entered.
	 */
	AttributeListValue emailRecipients = new AttributeListValue();

	public EmailAlarm(String oid) {
		super();
		setAlarmOID(oid);
		messages = MessageFactory.loadByType("EM_Alarm");
		ComponentRegistry.register(CID, this);
	}

	@Override
	public UIComponent getComponent() {

		// Each entry must match the email pattern before it is accepted into emailRecipients.
		EditableListBuilder emailList = Component.editableList("addresses").setSize(5).add(Component.inputText("alemAddInpt").validate().pattern(RegExpTypes.EMAIL)).value(emailRecipients);

		// The subject is required and is bound through the registry EL to get/setEmailSubject.
		FormLayoutBuilder emailPanel = Component.formLayout().columnStyle(ColumnStyle.TOP_ALIGNED_LABELS).hideHints(false).localization(messages, MSG_CAT).column().addField(((AbstractInputBuilder) Component.inputText(SUBJECT_ELE_ID).required(true).ve("value", EL.get(CID, "emailSubject"), String.class))).addField(messages.get("action.alarm.email.recipients"), emailList).end();

		// Apply calls emailAlarm, cancel calls closePopup, and the status component follows
		// isSending to show the sending message.
		return (Component.panel()).styleClass("emailAlarmForm").add(emailPanel).add(Component.buttonGroup().addButton(Component.button(ButtonType.APPLY).actionListener(EL.get(CID, "emailAlarm")).title(messages.get(MSG_CAT, 3))).addCancelButton(EL.get(CID, "closePopup")).addStatusComponent(EL.get(CID, "sending"), messages.get(MSG_CAT, 4))).build();

	}

	public String getEmailSubject() {
		return emailSubject;
	}

	public void setEmailSubject(String subject) {
		this.emailSubject = subject;
	}

	public String getAlarmOID() {
		return alarmOID;
	}

	public void setAlarmOID(String alarmOID) {
		this.alarmOID = alarmOID;
	}

	public void emailAlarm(ActionEvent event) {
		List<String> addressList = Lists.newArrayList();
		// Each item is cast to String, so a non-String entry would throw ClassCastException.
		for (Object item : this.emailRecipients)
			addressList.add((String) item);

		// With no recipients the user gets a warning and no service call is made, so isSending
		// stays false.
		if (CollectionUtils.isEmpty(addressList)) {
			Notify.getInstance().warn(messages.get(MSG_CAT, 8));
			return;
		}

		// Set before the asynchronous call so the status component shows progress until
		// serviceAction clears it.
		isSending = true;

		IEventService service = ServiceFactory.get(IEventService.class);
		// The call goes through runAsync with this object as the callback, so its result arrives
		// later in serviceAction, not here.
		ServiceExecutor.runAsync(service, this).sendEmail(alarmOID, addressList, getEmailSubject());
	}

	@Override
	public void serviceAction(IServiceEvent event) {

		ReturnParams params = (ReturnParams) event.getResult();
		// Cleared before branching so the sending status goes away on both success and failure.
		isSending = false;

		if (params.isSuccess()) {
			Notify.getInstance().success(messages.get(MSG_CAT, 5));
			// The popup closes only on success. On failure it stays open with its entered values
			// so the user can retry.
			popup.close();
		} else {
			// On failure the service's own response message is shown, not a bundle message.
			Notify.getInstance().error(params.getResponse().getMessage());
		}
	}

	public void closePopup(ActionEvent event) {
		// Null-guarded because cancel can be pressed before a popup reference is set.
		if (popup != null)
			popup.close();
	}

	public boolean isSending() {
		return isSending;
	}

	@Override
	public void initDataModel() {
	}

	@Override
	public void setPopupReference(IPopupPanel<?, ?> popup) {
		this.popup = popup;
	}

	@Override
	public String getLoadingText() {
		return null;
	}
}
