/*
 * Reports a step in filter selection; each type knows whether it closes the selection, where OPEN
 * alone is false and the other four close it.
 */
package com.obviro.netview.ui.component.rc.filter.event;

public class FilterSelectionEvent
{
    public static enum Type
    {
	OPEN(false),
	DONE(true),
	CANCEL(true),
	DELETED(true),
	COPY(true);

	boolean closeAction;

	private Type(boolean closeAction)
	{
	    this.closeAction = closeAction;
	}

	public boolean isClosingAction()
	{
	    return closeAction;
	}
    }

    Type eventType;

    public FilterSelectionEvent(Type eventType)
    {
	this.eventType = eventType;
    }

    public Type getType()
    {
	return eventType;
    }

}
