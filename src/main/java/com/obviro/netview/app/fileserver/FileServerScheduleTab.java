/*
 * Builds the schedule tab of the file server setup: two checkboxes bound through EL to this
 * instance's backup and change flags, short help texts, and a link that redirects to a schedules
 * page. The constructor registers the instance under CID so that the EL expressions built in
 * getComponent resolve back to it. The value-change listeners copy each new checkbox value into
 * its field, and the owning settings panel later reads the fields through isBackup and isChange.
 * The redirect target is read from the registry and encoded once, at construction.
 */
package com.obviro.netview.app.fileserver;

import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.ICustomComponent;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nvcore.registry.Registry;
import com.obviro.nvcore.registry.RegistryType;
import com.obviro.web.component.builders.base.AbstractInputBuilder;
import com.obviro.web.component.builders.core.FormLayoutBuilder;
import com.obviro.web.component.builders.core.GridBuilder;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.layout.forms.ColumnStyle;
import com.obviro.web.component.util.EL;

import java.io.IOException;

import javax.faces.component.UIComponent;
import javax.faces.context.ExternalContext;
import javax.faces.context.FacesContext;
import javax.faces.event.ActionEvent;
import javax.faces.event.ValueChangeEvent;

public class FileServerScheduleTab implements ICustomComponent<UIComponent> {
	public static final String MSG_CAT = "getting.started.fileserver";
	public static final String CID = "flsrvrschdtb";
	private boolean backup;
	private String url;
	private boolean change;

	public FileServerScheduleTab(boolean backup, boolean changed) {
		ExternalContext context = FacesContext.getCurrentInstance().getExternalContext();
		// Reads the link target stored under the settings panel's setup-link key, or uses the
		// schedules path when the registry has no value.
		url = Registry.getValue(RegistryType.ADHOC, FileServerSettings.SETUP_LINK_KEY, "/group/root/settings/schedules");
		// Needs a current FacesContext, so the tab can only be built during a JSF request.
		url = context.encodeActionURL(url);
    this.backup = backup;
    this.change = changed;
		// Without this registration, the EL.get(CID, ...) bindings and listeners in getComponent
		// would not resolve to this instance.
		ComponentRegistry.register(CID, this);
	}

	@Override
	public UIComponent getComponent() {
		 //@formatter:off
		FormLayoutBuilder.FormColumnBuilder fcb_1 = Component.formLayout().columnStyle(ColumnStyle.INLINE_LABELS_LEFT).column();
		// With immediate set, the value-change listener runs in the apply-request-values phase, so
		// the flag updates before the rest of the form is validated.
		fcb_1.addField(MessageFactory.get(MSG_CAT, "backup.title"), (AbstractInputBuilder) Component.checkbox("testBackup").ve("value", EL.get(CID, "backup"), Boolean.class).immediate(true).onChange(EL.get(CID, "onEnableBackup")));
	
		FormLayoutBuilder.FormColumnBuilder fcb_2 = Component.formLayout().columnStyle(ColumnStyle.INLINE_LABELS_LEFT).column();
			fcb_2.addField(MessageFactory.get(MSG_CAT, "changed.title"),
					(AbstractInputBuilder) Component.checkbox("testChangeDeterming").ve("value", EL.get(CID, "change"), Boolean.class).immediate(true).onChange(EL.get(CID, "onEnableDetermine")));

			PanelBuilder pb = Component.panel()
				.add(fcb_1.end())
				.add(Component.text().value(MessageFactory.get(MSG_CAT, "backup.text")).styleCSS("font-size: 10px; color: #696969;"))
				.add(fcb_2.end())
				.add(Component.text().value(MessageFactory.get(MSG_CAT, "changed.text")).styleCSS("font-size: 10px; color: #696969;"))
				.add(Component.grid().cols(2).style().margin(20, 0, 0, 0).end()
						.add(Component.image().imagePath("/images/job/info.png").style().margin(0, 10, 0, 0).end())
						.add(Component.link().action(EL.get(CID, "onLinkAction")).immediate(true).add(Component.text().styleCSS("font-size: 10px; font-weight: bold;").value(MessageFactory.get(MSG_CAT + ".note.text", 0)))).<UIComponent>build());
	
		return pb.build();
		 //@formatter:on
	}

	public void onEnableBackup(ValueChangeEvent evt) {
		// The new value is unboxed, so the submitted value must be a non-null Boolean.
		backup = (Boolean) evt.getNewValue();
	}

	public void onEnableDetermine(ValueChangeEvent evt) {
		change = (Boolean) evt.getNewValue();
	}

	public boolean isBackup() {
		return backup;
	}

	
	public boolean isChange() {
		return change;
	}

	/**
	 * Returns the same field as isBackup; getChange does the same for isChange.
	 */
	public boolean getBackup() {
		return backup;
	}

	public boolean getChange() {
		return change;
	}

	public void setBackup(boolean backup) {
		this.backup = backup;
	}

	public void setChange(boolean change) {
		this.change = change;
	}

	public void onLinkAction(ActionEvent event) {
		ExternalContext context = FacesContext.getCurrentInstance().getExternalContext();
		try {
			// Falls back to the group root when the encoded URL is empty; an IOException is
			// printed and the user stays on the current page.
			context.redirect(url.isEmpty() ? "/group/root" : url);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
