/*
 * Popup editor for a traffic time range, which is either absolute (start and end dates) or
 * relative (a count of a time unit). create registers the instance under the EL name
 * trafficTimeframeView, which the form's bindings use, then initializes it from an existing range.
 * applyAction validates the bound values, builds a TimeRange and passes it to the action listener
 * as UPDATE, and cancelAction sends CANCEL. The absolute flag, set by the radio, decides which
 * inputs are enabled and which branch applyAction validates.
 */
package com.obviro.netview.app.traffic.portlet;

import com.obviro.netflow.business.TimeRange;
import com.obviro.netflow.business.TimeUnit;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.ICustomComponent;
import com.obviro.netview.ui.component.core.Notify;
import com.obviro.netview.ui.component.editor.IActionController;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nva.portal.log.Log;
import com.obviro.nva.portal.log.Logger;
import com.obviro.nvcore.el.IController;
import com.obviro.nvcore.function.Functions;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.web.component.builders.composite.ButtonGroupBuilder;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.functions.ISelectItemFunction;
import com.obviro.web.component.style.Border;
import com.obviro.web.component.style.WebColor;
import com.obviro.web.component.util.EL;
import com.google.common.collect.Lists;

import java.util.Date;
import java.util.List;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;
import javax.faces.event.ValueChangeEvent;
import javax.faces.model.SelectItem;

public class TATimeframePanel implements ICustomComponent<UIComponent>, IController {

	private static Log LOG = Logger.getLogger(TATimeframePanel.class);

	private static final String CONTROLLER = "trafficTimeframeView";

	private Date startDate;
	private Date endDate;
	private Integer relativeTimeValue;
	private TimeUnit relativeTimeUnit;
	private boolean absolute;
	
	final static String VIEW_MSG_CAT = "traffic.timeframe";

	private PanelBuilder rootPanel;
	private IMessages msg;
	private String panelTitle;
	/**
	 * Receives UPDATE with the new range, or CANCEL with null. While it is null, apply and cancel
	 * do nothing beyond validation.
	 */
	IActionController<TimeRange> actionListener;

	/**
	 * Holds one entry per TimeUnit value, labelled with its name, followed by a blank entry.
	 */
	private List<SelectItem> timeUnitItems;

	public static TATimeframePanel create(IActionController<TimeRange> actionListener, IMessages msg, TimeRange timeRange) {
		// Registered under CONTROLLER, the name every EL expression in the form refers to.
		TATimeframePanel view = (TATimeframePanel)ComponentRegistry.register(CONTROLLER, new TATimeframePanel());
		view.initialize(actionListener, msg, timeRange);
		return view;
	}

	public String getPanelTitle() {
		return panelTitle;
	}

	public Date getStartDate() {
		return startDate;
	}

	public Date getEndDate() {
		return endDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	@Override
	public UIComponent getComponent() {
		// The builder is made once and kept, and each call builds a fresh component from it. If
		// assembling the builder fails, it is replaced by a panel showing the error message. If
		// build itself fails, the error is logged and null is returned.
		if (rootPanel == null) {
			try {
				// Layout: a relative/absolute radio, then the count field and unit combo, disabled
				// when absolute. Next come the start and end pickers with time, disabled through
				// isRelative, then the apply and cancel buttons. The count field binds straight to
				// this object's relativeTimeValue.
				rootPanel =
						Component.panel()
						.size(240, 160).retain()
						.style().padding(new int[]{10}).end()
						.border(Border.SOLID.rounded().color(WebColor.BLACK))
						.add(
								Component.radioSelect("isAbsoluteRadio")
								.onChange(EL.get(CONTROLLER, "timeFrameTypeChanged"))
								.ve("value", EL.get(getELName(),"absolute"), String.class)
								.addItem(Boolean.FALSE, msg.get(VIEW_MSG_CAT, "title.relative"))
								.addItem(Boolean.TRUE, msg.get(VIEW_MSG_CAT, "title.absolute"))
								)
								.add(Component.grid().cols(3)
										.add(Component.label().value(msg.get(VIEW_MSG_CAT, "title.relativeTimeValue")).style().margin(new int[]{10, 5, 5, 0}).end())
										.add(
												Component.inputText("relativeTimeValue")
												.width(30)
												.style().margin(new int[]{10, 5, 5, 0}).end()
												.ve("value", this,"relativeTimeValue", Integer.class)
												.ve("disabled", EL.get(CONTROLLER, "absolute"), Boolean.class))
												.add(Component.comboSelection("relativeTimeUnit")
														.style().margin(new int[]{10, 5, 5, 0}).end()
														.ve("value", getEL("relativeTimeUnit"), TimeUnit.class)
														.ve("disabled", EL.get(CONTROLLER, "absolute"), Boolean.class)
														.onChange(getEL("relativeTimeUnitChanged"), true)
														.addItems(timeUnitItems)
														))
														.add(Component.grid().cols(2)
																.add(Component.label().value(msg.get(VIEW_MSG_CAT, "title.start")).style().margin(new int[]{5, 5, 5, 0}).end())
																.add(
																		Component.dateSelect("startDate")
																		.withTime()
																		.style().margin(new int[]{5, 5, 5, 0}).end()
																		.showPopup()
																		.ve("value", EL.get(CONTROLLER, "startDate"), Date.class)
																		.ve("disabled", EL.get(CONTROLLER, "relative"), Boolean.class))
																		.add(Component.label().value(msg.get(VIEW_MSG_CAT, "title.end")).style().margin(new int[]{5, 5, 5, 0}).end())
																		.add(
																				Component.dateSelect("endDate")
																				.withTime()
																				.style().margin(new int[]{5, 5, 5, 0}).end()
																				.showPopup()
																				.ve("value", EL.get(CONTROLLER, "endDate"), Date.class)
																				.ve("disabled", EL.get(CONTROLLER, "relative"), Boolean.class)
																				)
																		)
								.add(getButtonPanel());
			} catch (Throwable e) {
				rootPanel = Component.panel().add(
						Component.label().error().value(e.getMessage()));
			}
		}

		try {
			return rootPanel.build();
		} catch (Throwable t) {
			LOG.error("Error building edit panel", t);
			return null;
		}
	}

	public void cancelAction(ActionEvent event) {
		try {
			if (actionListener != null) {
				actionListener.invokeAction(IActionController.ACTION.CANCEL, null);
			}
		} catch (Throwable t) {
			LOG.error("Exception canceling timeframe editor", t);
		}
	}

	@Override
	public String getELName() {
		return CONTROLLER;
	}

	/**
	 * Absolute mode requires both dates, with start not after end, so equal dates pass. Relative
	 * mode requires a count and a unit. Each failure shows a notification and returns without
	 * calling the listener.
	 */
	public void applyAction(ActionEvent event) {

		try {
			TimeRange range = null;
			// Only the branch chosen by absolute is checked, so leftover values from the other
			// mode are ignored.
			if (absolute) {
				if (startDate == null) {
					Notify.getInstance().error(
							msg.get(VIEW_MSG_CAT, "validate.error"),
							msg.get(VIEW_MSG_CAT, "validate.start"));
					return;
				}

				if (endDate == null) {
					Notify.getInstance().error(
							msg.get(VIEW_MSG_CAT, "validate.error"),
							msg.get(VIEW_MSG_CAT, "validate.end"));
					return;
				}

				if (startDate.after(endDate)) {
					Notify.getInstance().error(
							msg.get(VIEW_MSG_CAT, "validate.error"),
							msg.get(VIEW_MSG_CAT, "validate.order"));
					return;
				}

				range = new TimeRange(TimeRange.TimeRangeType.Absolute);
				range.setRange(startDate, endDate);
			}
			else {
				if (relativeTimeValue == null) {
					Notify.getInstance().error(
							msg.get(VIEW_MSG_CAT, "validate.error"),
							msg.get(VIEW_MSG_CAT, "validate.relativeTimeValue"));
					return;
				}

				if (relativeTimeUnit == null) {
					Notify.getInstance().error(
							msg.get(VIEW_MSG_CAT, "validate.error"),
							msg.get(VIEW_MSG_CAT, "validate.relativeTimeUnit"));
					return;
				}

				range = new TimeRange(TimeRange.TimeRangeType.Relative);
				range.setRange(relativeTimeValue.intValue(), relativeTimeUnit);
			}

			if (actionListener != null) {
				actionListener.invokeAction(IActionController.ACTION.UPDATE, range);
			}

		} catch (Throwable t) {
			// Exceptions from validation, from TimeRange or from the listener are logged here and
			// not passed to the caller.
			LOG.error("Error applying time range settings", t);
		}
	}

	private ButtonGroupBuilder getButtonPanel() {
		return Component.buttonGroup()
				.enabledTopBorderLine(false)
				.addApplyButton(getEL("applyAction"))
				.addCancelButton(getEL("cancelAction"))
				.noLeftMargin(true);
	}

	/**
	 * Same as EL.get(CONTROLLER, attribute), since getELName returns CONTROLLER.
	 */
	private String getEL(String attribute) {
		return EL.get(getELName(), attribute);
	}

	/**
	 * Dates are copied from the range whatever its type. The relative count and unit are copied
	 * only for a relative range and cleared otherwise. With a null range, every field keeps its
	 * default: relative mode, nothing filled in.
	 */
	private void initialize(IActionController<TimeRange> actionListener, IMessages msg, TimeRange timeRange) {
		try {
			if (timeRange != null) {
				this.startDate = timeRange.getStartTime();
				this.endDate =timeRange.getEndTime();
				this.absolute = timeRange.isAbsolute();
				if (this.absolute) {
					this.relativeTimeUnit = null;
					this.relativeTimeValue = null;
				} else {
					this.relativeTimeUnit = timeRange.getRelativeTimeUnit();
					this.relativeTimeValue = timeRange.getRelativeTimeValue();
				}
			}
			// msg must be set before panelTitle is read from it. actionListener is assigned last,
			// so if an earlier step throws, the error is only logged and the listener stays null.
			this.msg = msg;
			this.panelTitle = this.msg.get(VIEW_MSG_CAT, "title.edit");
			timeUnitItems = Functions.foreach(Lists.newArrayList(TimeUnit.values()), new TimeUnitItem());
			timeUnitItems.add(new SelectItem("",""));
			this.actionListener = actionListener;
		} catch (Throwable t) {
			LOG.error("Error initializing timeframe edit panel", t);
		}
	}

	static class TimeUnitItem implements ISelectItemFunction<TimeUnit> {
		@Override
		public SelectItem apply(TimeUnit item) {
			return new SelectItem(item, item.name());
		}
	}

	/**
	 * Copies the combo's new value into relativeTimeUnit on change, besides the value binding.
	 */
	public void relativeTimeUnitChanged(ValueChangeEvent e) {
		TimeUnit selection = (TimeUnit)e.getNewValue();
		this.relativeTimeUnit = selection;
	}

	public TimeUnit getRelativeTimeUnit() {
		return relativeTimeUnit;
	}

	public void setRelativeTimeUnit(TimeUnit relativeTimeUnit) {
		this.relativeTimeUnit = relativeTimeUnit;
	}

	public boolean isAbsolute() {
		return absolute;
	}

	/**
	 * Inverse of absolute, and the date pickers bind their disabled state to it.
	 */
	public boolean isRelative() {
		return !absolute;
	}

	public void setAbsolute(boolean absolute) {
		this.absolute = absolute;
	}

	public Integer getRelativeTimeValue() {
		return relativeTimeValue;
	}

	public void timeFrameTypeChanged() {
	}

	public void setRelativeTimeValue(Integer relativeTimeValue) {
		// Zero and negative counts are stored as null, so applying in relative mode then reports
		// the missing-count error. For example, 0 or -5 becomes null, while 15 is kept.
		if (relativeTimeValue!=null && relativeTimeValue<=0) {
			this.relativeTimeValue = null;
		} else {
			this.relativeTimeValue = relativeTimeValue;
		}
	}

}
