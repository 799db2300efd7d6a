/*
 * Fluent builder contract for gating rendering or enabling on Perm values, optionally combined
 * with a boolean, and for binding attributes to value expressions. Bindings are given by attribute
 * name, expression and type, or as a ready ValueExpressionHolder. Every method except getVE
 * returns T.
 */
package com.obviro.web.component.builders.base;

import com.obviro.nvcore.aop.Perm;
import com.obviro.nvcore.el.ValueExpressionHolder;

public interface IBaseVEBuilder<T> extends IBaseBuilder {
	public T renderOn(Perm... perms);

	public T enabledOn(Perm... perms);

	public T renderOn(boolean expression, Perm... perms);

	public T enabledOn(boolean expression, Perm... perms);

	public T ve(String attribute, String expression, Class<?> type);

	public T ve(boolean condition, String attribute,
			String expression, Class<?> type);

	public T ve(String attribute, String expression, Class<?> type,
			Class<?> valueType, Object value);

	public <B extends IBaseVEBuilder<?>> ValueExpressionHolder getVE(
			String attribute, B builder);

	public T ve(ValueExpressionHolder ve);

	public T ve(String attribute, Object value, String expression,
			Class<?> type);
}
