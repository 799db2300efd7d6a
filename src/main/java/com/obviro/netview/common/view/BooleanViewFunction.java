/*
 * Renders an attribute as a true/false icon followed by a label. The label comes, in order of
 * precedence, from a fixed trueText/falseText pair, from another attribute named by trueAttr (true
 * state only), or from the attribute's display name in the content entity type. Only the trueAttr
 * variant reports dependencies.
 */
package com.obviro.netview.common.view;

import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.nvcore.config.manager.views.AbstractViewFunction;
import com.obviro.nvcore.config.manager.views.BEViewContainer;
import com.obviro.transport.beans.BeanAttribute;
import com.obviro.web.component.style.domain.Corner;
import com.obviro.web.component.style.domain.FloatType;

import javax.faces.component.UIComponent;

public class BooleanViewFunction extends AbstractViewFunction<BooleanViewFunction> implements IViewFunctionDefs {

	String falseText;
	String trueText;
	String trueAttr;

	private BooleanViewFunction() {
	}

	private BooleanViewFunction(String trueAttr) {
		this.trueAttr = trueAttr;
	}

	private BooleanViewFunction(String falseText, String trueText) {
		this.falseText = falseText;
		this.trueText = trueText;
	}

	public static BooleanViewFunction create() {
		return new BooleanViewFunction();
	}

	public static BooleanViewFunction create(String trueAttr) {
		return new BooleanViewFunction(trueAttr);
	}

	public static BooleanViewFunction create(String falseText, String trueText) {
		return new BooleanViewFunction(falseText, trueText);
	}

	@Override
	public UIComponent apply(BEViewContainer be) {
		String icon;
		String text;
		BeanAttribute attr = be.getEntityData().getAttributes().get(be.getAttribute());
		// Any value containing "true" in any case counts as true, e.g. "TRUE" or "untrue"; a
		// missing attribute or a null value counts as false.
		if (attr != null && attr.getValue() != null && attr.getValue().toLowerCase().indexOf("true") > -1) {
			icon = MessageFactory.get("view.attribute.icon".concat(".true"));
			if (trueText == null) {
				if (trueAttr != null && be.getEntityData().getAttributes().get(trueAttr) != null) {
					text = be.getEntityData().getAttributes().get(trueAttr).getValue();
				} else {
					String attrName = be.getContentEntityType().getAttributes().get(be.getAttribute()).getName().toLowerCase();
					// The check is on the lowercased name, so "isActive" or "hasErrors" shows
					// "Yes"; other names show the name itself, e.g. "Enabled".
					if (attrName.startsWith("is") || attrName.startsWith("has")) {
						text = "Yes";
					} else {
						text = be.getContentEntityType().getAttributes().get(be.getAttribute()).getName();
					}
				}

			} else {
				text = trueText;
			}
		} else {
			icon = MessageFactory.get("view.attribute.icon".concat(".false"));
			// In the false state trueAttr is ignored, and falseText is used only for names not
			// starting with "is" or "has"; without falseText, "Enabled" gives "Not Enabled".
			String attrName = be.getContentEntityType().getAttributes().get(be.getAttribute()).getName().toLowerCase();
			if (attrName.startsWith("is") || attrName.startsWith("has")) {
				text = "No";
			} else {
				text = falseText != null ? falseText : "Not " + be.getContentEntityType().getAttributes().get(be.getAttribute()).getName();
			}
		}
		// The icon floats left with a 4-unit right margin so the label sits beside it.
		return Component.panel().add(Component.image().imagePath(icon).style().floating(FloatType.LEFT).margin(Corner.RIGHT, 4).end())
		        .add(Component.text().value(text)).build();
	}

	@Override
	public String[] getDependencies() {
		return hasDependencies() ? new String[] { trueAttr } : null;
	}

	@Override
	public boolean hasDependencies() {
		return trueAttr != null;
	}

}
