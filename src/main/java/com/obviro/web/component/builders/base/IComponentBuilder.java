package com.obviro.web.component.builders.base;

import java.util.List;

import javax.faces.component.UIComponent;

/**
 * Self-typed builder so add and clear calls chain while keeping the concrete builder type.
 */
public abstract interface IComponentBuilder<T extends IComponentBuilder<T>>
		extends IBaseBuilder {

	public abstract T add(UIComponent component);

	public abstract T add(IBaseBuilder builder);

	public abstract T add(boolean condition, IBaseBuilder builder);

	public abstract T add(boolean condition, UIComponent component);

	public abstract T addAll(List<?> components);

	public abstract T clear();
}
