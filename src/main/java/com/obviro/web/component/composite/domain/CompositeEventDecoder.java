/*
 * Declares a decoder that builds a typed FacesEvent from a composite component and one of its
 * children, and exposes a MethodExpression listener for that event.
 */
package com.obviro.web.component.composite.domain;

import javax.el.MethodExpression;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.event.FacesEvent;

/**
 * 事件解码器
 *
 * @param <T> 解码得到的事件类型
 */
public interface CompositeEventDecoder<T extends FacesEvent> {

	public T processDecode(FacesContext context, UIComponent component, UIComponent child);

	public MethodExpression getEventListener();

}
