package com.obviro.web.component.bars.events;

import com.obviro.web.component.bars.items.NavItem;

import javax.faces.component.UIComponent;
import javax.faces.event.FacesEvent;
import javax.faces.event.FacesListener;

/**
 * Carries one breadcrumb click: either the home item, with an optional context value, or a
 * non-home NavItem, in which case isHome stays false.
 */
public class NavigationEvent extends FacesEvent {

	private static final long serialVersionUID = 2096521717772209783L;

	// if true, then the home item in the navigation bar was selected by the user
	boolean isHome;

	// if an item in the navigation bar other than home was selected, this
	// field will be populated, otherwise it is null
	NavItem selection;

	// if the home navigation item was selected, the context value will be
	// populated
	Comparable<?> contextValue;
	
	/**
	 * Constructor for creating a navigation event when user selects the 'Home' item.
	 * 
	 * @param uiComponent
	 * @param isHome
	 */
	public NavigationEvent(UIComponent uiComponent, boolean isHome) {
		super(uiComponent);
		this.isHome = isHome;
	}
	
	/**
	 * Constructor for creating a navigation event when user selects the 'Home' item.
	 * 
	 * @param uiComponent
	 * @param isHome
	 * @param contextValue
	 */
	public NavigationEvent(UIComponent uiComponent, boolean isHome, Comparable<?> contextValue) {
		// Unlike the two-argument constructor, this keeps the context value so listeners can read
		// it from getHomeContextValue().
		super(uiComponent);
		this.isHome = isHome;
		this.contextValue = contextValue;
	}

	/**
	 * Constructor for creating a navigation event when user selects an item other than 'Home' in
	 * the navigation bar.
	 * 
	 * @param uiComponent
	 * @param selection
	 */
	public NavigationEvent(UIComponent uiComponent, NavItem selection) {
		// isHome is left false and contextValue null for a non-home selection.
		super(uiComponent);
		this.selection = selection;
	}
	
	@Override
	public boolean isAppropriateListener(FacesListener listener) {
		// Only NavigationListener instances receive this event, so the cast in processListener
		// cannot fail when the framework calls it through this check.
		return listener instanceof NavigationListener;
	}

	
	@Override
	public void processListener(FacesListener listener) {
		((NavigationListener) listener).processUpdateRequest(this);
	}
	
	/**
	 * If the 'Home' navigation item was selected, this method will return true;
	 * 
	 * @return
	 */
	public boolean isHome() {
		return this.isHome;
	}
	
	/**
	 * Will return the context value if provided when the selected navigation item 
	 * was selected by the user.  Otherwise it will return 'null'
	 * 
	 * @return
	 */
	public <T extends Comparable<?>> T getHomeContextValue() {
		// Unchecked cast: the caller picks T, and a wrong choice fails with ClassCastException at
		// the call site, not here.
		return (T) this.contextValue;
	}
	
	/**
	 * If a navigation item was selected by hte user, this method will return the 
	 * item, otherwise this method will return null
	 * 
	 * @return
	 */
	public NavItem getSelection() {
		return this.selection;
	}

	
	
	@Override
	public String toString() {
		return "NavigationEvent [isHome=" + isHome + ", selection="
				+ selection + ", contextValue=" + contextValue + "]";
	}

	
}
