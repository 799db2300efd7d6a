/*
 * Panel component with header, expandable and blue-style flags and an expanded state. The expanded
 * state comes from the local field when set and otherwise from the "expanded" value expression,
 * defaulting to false. toggle flips the current state and stores it locally, so the expression is
 * ignored after the first toggle. All four fields round-trip through a five-slot state array.
 */
package com.obviro.web.component.bars;

import com.obviro.web.component.util.VE;

import javax.el.ValueExpression;
import javax.faces.component.html.HtmlPanelGroup;
import javax.faces.context.FacesContext;

public class PanelBar extends HtmlPanelGroup implements VE {
	
	public static final String COMPONENT_TYPE = "com.obviro.faces.bars.PanelBar";
	public static final String COMPONENT_FAMILY = "javax.faces.bars.PanelBar";
	public static final String EXPANDED_EL = "expanded";

	boolean panelHeader;
	
	//this control flag specifies whether this toolbar can be expanded or not
	boolean expandable;

	Boolean expanded;
	
	/**
	 * Null means never set, which isBlueStyle reports as false.
	 */
	Boolean isBlueStyle;
	
	public PanelBar() {
		setRendererType(COMPONENT_TYPE);
	}
	
	public String getFamily() {
		return COMPONENT_FAMILY;
	}

	/**
	 * @return True if this panel is to be shown as a panel
	 * with a title, false otherwise
	 */
	public boolean isPanelHeader() {
		return panelHeader;
	}	
	
	public void setPanelHeader(boolean panelBar) {
		this.panelHeader = panelBar;
	}
	
	public boolean isExpandable() {
		return expandable;
	}
	
	public void setBlueStyle(boolean isBlueStyle){
		this.isBlueStyle = isBlueStyle;
	}
	
	public boolean isBlueStyle(){
		if(isBlueStyle == null) return false;
		return isBlueStyle;
	}

	public void setExpandable(boolean expandable) {
		this.expandable = expandable;
	}
	
	public void toggle() {
		// For example, with no local value and "expanded" evaluating to true, toggle stores false,
		// and later reads return that false without evaluating the expression.
		expanded = !isExpanded();
	}
		
	public boolean isExpanded() {
		if (expanded!=null)
			return expanded;
		
		ValueExpression ve = getValueExpression(EXPANDED_EL);
		return ve !=null ? (Boolean)ve.getValue(getFacesContext().getELContext()) : false;
	}	
		
	@Override
	public Object saveState(FacesContext context) {
		// The primitive flags are boxed here, and the slot order must match restoreState.
		Object[] values = new Object[5];
		values[0] = super.saveState(context);
		values[1] = panelHeader;
		values[2] = expandable;
		values[3] = expanded;
		values[4] = isBlueStyle;
		return values;
	}	
	
	

	@Override
	public void restoreState(FacesContext context, Object state) {
		Object[] values = (Object[])state;
		super.restoreState(context, values[0]);
		// These two slots were boxed booleans on save and are unboxed back into the primitive
		// fields.
		panelHeader   	= (Boolean)values[1];
		expandable   	= (Boolean)values[2];
		expanded   		= (Boolean)values[3];
		isBlueStyle		= (Boolean)values[4];
	}		
}
