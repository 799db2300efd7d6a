/*
 * Setup task panel that also carries tutorial state and can redirect.
 */
package com.obviro.netview.app.core.domain;

import javax.faces.component.UIComponent;

public interface SetupTaskPage<C extends UIComponent> extends SetupTaskPanel<C>, IHaveTutorialState {
	
	public void redirect();	
}
