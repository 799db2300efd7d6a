package com.obviro.netview.ui.component.rc.core.domain;

/**
 * Domain controller for entity selectors.
 *  
 */
public interface IEntitySelectorControl {
	
	/**
	 * Prefix for all registered Entity Selector controllers
	 */
	public String CONTROLLER_PREFIX  = "entitySelector";
}
