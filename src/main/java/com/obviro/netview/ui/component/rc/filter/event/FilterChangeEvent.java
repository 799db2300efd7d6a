package com.obviro.netview.ui.component.rc.filter.event;

import com.obviro.netview.common.events.CompositeEvent;
import com.obviro.transport.filter.Filter;

public class FilterChangeEvent extends CompositeEvent
{
    private static final long serialVersionUID = 1192341170179884682L;
    Filter newFilter;
    Filter oldFilter;

    public FilterChangeEvent(Object source, String elTargetExpression)
    {
	super(source, elTargetExpression);
    }

    /**
     * Get the {@link Filter}.
     * 
     * @return the filter.
     */
    public final Filter getNewFilter()
    {
	return newFilter;
    }

    /**
     * Get the old <code>Filter</code>.
     * 
     * @return the old <code>Filter</code>.
     */
    public final Filter getOldFilter()
    {
	return oldFilter;
    }

    /**
     * Set the {@link Filter} of the event; the previous one becomes the old filter.
     * 
     * @param newFilter
     * @return this <code>FilterChangeEvent</code>.
     */
    public FilterChangeEvent newFilter(Filter newFilter)
    {
	// The first call records the same filter as old and new unless an old filter was already set, so
	// the old filter is never null after one non-null set; later calls shift the previous new filter into old.
	oldFilter = this.newFilter != null ? this.newFilter : (oldFilter != null ? oldFilter : newFilter);
	this.newFilter = newFilter;
	return this;
    }

    /**
     * Set the old {@link Filter} of the event.
     * 
     * @param oldFilter
     * @return this <code>FilterChangeEvent</code>.
     */
    public FilterChangeEvent oldFilter(Filter oldFilter)
    {
	this.oldFilter = oldFilter;
	return this;
    }

}
