/*
 * Supplies the column descriptors for schedule entity views according to the ViewContext. SUMMARY
 * yields five columns and FULL yields ten. SELECTION and any other context yield null. In both
 * non-null lists the enabled column is rendered as a true/false icon titled "Enabled", the
 * description uses the summary view, and the other columns use default rendering.
 */
package com.obviro.netview.registry.et.ScheduleMgr;

import com.obviro.netview.common.view.BoolState;
import com.obviro.netview.common.view.columns.UserColumnFunctions;
import com.obviro.nvcore.config.manager.columns.ColumnDescriptor;
import com.obviro.nvcore.registry.contexts.ViewContext;
import com.obviro.nvcore.registry.functions.IColumnRegistrant;

import java.util.ArrayList;
import java.util.List;

public class ConfigMgmtScheduleColumn implements IColumnRegistrant {

	@Override
	public List<ColumnDescriptor> apply(ViewContext from) {
		// A context with no matching case falls through to null. A null context throws
		// NullPointerException, as switching on a null enum does in Java.
		switch (from) {
			case SUMMARY:
				return createSummary();
			case FULL:
				return createAll();
			case SELECTION: 
				return createSelection();
		}
		return null;
	}

	/**
	 * Returns null, so callers get the same result for SELECTION as for an unmatched context, not
	 * an empty list.
	 */
	private List<ColumnDescriptor> createSelection() {
		return null;
	}

	/**
	 * The column order follows the add order: enabled, description, type, submission date, start
	 * date, next execution, recurrence, end date, finished and execution count.
	 */
	private List<ColumnDescriptor> createAll() {
		List<ColumnDescriptor> imports = new ArrayList<ColumnDescriptor>();
		imports.add(ColumnDescriptor.create("com.obviro.redcell.netrestore.inventory.schedule.model.CfgMgmtScheduleEntity_enabled")
				.view(UserColumnFunctions.boolIconState(BoolState.TRUE_FALSE).prefixTitle("Enabled")));
		imports.add(ColumnDescriptor.create("com.obviro.redcell.netrestore.inventory.schedule.model.CfgMgmtScheduleEntity_description").view(UserColumnFunctions.summary()));
		imports.add(ColumnDescriptor.create("com.obviro.redcell.netrestore.inventory.schedule.model.CfgMgmtScheduleEntity_type"));
		imports.add(ColumnDescriptor.create("com.obviro.redcell.netrestore.inventory.schedule.model.CfgMgmtScheduleEntity_submissionDateStr"));
		imports.add(ColumnDescriptor.create("com.obviro.redcell.netrestore.inventory.schedule.model.CfgMgmtScheduleEntity_startDateStr"));
		imports.add(ColumnDescriptor.create("com.obviro.redcell.netrestore.inventory.schedule.model.CfgMgmtScheduleEntity_nextExecutionDate"));
		imports.add(ColumnDescriptor.create("com.obviro.redcell.netrestore.inventory.schedule.model.CfgMgmtScheduleEntity_recurrence"));
		imports.add(ColumnDescriptor.create("com.obviro.redcell.netrestore.inventory.schedule.model.CfgMgmtScheduleEntity_endDateStr"));
		imports.add(ColumnDescriptor.create("com.obviro.redcell.netrestore.inventory.schedule.model.CfgMgmtScheduleEntity_finished"));
		imports.add(ColumnDescriptor.create("com.obviro.redcell.netrestore.inventory.schedule.model.CfgMgmtScheduleEntity_executionCount"));
		return imports;
	}

	/**
	 * Keeps five of the full columns in their full-view order, leaving out the submission, start
	 * and end dates, the finished flag and the execution count. The enabled and description
	 * descriptors repeat those in createAll, so any change to how they appear must be made in both
	 * methods.
	 */
	private List<ColumnDescriptor> createSummary() {
		List<ColumnDescriptor> imports = new ArrayList<ColumnDescriptor>();
		imports.add(ColumnDescriptor.create("com.obviro.redcell.netrestore.inventory.schedule.model.CfgMgmtScheduleEntity_enabled")
				.view(UserColumnFunctions.boolIconState(BoolState.TRUE_FALSE).prefixTitle("Enabled")));
		imports.add(ColumnDescriptor.create("com.obviro.redcell.netrestore.inventory.schedule.model.CfgMgmtScheduleEntity_description").view(UserColumnFunctions.summary()));
		imports.add(ColumnDescriptor.create("com.obviro.redcell.netrestore.inventory.schedule.model.CfgMgmtScheduleEntity_type"));
		imports.add(ColumnDescriptor.create("com.obviro.redcell.netrestore.inventory.schedule.model.CfgMgmtScheduleEntity_nextExecutionDate"));
		imports.add(ColumnDescriptor.create("com.obviro.redcell.netrestore.inventory.schedule.model.CfgMgmtScheduleEntity_recurrence"));
		return imports;
	}
}
