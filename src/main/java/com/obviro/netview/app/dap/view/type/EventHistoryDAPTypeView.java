/*
 * Builds the edit form for an event history DAP: a required numeric days-to-keep field and an
 * archive checkbox. Both bind through getModelEL straight to the model's properties, so this view
 * has no conversion methods; initialize must set accessor and model before getPanel is called.
 */
package com.obviro.netview.app.dap.view.type;

import com.obviro.netview.ui.builder.Component;
import com.obviro.nvsi.inventory.dap.model.type.EventHistoryDAP;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.layout.forms.ColumnStyle;

public class EventHistoryDAPTypeView extends BaseTypeView<EventHistoryDAP> {
	private static final String MSG_CAT = "dap.view.editor.events";
	private EventHistoryDAP modelDTO;
	
	/**
	 * Returns the model of the DAP being edited
	 */
	@Override
	public EventHistoryDAP getData() {
		return modelDTO;
	}
	
	/**
	 * Creates the panel for administering this DAP type
	 */
	@Override
	public PanelBuilder getPanel() {
		return Component.panel() // <
			.add(Component.formLayout().id("DAPEditorEventHistoryPanel") // <
				.localization(getMsg(),MSG_CAT) // <
				.columnStyle(ColumnStyle.INLINE_LABELS_LEFT) // <
				.column().widthPercent(70) // <
				.addField(Component.inputText("daysToKeep").filterNumericOnly().required(true) // <
					.ve("value", getModelEL("daysToKeep"), String.class)) // <
				.addField(Component.checkbox("archive").ve("value", getModelEL("archive"), Boolean.class)) // <
			) // <
		;
	}
	
	/**
	 * Initializes this view, with the DAP being worked
	 */	
	@Override
	public void initialize(String accessor, boolean isNew, EventHistoryDAP modelDTO) {
		this.accessor = accessor;
		this.isNew = isNew;
		this.modelDTO = modelDTO;
	}
}
