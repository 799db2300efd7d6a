/*
 * A text input whose value picks an icon from a list of SelectItems, where each item's label holds
 * the image URL; getURLForValue maps the current value to that URL. The icons come from setIcons
 * or else from the "icons" value expression.
 */
package com.obviro.web.component.toolkit;

import com.obviro.web.component.ifw.html.HtmlInputText;

import java.util.List;

import javax.el.ValueExpression;
import javax.faces.context.FacesContext;
import javax.faces.model.SelectItem;

public class IconChooser extends HtmlInputText {
	public static final String COMPONENT_FAMILY = "com.obviro.faces.IconChooser";
	public static final String RENDERER_TYPE = "com.obviro.faces.IconChooserRenderer";

	List<SelectItem> icons;
	/**
	 * URL returned when no icon matches.
	 */
	final static String EMPTY = "/images/clear.gif";
	
	public IconChooser() {
		setRendererType(RENDERER_TYPE);
	}

	@Override
	public String getFamily() {
		return COMPONENT_FAMILY;
	}

	public void setIcons(List<SelectItem> icons) {
		this.icons = icons;
	}

	/**
	 * A locally set list takes precedence; otherwise the expression is evaluated on each call, and
	 * null results when neither is present.
	 */
	@SuppressWarnings("unchecked")
	public List<SelectItem> getIcons() {
		if (icons!= null) {
			return icons;
		}
		ValueExpression ve = getValueExpression("icons");
        return (ve != null ? (List<SelectItem>) ve.getValue(FacesContext.getCurrentInstance().getELContext()) : null);
	}

	/**
	 * Returns the label of the first item whose value equals the given string; item values that
	 * are not Strings never match.
	 */
	public String getURLForValue(String value) {
		List<SelectItem> icons = this.getIcons();
		if (icons != null && value != null) {
			for (SelectItem icon : icons) {
				if (value.equals(icon.getValue())) 
					return icon.getLabel();
			}
		}
		return EMPTY;
	}
}
