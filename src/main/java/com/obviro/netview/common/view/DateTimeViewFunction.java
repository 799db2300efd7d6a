/*
 * Renders an attribute's typed value as text formatted by the standard date-time ELValueConverter,
 * with no dependencies on other attributes.
 */
package com.obviro.netview.common.view;

import com.obviro.netview.controllers.support.ELValueConverter;
import com.obviro.netview.ui.builder.Component;
import com.obviro.nvcore.config.manager.views.AbstractViewFunction;
import com.obviro.nvcore.config.manager.views.BEViewContainer;
import com.obviro.transport.beans.BeanAttribute;

import javax.faces.component.UIComponent;

public class DateTimeViewFunction extends AbstractViewFunction<DateTimeViewFunction> {

	/**
	 * Instances come only from create(), and each call returns a new one.
	 */
	private DateTimeViewFunction() {

	}

	public static DateTimeViewFunction create() {
		return new DateTimeViewFunction();
	}

	@Override
	public String[] getDependencies() {
		return null;
	}

	@Override
	public boolean hasDependencies() {
		return false;
	}

	@Override
	public UIComponent apply(BEViewContainer be) {
		BeanAttribute attr = be.getEntityData().getAttributes().get(be.getAttribute());
		// Uses the typed value rather than the string value, leaving all formatting to the
		// converter.
		String dateValue = ELValueConverter.getInstance(com.obviro.netview.controllers.support.ELValueConverter.Type.STANDARD_DATE_TIME).get(attr.getTypedValue());
		return Component.text().value(dateValue).build();
	}
}
