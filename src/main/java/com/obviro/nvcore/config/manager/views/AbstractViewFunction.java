package com.obviro.nvcore.config.manager.views;

import java.io.Serializable;

/**
 * Base of the attribute view functions; keeps the tooltip that the view is given.
 *
 * @param <T> the concrete function
 */
public abstract class AbstractViewFunction<T extends AbstractViewFunction<T>> implements IViewFunction<T>, Serializable {
	private static final long serialVersionUID = 4049713785478829190L;

	protected String tooltipId;
	protected Object tooltipContext;

	@SuppressWarnings("unchecked")
	@Override
	public T tooltip(String ttMgrId, Object contextValue) {
		this.tooltipId = ttMgrId;
		this.tooltipContext = contextValue;
		// The cast is right only when a subclass names itself as T.
		return (T) this;
	}
}
