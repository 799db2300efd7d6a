/*
 * Declares a chainable editor for one guide of type G, attached to a parent builder T. Setters
 * return the editor itself, end() returns to the parent, and guide()/setGuide read or replace the
 * guide being edited.
 */
package com.obviro.web.component.builders.chart3d;

import com.obviro.web.component.style.domain.IWebColor;

public interface IChartGuideBuilder<T, G> {
	public IChartGuideBuilder<T, G> range( double min, double max );

	public IChartGuideBuilder<T, G> fillColor( IWebColor fillColor );

	public IChartGuideBuilder<T, G> lineColor( IWebColor lineColor );

	public IChartGuideBuilder<T, G> textColor( IWebColor textColor );

	public IChartGuideBuilder<T, G> lineWidth( int lineWidth );

	public IChartGuideBuilder<T, G> lineDashed( boolean isDashed );

	public IChartGuideBuilder<T, G> fillAlpha( int fillAlpha );

	public IChartGuideBuilder<T, G> rightAxis( boolean isRightAxis );

	public IChartGuideBuilder<T, G> titleText( String text );

	/**
	 * Ends guide editing and returns the parent builder so the chain can go on with chart
	 * settings.
	 */
	public T end();

	public G guide();

	public IChartGuideBuilder<T, G> setGuide( G guide );
}
