/*
 * Edits a date criterion in one of three layouts: a single date picker, two pickers for a low–high
 * range, or a relative time span. updateView picks the layout and mode from the operator's numeric
 * value and is run by getComponent before building; getValue then turns that mode's inputs into
 * the matching criterion type. Until getComponent has run, currentMode is null, so getValue can
 * only return a single-date or a no-value criterion.
 */
package com.obviro.netview.ui.component.rc.filter.support;

import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.core.TimeRange;
import com.obviro.nvcore.common.TimeDuration;
import com.obviro.nvcore.common.TimeUnit;
import com.obviro.transport.attributes.DataType;
import com.obviro.transport.beans.AttributeInfo;
import com.obviro.transport.filter.FilterCriteriaBase;
import com.obviro.transport.filter.FilterDateRelativeCriteria;
import com.obviro.transport.filter.FilterOperator;
import com.obviro.transport.filter.FilterRangeCriteria;
import com.obviro.transport.filter.FilterValueCriteria;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.builders.core.SelectDateBuilder;
import com.obviro.web.component.style.domain.FloatType;

import java.util.Date;

import javax.faces.component.UIComponent;

public class DateTimePanel extends AbstractSupportPanel
{
    SelectDateBuilder date1, date2;
    PanelBuilder bCanvas;
    TimeRange timeRange;
    private static enum MODE
    {
	TIMESPAN, SINGLE, RANGE
    };

    /**
     * Set only by updateView.
     */
    MODE currentMode;

    public DateTimePanel(int uniqueIndex)
    {
	super(uniqueIndex);
	initInput();
    }

    /**
     * Modes are checked in priority order; in range mode with a missing date it falls through to a
     * single-value criterion from the first picker.
     */
    public <T extends FilterCriteriaBase> T getValue()
    {
	if (currentMode == MODE.TIMESPAN && timeRange != null && timeRange.getValue() != null)
	{
	    FilterDateRelativeCriteria criteria = new FilterDateRelativeCriteria();
	    criteria.setAttribute(attr);
	    criteria.setOperator(oper);
	    criteria.setTimeSpan(timeRange.getValue().getDuration());
	    criteria.setTimeUnits(timeRange.getValue().getUnit().intValue());
	    return (T) criteria;
	}
	if (currentMode == MODE.RANGE && date1.getRetainedInput().getValue() != null
		&& date2.getRetainedInput().getValue() != null)
	{
	    FilterRangeCriteria criteria = new FilterRangeCriteria();
	    criteria.setAttribute(attr);
	    criteria.setLowValue((Date) date1.getRetainedInput().getValue());
	    criteria.setHighValue((Date) date2.getRetainedInput().getValue());
	    return (T) criteria;
	}
	if (date1.getRetainedInput() != null && date1.getRetainedInput().getValue() != null)
	{
	    return (T) new FilterValueCriteria(attr, oper, (Date) date1.getRetainedInput().getValue());
	}
	// Presence operators yield a criterion with a null value when no date is entered.
	if (oper == FilterOperator.NOT_SPECIFIED || oper == FilterOperator.SPECIFIED)
	{
	    return (T) new FilterValueCriteria(attr, oper, null);
	}
	return null;
    }

    public String validate()
    {
	return null;
    }

    @Override
    public UIComponent getComponent()
    {
	updateView();
	return bCanvas.build();

    }

    public void updateView()
    {
	// Operator value 111 selects the two-picker range layout, with an "and" label pulled 7 left by
	// its negative margin between the pickers.
	if (oper != null && oper.getValue() == 111)
	{
	    bCanvas.clear();
	    bCanvas.add(Component.panel().style().width(DATEDIV_WIDTH).floating(FloatType.LEFT).end().add(date1)).add(
		    Component.panel().style().floating(FloatType.LEFT).margin(0, 2, 0, -7).end()
			    .add(Component.label().value("and"))).add(
		    Component.panel().style().width(DATEDIV_WIDTH).floating(FloatType.LEFT).end().add(date2));
	    currentMode = MODE.RANGE;
	    // Pickers are pre-filled only from a range criterion whose bounds are Dates; otherwise
	    // their defaults stay.
	    if (criteriaValue != null && criteriaValue instanceof FilterRangeCriteria)
	    {
		FilterRangeCriteria fv = (FilterRangeCriteria) criteriaValue;
		if (fv.getLowValue() != null && fv.getLowValue() instanceof Date)
		{
		    date1.value(fv.getLowValue());
		}
		if (fv.getHighValue() != null && fv.getHighValue() instanceof Date)
		{
		    date2.value(fv.getHighValue());
		}
	    }
	}
	else
	{
	    // Operator values 112, 123 and 113 select the relative time-span input.
	    if (oper != null
		    && (oper.getValue() == 112 || oper.getValue() == 123 || oper.getValue() == 113))
	    {
		bCanvas.clear();
		currentMode = MODE.TIMESPAN;
		if (criteriaValue != null && criteriaValue instanceof FilterDateRelativeCriteria)
		{
		    FilterDateRelativeCriteria fv = (FilterDateRelativeCriteria) criteriaValue;
		    // The stored unit integer is turned back into a TimeUnit to rebuild the shown
		    // duration.
		    timeRange.setValue(new TimeDuration(fv.getTimeSpan(), TimeUnit.fromIntValue(fv.getTimeUnits())));
		}
		bCanvas.add(timeRange.getComponent());
	    }
	    else
	    {
		// Any other operator, null included, gets the single picker in SINGLE mode.
		bCanvas.clear();
		bCanvas.add(Component.panel().styleCSS("width:156px; float:left;").add(date1));
		currentMode = MODE.SINGLE;
		if (criteriaValue != null && criteriaValue instanceof FilterValueCriteria)
		{
		    FilterValueCriteria fv = (FilterValueCriteria) criteriaValue;
		    if (fv.getValue() != null && fv.getValue() instanceof Date)
		    {
			date1.value(fv.getValue());
		    }
		}
	    }

	}

    }

    public void initInput()
    {
	bCanvas = Component.panel().retain();

	Date start = new Date();
	// The range defaults to now through one hour later: 1000 * 60 * 60 = 3,600,000 ms.
	Date end = new Date(start.getTime() + 1000 * 60 * 60);

	// IDs carry the uniqueIndex already set by the super constructor, e.g. index 2 gives
	// "filterdt12", so several panels on one page do not clash.
	date1 = Component.dateSelect(createUniqueID("filterdt1")).value(start).showPopup().style().width(DATESEL_WIDTH).end().retain();

	date2 = Component.dateSelect(createUniqueID("filterdt2")).value(end).showPopup().style().width(DATESEL_WIDTH).end().retain();
	timeRange = new TimeRange(createUniqueID("unitSel"));
    }

    @Override
    public void setCurrent(AttributeInfo attr, FilterOperator oper, FilterCriteriaBase criteriaValue)
    {
	this.attr = attr;
	this.oper = oper;
	this.criteriaValue = criteriaValue;

	// DATETIME attributes add time of day to both pickers; attr must be non-null here.
	if (attr.getDataType() == DataType.DATETIME)
	{
	    date1.withTime();
	    date2.withTime();
	}
    }
}
