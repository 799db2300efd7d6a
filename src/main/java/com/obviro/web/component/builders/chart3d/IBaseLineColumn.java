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
	public abstract T formatX( XFormat paramXFormat );

	public abstract T unit( String paramString );

	/**
	 * Values are taken in order as top, right, bottom, left.
	 */
	public abstract T margins( int... paramVarArgs );

	public abstract T gridLinesY( int paramInt );

	public abstract T gridLinesY( boolean paramBoolean, int paramInt );

	/**
	 * The boolean puts the unit before the value instead of after it.
	 */
	public abstract T unit( String paramString, boolean paramBoolean );

	public abstract T hideLegend();

	public abstract T bgColor( WebColor paramWebColor, double paramDouble );

	public abstract T bgTransparent();

	public abstract T minY( double paramDouble );

	public abstract T maxY( double paramDouble );

	public abstract T addSeries( String paramString1, String paramString2 );

	public abstract int numSeries();

	public abstract String getSeriesLabel( int paramInt );

	public abstract T addSeries( String paramString1, String paramString2, boolean paramBoolean );

	public abstract T addSeries( String paramString1, String paramString2, WebColor paramWebColor );

	public abstract T addSeries( String paramString1, String paramString2, WebColor paramWebColor, boolean paramBoolean );

	/**
	 * The first boolean shows values; the second puts the series on the secondary axis.
	 */
	public abstract T addSeries( String paramString1, String paramString2, WebColor paramWebColor, boolean paramBoolean1, boolean paramBoolean2 );

	public abstract T xField( String paramString );

	public abstract <G> IChartGuideBuilder<T, G> guide();

	public abstract T addGuide( ChartGuide paramChartGuide );

	public abstract T addGuides( List<ChartGuide> paramList );

	public abstract T clearGuides();

	public abstract void updateFormatX( XFormat paramXFormat );

	/**
	 * Only has an effect once the chart component has been built.
	 */
	public abstract T refreshSeries();

	public abstract SeriesBuilder<T> addSeriesWithOptions( String paramString1, String paramString2 );

	/**
	 * The third argument is accepted but not used.
	 */
	public abstract SeriesBuilder<T> addSeriesWithOptions( String paramString1, String paramString2, String paramString3 );

	public abstract T clearSeries();

	public abstract void refreshModel();

	public abstract int currentSeriesCount();
}
