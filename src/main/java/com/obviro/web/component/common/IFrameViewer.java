/*
 * Holds the settings that IFrameRenderer writes onto an iframe. The url, width and height getters
 * return a value set through a setter if there is one, then the result of a value expression of
 * the same name, then a default: "" for url and "99%" for width and height. saveState and
 * restoreState carry the superclass state plus url, width and height in a four-slot array. The two
 * boolean flags are public fields that the is-getters return as they are.
 */
package com.obviro.web.component.common;

import javax.el.ValueExpression;
import javax.faces.component.UIComponentBase;
import javax.faces.context.FacesContext;

/**
 * The IFrame UI component.
 */
public class IFrameViewer extends UIComponentBase implements IFrameComponent {
	/**
	 * Component type for faces configuration.
	 */
	public static final String COMPONENT_TYPE = "com.obviro.faces.IFrameViewer";

	/**
	 * Component family for faces configuration.
	 */
	public static final String COMPONENT_FAMILY = "javax.faces.PDFViewer";

	private static final String DEFAULT_WIDTH = "99%";

	private static final String DEFAULT_HEIGHT = "99%";

	String height;

	String url;

	String width;
	/**
	 * These default to false, so unless they are assigned the renderer writes frameborder and
	 * scrolling as "no".
	 */
	public boolean isScrollingEnabled;
	public boolean isFrameBorderEnabled;

	public IFrameViewer() {
		super();
		// The renderer type is the same string as COMPONENT_TYPE.
		setRendererType(COMPONENT_TYPE);
	}

	/**
	 * Returns the component family.
	 * 
	 * @return component family
	 */
	public String getFamily() {
		return COMPONENT_FAMILY;
	}

	public String getURL() {
		if (url != null) {
			return url;
		}
		ValueExpression ve = getValueExpression("url");
		// With no set url and no "url" expression this yields "", so the iframe gets an empty src
		// attribute.
		return (ve != null) ? (String) ve.getValue(getFacesContext().getELContext()) : "";
	}

	public void setURL(String url) {
		this.url = url;
	}

	public String getWidth() {
		if (width != null) {
			return width;
		}
		ValueExpression ve = getValueExpression("width");
		return (ve != null) ? (String) ve.getValue(getFacesContext().getELContext()) : DEFAULT_WIDTH;
	}

	public void setWidth(String width) {
		this.width = width;
	}

	public String getHeight() {
		if (height != null) {
			return height;
		}
		ValueExpression ve = getValueExpression("height");
		return (ve != null) ? (String) ve.getValue(getFacesContext().getELContext()) : DEFAULT_HEIGHT;
	}

	public void setHeight(String height) {
		this.height = height;
	}

	@Override
	public Object saveState(FacesContext context) {
		// The slot order must match the indices read back in restoreState.
		Object[] values = new Object[4];
		values[0] = super.saveState(context);
		values[1] = url;
		values[2] = width;
		values[3] = height;
		return values;
	}

	@Override
	public void restoreState(FacesContext context, Object state) {
		Object[] values = (Object[]) state;
		super.restoreState(context, values[0]);
		url = (String) values[1];
		width = (String) values[2];
		height = (String) values[3];
	}

	public boolean isFrameBorderEnabled() {
		return isFrameBorderEnabled;
	}

	public boolean isScrollingEnabled() {
		return isScrollingEnabled;
	}
}
