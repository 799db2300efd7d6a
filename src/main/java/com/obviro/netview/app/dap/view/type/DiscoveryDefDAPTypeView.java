package com.obviro.netview.app.dap.view.type;

import com.obviro.netview.ui.builder.Component;
import com.obviro.nvsi.inventory.dap.model.type.DiscoveryDefDAP;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.layout.forms.ColumnStyle;

/**
 * Controls the creation and editing of a discovery definition DAP on the UI
 * 
 */
public class DiscoveryDefDAPTypeView extends BaseTypeView<DiscoveryDefDAP> {
	/**
	 * Message category for the labels of this form.
	 */
	private static final String MSG_CAT = "dap.view.editor.discoverydef";
	private DiscoveryDefDAP modelDTO;
	
	/**
	 * Returns the model of the DAP being edited
	 */		
	@Override
	public DiscoveryDefDAP getData() {
		return modelDTO;
	}
	
	/**
	 * Creates the panel for administering this DAP type
	 */		
	@Override
	public PanelBuilder getPanel() {
		return Component.panel() // <
			.add(Component.formLayout().id("DAPEditorDiscoveryDefPanel") // <
				.localization(getMsg(),MSG_CAT) // <
				.columnStyle(ColumnStyle.INLINE_LABELS_LEFT) // <
				.column().widthPercent(90) // <
				.addField(Component.inputText("daysToKeep").filterNumericOnly().required(true)
					.ve("value", getModelEL("daysToKeep"),String.class)) // <
			);
	}
	
	/**
	 * Initializes this view, with the DAP being worked
	 */	
	@Override
	public void initialize(String accessor, boolean isNew, DiscoveryDefDAP modelDTO) {
		this.accessor = accessor;
		this.isNew = isNew;
		this.modelDTO = modelDTO;
	}
}
