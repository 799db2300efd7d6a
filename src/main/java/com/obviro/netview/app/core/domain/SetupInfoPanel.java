/*
 * Specializes a setup task panel without adding any members.
 */
package com.obviro.netview.app.core.domain;

import javax.faces.component.UIComponent;

public interface SetupInfoPanel<C extends UIComponent> extends SetupTaskPanel<C> {
	
}
