/*
 * Edit form for alarm DAP settings, built like the other type views: initialize stores the
 * accessor, the new flag and the model, and each form field binds through getModelEL to a property
 * of that model via getData.
 */
package com.obviro.netview.app.dap.view.type;

import com.obviro.netview.ui.builder.Component;
import com.obviro.nvsi.inventory.dap.model.type.AlarmDAP;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.layout.forms.ColumnStyle;

public class AlarmDAPTypeView extends BaseTypeView<AlarmDAP> {

	private static final String MSG_CAT = "dap.view.editor.alarm";

	private AlarmDAP modelDTO;

	@Override
	public AlarmDAP getData() {
		return modelDTO;
	}

	@Override
	public PanelBuilder getPanel() {

		// Days to keep accepts digits only and is required; it is bound as a String, while archive
		// and includeOpen are Boolean checkboxes.
		return Component.panel()
			.add(Component.formLayout()
				.id("DAPEditorAlarmPanel")
				.localization(getMsg(), MSG_CAT)
				.columnStyle(ColumnStyle.INLINE_LABELS_LEFT)
				.column().widthPercent(COL_SIZE)
				.addField(Component.inputText("daysToKeep")
					.filterNumericOnly()
					.required(true)
					.ve("value", getModelEL("daysToKeep"), String.class)
				)
				.addField(Component.checkbox("archive")
					.ve("value", getModelEL("archive"), Boolean.class)
				)
				.addField(Component.checkbox("includeOpen")
					.ve("value", getModelEL("includeOpen"), Boolean.class)
				)
			);
	}

	@Override
	public void initialize(String accessor, boolean isNew, AlarmDAP modelDTO) {
		this.accessor = accessor;
		this.isNew = isNew;
		this.modelDTO = modelDTO;
	}

}
