package com.obviro.web.component.builders.chart3d;

import com.obviro.web.component.style.domain.IWebColor;

/**
 * Fluent builder for one chart guide; T is the parent builder returned by end(), G is the guide
 * type.
 */
public abstract interface IChartGuideBuilder<T, G> {
	public abstract IChartGuideBuilder<T, G> range( double min, double max );

	public abstract IChartGuideBuilder<T, G> fillColor( IWebColor fillColor );

	public abstract IChartGuideBuilder<T, G> lineColor( IWebColor lineColor );

	public abstract IChartGuideBuilder<T, G> textColor( IWebColor textColor );

	public abstract IChartGuideBuilder<T, G> lineWidth( int lineWidth );

	public abstract IChartGuideBuilder<T, G> lineDashed( boolean isDashed );

	public abstract IChartGuideBuilder<T, G> fillAlpha( int fillAlpha );

	public abstract IChartGuideBuilder<T, G> rightAxis( boolean isRightAxis );

	public abstract IChartGuideBuilder<T, G> titleText( String text );

	public abstract T end();

	public abstract G guide();

	/**
	 * Replaces the whole guide, discarding values set earlier through this builder.
	 */
	public abstract IChartGuideBuilder<T, G> setGuide( G guide );
}
