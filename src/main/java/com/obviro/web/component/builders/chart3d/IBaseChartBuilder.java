/*
 * Declares the chainable setters common to chart builders: pixel or percent size, click listener,
 * bound value and decimal formatting. Each returns the self type T.
 */
package com.obviro.web.component.builders.chart3d;

import com.obviro.web.component.builders.base.IBaseVEBuilder;

public interface IBaseChartBuilder<T extends IBaseChartBuilder<T>> extends IBaseVEBuilder<T> {
	public T size( int width, int height );

	public T sizePercent( int width, int height );

	public T width( int width );

	public T height( int height );

	public T widthPercent( int width );

	public T heightPercent( int height );

	public T itemClickListener( String itemClickListener );

	public T value( Object value );

	public T digitsAfterDecimal( int count );

	public T noDecimal( boolean noDecimal );
}
