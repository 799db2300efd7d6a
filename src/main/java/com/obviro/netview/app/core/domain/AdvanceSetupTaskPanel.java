/*
 * Extends the setup task panel contract so a panel can add its own buttons to a supplied button
 * group.
 */
package com.obviro.netview.app.core.domain;

import com.obviro.web.component.builders.composite.ButtonGroupBuilder;

import javax.faces.component.UIComponent;

public interface AdvanceSetupTaskPanel<C extends UIComponent> extends
		SetupTaskPanel<C> {

	void appendButtons(ButtonGroupBuilder buttonGroup);
}
