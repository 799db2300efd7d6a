/*
 * Self-typed builder contract for collecting components or other builders, optionally on a
 * condition, and clearing them; each call returns the concrete builder.
 */
package com.obviro.web.component.builders.base;

import java.util.List;

import javax.faces.component.UIComponent;

public interface IComponentBuilder<T extends IComponentBuilder<T>>
		extends IBaseBuilder {

	public T add(UIComponent component);

	public T add(IBaseBuilder builder);

	public T add(boolean condition, IBaseBuilder builder);

	public T add(boolean condition, UIComponent component);

	public T addAll(List<?> components);

	public T clear();
}
