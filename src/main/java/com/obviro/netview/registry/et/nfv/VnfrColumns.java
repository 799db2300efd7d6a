/*
 * Supplies table column definitions for VNF record beans, choosing a list by view context. apply
 * checks the view against SELECTION and then SUMMARY, and falls back to the full set for any other
 * value. Null also gets the full set, because only identity comparisons are made. The three
 * builders return the same six columns in the same order, so a change meant for every view has to
 * be repeated in all three.
 */
package com.obviro.netview.registry.et.nfv;

import com.obviro.nvcore.config.manager.columns.ColumnDescriptor;
import com.obviro.nvcore.registry.contexts.ViewContext;
import com.obviro.nvcore.registry.functions.IColumnRegistrant;

import java.util.ArrayList;
import java.util.List;

public class VnfrColumns implements IColumnRegistrant {
	@Override
	public List<ColumnDescriptor> apply(ViewContext view) {
		// Identity comparison on the context constants, so a null view skips both checks and
		// reaches createAll.
		if (view == ViewContext.SELECTION) {
			return createSelection();
		}
		if (view == ViewContext.SUMMARY) {
			return createSummary();
		}
		return createAll();
	}

	private List<ColumnDescriptor> createSummary() {
		List<ColumnDescriptor> columns = new ArrayList<>();

        // Each column id joins the bean class name and a property with an underscore. customerOid
        // is the only column given an explicit width, 120, and this holds in all three builders.
        columns.add(ColumnDescriptor.create("com.obviro.nfv.record.inventory.VnfRecordBean_uuid"));
        columns.add(ColumnDescriptor.create("com.obviro.nfv.record.inventory.VnfRecordBean_name"));
        columns.add(ColumnDescriptor.create("com.obviro.nfv.record.inventory.VnfRecordBean_description"));
        columns.add(ColumnDescriptor.create("com.obviro.nfv.record.inventory.VnfRecordBean_vendor"));
		columns.add(ColumnDescriptor.create("com.obviro.nfv.record.inventory.VnfRecordBean_customerOid").width(120));
		columns.add(ColumnDescriptor.create("com.obviro.nfv.record.inventory.VnfRecordBean_status"));

		return columns;
	}

	/**
	 * Each builder returns a new list, so callers can change the result without affecting other
	 * views or later calls.
	 */
	private List<ColumnDescriptor> createSelection() {
		List<ColumnDescriptor> columns = new ArrayList<>();

		columns.add(ColumnDescriptor.create("com.obviro.nfv.record.inventory.VnfRecordBean_uuid"));
        columns.add(ColumnDescriptor.create("com.obviro.nfv.record.inventory.VnfRecordBean_name"));
        columns.add(ColumnDescriptor.create("com.obviro.nfv.record.inventory.VnfRecordBean_description"));
        columns.add(ColumnDescriptor.create("com.obviro.nfv.record.inventory.VnfRecordBean_vendor"));
        columns.add(ColumnDescriptor.create("com.obviro.nfv.record.inventory.VnfRecordBean_customerOid").width(120));
        columns.add(ColumnDescriptor.create("com.obviro.nfv.record.inventory.VnfRecordBean_status"));
		return columns;
	}

	/**
	 * Serves every view other than selection and summary.
	 */
	private List<ColumnDescriptor> createAll() {
		List<ColumnDescriptor> columns = new ArrayList<>();

		columns.add(ColumnDescriptor.create("com.obviro.nfv.record.inventory.VnfRecordBean_uuid"));
        columns.add(ColumnDescriptor.create("com.obviro.nfv.record.inventory.VnfRecordBean_name"));
        columns.add(ColumnDescriptor.create("com.obviro.nfv.record.inventory.VnfRecordBean_description"));
        columns.add(ColumnDescriptor.create("com.obviro.nfv.record.inventory.VnfRecordBean_vendor"));
        columns.add(ColumnDescriptor.create("com.obviro.nfv.record.inventory.VnfRecordBean_customerOid").width(120));
        columns.add(ColumnDescriptor.create("com.obviro.nfv.record.inventory.VnfRecordBean_status"));
		return columns;
	}
}
