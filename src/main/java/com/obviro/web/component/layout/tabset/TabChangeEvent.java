package com.obviro.web.component.layout.tabset;

import javax.faces.component.UIComponent;
import javax.faces.event.FacesListener;

/**
 * The tab change of a PanelTabSet (old and new tab index), delivered to the library's TabChangeListeners.
 */
public class TabChangeEvent extends com.icesoft.faces.component.paneltabset.TabChangeEvent {

	private static final long serialVersionUID = -3581405219530981466L;

	public TabChangeEvent(UIComponent component, int oldTabIndex, int newTabIndex) {
		super(component, oldTabIndex, newTabIndex);
	}

	@Override
	public boolean isAppropriateListener(FacesListener listener) {
		// Only the library's TabChangeListeners receive this event, not other kinds of listener.
		return listener instanceof TabChangeListener;
	}

	/**
	 * The cast holds because isAppropriateListener admitted only TabChangeListeners.
	 */
	@Override
	public void processListener(FacesListener listener) {
		((TabChangeListener) listener).processTabChange(this);
	}
}
