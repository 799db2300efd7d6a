/*
 * Holds one date input, either a pair of date/time pickers for an explicit range or a TimeRange
 * duration input. The input is rebuilt into one retained canvas panel according to the current
 * mode. The constructor creates all builders once, with ids suffixed by the index so that several
 * instances can share a page. The setters store defaults and rebuild the view. getDateRange reads
 * the live input back as an APMDateRange, or null when timespan mode has no duration.
 */
package com.obviro.netview.ui.component.rc.apm.chart;

import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.ICustomComponent;
import com.obviro.netview.ui.component.core.TimeRange;
import com.obviro.nvcore.common.TimeDuration;
import com.obviro.nvcore.common.TimeUnit;
import com.obviro.web.component.builders.core.LabelBuilder;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.builders.core.SelectDateBuilder;
import com.obviro.web.component.style.WebColor;
import com.obviro.web.component.style.domain.FloatType;

import java.util.Date;

import javax.faces.component.UIComponent;

public class APMDashboardDateTimeComponentPanel 
		implements ICustomComponent<UIComponent> {

	APMDateRange.MODE currentMode;
	PanelBuilder bCanvas;
	SelectDateBuilder date1, date2;
	TimeRange timeRange;
	int uniqueIndex;
	private APMDateRange defaultDateRange = null;
	private TimeDuration defaultDuration = null;

	/**
	 * The index becomes the id suffix; for example, index 1 gives "pnl_1", "filterdt1_1" and
	 * "timeRange_1".
	 */
	public APMDashboardDateTimeComponentPanel(int index) {
		this.uniqueIndex = index;
		initInput();
	}
	
	public String validate()
	{
		return null;
	}

	public void setMode(APMDateRange.MODE mode) {
		currentMode = mode;
	}

	public UIComponent getComponent() {
		return updateView();
	}

	// / use to set default value for duration
	public void setDuration(long value, TimeUnit units) {
		currentMode = APMDateRange.MODE.TIMESPAN;
		defaultDuration = new TimeDuration(value, units);
		updateView();
	}

	public void setDuration(TimeDuration duration) {
		currentMode = APMDateRange.MODE.TIMESPAN;
		defaultDuration = duration;
		updateView();
	}

	/**
	 * Unlike setDuration, this only stores the duration, and it is applied on the next updateView
	 * or getComponent.
	 */
	public void updateDuration(TimeDuration duration) {
		currentMode = APMDateRange.MODE.TIMESPAN;
		defaultDuration = duration;
	}

	// / use to set default value for date range
	public void setDateRange(Date start, Date end) {
		currentMode = APMDateRange.MODE.RANGE;

		defaultDateRange = new APMDateRange(start, end);
		updateView();
	}

	/**
	 * returns DateRange bean
	 */
	public APMDateRange getDateRange() {
		if (currentMode == APMDateRange.MODE.RANGE) {
			// Range mode reads the pickers' retained input, which must hold Date values.
			return new APMDateRange((Date) date1.getRetainedInput().getValue(),
					(Date) date2.getRetainedInput().getValue());
		} else {
			TimeDuration duration = null;
			
			// use duration from the time range input
			if (timeRange != null) {
				// Timespan mode uses whatever the TimeRange input currently holds; null here means
				// null is returned.
				duration = timeRange.getValue();
				if (duration != null) {
					APMDateRange _range = new APMDateRange(duration);
					_range.update();
					return _range;
				}
			}

			return null;
		}
	}

	public UIComponent updateView() {
		if (currentMode == APMDateRange.MODE.RANGE) {
			// The canvas is cleared first so repeated rebuilds don't stack duplicate children.
			bCanvas.clear();
			UIComponent b = bCanvas.add(
					Component.panel().style().width(156).floating(FloatType.LEFT).end()
							.add(date1))
					.add(Component
							.panel()
							.style()
							.width(30)
							.floating(FloatType.LEFT)
							.margin(new int[] { 3, 1, 0 })
							.end()
							.add(Component.label().style().color(WebColor.BLACK).end()
									.value("and")))
					.add(Component.panel().style().width(156).floating(FloatType.LEFT)
							.end().add(date2)).build();

			// 1800000 ms is 30 minutes, so a build at 12:00 gives the range 11:30 to 12:30. This
			// default is made once and then reused.
			if (defaultDateRange == null) {
				// initialize to current time +- 30 minutes
				long _time = System.currentTimeMillis();
				Date _start = new Date(_time - 1800000L);
				Date _end = new Date(_time + 1800000L);
				defaultDateRange = new APMDateRange(_start, _end);
			}
			// set initial values.
			date1.value(defaultDateRange.getStart());
			date2.value(defaultDateRange.getEnd());

			return b;
		} else if (currentMode == APMDateRange.MODE.TIMESPAN) {
			bCanvas.clear();
			// Without a set duration, timespan mode starts at 30 minutes.
			if (defaultDuration == null)
				defaultDuration = new TimeDuration(30, TimeUnit.MINUTES);

			timeRange.setValue(defaultDuration);
			UIComponent b = bCanvas.add(timeRange.getComponent()).build();
			return b;
		} else
			return bCanvas.build();
	}

	public String createUniqueID(String prefix) {
		return String.format("%s_%d", prefix, uniqueIndex);
	}

	@SuppressWarnings("unchecked")
	private void initInput() {
		bCanvas = Component.panel().retain();
		bCanvas.id(createUniqueID("pnl"));

		// The pickers start at now and one hour later (3,600,000 ms) until a range-mode rebuild
		// applies the default range.
		Date start = new Date(), end = new Date(start.getTime() + (60 * 60
				* 1000));
		@SuppressWarnings("rawtypes")
		SelectDateBuilder tmpDate = Component.dateSelect(
				createUniqueID("filterdt1")).value(start)
				.withTime().style().width(124).end();
		date1 = tmpDate.retain();
		tmpDate = Component.dateSelect(
				createUniqueID("filterdt2")).value(end).withTime()
				.style().width(124).end();
		date2 = tmpDate.retain();
		timeRange = new TimeRange(createUniqueID("timeRange"));
	}
}
