/*
 * Adds no state; its own type lets listeners tell these events apart from the parent's.
 */
package com.obviro.netview.ui.component.rc.filter.event;

import com.obviro.transport.filter.Filter;

public class FilterEditorEvent extends AdvanceFilterEvent
{
    public FilterEditorEvent(Filter filter, Type eventType)
    {
	super(filter, eventType);
    }

}
