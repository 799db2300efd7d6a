/*
 * Builds the edit form for a time-to-keep DAP: a time range field limited to days, weeks, months
 * and years, plus an archive checkbox. Both fields bind through EL on the accessor to this view's
 * own getters and setters, which convert between a TimeDuration and the fields of
 * DAPTimeToKeepData. initialize must run before getPanel or any accessor, since each of them reads
 * accessor or modelDTO.
 */
package com.obviro.netview.app.dap.view.type;

import com.obviro.netview.ui.builder.Component;
import com.obviro.nvcore.common.TimeDuration;
import com.obviro.nvcore.common.TimeUnit;
import com.obviro.redcell.interfaces.dap.dto.DAPTimeToKeepData;
import com.obviro.redcell.interfaces.dap.dto.RetainDurationType;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.layout.forms.ColumnStyle;
import com.obviro.web.component.util.EL;

import java.util.EnumSet;

/**
 * Handles editing of a timeToKeep DAP type on the UI
 * 
 */
public class DAPTimeToKeepView extends BaseTypeView<DAPTimeToKeepData> {
	private static final String MSG_CAT = "dap.view.editor.timeToKeep";
	private DAPTimeToKeepData modelDTO;
	
	/**
	 * Returns the model of the DAP being edited
	 */	
	@Override
	public DAPTimeToKeepData getData() {
		return modelDTO;
	}
	
	/**
	 * Obtains the panel for the view
	 */		
	@Override
	public PanelBuilder getPanel() {
		return Component.panel() // <
			.add(Component.formLayout().id("DAPTimeToKeepView") // <
				.localization(getMsg(),MSG_CAT) // <
				.columnStyle(ColumnStyle.INLINE_LABELS_LEFT) // <
				.column().widthPercent(70) // <
				.addField(Component.timeRange("keepInterval") // <
					.units(EnumSet.of(TimeUnit.DAYS,TimeUnit.WEEKS,TimeUnit.MONTHS,TimeUnit.YEARS)) // <
					.ve("value", EL.get(accessor,"keepInterval"), TimeDuration.class)) // <
				.addField(Component.checkbox("archive") // <
					.ve("value", EL.get(accessor,"archive"), Boolean.class) // <
				) // <
			);
	}
	
	public boolean isArchive() {
		return modelDTO.isArchive();
	}
	
	public void setArchive(boolean isArchive) {
		modelDTO.setArchive(isArchive);
	}
	
	public void setKeepInterval(TimeDuration duration) {
		// Count and unit are passed to setData together; the unit crosses as its int code into
		// RetainDurationType.resolve, so reading it back in getKeepInterval depends on both enums
		// sharing the same codes.
		modelDTO.setData((int)duration.getDuration(),RetainDurationType.resolve(duration.getUnit().intValue()));
	}
	
	public TimeDuration getKeepInterval() {
		try {
			int value = modelDTO.getUnitsToKeep();
			// A model with no unit type yet is shown in days, so a new DAP still yields a usable
			// TimeDuration.
			int timeUnit = modelDTO.getUnitType() == null ? RetainDurationType.DAYS.value() : modelDTO.getUnitType().value();
			TimeDuration duration = new TimeDuration(value,TimeUnit.fromIntValue(timeUnit));
			return duration;
		} catch (Exception e) {
			e.printStackTrace();
			return new TimeDuration(30, TimeUnit.DAYS);
		}
	}
	
	/**
	 * Initializes this view, with the DAP being worked
	 */	
	@Override
	public void initialize(String accessor, boolean isNew, DAPTimeToKeepData modelDTO) {
		this.accessor = accessor;
		this.isNew = isNew;
		this.modelDTO = modelDTO;
	}
}
