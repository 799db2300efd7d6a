/*
 * Turns a request carrying the "chat.typing" parameter into a TypingEvent for the event target,
 * and returns null when that parameter is missing. The listener passed to getInstance is only kept
 * and handed back by getEventListener.
 */
package com.obviro.web.component.input.decoders;

import com.obviro.web.component.composite.domain.CompositeEventDecoder;
import com.obviro.web.component.input.events.TypingEvent;

import java.util.HashMap;
import java.util.Map;

import javax.el.MethodExpression;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;

public class TypingDecoder implements
		CompositeEventDecoder<TypingEvent> {
	
	private static final String EVENT_TYPING = "chat.typing";
	MethodExpression listener;
	
	private TypingDecoder(MethodExpression listener) {
		this.listener = listener;
	}
	
	public static TypingDecoder getInstance(MethodExpression listener){
		return new TypingDecoder(listener);
	}

	@Override
	public TypingEvent processDecode(FacesContext facesContext,
			UIComponent component, UIComponent eventTarget) {
		// The request parameter map is copied into a HashMap, so the remove call below changes
		// only this local copy.
		Map<String, String> params = new HashMap<String, String>(facesContext.getExternalContext()
				.getRequestParameterMap());
		if (params.containsKey(EVENT_TYPING)) {
			params.remove(component.getClientId(facesContext));
			// Boolean.parseBoolean gives true only for "true" in any letter case; any other value,
			// such as "1" or "yes", gives false.
			boolean typing = Boolean.parseBoolean(params.get(EVENT_TYPING));
			return new TypingEvent(eventTarget, typing);
		}
	return null;
	}

	@Override
	public MethodExpression getEventListener() {
		return listener;
	}


}
