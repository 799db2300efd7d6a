package com.obviro.web.component.builders.chart3d;

import com.obviro.web.component.chart.XFormat;
import com.obviro.web.component.chart3d.SeriesBuilder;
import com.obviro.web.component.chart3d.config.ChartGuide;
import com.obviro.web.component.style.WebColor;

import java.util.List;

import javax.faces.component.UIComponent;

/**
 * Builder contract for line and column charts; R is the component the builder produces.
 */
public abstract interface IBaseLineColumn<T extends IBaseLineColumn<T, R>, R extends UIComponent> extends IBaseChartBuilder<T> {
	public abstract T formatX( XFormat format );

	public abstract T unit( String unit );

	/**
	 * Values are taken in order as top, right, bottom, left.
	 */
	public abstract T margins( int... margin );

	public abstract T gridLinesY( int approxCount );

	public abstract T gridLinesY( boolean expression, int approxCount );

	/**
	 * The boolean puts the unit before the value instead of after it.
	 */
	public abstract T unit( String unit, boolean asPrefix );

	public abstract T hideLegend();

	public abstract T bgColor( WebColor color, double opacity );

	public abstract T bgTransparent();

	public abstract T minY( double minY );

	public abstract T maxY( double maxY );

	public abstract T addSeries( String label, String property );

	public abstract int numSeries();

	public abstract String getSeriesLabel( int index );

	public abstract T addSeries( String label, String property, boolean isSecondary );

	public abstract T addSeries( String label, String property, WebColor color );

	public abstract T addSeries( String label, String property, WebColor color, boolean isSecondary );

	/**
	 * The first boolean shows values; the second puts the series on the secondary axis.
	 */
	public abstract T addSeries( String label, String property, WebColor color, boolean showValues, boolean isSecondary );

	public abstract T xField( String xField );

	public abstract <G> IChartGuideBuilder<T, G> guide();

	public abstract T addGuide( ChartGuide guide );

	public abstract T addGuides( List<ChartGuide> chartGuides );

	public abstract T clearGuides();

	public abstract void updateFormatX( XFormat formatX );

	/**
	 * Only has an effect once the chart component has been built.
	 */
	public abstract T refreshSeries();

	public abstract SeriesBuilder<T> addSeriesWithOptions( String label, String property );

	/**
	 * The third argument is accepted but not used.
	 */
	public abstract SeriesBuilder<T> addSeriesWithOptions( String label, String property, String tooltip );

	public abstract T clearSeries();

	public abstract void refreshModel();

	public abstract int currentSeriesCount();
}
