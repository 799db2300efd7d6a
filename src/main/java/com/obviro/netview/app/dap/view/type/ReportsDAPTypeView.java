/*
 * Edits a reports DAP: a retention amount with its unit, an "all reports" flag, and an explicit
 * list of report OIDs shown in a paginated table. The table rows live in the shared model list,
 * with one map per OID under OIDKEY. The controller overload of initialize seeds those rows from
 * the DTO, and getData copies them back into the DTO's target OIDs. A popup entity selector is
 * built on first use; its selection events append new OIDs, and DONE or CANCEL hide it. Ticking
 * "all reports" empties the rows, and each row's delete button removes that row by index. The
 * handlers use reportTable and ppSelection, so getPanel must have run before any of them.
 */
package com.obviro.netview.app.dap.view.type;

import com.obviro.netview.app.dap.view.IDAPViewController;
import com.obviro.netview.common.function.EntityFunctions;
import com.obviro.netview.common.view.columns.UserColumnFunctions;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.rc.core.EntitySelectionView;
import com.obviro.netview.ui.component.rc.core.domain.IEntitySelectorListener;
import com.obviro.netview.ui.component.rc.core.event.EntitySelectionEvent;
import com.obviro.netview.ui.composite.table.builder.MapTableBuilder;
import com.obviro.netview.ui.composite.table.skins.SkinType;
import com.obviro.nvcore.function.Functions;
import com.obviro.nvcore.function.IFunction;
import com.obviro.nvsi.inventory.dap.model.type.ReportsDAP;
import com.obviro.web.component.builders.base.IBaseBuilder;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.builders.core.SimplePopupBuilder;
import com.obviro.web.component.input.ButtonImageType;
import com.obviro.web.component.layout.forms.ColumnStyle;
import com.obviro.web.component.style.domain.Corner;
import com.obviro.web.component.util.EL;
import com.obviro.web.component.util.FacesUtils;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.faces.event.ActionEvent;
import javax.faces.event.ValueChangeEvent;

import org.apache.commons.collections.CollectionUtils;

public class ReportsDAPTypeView extends DAPTypeView<ReportsDAP> implements IEntitySelectorListener {

	private static final String MSG_CAT = "dap.view.editor.reports";
	private ReportsDAP modelDTO;

	/**
	 * Backing rows for reportTable; getData, the selector events and the row actions all read or
	 * change this one list.
	 */
	private List<Map<String, Comparable<?>>> model = Lists.newArrayList();
	private MapTableBuilder reportTable;
	/**
	 * Null until selectTarget first calls getSelectionPanel.
	 */
	private EntitySelectionView.EntitySelectionViewBuilder selectionView;
	private static final String SELECTION_STACK_ID = "SelectionStackedPanel";

	private static final String OIDKEY = "OIDKEY";

	private SimplePopupBuilder ppSelection;
	/**
	 * Drives the popup's "rendered" binding: true while the selector is open.
	 */
	private boolean selectorVisible;

	// Wraps a report OID into a table row
	static final IFunction<String, Map<String, Comparable<?>>> TO_MAP = new IFunction<String, Map<String, Comparable<?>>>() {
		@Override
		public Map<String, Comparable<?>> apply(String from) {
			Map<String, Comparable<?>> map = new HashMap<String, Comparable<?>>();
			map.put(OIDKEY, from);
			return map;
		}
	};

	@Override
	public ReportsDAP getData() {
		// Replaces the DTO targets with the current rows, so additions and deletions reach the DTO
		// only here; rows [A, B] give targetOids [A, B].
		modelDTO.setTargetOids(getCurrentSelectedReports());
		return modelDTO;
	}

	@Override
	public PanelBuilder getPanel() {
		// Reassigned on every call; after changing model, each handler passes the list to this
		// builder again via dataModel. The action column routes the DELETE cell button to
		// tableAction.
		reportTable = Component.table().map("reportsTable").sort(true)
				.dataModel(model).paginated(5).style(SkinType.DEFAULT)
				.column("sumCol", getMsg().get(MSG_CAT, "applies"),
						UserColumnFunctions.summary(OIDKEY))
				.column(OIDKEY, getMsg().get(MSG_CAT, "action"),
						UserColumnFunctions.cellButtons(EL.get(accessor, "tableAction"),
								UserColumnFunctions.TableCellButton.CellButton.DELETE), 85);

		// Its body is filled later by selectTarget.
		ppSelection = Component.simplePopup("repEntitySelection").ve(
				"rendered", EL.get(accessor, "selectorVisible"), Boolean.class);

		return Component
				.panel()
				.add(ppSelection)
				.add(Component
						.formLayout()
						.id("reportPanel")
						.localization(getMsg(),
								MSG_CAT)
						.columnStyle(
								ColumnStyle.INLINE_LABELS_LEFT)
						.column()
						.widthPercent(70)
						.addField(
								Component.composite("retention", getRetentionPanel())
										.required(true))
						.addField(
								Component.composite("applyto", getApplyTo())
										.required(true)).end())
				.add(reportTable);
	}

	/**
	 * Reads the DTO directly, so it shows the rows only as of the last getData call.
	 */
	public List<String> getTargets() {
		return this.modelDTO.getTargetOids();
	}

	private IBaseBuilder getRetentionPanel() {
		return Component
				.panel()
				.add(Component.inputText("retentionText")
						.filterNumericOnly()
						.style()
						.width(30)
						.padding(Corner.RIGHT, 4)
						.end()
						.ve("value",
								EL.get(accessor, "data.retentionValue"),
								Integer.class))
				.add(Component
						.comboSelection("retentionType")
						.style()
						.height(22)
						.margin(Corner.LEFT, 4)
						.end()
						.addItem(Integer.valueOf(1), "Instances")
						.addItem(Integer.valueOf(2), "Days")
						.addItem(Integer.valueOf(3), "Weeks")
						.addItem(Integer.valueOf(4), "Months")
						.addItem(Integer.valueOf(5), "Years")
						.ve("value",
								EL.get(accessor, "data.retentionType"),
								Integer.class));
	}

	private IBaseBuilder getApplyTo() {
		return Component
				.grid()
				.cols(2)
				.widthPercent(100)
				.add(Component.checkbox("applytoCB")
						.ve("value",
								EL.get(accessor, "data.allReports"),
								Boolean.class).onChange(
								EL.get(accessor, "selectAll")))
				.add(Component.button()
						.id("selectTargetButton")
						.image(ButtonImageType.CIRCLE_ZOOMIN)
						.ve("disabled",
								EL.get(accessor, "data.allReports"),
								Boolean.class)
						.actionListener(EL.get(accessor, "selectTarget")));
	}

	private PanelBuilder getSelectionPanel() {
		// Registers this view as the listener, so selection results arrive in selectionApplied;
		// selectTarget uses only the selectionView field set here.
		selectionView = Component.entitySelectionPanel("RPReport").listener(this).multiSelect(true);
		selectionView.usedInPopup(true);
		selectionView.hideOverlayFloatPanel(true);
		return Component.panel().id(SELECTION_STACK_ID).add(selectionView);
	}

	@Override
	public Map<String, PanelBuilder> getEditPanels() {
		// Supplies an empty map.
		return Maps.newHashMap();
	}

	@Override
	public void initialize(String accessor, boolean isNew, ReportsDAP modelDTO) {
		this.accessor = accessor;
		this.isNew = isNew;
		this.modelDTO = modelDTO;
	}

	@Override
	public void initialize(String accessor, IDAPViewController stackController,
			boolean isNew, ReportsDAP modelDTO) {
		this.accessor = accessor;
		this.viewController = stackController;
		this.isNew = isNew;
		this.modelDTO = modelDTO;
		initReportModel();
	}

	private void initReportModel() {
		// When allReports is set, the table starts empty whatever targetOids holds.
		if (!this.modelDTO.isAllReports()) {
			List<String> targets = this.modelDTO.getTargetOids();
			model.addAll(Functions.foreach(targets, TO_MAP));
		}
	}

	@Override
	public void selectionApplied(EntitySelectionEvent event) {
		switch (event.getType()) {
		case SELECT_MULTI:
		case SELECT_SINGLE:
			// Appends the chosen OIDs, skipping any report already in the table.
			if (CollectionUtils.isNotEmpty(event.getSelection())) {
				try {
					// Keeps only OIDs not already in the table: a selection [A, C] over rows [A,
					// B] adds only C, giving [A, B, C].
					List<String> targets = Lists.newArrayList(EntityFunctions.toOid().each(event.getSelection()));
					targets.removeAll(getCurrentSelectedReports());
					List<Map<String, Comparable<?>>> modelAdition = Functions
							.foreach(targets, TO_MAP);
					if (modelAdition != null) {
						model.addAll(modelAdition);
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Runs on failure as well, so the table and the selector's preselection always
					// match model afterwards.
					reportTable.dataModel(model);
					selectionView.currentSelection(getCurrentSelectedReports());
				}
			}
			break;
		// Only hides the popup; rows were already added by the selection events.
		case CANCEL:
		case DONE:
			selectorVisible = false;
			break;

		}

	}

	/**
	 * Lists OIDs in row order and returns an empty list when there are no rows; the String cast
	 * matches what TO_MAP stores.
	 */
	private List<String> getCurrentSelectedReports() {
		List<String> oids = Lists.newArrayList();
		if (CollectionUtils.isNotEmpty(model)) {
			for (Map<String, Comparable<?>> item : model) {
				oids.add((String) item.get(OIDKEY));
			}
		}
		return oids;
	}

	/**
	 * Preselects the current rows, marks the popup visible, places the selector in its body and
	 * then loads the selector's data.
	 */
	public void selectTarget(ActionEvent e) {
		if (selectionView == null) {
			getSelectionPanel();
		}
		selectionView.currentSelection(getCurrentSelectedReports());
		this.selectorVisible = true;
		ppSelection.body(selectionView);
		selectionView.loadModel();
	}

	public void selectAll(ValueChangeEvent e) {
		try {
			// Unboxing a null or non-Boolean value throws, which is caught and printed, so the
			// rows stay as they were.
			boolean isAllSelected = (Boolean) e.getNewValue();
			if (isAllSelected) {
				// Only ticking clears the rows; unticking restores nothing, so the table stays
				// empty until new reports are selected.
				model.clear();
				reportTable.dataModel(model);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	public void tableAction(ActionEvent e) {
		UserColumnFunctions.TableCellButton.CellButton buttonClicked = UserColumnFunctions.TableCellButton.CellButton
				.valueOf(FacesUtils.getRequestParameter("actionId"));
		int rowIndex = Integer.parseInt(FacesUtils
				.getRequestParameter("rowIndex"));
		switch (buttonClicked) {
		case DELETE:
			// The index is the row's position in model, so removing one row shifts every later row
			// down by one.
			model.remove(rowIndex);
			break;
		}
		reportTable.dataModel(model);

	}

	@Override
	public boolean isViewClosed() {
		// Returns the inherited viewClosed flag unchanged.
		return viewClosed;
	}

	public boolean isSelectorVisible() {
		return selectorVisible;
	}
}
