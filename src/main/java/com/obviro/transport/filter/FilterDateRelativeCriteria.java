package com.obviro.transport.filter;

/**
 * A date attribute compared with a span of time back or ahead from now (WITHIN_LAST,
 * NOT_WITHIN_LAST, WITHIN_NEXT); the units are the code of a time unit.
 */
public class FilterDateRelativeCriteria extends FilterAttributeCriteria {

    private static final long serialVersionUID = 1L;

    private long timeSpan;
    private int timeUnits;

    @Override
    public FilterCriteriaType getType() {
        return FilterCriteriaType.DATE_RELATIVE_CRITERIA;
    }

    public long getTimeSpan() {
        return timeSpan;
    }

    public void setTimeSpan(long timeSpan) {
        this.timeSpan = timeSpan;
    }

    public int getTimeUnits() {
        return timeUnits;
    }

    public void setTimeUnits(int timeUnits) {
        this.timeUnits = timeUnits;
    }

    @Override
    public String getDisplayString() {
        // The units print as their raw code in brackets. For example, span 7 reads "Created Is
        // within the last 7 (n)", where n is that code.
        return attributeLabel() + " " + operatorLabel() + " " + timeSpan + " (" + timeUnits + ")";
    }
}
