/*
 * Fluent builder for a SeriesPanel: chained calls collect the loop variable and the model list,
 * then build() copies them, along with style, style class and id, onto a new panel. It then
 * applies value expressions and builds the children into it.
 */
package com.obviro.web.component.builders.core;

import com.obviro.web.component.builders.base.AbstractBuilder;
import com.obviro.web.component.ifw.containers.SeriesPanel;

import java.util.List;

import javax.faces.component.UIComponent;

public class SeriesBuilder extends AbstractBuilder<SeriesBuilder, SeriesPanel> {
	public static final String DEFAULT_VAR = "item";

	public static final String DEFAULT_VAR_STATUS = "varStatus";
	
	String var;
	List<?> model;
	
	public SeriesBuilder var(String var) {
		this.var = var;
		return this;
	}
	
	public SeriesBuilder model(List<?> model) {
		this.model = model;
		return this;
	}

	@Override
	public <T extends UIComponent> T build() {
		SeriesPanel sp = create(new SeriesPanel());

		// If var was never set, it falls back to "item". The status variable name is always
		// "varStatus" and cannot be changed here.
		sp.setVar(var == null ? DEFAULT_VAR : var);
		sp.setVarStatus(DEFAULT_VAR_STATUS);
		sp.setStyle(getStyle());
		sp.setStyleClass(styleClass);
		
		if(id != null) {
			sp.setId(id);
		}
		
		if(model != null) {
			sp.setValue(model);
		}
		setValueExpressions(sp);
		
		buildChildren(sp);
		
		return (T)sp;
	}

	
}
