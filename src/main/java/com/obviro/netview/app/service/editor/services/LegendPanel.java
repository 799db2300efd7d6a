/*
 * Shows a fixed legend that pairs status icons with localized descriptions, inside a popup.
 * getComponent builds the row list and registers this instance under CID. It then returns a
 * fixed-width panel holding a heading, a two-column table with sorting turned off, and a close
 * button. The close button's EL expression reaches onClose through that registry key. onClose
 * closes the popup that the host passed in through setPopupReference.
 */
package com.obviro.netview.app.service.editor.services;

import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.common.view.columns.UserColumnFunctions;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.ICustomComponent;
import com.obviro.netview.ui.component.popup.IPopupContext;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nvcore.config.popup.IPopupPanel;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.util.EL;
import com.google.common.collect.Lists;

import java.util.List;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;

public class LegendPanel implements ICustomComponent<UIComponent>, IPopupContext{
	
	/**
	 * Registry key shared by the registration in getComponent and the EL expression on the close
	 * button, so both must use the same string.
	 */
	static final String CID = "LegendPanelCntr";
	
	IPopupPanel<?,?> popup;
	List<LegendModel> model;
	IMessages msg = MessageFactory.load("localization.services_messages");
	/**
	 * Every text lookup in this class pairs this category with a key such as heading, icon,
	 * description or one of the description.* keys used in initModel.
	 */
	static final String MSG_CAT = "service.editor.legend";
	
	@Override
	public void setPopupReference(IPopupPanel<?, ?> popup) {
		this.popup = popup;
	}

	@Override
	public UIComponent getComponent() {
		// The model is rebuilt on every call, so the table always gets a new list of eleven rows
		// in the order initModel adds them.
		initModel();
		ComponentRegistry.register(CID, this);
		PanelBuilder pb = Component.panel().styleCSS("width:425px;");
		pb.add(Component.label().value(msg.get(MSG_CAT, "heading")));
		// The icon column reads LegendModel.getIcon and the name column reads getName, so the
		// property names here must match the getters of LegendModel.
		pb.add(Component.table().bean("legendTbl").sort(false)
			.column("icon", msg.get(MSG_CAT, "icon"), UserColumnFunctions.icon("", "icon", 16), 40)
			.column("name",msg.get(MSG_CAT, "description")).model(model));
		pb.add(Component.buttonGroup().addCloseButton(EL.get(CID, "onClose")));
		return pb.build();
	}
	
	public void onClose(ActionEvent e) {
		popup.close();
	}
	
	private void initModel() {
		// Rows appear in the table in exactly this order, because sorting is turned off on the
		// table.
		model = Lists.newArrayList();
		model.add(new LegendModel("/images/contextmenu/tick-shield.png",msg.get(MSG_CAT, "description.provisioned")));
		model.add(new LegendModel("/images/services/tick-yellow.png",msg.get(MSG_CAT, "description.provisionedModified")));
		model.add(new LegendModel("/images/services/tick-red.png",msg.get(MSG_CAT, "description.provisionedDraft")));
		model.add(new LegendModel("/images/application/cross-button.png",msg.get(MSG_CAT, "description.deleted")));
		model.add(new LegendModel("/images/services/np-green.png",msg.get(MSG_CAT, "description.notProvisionedOk")));
		model.add(new LegendModel("/images/services/np-yellow.png",msg.get(MSG_CAT, "description.notProvisioned")));
		model.add(new LegendModel("/images/services/np-red.png",msg.get(MSG_CAT, "description.notProvisionedDraft")));
		model.add(new LegendModel("/images/services/template.png",msg.get(MSG_CAT, "description.template")));
		model.add(new LegendModel("/images/services/dataonly.png",msg.get(MSG_CAT, "description.dataOnly")));
		model.add(new LegendModel("/images/services/consumer.png",msg.get(MSG_CAT, "description.consumer")));
		model.add(new LegendModel("/images/services/incomplete.png",msg.get(MSG_CAT, "description.incomplete")));
	}
	
	/**
	 * Holds one legend row: an image path under the web root and an already-localized description.
	 */
	public static class LegendModel {
		String icon;
		String name;
		public LegendModel(String icon, String name) {
			this.icon = icon;
			this.name = name;
		}
		public String getIcon() {
			return icon;
		}
		public String getName() {
			return name;
		}
		
	}
}
