package com.obviro.web.component.layout.tabset;

import javax.el.MethodExpression;
import javax.faces.context.FacesContext;
import javax.faces.event.AbortProcessingException;
import javax.faces.event.FacesEvent;

/**
 * The ICEfaces tab set whose tab changes are delivered as the library's TabChangeEvent, to the
 * TabChangeListeners added to it and to the bound method (setTabChangeListener).
 */
public class PanelTabSet extends com.icesoft.faces.component.paneltabset.PanelTabSet {

	private MethodExpression tabChangeListener;

	public void setTabChangeListener(MethodExpression tabChangeListener) {
		this.tabChangeListener = tabChangeListener;
	}

	/**
	 * The tab change queued by the ICEfaces decoding is replaced by the library's event.
	 */
	@Override
	public void queueEvent(FacesEvent event) {
		// The second test keeps an event already converted from being wrapped again on its way to
		// the parent.
		if (event instanceof com.icesoft.faces.component.paneltabset.TabChangeEvent && !(event instanceof TabChangeEvent)) {
			com.icesoft.faces.component.paneltabset.TabChangeEvent tce = (com.icesoft.faces.component.paneltabset.TabChangeEvent) event;
			// Only the old and new tab index carry over to the new event.
			event = new TabChangeEvent(this, tce.getOldTabIndex(), tce.getNewTabIndex());
		}
		super.queueEvent(event);
	}

	@Override
	public void broadcast(FacesEvent event) throws AbortProcessingException {
		// The listeners added to the component get the event first, then the bound method.
		super.broadcast(event);
		if (event instanceof TabChangeEvent && tabChangeListener != null) {
			// The bound method receives the event as its only argument.
			tabChangeListener.invoke(getFacesContext().getELContext(), new Object[] { event });
		}
	}

	@Override
	public Object saveState(FacesContext context) {
		Object[] values = new Object[2];
		values[0] = super.saveState(context);
		// The method expression goes through saveAttachedState, and restoreState reads the same
		// two slots in the same order.
		values[1] = saveAttachedState(context, tabChangeListener);
		return values;
	}

	@Override
	public void restoreState(FacesContext context, Object state) {
		Object[] values = (Object[]) state;
		super.restoreState(context, values[0]);
		tabChangeListener = (MethodExpression) restoreAttachedState(context, values[1]);
	}
}
