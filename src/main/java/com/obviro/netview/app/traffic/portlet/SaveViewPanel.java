/*
 * Popup form for naming a traffic view, with one text field bound through EL to viewName plus
 * apply and cancel buttons. The constructor registers the instance under CID, the name the form's
 * EL expressions use. onApply hands the entered name to the TrafficDetailPortlet and closes the
 * popup, while onCancel only closes it.
 */
package com.obviro.netview.app.traffic.portlet;

import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.ICustomComponent;
import com.obviro.netview.ui.component.popup.IPopupContext;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nvcore.config.popup.IPopupPanel;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.web.component.common.ButtonType;
import com.obviro.web.component.layout.forms.ColumnStyle;
import com.obviro.web.component.util.EL;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;

public class SaveViewPanel implements ICustomComponent<UIComponent>, IPopupContext {

	private static final String CID = "TASavPanId";
	final static String MSG_CAT = "traffic.view.save";
	IPopupPanel<?, ?> popup;
	TrafficDetailPortlet handler;
	String viewName;
	IMessages msg;

	SaveViewPanel(TrafficDetailPortlet handler, String defaultViewName){
		this.handler = handler;
		this.msg = MessageFactory.loadByType("TAEntityType");
		// A null default name becomes an empty string, so the bound text field starts blank.
		this.viewName = defaultViewName==null? "":defaultViewName;
		ComponentRegistry.register(CID, this);
	}

	public static SaveViewPanel create(TrafficDetailPortlet handler, String defaultViewName) {
		return new SaveViewPanel(handler, defaultViewName);
	}

	@Override
	public UIComponent getComponent() {
		// The field label and the apply button title come from entries 0 and 1 of message category
		// traffic.view.save.
		return Component.panel()
				.add(
						Component.formLayout().column().columnStyle(ColumnStyle.TOP_ALIGNED_LABELS)
						.addField(msg.get(MSG_CAT, 0),
								Component.inputText("viewName").style().width(300).end().ve("value", EL.get(CID,"viewName"), String.class)
								).end()
						)
				.add(
						Component.buttonGroup()
						.addButton(
								Component.button(ButtonType.APPLY).actionListener(EL.get(CID, "onApply")).title(msg.get(MSG_CAT, 1))
								)
								.addCancelButton(EL.get(CID, "onCancel"))
						)
						.build();
	}

	/**
	 * setPopupReference must have been called first. If setViewName throws, the error is printed
	 * and close is skipped, so the popup stays open.
	 */
	public void onApply(ActionEvent event) {
		try {
			handler.setViewName(viewName);;
			popup.close();
		} catch (Throwable t) {
	        t.printStackTrace();
		}
	}

	public void onCancel(ActionEvent event) {
		popup.close();
	}

	@Override
	public void setPopupReference(IPopupPanel<?, ?> popup) {
		this.popup = popup;
	}

	public String getViewName() {
		return viewName;
	}

	public void setViewName(String viewName) {
		this.viewName = viewName;
	}

}
