/*
 * Defines a JSF confirmation panel component with a title, message, accept and cancel labels,
 * style and three layout flags. Each String getter returns the locally set field, falls back to a
 * value expression of the same name, and otherwise returns null. The boolean getters do the same
 * but end at false. Style classes come from ICEfaces Util, based on the default "icePnlCnf" and
 * suffixed for the header, body and buttons. saveState and restoreState move the ten slots of one
 * array in a fixed order, so the two lists must stay aligned.
 */
package com.obviro.web.component.toolkit;

import com.icesoft.faces.component.ext.taglib.Util;

import javax.el.ValueExpression;
import javax.faces.component.UIComponentBase;
import javax.faces.context.FacesContext;

public class ConfirmationPanel extends UIComponentBase {
	public static final String COMPONENT_TYPE = "com.obviro.faces.ConfirmationPanel";
	public static final String COMPONENT_FAMILY = "com.obviro.faces.ConfirmationPanel";
	public static final String DEFAULT_RENDERER_TYPE = "com.obviro.faces.ConfirmationPanelRenderer";
	private String title;
	private String message;
	private String acceptLabel;
	private String cancelLabel;
	/**
	 * Boxed so that null means "not set locally" and the getter falls through to the value
	 * expression.
	 */
	private Boolean autoCentre;
	private Boolean draggable;
	private Boolean centerToParent;
	private String style;
	private String styleClass;
	/**
	 * Reused across saveState calls and replaced by the array passed to restoreState. It is
	 * transient, so it is not serialized with the component.
	 */
	private transient Object[] states;

	public static enum HeaderStyle {
		DEFAULT_BLUE, CRITICAL, WARNING, GREEN;
	}

	public ConfirmationPanel() {
		setRendererType("com.obviro.faces.ConfirmationPanelRenderer");
	}

	public String getFamily() {
		return "com.obviro.faces.ConfirmationPanel";
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * A locally set non-null title wins over any "title" expression. Setting null brings the
	 * expression back into use.
	 */
	public String getTitle() {
		if (this.title != null) {
			return this.title;
		}
		ValueExpression ve = getValueExpression("title");
		return ve != null ? (String) ve.getValue(getFacesContext().getELContext()) : null;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getMessage() {
		if (this.message != null) {
			return this.message;
		}
		ValueExpression ve = getValueExpression("message");
		return ve != null ? (String) ve.getValue(getFacesContext().getELContext()) : null;
	}

	public void setAcceptLabel(String acceptLabel) {
		this.acceptLabel = acceptLabel;
	}

	public String getAcceptLabel() {
		if (this.acceptLabel != null) {
			return this.acceptLabel;
		}
		ValueExpression ve = getValueExpression("acceptLabel");
		return ve != null ? (String) ve.getValue(getFacesContext().getELContext()) : null;
	}

	public void setCancelLabel(String cancelLabel) {
		this.cancelLabel = cancelLabel;
	}

	public String getCancelLabel() {
		if (this.cancelLabel != null) {
			return this.cancelLabel;
		}
		ValueExpression ve = getValueExpression("cancelLabel");
		return ve != null ? (String) ve.getValue(getFacesContext().getELContext()) : null;
	}

	public void setStyle(String style) {
		this.style = style;
	}

	public String getStyle() {
		if (this.style != null) {
			return this.style;
		}
		ValueExpression ve = getValueExpression("style");
		return ve != null ? (String) ve.getValue(getFacesContext().getELContext()) : null;
	}

	public void setStyleClass(String styleClass) {
		this.styleClass = styleClass;
	}

	public String getStyleClass() {
		// The default base class is icePnlCnf. The Util helper combines it with any local or
		// expression-bound styleClass.
		return Util.getQualifiedStyleClass(this, this.styleClass, "icePnlCnf", "styleClass");
	}

	public String getHeaderClass() {
		// Derives the header class from the panel's style class with an "Hdr" suffix. Body and
		// buttons follow the same scheme.
		return Util.getQualifiedStyleClass(this, "Hdr");
	}

	public String getBodyClass() {
		return Util.getQualifiedStyleClass(this, "Body");
	}

	public String getButtonsClass() {
		return Util.getQualifiedStyleClass(this, "Btns");
	}

	public void setAutoCentre(boolean autoCentre) {
		this.autoCentre = Boolean.valueOf(autoCentre);
	}

	/**
	 * Order is local field, then expression, then false. An expression that yields null also gives
	 * false.
	 */
	public boolean isAutoCentre() {
		if (this.autoCentre != null) {
			return this.autoCentre.booleanValue();
		}
		ValueExpression ve = getValueExpression("autoCentre");
		Boolean boolVal = ve != null ? (Boolean) ve.getValue(getFacesContext().getELContext()) : null;
		return boolVal != null ? boolVal.booleanValue() : Boolean.FALSE.booleanValue();
	}

	public void setDraggable(boolean draggable) {
		this.draggable = Boolean.valueOf(draggable);
	}

	public boolean isDraggable() {
		if (this.draggable != null) {
			return this.draggable.booleanValue();
		}
		ValueExpression ve = getValueExpression("draggable");
		Boolean boolVal = ve != null ? (Boolean) ve.getValue(getFacesContext().getELContext()) : null;
		return boolVal != null ? boolVal.booleanValue() : Boolean.FALSE.booleanValue();
	}

	public void setCenterToParent(boolean centerToParent) {
		this.centerToParent = Boolean.valueOf(centerToParent);
	}

	public boolean isCenterToParent() {
		if (this.centerToParent != null) {
			return this.centerToParent.booleanValue();
		}
		ValueExpression ve = getValueExpression("centerToParent");
		Boolean boolVal = ve != null ? (Boolean) ve.getValue(getFacesContext().getELContext())
				: null;
		return boolVal != null ? boolVal.booleanValue() : Boolean.FALSE.booleanValue();
	}

	/**
	 * Slot 0 holds the superclass state and slots 1 to 9 hold the fields. restoreState reads the
	 * same indexes, so any new field needs a new slot in both methods.
	 */
	public Object saveState(FacesContext context) {
		if (this.states == null) {
			// The array is allocated once and overwritten on later saves, so every call returns
			// the same array instance.
			this.states = new Object[10];
		}
		this.states[0] = super.saveState(context);
		this.states[1] = this.title;
		this.states[2] = this.message;
		this.states[3] = this.acceptLabel;
		this.states[4] = this.cancelLabel;
		this.states[5] = this.style;
		this.states[6] = this.styleClass;
		this.states[7] = this.autoCentre;
		this.states[8] = this.draggable;
		this.states[9] = this.centerToParent;
		return this.states;
	}

	/**
	 * Expects the ten-slot array from saveState. A shorter array fails with an index error.
	 */
	public void restoreState(FacesContext context, Object state) {
		this.states = (Object[]) state;
		super.restoreState(context, this.states[0]);
		this.title = ((String) this.states[1]);
		this.message = ((String) this.states[2]);
		this.acceptLabel = ((String) this.states[3]);
		this.cancelLabel = ((String) this.states[4]);
		this.style = ((String) this.states[5]);
		this.styleClass = ((String) this.states[6]);
		this.autoCentre = ((Boolean) this.states[7]);
		this.draggable = ((Boolean) this.states[8]);
		this.centerToParent = ((Boolean) this.states[9]);
	}
}
