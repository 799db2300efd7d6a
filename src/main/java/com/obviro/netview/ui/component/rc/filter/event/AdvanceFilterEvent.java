/*
 * Carries a filter together with the kind of change made to it, set by the constructor and read
 * back through the two getters.
 */
package com.obviro.netview.ui.component.rc.filter.event;

import com.obviro.transport.filter.Filter;

public class AdvanceFilterEvent
{
    public static enum Type
    {
	NEW,
	EDIT_ACTIVE,
	MODIFIED,
	DELETE
    }

    Filter filter;
    Type eventType;

    public AdvanceFilterEvent(Filter filter, Type eventType)
    {
	this.filter = filter;
	this.eventType = eventType;
    }

    public Filter getFilter()
    {
	return filter;
    }

    public Type getEventType()
    {
	return eventType;
    }

}
