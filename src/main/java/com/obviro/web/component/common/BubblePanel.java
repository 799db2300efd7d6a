/*
 * A JSF component for a bubble panel whose pointer side and color are resolved in order from a
 * value set directly, then from the RoomMessage bound to the message expression, then from pointer
 * or color expressions, and finally from defaults. Only the directly set pointer and color are
 * kept across requests by saveState and restoreState; the other sources are evaluated again on
 * each getter call.
 */
package com.obviro.web.component.common;

import com.obviro.nva.social.conference.model.RoomMessage;

import javax.el.ValueExpression;
import javax.faces.component.UIComponentBase;
import javax.faces.context.FacesContext;

public class BubblePanel extends UIComponentBase {

	public enum PointerPos {
		BOTTOM_CENTER,BOTTOM_LEFT,BOTTOM_RIGHT,LEFT_CENTER,RIGHT_CENTER,
	}
	
	public static enum Colors {
		ORANGE("orange"),
		MINT("mint"),
		LIGHT_BLUE("lblue"),
		LIGHT_GRAY("lgray"),		
		RED("red"),
		YELLOW("yellow"),
		LIGHT_PURPLE("lpurple"),
		CYAN("cyan"),
		PINK("pink"),
		OLIVE("olive"),
		GOLD("gold"),		
		;
		
		final String styleClass;
		
		Colors(String styleClass){
			this.styleClass = styleClass;			
		}
		public String getStyleClass(){
			return styleClass;
		}
	}
	
	public static final String COMPONENT_TYPE = "com.obviro.faces.BubblePanel";

	public static final String COMPONENT_FAMILY = "javax.faces.BubblePanel";

	public BubblePanel() {
		// The renderer type reuses the component type string, so the renderer must be registered
		// under that same id.
		setRendererType(COMPONENT_TYPE);
	}

	// Always return the canonical name as the component family. This will
	// allow the component to be targeted by renderers that know this
	// canonical name
	@Override
	public String getFamily() {
		return COMPONENT_FAMILY;
	}

	PointerPos pointer;

	/**
	 * A sender oriented right gives BOTTOM_RIGHT, otherwise BOTTOM_LEFT; the pointer expression is
	 * consulted only when there is no message, and BOTTOM_LEFT is the final default.
	 */
	public PointerPos getPointer() {
		if (pointer != null) {
			return pointer;
		} else {
			RoomMessage rm = getMessage();
			if (rm != null) {
				return rm.isOrientationRight()?PointerPos.BOTTOM_RIGHT:PointerPos.BOTTOM_LEFT;
			} else {
				ValueExpression ve = getValueExpression("pointer");
				return ve != null ? (PointerPos) ve.getValue(getFacesContext().getELContext()): PointerPos.BOTTOM_LEFT;
			}
		}
	}

	public void setPointer(PointerPos pointer) {
		this.pointer = pointer;
	}

	/**
	 * The sender's color index picks a constant by position, e.g. index 2 gives LIGHT_BLUE; an
	 * index of 11 or more, or no message, falls through to the color expression and then to
	 * ORANGE.
	 */
	public Colors getColor() {
		if (color != null) {
			return color;
		} else {
			RoomMessage rm = getMessage();
			if (rm != null && rm.getSender().getColorIndex()<Colors.values().length) {
				return Colors.values()[rm.getSender().getColorIndex()];			
			} else {
				ValueExpression ve = getValueExpression("color");
				return ve != null ? (Colors) ve.getValue(getFacesContext().getELContext()) : Colors.ORANGE;
			}
		}
	}

	public static final String VE_MESSAGE = "message";
	public RoomMessage getMessage() {		
		ValueExpression ve = getValueExpression(VE_MESSAGE);
		return ve != null ? (RoomMessage) ve.getValue(getFacesContext().getELContext()) : null;
	}	
	
	public void setColor(Colors color) {
		this.color = color;
	}

	Colors color;
	
	@Override
	public Object saveState(FacesContext context) {
		// Slot 0 holds superclass state, slot 1 pointer, slot 2 color; restoreState reads the same
		// slots, so both methods must change together.
		Object values[] = new Object[3];
		values[0] = super.saveState(context);
		values[1] = pointer;
		values[2] = color;
		return ((Object) (values));
	}

	@Override
	public void restoreState(FacesContext context, Object state) {
		Object values[] = (Object[]) state;
		super.restoreState(context, values[0]);
		this.pointer = (BubblePanel.PointerPos) values[1];
		this.color = (BubblePanel.Colors) values[2];
	}
}
