/*
 * Builds the edit form for an inventory change DAP: one time range field limited to days, weeks,
 * months and years. It binds through EL on the accessor to this view's keepInterval getter and
 * setter, which split a TimeDuration into the model's value and type ints and join them back.
 * initialize must run before getPanel or either accessor, since each of them reads accessor or
 * modelDTO.
 */
package com.obviro.netview.app.dap.view.type;

import com.obviro.netview.ui.builder.Component;
import com.obviro.nvcore.common.TimeDuration;
import com.obviro.nvcore.common.TimeUnit;
import com.obviro.nvsi.inventory.dap.model.type.InventoryChangeDAP;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.layout.forms.ColumnStyle;
import com.obviro.web.component.util.EL;

import java.util.EnumSet;

/**
 * Handles editing of an Inventory Change DAP type
 */
public class InventoryChangeDAPTypeView extends BaseTypeView<InventoryChangeDAP> {
	private static final String MSG_CAT = "dap.view.editor.inventorychange";
	private InventoryChangeDAP modelDTO;
	
	/**
	 * Returns the model of the DAP being edited
	 */
	@Override
	public InventoryChangeDAP getData() {
		return modelDTO;
	}
	
	/**
	 * Obtains the panel for the view
	 */			
	@Override
	public PanelBuilder getPanel() {
		return Component.panel() // <
			.add(Component.formLayout().id("DAPEditorInventoryChangePanel") // <
				.localization(getMsg(),MSG_CAT) // <
				.columnStyle(ColumnStyle.INLINE_LABELS_LEFT) // <
				.column().widthPercent(70) // <
				.addField(Component.timeRange("keepInterval") // <
					.units(EnumSet.of(TimeUnit.DAYS,TimeUnit.WEEKS,TimeUnit.MONTHS,TimeUnit.YEARS)) // <
					.ve("value", EL.get(accessor,"keepInterval"), TimeDuration.class)) // <
			);
	}
	
	public void setKeepInterval(TimeDuration duration) {
		// The unit is stored as the plain int code of TimeUnit, so getKeepInterval can rebuild it
		// with TimeUnit.fromIntValue; for example, 3 weeks is stored as value 3 and the int code
		// of WEEKS.
		modelDTO.setValue((int)duration.getDuration());
		modelDTO.setType(duration.getUnit().intValue());
	}
	
	public TimeDuration getKeepInterval() {
		try {
			int value = modelDTO.getValue();
			int timeUnit = modelDTO.getType();
			TimeDuration duration = new TimeDuration(value,TimeUnit.fromIntValue(timeUnit));
			return duration;
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception while reading or converting the stored values shows 30 days instead;
			// the model is left unchanged.
			return new TimeDuration(30, TimeUnit.DAYS);
		}
	}
	
	/**
	 * Initializes this view, with the DAP being worked
	 */	
	@Override
	public void initialize(String accessor, boolean isNew, InventoryChangeDAP modelDTO) {
		this.accessor = accessor;
		this.isNew = isNew;
		this.modelDTO = modelDTO;
	}
}
