/*
 * Date-range control with two views. The display view shows a clock button and a summary label.
 * The edit view shows an apply button, a mode combo and two component panels: timespan at index 0
 * and explicit range at index 1. Which view and which sub-panel render is decided by EL
 * expressions that go through the accessor back to this bean's display, selection and timespan
 * properties. actionEdit switches to edit; actionApply switches back, refreshes the summary from
 * the selected sub-panel and notifies the controller. initDateRange and updateDateRange load an
 * existing range into the matching sub-panel.
 */
package com.obviro.netview.ui.component.rc.apm.chart;

import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.ICustomComponent;
import com.obviro.netview.ui.component.editor.IActionController;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.web.component.builders.core.ButtonBuilder;
import com.obviro.web.component.builders.core.ComboSelectBuilder;
import com.obviro.web.component.builders.core.GridBuilder;
import com.obviro.web.component.builders.core.LabelBuilder;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.input.ButtonImageType;
import com.obviro.web.component.style.domain.VAlignType;
import com.obviro.web.component.util.EL;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;

public class APMDashboardDateTimePanel 
		implements ICustomComponent<UIComponent> {
	static final String INV_MSG_CAT = "RC_INVENTORY";
	static final String APM_MSG_CAT = "DateRange";
	static final String ICON_EDIT = "/images/application/alarm-clock-select.png";
	static final String ICON_CLOSE = "/images/application/tick-button.png";
	/**
	 * These are the two editMode values; "display" also names the isDisplay property read through
	 * EL.
	 */
	static final String EDIT = "edit", DISPLAY = "display";

	IActionController<String> actionController;
	IMessages apmMsgs, invMsgs;

	/**
	 * The control starts in display mode with the timespan sub-panel ("pnl_0") selected.
	 */
	String displayString = "", editMode = DISPLAY, selection = "pnl_0";

	private APMDashboardDateTimeComponentPanel rangePanel = null;
	private APMDashboardDateTimeComponentPanel timespanPanel = null;
	private String accessor;
	private boolean editOnly = false;

	public APMDashboardDateTimePanel(String accessor,
			IActionController<String> actionController) {
		this.accessor = accessor;
		this.actionController = actionController;

		invMsgs = MessageFactory.load("localization.eqmgr_messages");
		apmMsgs = MessageFactory.load("localization.pm_messages");

		initInput();
	}

	public void actionApply(ActionEvent e) {
		setEditMode(DISPLAY);
		if (selection.equals("pnl_0")) {
			// The summary is taken from the sub-panel picked by selection, as it is at apply time.
			displayString = timespanPanel.getDateRange().toString();
		} else {
			displayString = rangePanel.getDateRange().toString();
		}

		// pass control to callback
		if (actionController != null) {
			// The controller is called only after editMode and displayString are updated, so the
			// callback sees the applied state.
			actionController.invokeAction(IActionController.ACTION.UPDATE, "dateTimePanel");
		}
	}

	public void actionEdit(ActionEvent e) {
		setEditMode(EDIT);
	}

	public void editOnly(boolean editOnly) {
		this.editOnly = editOnly;
	}

	public UIComponent getComponent() {
		try {
			// Edit-only mode shows just the edit panel, which then has no apply button.
			if (editOnly) {
				return Component.panel().retain().style().height(20).end()
						.add(getEditPanel()).build();
			} else {
				return Component
						.panel()
						.retain()
						.style()
						.height(20)
						.end()
						.add(Component.panel().style().width(425).end()
								.add(Component.panel()
										.ve("rendered", getEL(DISPLAY), Boolean.class)
										.add(getDisplayPanel()))
								.add(Component.panel()
										.ve("rendered", EL.not(accessor, DISPLAY), Boolean.class)
										.add(getEditPanel()))).build();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public APMDateRange getDateRange() {
		APMDateRange r = null;
		if (selection.equals("pnl_0")) {
			r = timespanPanel.getDateRange();
		} else {
			r = rangePanel.getDateRange();
		}
		return r;
	}

	public String getDisplayString() {
		return displayString;
	}

	public String getEditMode() {
		return editMode;
	}

	public String getSelection() {
		return selection;
	}

	public void initDateRange(APMDateRange initDateRange) {
		String display = initDateRange.toString();

		displayString = display;

		if (initDateRange.getMode() == APMDateRange.MODE.TIMESPAN) {
			// Unlike updateDateRange, this rebuilds the timespan view; the range branch is the
			// same in both methods.
			timespanPanel.setDuration(initDateRange.getDuration());
			setSelection("pnl_0");
		} else {
			rangePanel.setDateRange(initDateRange.getStart(),
					initDateRange.getEnd());
			setSelection("pnl_1");
		}
	}

	// /for refreshing setup
	public void updateDateRange(APMDateRange initDateRange) {
		String display = initDateRange.toString();

		displayString = display;

		if (initDateRange.getMode() == APMDateRange.MODE.TIMESPAN) {
			// The timespan sub-panel stores the duration without rebuilding, and it shows on the
			// next render.
			timespanPanel.updateDuration(initDateRange.getDuration());
			setSelection("pnl_0");
		} else {
			rangePanel.setDateRange(initDateRange.getStart(),
					initDateRange.getEnd());
			setSelection("pnl_1");
		}
	}

	public boolean isDisplay() {
		return editMode != null && editMode.equals(DISPLAY);
	}

	public boolean isPollable() {
		// True only when editMode is set and is not EDIT, for example DISPLAY.
		return editMode == null || editMode.equals(EDIT) ? false : true;
	}

	/**
	 * indicate whether the selected date range is timespan or explicit
	 */
	public boolean isTimespan() {
		// A null selection counts as timespan.
		return selection == null || selection.equals("pnl_0");
	}

	public void setDisplayString(String displayString) {
		this.displayString = displayString;
	}

	public void setEditMode(String editMode) {
		this.editMode = editMode;
	}

	public void setSelection(String selection) {
		this.selection = selection;
	}

	public String validate() {
		return null;
	}

	private APMDashboardDateTimeComponentPanel getComponentPanel(
			APMDateRange.MODE mode, int index) {
		APMDashboardDateTimeComponentPanel pnl = new APMDashboardDateTimeComponentPanel(
				index);
		pnl.setMode(mode);
		return pnl;
	}

	private UIComponent getDisplayPanel() {
		try {
			return Component
					.panel()
					.add(Component
							.button()
							.image(ButtonImageType.CLOCK,
									apmMsgs.get(APM_MSG_CAT, 3)).style()
							.valign(VAlignType.MIDDLE).end().immediate(true)		
							.actionListener(getEL("actionEdit")))
					.add(Component.label()
							.ve("value", getEL("displayString"), String.class)
							.style().lineHeightPixels(16).end())
					.build();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private UIComponent getEditPanel() {
		try {
			return Component
					.panel()
					.add(Component
							.grid()
							.cols(3)
							.style()
							.width(400)
							.end()
							.retain()
							.add(!editOnly,
									Component.button()
											.imagePath(ICON_CLOSE)
											.title(apmMsgs.get(APM_MSG_CAT, 4))
											.actionListener(
													getEL("actionApply")))
							.add(Component
									.comboSelection("mode")
									.addItem("pnl_0",
											invMsgs.get(INV_MSG_CAT, 419))
									.addItem("pnl_1",
											invMsgs.get(INV_MSG_CAT, 418))
									.partialSubmit(true).ve("value",
											getEL("selection"), String.class))
							.add(Component
									.panel()
									.style()
									.width(375)
									.end()
									.add(Component
											.panel()
											.ve("rendered", getEL("timespan"),
													Boolean.class)
											.add(timespanPanel.getComponent()))
									.add(Component
											.panel()
											.ve("rendered",
													EL.not(accessor, "timespan"),
													Boolean.class)
											.add(rangePanel.getComponent()))))
							.build();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private String getEL(String attribute) {
		return EL.get(accessor, attribute);
	}

	private void initInput() {
		// Indices 0 and 1 give the sub-panels the canvas ids "pnl_0" and "pnl_1", the same strings
		// used as selection values.
		timespanPanel = getComponentPanel(APMDateRange.MODE.TIMESPAN, 0);
		rangePanel = getComponentPanel(APMDateRange.MODE.RANGE, 1);
	}
}
