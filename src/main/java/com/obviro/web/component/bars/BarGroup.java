package com.obviro.web.component.bars;

import com.obviro.web.component.util.VE;

import javax.faces.component.html.HtmlPanelGroup;
import javax.faces.context.FacesContext;

/**
 * Base for bar groups; the group type is fixed at construction, while the orientation starts as
 * LEFT and may change.
 */
public abstract class BarGroup extends HtmlPanelGroup implements VE {
	/**
	 * Defines the type of BarGroup
	 */
	public enum Type {TITLE, ITEMS, DIVIDER;}
	public enum Orientation {LEFT, RIGHT}
	
	public static final String COMPONENT_TYPE = "com.obviro.faces.bars.BarGroup";
	public static final String COMPONENT_FAMILY = "javax.faces.bars.BarGroup";

	
	/**
	 * Indicates the orientation for this BarGroup
	 */
	Orientation orientation = BarGroup.Orientation.LEFT;

	/**
	 * The type of this bar: title, items, divider, etc
	 */
	private Type type;
	
	public BarGroup(Type type) {
		// The component type constant is also used as the renderer type.
		setRendererType(COMPONENT_TYPE);
		this.type = type;
	}
	
	public String getFamily() {
		return COMPONENT_FAMILY;
	}
	
	/**
	 * @return The Type of this group (TITLE, ITEMS, DIVIDER)
	 */
	public Type getType() {
		return type;
	}
	
	/**
	 * @return The orientation of the current BarGroup
	 */
	public Orientation getOrientation() {
		return orientation;
	}

	/**
	 * Sets the orientation of the current BarGroup
	 */
	public void setOrientation(Orientation orientation) {
		this.orientation = orientation;
	}
	
	
	@Override
	public Object saveState(FacesContext context) {
		// The slot order here must match restoreState: 0 is the superclass state, 1 the type, 2
		// the orientation.
		Object[] values = new Object[3];
		values[0] = super.saveState(context);
		values[1] = this.type;
		values[2] = this.orientation;
		return values;
	}	
	
	@Override
	public void restoreState(FacesContext context, Object state) {
		Object[] values = (Object[])state;
		super.restoreState(context, values[0]);
		this.type =				(Type)values[1];
		this.orientation = 			(Orientation)values[2];
	}	
}
