/*
 * Declares the contract for line/column chart builders. It covers axis format, units, margins,
 * grid lines, legend, background, series and guides, plus methods that apply changes to a
 * component of type R that has already been built. Setters return the self type T so calls can
 * chain, and addSeriesWithOptions returns a series builder bound to T.
 */
package com.obviro.web.component.builders.chart3d;

import com.obviro.web.component.chart.XFormat;
import com.obviro.web.component.chart3d.SeriesBuilder;
import com.obviro.web.component.chart3d.config.ChartGuide;
import com.obviro.web.component.style.WebColor;

import java.util.List;

import javax.faces.component.UIComponent;

public interface IBaseLineColumn<T extends IBaseLineColumn<T, R>, R extends UIComponent> extends IBaseChartBuilder<T> {
	public T formatX( XFormat format );

	public T unit( String unit );

	public T margins( int... margin );

	public T gridLinesY( int approxCount );

	public T gridLinesY( boolean expression, int approxCount );

	public T unit( String unit, boolean asPrefix );

	public T hideLegend();

	public T bgColor( WebColor color, double opacity );

	public T bgTransparent();

	public T minY( double minY );

	public T maxY( double maxY );

	public T addSeries( String label, String property );

	public int numSeries();

	public String getSeriesLabel( int index );

	public T addSeries( String label, String property, boolean isSecondary );

	public T addSeries( String label, String property, WebColor color );

	public T addSeries( String label, String property, WebColor color, boolean isSecondary );

	public T addSeries( String label, String property, WebColor color, boolean showValues, boolean isSecondary );

	public T xField( String xField );

	/**
	 * The guide type G is chosen by the caller. BaseLineColumn supplies builders that hold
	 * ChartGuide objects.
	 */
	public <G> IChartGuideBuilder<T, G> guide();

	public T addGuide( ChartGuide guide );

	public T addGuides( List<ChartGuide> chartGuides );

	public T clearGuides();

	public void updateFormatX( XFormat formatX );

	public T refreshSeries();

	public SeriesBuilder<T> addSeriesWithOptions( String label, String property );

	public SeriesBuilder<T> addSeriesWithOptions( String label, String property, String tooltip );

	public T clearSeries();

	public void refreshModel();

	public int currentSeriesCount();
}
