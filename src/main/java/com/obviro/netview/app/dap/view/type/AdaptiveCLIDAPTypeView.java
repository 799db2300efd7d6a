/*
 * Edit form for adaptive CLI DAP settings. initialize stores the accessor, the new flag and the
 * model, and getPanel binds every field through getModelEL to accessor.data, which resolves back
 * to the stored model via getData.
 */
package com.obviro.netview.app.dap.view.type;

import com.obviro.netview.ui.builder.Component;
import com.obviro.nvsi.inventory.dap.model.type.AdaptiveCLIDAP;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.layout.forms.ColumnStyle;

public class AdaptiveCLIDAPTypeView extends BaseTypeView<AdaptiveCLIDAP> {
	private static final String MSG_CAT = "dap.view.editor.adaptivecli";

	private AdaptiveCLIDAP modelDTO;

	@Override
	public AdaptiveCLIDAP getData() {
		return modelDTO;
	}

	@Override
	public PanelBuilder getPanel() {
		// Field ids pick their labels from MSG_CAT and differ from the bound properties: the
		// delete box writes deleteNegateCmdHistory and the archive box writes archiveDeleted,
		// while days to keep is a required, digits-only String.
		return Component.panel()
			.add(Component.formLayout()
				.id("DAPEditorAdaptiveCLIPanel")
				.localization(getMsg(), MSG_CAT)
				.columnStyle(ColumnStyle.INLINE_LABELS_LEFT)
				.column().widthPercent(COL_SIZE)
				.addField(Component.inputText("daysToKeep")
					.filterNumericOnly()
					.required(true)
					.ve("value", getModelEL("daysToKeep"), String.class)
				)
				.addField(Component.checkbox("delete")
					.ve("value", getModelEL("deleteNegateCmdHistory"), Boolean.class)
				)
				.addField(Component.checkbox("archive")
					.ve("value", getModelEL("archiveDeleted"), Boolean.class)
				));
	}

	@Override
	public void initialize(String accessor, boolean isNew, AdaptiveCLIDAP modelDTO) {
		this.accessor = accessor;
		this.isNew = isNew;
		this.modelDTO = modelDTO;
	}

}
