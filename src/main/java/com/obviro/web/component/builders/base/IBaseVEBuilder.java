package com.obviro.web.component.builders.base;

import com.obviro.nvcore.aop.Perm;
import com.obviro.nvcore.el.ValueExpressionHolder;

/**
 * Builder whose fluent methods return T, tying visibility, enablement and value expressions to a
 * component.
 */
public abstract interface IBaseVEBuilder<T> extends IBaseBuilder {
	public abstract T renderOn(Perm... perms);

	public abstract T enabledOn(Perm... perms);

	public abstract T renderOn(boolean expression, Perm... perms);

	public abstract T enabledOn(boolean expression, Perm... perms);

	public abstract T ve(String attribute, String expression, Class<?> type);

	public abstract T ve(boolean condition, String attribute,
			String expression, Class<?> type);

	public abstract T ve(String attribute, String expression, Class<?> type,
			Class<?> valueType, Object value);

	/**
	 * Fetches the expression holder bound to an attribute of the given builder.
	 */
	public abstract <B extends IBaseVEBuilder<?>> ValueExpressionHolder getVE(
			String attribute, B builder);

	public abstract T ve(ValueExpressionHolder ve);

	public abstract T ve(String attribute, Object value, String expression,
			Class<?> type);
}
