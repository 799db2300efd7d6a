/*
 * Renders an attribute's value as text through Convert.bitsToDisplayString, falling back to the
 * raw value when it is not a whole number.
 */
package com.obviro.netview.common.view;

import com.obviro.netview.ui.builder.Component;
import com.obviro.nvcore.config.manager.views.AbstractViewFunction;
import com.obviro.nvcore.config.manager.views.BEViewContainer;
import com.obviro.nvcore.util.Convert;
import com.obviro.transport.beans.BeanAttribute;

import javax.faces.component.UIComponent;

public class BitsViewFunction extends AbstractViewFunction<BitsViewFunction> {

	private BitsViewFunction() {

	}

	/**
	 * Shared single instance; the constructor is private and there is no factory method.
	 */
	public final static BitsViewFunction instance = new BitsViewFunction();

	@Override
	public boolean hasDependencies() {
		return false;
	}

	@Override
	public String[] getDependencies() {
		return null;
	}

	@Override
	public UIComponent apply(BEViewContainer be) {
		BeanAttribute attr = be.getEntityData().getAttributes().get(be.getAttribute());
		if (attr != null && attr.getValue() != null) {
			try {
				return Component.text().value(Convert.bitsToDisplayString(Long.parseLong(attr.getValue()))).build();
			} catch (NumberFormatException nfe) {
				return Component.text().value(attr.getValue()).build();
			}
		} else {
			// A missing attribute or a null value yields an empty text component.
			return Component.text().build();
		}
	}
}
