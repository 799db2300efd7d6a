/*
 * Shows the compliance history of the selected policies either as a paginated entity table or as a
 * tree grouped by equipment. refresh builds the history filter from the selection, fetches
 * matching history, and then either feeds the table or hands policies and history to
 * HistoryTreeView. isTreeDisplayed records which view was chosen. The two panels built in create
 * bind their rendered flag to tableRendered, one directly and one negated, so only one of them
 * shows at a time.
 */
package com.obviro.netview.app.changemgmt.snapin;

import com.obviro.netview.app.changemgmt.tree.HistoryTreeView;
import com.obviro.netview.common.view.columns.UserColumnFunctions;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.composite.table.builder.EntityTableBuilder;
import com.obviro.netview.ui.composite.table.skins.SkinType;
import com.obviro.nvcore.config.manager.columns.ColumnDescriptor;
import com.obviro.nvsi.transport.ReturnParams;
import com.obviro.transport.filter.Filter;
import com.obviro.web.component.util.EL;

import javax.faces.component.UIComponent;

/**
 * Snapin used to display Compliance History Table based on selection from one
 * CompliancePolicyTable or many
 */
public class ComplianceHistorySnapin extends AbstractHistorySnapin {
	public static final String SNAP_ID = "CMHistSnpId"; //$NON-NLS-1$
	public static final String TABLE_ID = "CMHTableId"; //$NON-NLS-1$
	public static final String MSG_CAT = "snapin.compliance.history"; //$NON-NLS-1$
	/**
	 * Hides the base class field of the same name; the table built in create is kept here.
	 */
	EntityTableBuilder bTable;
	HistoryTreeView tree;

	boolean isTreeDisplayed;
	
	@Override
	public UIComponent create() {
		bTable = Component
				.table()
				.entity(TABLE_ID, "CMComplianceHistory", entityType)
				.style(SkinType.SIMPLE_CLEAN)
				.paginated(7)
				.multiSelection()
				.column("CMComplianceHistory_EquipmentOID")
				.column(ColumnDescriptor
						.create("CMComplianceHistory_StatusIcon")
						.titleOverride(
								msg.get(MSG_CAT, "table.status")).width(68)
						.view(UserColumnFunctions.graphicColumn("CMCompliancePolicy", true)))
				.column("CMComplianceHistory_LastRunDate");
				
		// The tree view gets this snapin's handler, so its refresh and updateView calls go back to
		// the same data source.
		tree = HistoryTreeView.create("hsntvid", handler);
		return Component
				.panel()
				.add(Component
						.panel()
						.add(bTable)
						.ve("rendered", EL.get(accessor, "tableRendered"),
								Boolean.class))
				.add(Component
						.panel()
						.add(tree.getComponent())
						.ve("rendered", EL.not(accessor, "tableRendered"),
								Boolean.class)).build();
	}

	/**
	 * Read through the accessor by the rendered expressions set up in create.
	 */
	public boolean isTableRendered() {
		return !isTreeDisplayed;
	}

	@Override
	public String getTitle() {
		return msg.get(MSG_CAT, "title");
	}

	@Override
	public void refresh() {
		Filter f = getFilterFromSelection();
		if (f != null) {
			ReturnParams data = getService().getEntitiesFromFilter(100, f);
			// several selected policies are shown grouped in a tree, otherwise a table
			if (data != null
					&& data.getResults() != null
					&& data.getResults().size() > 0
					&& handler
						.getCurrentSelection().size() > 1) {
				tree.showTree(
						handler.getCurrentSelection(),
						data.getResults());
				isTreeDisplayed = true;
			} else {
				// Covers a single selected policy and an empty or missing result; a null result
				// clears the table.
				bTable.dataModel(data != null ? data.getResults() : null);
				isTreeDisplayed = false;
			}
		} else {
			// With no selection there is no filter, so the table is emptied and the table panel is
			// the one shown.
			bTable.dataModel(null);
			isTreeDisplayed = false;
		}
	}
}
