/*
 * Builds a PanelStack by applying style, an optional id, value expressions and children in that
 * order; no style class or passthru attributes are applied.
 */
package com.obviro.web.component.builders.core;

import com.obviro.web.component.builders.base.AbstractBuilder;
import com.obviro.web.component.ifw.containers.PanelStack;

import javax.faces.component.UIComponent;

public class PanelStackBuilder extends
		AbstractBuilder<PanelStackBuilder, PanelStack> {
	@Override
	public <T extends UIComponent> T build() {
		PanelStack stack= create(new PanelStack());
		stack.setStyle(getStyle());
		if(id!=null) stack.setId(id);
		setValueExpressions(stack);
		buildChildren(stack);
		return (T) stack;
	}
}
