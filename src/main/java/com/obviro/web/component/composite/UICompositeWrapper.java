/*
 * Makes an already built component the single child of a composite input. A decoder can be added
 * to turn the request into an event instead of a model update. processUpdates asks the decoder
 * first; if it produces an event, that event is queued and the normal update is skipped. broadcast
 * then hands events to the decoder's listener when there is one. The nested builder wraps a
 * component without a decoder.
 */
package com.obviro.web.component.composite;

import com.obviro.web.component.builders.base.AbstractInputBuilder;
import com.obviro.web.component.builders.base.IBaseBuilder;
import com.obviro.web.component.composite.domain.CompositeEventDecoder;
import com.obviro.web.component.layout.forms.InputType;

import javax.faces.component.UIComponent;
import javax.faces.component.UIInput;
import javax.faces.context.FacesContext;
import javax.faces.event.AbortProcessingException;
import javax.faces.event.FacesEvent;

public class UICompositeWrapper extends UIInputComposite<UICompositeWrapper, Object> {

	UIComponent wrapped;
	CompositeEventDecoder<?> decoder;

	protected UICompositeWrapper(String id, UIComponent wrapped, CompositeEventDecoder<?> decoder) {
		super(id);
		this.wrapped = wrapped;
		this.decoder = decoder;
		setStyleClass("wrappedComposite");
	}

	public static UICompositeWrapper wrap(String id, UIComponent wrapped) {
		return new UICompositeWrapper(id, wrapped, null);
	}

	public static UICompositeWrapper wrap(String id, UIComponent wrapped, CompositeEventDecoder<?> decoder) {
		return new UICompositeWrapper(id, wrapped, decoder);
	}

	/**
	 * A non-null event ends the update here, so the values of the wrapped subtree are not pushed
	 * to the model in that request.
	 */
	public void processUpdates(FacesContext facesContext) {
		if (decoder != null) {
			FacesEvent e = decoder.processDecode(facesContext, wrapped, this);
			if (e != null) {
				this.queueEvent(e);
				return;
			}
		}
		super.processUpdates(facesContext);
	}

	public void broadcast(FacesEvent event) throws AbortProcessingException {
		// The decoder's listener gets the event as its only argument and takes the place of the
		// default listener dispatch.
		if (decoder != null && decoder.getEventListener() != null) {
			FacesContext facesContext = FacesContext.getCurrentInstance();
			decoder.getEventListener().invoke(facesContext.getELContext(), new Object[] { event });
		} else
			super.broadcast(event);
	}

	@Override
	protected UIComponent createComponent() {
		return wrapped;
	}

	@Override
	protected Object getCompositeValue() {
		// Only UIInput children carry a value; for any other child the composite value is null.
		if (wrapped instanceof UIInput)
			return ((UIInput) wrapped).getValue();
		return null;
	}

	public Object getValue() {
		return super.getValue();
	}

	@Override
	public void reset() {
	}

	@Override
	public boolean isValuesValid() {
		return true;
	}

	public static class UIInputWrapperBuilder extends AbstractInputBuilder<UIInputWrapperBuilder> {

		IBaseBuilder builder;
		UIComponent component;

		public UIInputWrapperBuilder(String id, IBaseBuilder builder) {
			this.id = id;
			this.builder = builder;
		}

		public UIInputWrapperBuilder(String id, UIComponent component) {
			this.id = id;
			this.component = component;
		}

		@SuppressWarnings("unchecked")
		@Override
		public <T extends UIComponent> T build() {
			// A component passed in directly takes precedence; otherwise the inner builder is
			// built here and the result is kept for later calls.
			if (component == null)
				component = builder.build();
			UICompositeWrapper wrapper = UICompositeWrapper.wrap(id, component);
			setValueExpressions(wrapper);
			return (T) wrapper;
		}

		@Override
		public InputType getInputType() {
			return InputType.RO_TEXT;
		}

	}
}
