/*
 * Renders a coded-value attribute as an icon plus optional text. Without a format string, the icon
 * comes from a message keyed by the value. With one, the icon path is the format string filled in
 * with the value's label from the entity type's combined valid values. Values with no icon
 * message, or whose format fails, are shown as text only.
 */
package com.obviro.netview.common.view;

import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.nvcore.config.manager.views.AbstractViewFunction;
import com.obviro.nvcore.config.manager.views.BEViewContainer;
import com.obviro.transport.beans.BeanAttribute;
import com.obviro.web.component.style.domain.Corner;
import com.obviro.web.component.style.domain.FloatType;

import java.util.IllegalFormatException;

import javax.faces.component.UIComponent;

import org.apache.commons.lang.StringUtils;

public class CVImageViewFunction extends AbstractViewFunction<CVImageViewFunction> implements IViewFunctionDefs {

	String formatStr;
	/**
	 * When false, the icon is shown with empty text.
	 */
	boolean showText;

	private CVImageViewFunction(String formatStr, boolean showText) {
		this.formatStr = formatStr;
		this.showText = showText;
	}

	private CVImageViewFunction(boolean showText) {
		this.showText = showText;
	}

	public static CVImageViewFunction create(boolean showText) {
		return new CVImageViewFunction(showText);
	}

	public static CVImageViewFunction create(String formatStr, boolean showText) {
		return new CVImageViewFunction(formatStr, showText);
	}

	@Override
	public UIComponent apply(BEViewContainer be) {

		BeanAttribute attr = be.getEntityData().getAttributes().get(be.getAttribute());
		if (attr == null || attr.getValue() == null) {
			return Component.text().build();
		}
		try {
			String text = showText ? attr.getValue() : "";
			String icon;
			if (formatStr == null) {
				// Turns the value into a message key suffix, e.g. "Out Of Service" becomes
				// "out_of_service".
				String fmt = attr.getValue().toLowerCase().replace(" ", "_");
				// no icon message defined for this value: fall back to plain text
				if (MessageFactory.get("view.attribute.cv", fmt).equals(MessageFactory.keyFor("view.attribute.cv", fmt))) {
					// A numeric code is swapped for its label from the combined valid values,
					// provided the entity type defines the attribute.
					if(StringUtils.isNumeric(text) && be.getContentEntityType().hasAttribute(attr.getName())){
						return buildText(be.getContentEntityType().getCombinedValidValues(attr.getName()).get(attr.getValue()));
					} else {
						return buildText(text);
					}
				}
				icon = MessageFactory.get("view.attribute.cv", fmt);
			} else {
				// E.g. a format "%s.png" with the label "Up" gives the icon path "Up.png".
				icon = String.format(formatStr, be.getContentEntityType().getCombinedValidValues(attr.getName()).get(attr.getValue()));
			}
			return Component.panel().add(Component.image().imagePath(icon).style().floating(FloatType.LEFT).margin(Corner.RIGHT, 4).end()).add(Component.text().value(text)).build();
		} catch (IllegalFormatException e) {
			return buildText(attr.getValue());
		}
	}

	private UIComponent buildText(String text) {
		return Component.text().value(text).build();
	}

	@Override
	public String[] getDependencies() {
		return null;
	}

	@Override
	public boolean hasDependencies() {
		return false;
	}

}
