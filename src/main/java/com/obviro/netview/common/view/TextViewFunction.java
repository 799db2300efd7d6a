/*
 * Renders one bean attribute as a plain text component. An attribute of DOMAIN type shows the site
 * name mapped from its typed value, any other attribute shows its raw value, and a missing
 * attribute shows empty text.
 */
package com.obviro.netview.common.view;

import com.obviro.netview.controllers.NVManager;
import com.obviro.netview.ui.builder.Component;
import com.obviro.nvcore.config.manager.views.AbstractViewFunction;
import com.obviro.nvcore.config.manager.views.BEViewContainer;
import com.obviro.transport.attributes.DataType;
import com.obviro.transport.beans.BeanAttribute;

import javax.faces.component.UIComponent;

public class TextViewFunction extends AbstractViewFunction<TextViewFunction> {

	/**
	 * Hidden constructor
	 */
	private TextViewFunction() {
	}

	/**
	 * Creates an instance of the Text View Function.
	 * 
	 * @return The IViewFunction instance.
	 */
	public static TextViewFunction create() {
		return new TextViewFunction();
	}

	/**
	 * Returns null, matching hasDependencies returning false: rendering reads only the container's
	 * own attribute.
	 */
	public String[] getDependencies() {
		return null;
	}

	public boolean hasDependencies() {
		return false;
	}

	public UIComponent apply(BEViewContainer be) {
		BeanAttribute attr = be.getEntityData().getAttributes().get(be.getAttribute());

		UIComponent retval;

		// Domain attributes are shown by their site name
		if ((attr != null) && (attr.getType() == DataType.DOMAIN)) {
			retval = Component.text().value(NVManager.getDomainIdToSiteNameMap().get(attr.getTypedValue())).build();
		} else {
			// The null check gives a missing attribute empty text instead of a
			// NullPointerException.
			retval = Component.text().value(attr != null ? attr.getValue() : "").build();
		}

		return retval;
	}
}
