package com.obviro.web.component.builders.chart3d;

import com.obviro.web.component.style.domain.IWebColor;

/**
 * Fluent builder for one chart guide; T is the parent builder returned by end(), G is the guide
 * type.
 */
public abstract interface IChartGuideBuilder<T, G> {
	public abstract IChartGuideBuilder<T, G> range( double paramDouble1, double paramDouble2 );

	public abstract IChartGuideBuilder<T, G> fillColor( IWebColor paramIWebColor );

	public abstract IChartGuideBuilder<T, G> lineColor( IWebColor paramIWebColor );

	public abstract IChartGuideBuilder<T, G> textColor( IWebColor paramIWebColor );

	public abstract IChartGuideBuilder<T, G> lineWidth( int paramInt );

	public abstract IChartGuideBuilder<T, G> lineDashed( boolean paramBoolean );

	public abstract IChartGuideBuilder<T, G> fillAlpha( int paramInt );

	public abstract IChartGuideBuilder<T, G> rightAxis( boolean paramBoolean );

	public abstract IChartGuideBuilder<T, G> titleText( String paramString );

	public abstract T end();

	public abstract G guide();

	/**
	 * Replaces the whole guide, discarding values set earlier through this builder.
	 */
	public abstract IChartGuideBuilder<T, G> setGuide( G paramG );
}
