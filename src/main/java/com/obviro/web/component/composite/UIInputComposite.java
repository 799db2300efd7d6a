/*
 * Base for inputs whose child is built lazily by a subclass and whose value is computed from that
 * child rather than stored. Construction registers the component in a shared controller registry,
 * and the key that comes back becomes the binding used to form EL strings. getChildren creates the
 * single child on first call. resetValue clears the stored value before calling the subclass
 * reset.
 */
package com.obviro.web.component.composite;

import com.obviro.netview.controllers.CompositeControllerRegistry;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.web.component.ifw.html.HtmlInputText;

import java.util.List;
import java.util.Map;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;

public abstract class UIInputComposite<T extends UIInputComposite<T, V>, V> extends HtmlInputText {
	public static final String RENDERER_TYPE = "com.obviro.faces.forms.UIComposite";
	public static final String COMPONENT_FAMILY = "javax.faces.forms.UIInputComposite";
	protected String binding;
	protected String id;
	boolean registerController = Boolean.TRUE;

	protected UIInputComposite(String id) {
		this.id = id;
		this.setId(id);
		this.setRendererType(RENDERER_TYPE);
		this.setPartialSubmit(Boolean.TRUE);
		registerController(Boolean.TRUE);
	}

	protected UIInputComposite(String id, boolean registerController) {
		this.id = id;
		this.setId(id);
		this.setRendererType(RENDERER_TYPE);
		this.setPartialSubmit(Boolean.TRUE);
		registerController(registerController);
	}

	/**
	 * Registration still happens through this(id); the given binding then replaces the registry
	 * one, and the flag is set to false.
	 */
	protected UIInputComposite(String id, String binding) {
		this(id);
		this.binding = binding;
		registerController(Boolean.FALSE);
	}

	private void registerController(boolean registerController) {
		this.registerController = registerController;
		if (registerController == true) {
			// The shared registry is obtained under a fixed key; its register call returns the
			// base binding for this id.
			CompositeControllerRegistry controllers = (CompositeControllerRegistry) ComponentRegistry
					.registerOrGet("compContrllrz", new CompositeControllerRegistry());
			String contollerBinding = controllers.register(this.id, this);
			this.binding = binding != null ? contollerBinding + "." + binding : contollerBinding;
		}
	}

	public void setBinding(String binding) {
		this.binding = binding;
	}

	public String getFamily() {
		return COMPONENT_FAMILY;
	}

	/**
	 * Value reads always go to the subclass computation; getRawValue gives the value stored
	 * locally.
	 */
	public Object getValue() {
		return getCompositeValue();
	}

	public Object getRawValue() {
		return super.getValue();
	}

	public List<UIComponent> getChildren() {
		if (super.getChildren().isEmpty()) {
			super.getChildren().add(createComponent());
		}
		return super.getChildren();
	}

	public boolean isValueSet() {
		return true;
	}

	/**
	 * Reports one child even before getChildren has created it.
	 */
	public int getChildCount() {
		return 1;
	}

	/**
	 * Example: binding ctrl and expression cidr give #{ctrl.cidr}.
	 */
	protected String getEL(String expression) {
		return String.format("#{%s.%s}", binding, expression);
	}

	protected String getELNot(String expression) {
		return String.format("#{not %s.%s}", binding, expression);
	}

	protected boolean isPhasePartial() {
		Map<String, String> params = FacesContext.getCurrentInstance().getExternalContext().getRequestParameterMap();
		if (params != null && params.containsKey("ice.submit.partial")) {
			return Boolean.parseBoolean(params.get("ice.submit.partial"));
		}
		return false;
	}

	protected abstract UIComponent createComponent();

	protected abstract V getCompositeValue();

	public abstract void reset();

	public abstract boolean isValuesValid();

	public void resetValue() {
		super.resetValue();
		reset();
	}

}
