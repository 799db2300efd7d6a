package com.obviro.web.component.common;

import javax.faces.component.UIComponentBase;
import javax.faces.context.FacesContext;

/**
 * A plain HTML element (tag, style class, style) holding either child components or a text; with invokeJS
 * the text is run as a script call instead of being shown. Rendered by HtmlRenderer.
 */
public class HtmlComponent extends UIComponentBase {

	/**
	 * The same string is used as the renderer type in the constructor.
	 */
	public static final String COMPONENT_TYPE = "com.obviro.faces.HtmlComponent";
	public static final String COMPONENT_FAMILY = "javax.faces.HtmlComponent";

	/**
	 * Rendered as a div unless another tag is set.
	 */
	private String tag = "div";
	private String styleClass;
	private String style;
	private String textNode;
	/**
	 * Package-private, so it is reachable only from this package; it is set only with the text.
	 */
	boolean invokeJS;

	public HtmlComponent() {
		setRendererType(COMPONENT_TYPE);
	}

	@Override
	public String getFamily() {
		return COMPONENT_FAMILY;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getStyleClass() {
		return styleClass;
	}

	public void setStyleClass(String styleClass) {
		this.styleClass = styleClass;
	}

	public String getStyle() {
		return style;
	}

	public void setStyle(String style) {
		this.style = style;
	}

	public String getTextNode() {
		return textNode;
	}

	/**
	 * The text shown when there are no children; with invokeJS it is sent as a script call instead.
	 */
	public void setTextNode(String textNode, boolean invokeJS) {
		// Both are set together, so the flag always belongs to the current text.
		this.textNode = textNode;
		this.invokeJS = invokeJS;
	}

	@Override
	public Object saveState(FacesContext context) {
		// Slots must match restoreState: 0 superclass, 1 tag, 2 style class, 3 style, 4 text, 5
		// invokeJS.
		Object[] values = new Object[6];
		values[0] = super.saveState(context);
		values[1] = tag;
		values[2] = styleClass;
		values[3] = style;
		values[4] = textNode;
		values[5] = invokeJS;
		return values;
	}

	@Override
	public void restoreState(FacesContext context, Object state) {
		Object[] values = (Object[]) state;
		super.restoreState(context, values[0]);
		tag = (String) values[1];
		styleClass = (String) values[2];
		style = (String) values[3];
		textNode = (String) values[4];
		// Unboxing: the slot must hold a Boolean, which saveState always stores.
		invokeJS = (Boolean) values[5];
	}
}
