package com.obviro.web.component.builders.chart3d;

import com.obviro.web.component.builders.base.IBaseVEBuilder;

/**
 * Shared fluent options for all chart builders; each returns T so calls can be chained.
 */
public abstract interface IBaseChartBuilder<T extends IBaseChartBuilder<T>> extends IBaseVEBuilder<T> {
	public abstract T size( int width, int height );

	public abstract T sizePercent( int width, int height );

	public abstract T width( int width );

	public abstract T height( int height );

	public abstract T widthPercent( int width );

	public abstract T heightPercent( int height );

	public abstract T itemClickListener( String itemClickListener );

	public abstract T value( Object value );

	public abstract T digitsAfterDecimal( int count );

	/**
	 * true also sets the digits after the decimal point to 0.
	 */
	public abstract T noDecimal( boolean noDecimal );
}
