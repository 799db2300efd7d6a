/*
 * Adds series, guides, axis options and a link to a built component to the 3D builder base, for
 * line/column style charts. Construction runs shared defaults first, then the subclass's
 * initCommon, so a subclass can override a default by writing the same node and property again.
 * Guides are collected as guide builders and only written into the GUIDES property as concatenated
 * text by passthruCommon. After build has stored a component through create, the refresh and
 * update methods push later changes straight to that component.
 */
package com.obviro.web.component.builders.chart3d;

import com.obviro.web.component.chart.XFormat;
import com.obviro.web.component.chart3d.ChartOptions;
import com.obviro.web.component.chart3d.ChartSeries;
import com.obviro.web.component.chart3d.SeriesBuilder;
import com.obviro.web.component.chart3d.UIChart3D;
import com.obviro.web.component.chart3d.config.BaseProperty;
import com.obviro.web.component.chart3d.config.ChartGuide;
import com.obviro.web.component.style.WebColor;
import com.obviro.web.component.style.domain.IWebColor;
import com.google.common.collect.Lists;

import java.util.List;

public abstract class BaseLineColumn<T extends BaseLineColumn<T, R>, R extends UIChart3D> extends Base3DBuilder<T>  implements IBaseLineColumn<T, R> {
	/**
	 * Tag names for margins(), matched by position: the first value is top, the second right, and
	 * so on.
	 */
	protected static final String[] MARGINS = { "top", "right", "bottom", "left" };
	protected List<ChartSeries> series;
	protected List<IChartGuideBuilder<T, ChartGuide>> guides;
	protected String xField;
	protected XFormat formatX;
	protected double minY;
	protected double maxY;
	protected boolean dualAxis;
	protected String wmode;
	/**
	 * The component made by the first build. create() sets it once, and the refresh and update
	 * methods do nothing while it is null.
	 */
	private R reference;

	/**
	 * The series list exists before the init methods run. initCommon is called from this
	 * constructor, so in a subclass it runs before that subclass's own field initializers.
	 */
	public BaseLineColumn( String id, ChartOptions.ChartType type ) {
		super(id, type);
		this.series = Lists.newArrayList();
		init();
		initCommon();
	}
	private void init() {
		chartSet( BaseProperty.GENERAL, "font", "Tahoma" );
		chartSet( BaseProperty.STRINGS, "no_data", "No data is available for this chart" );
		chartSet( BaseProperty.PLOT_AREA, "margins", "<top>30</top><bottom>30</bottom>" );
	}

	protected abstract void initCommon();

	public T formatX( XFormat format ) {
		this.formatX = format;

		return ( T )this;
	}

	public T unit( String unit ) {
		return unit( unit, false );
	}

	/**
	 * Values are matched to MARGINS in order, so at most four can be given. margins(10, 20) stores
	 * "<top>10</top><right>20</right>" and replaces the default margins set in init.
	 */
	public T margins( int... margin ) {
		String mStr = "";
		for ( int i = 0; i < margin.length; ++i ) {
			mStr = mStr + String.format( "<%s>%d</%s>", new Object[]{ MARGINS[i], Integer.valueOf( margin[i] ), MARGINS[i] } );
		}

		return chartSet( BaseProperty.PLOT_AREA, "margins", mStr );
	}

	/**
	 * Writes the same approximate count to both the right and left grid.
	 */
	public T gridLinesY( int approxCount ) {
		chartSet( BaseProperty.GRID, "y_right", String.format( "<approx_count>%d</approx_count>", new Object[]{ Integer.valueOf( approxCount ) } ) );
		chartSet( BaseProperty.GRID, "y_left", String.format( "<approx_count>%d</approx_count>", new Object[]{ Integer.valueOf( approxCount ) } ) );

		return ( T )this;
	}

	public T minY( double minY ) {
		this.minY = minY;

		return ( T )this;
	}

	public T maxY( double maxY ) {
		this.maxY = maxY;

		return ( T )this;
	}

	public T gridLinesY( boolean expression, int approxCount ) {
		if ( expression ) gridLinesY( approxCount );

		return ( T )this;
	}

	/**
	 * Sets the balloon text and the value-axis unit. unit("%") gives the balloon text "{series} -
	 * {title} ({value}%)". With asPrefix true, "$" gives "($" + "{value})" and adds a left unit
	 * position. Either form replaces any value-axis entry stored before.
	 */
	public T unit( String unit, boolean asPrefix ) {
		if ( !(asPrefix) ) {
			chartSet( BaseProperty.COLUMN, "balloon_text", "{series} - {title} ({value}" + unit + ")" );
			return chartSet( BaseProperty.VALUES, "value", "<unit>" + unit + "</unit>" );
		}
		chartSet( BaseProperty.COLUMN, "balloon_text", "{series} - {title} (" + unit + "{value})" );
		return chartSet( BaseProperty.VALUES, "value", "<unit>" + unit + "</unit><unit_position>left</unit_position>" );
	}

	public T hideLegend() {
		return chartSet( BaseProperty.LEGEND, "enabled", Integer.valueOf( 0 ) );
	}

	public T bgColor( WebColor color, double opacity ) {
		chartSet( BaseProperty.BACKGROUND, "color", color.hex() );
		return chartSet( BaseProperty.BACKGROUND, "alpha", Double.valueOf( opacity ) );
	}

	public T bgTransparent() {
		this.wmode = "transparent";
		return ( T )this;
	}

	public T addSeries( String label, String property ) {
		this.series.add( ChartSeries.create( label, property ) );

		return ( T )this;
	}

	public int numSeries() {
		if ( this.series != null ) {
			return this.series.size();
		}
		return 0;
	}

	/**
	 * Returns "" only when the element at index is null. An index outside the list is passed
	 * straight to List.get.
	 */
	public String getSeriesLabel( int index ) {
		ChartSeries s = this.series.get( index );
		if ( s != null ) {
			return s.label;
		}
		return "";
	}

	public T addSeries( String label, String property, boolean isSecondary ) {
		this.series.add( ChartSeries.create( label, property ).secondary( isSecondary ) );

		return ( T )this;
	}

	public T addSeries( String label, String property, WebColor color ) {
		this.series.add( ChartSeries.create( label, property, color ) );

		return ( T )this;
	}

	public T addSeries( String label, String property, WebColor color, boolean isSecondary ) {
		this.series.add( ChartSeries.create( label, property, color ).secondary( isSecondary ) );

		return ( T )this;
	}

	public T addSeries( String label, String property, WebColor color, boolean showValues, boolean isSecondary ) {
		this.series.add( ChartSeries.create( label, property, color, showValues ).secondary( isSecondary ) );

		return ( T )this;
	}

	public T xField( String xField ) {
		this.xField = xField;

		return ( T )this;
	}

	/**
	 * The new guide's id is the current list size, so ids follow the order in which guides are
	 * added.
	 */
	public IChartGuideBuilder<T, ChartGuide> guide() {
		if ( this.guides == null ) this.guides = Lists.newArrayList();

		IChartGuideBuilder g = new ChartGuideBuilder( this, this.guides.size() );
		this.guides.add( g );
		return g;
	}

	/**
	 * Overwrites the given guide's gid with its position in the list, keeping ids in order. The
	 * guide object itself is stored, not a copy made here.
	 */
	public T addGuide( ChartGuide guide ) {
		if ( this.guides == null ) this.guides = Lists.newArrayList();

		IChartGuideBuilder g = new ChartGuideBuilder( this, this.guides.size() );
		guide.gid = this.guides.size();
		g.setGuide( guide );
		this.guides.add( g );

		return ( T )this;
	}

	public T addGuides( List<ChartGuide> chartGuides ) {
		if ( chartGuides != null ) {
			if ( this.guides == null ) this.guides = Lists.newArrayList();

			for ( ChartGuide guide : chartGuides ) {
				addGuide( guide );
			}
		}
		return ( T )this;
	}

	/**
	 * Also removes the GUIDES node from props, so guide text written by an earlier passthruCommon
	 * is not sent with the next options.
	 */
	public T clearGuides() {
		if ( this.guides != null ) this.guides.clear();

		if ( (this.props != null) && (this.props.containsKey( BaseProperty.GUIDES )) ) {
			this.props.remove( BaseProperty.GUIDES );
		}
		return ( T )this;
	}

	/**
	 * Only acts after build has linked a component. Before that, the format set through formatX is
	 * applied at build time instead.
	 */
	public void updateFormatX( XFormat formatX ) {
		if ( hasReference() ) getReference().setFormatX( formatX );
	}

	/**
	 * Delegates to the subclass's updateCommon for the linked component, and does nothing when no
	 * component has been built.
	 */
	public T refreshSeries() {
		if ( hasReference() ) updateCommon( getReference() );

		return ( T )this;
	}

	public SeriesBuilder<T> addSeriesWithOptions( String label, String property ) {
		ChartSeries s = ChartSeries.create( label, property );
		this.series.add( s );
		return SeriesBuilder.create( ( T )this, s );
	}

	public SeriesBuilder<T> addSeriesWithOptions( String label, String property, String tooltip ) {
		return addSeriesWithOptions( label, property );
	}

	/**
	 * Marks a linked component as new after the series are cleared.
	 */
	public T clearSeries() {
		if ( this.series != null ) {
			this.series.clear();
			if ( hasReference() ) getReference().setIsNew( true );
		}

		return ( T )this;
	}

	public void refreshModel() {
		if ( hasReference() ) getReference().setValue( this.value );
	}

	protected abstract void updateCommon( R chart );

	public int currentSeriesCount() {
		if ( this.series != null ) {
			return this.series.size();
		}
		return 0;
	}

	protected boolean hasReference() {
		return this.reference != null;
	}

	protected R getReference() {
		return this.reference;
	}

	/**
	 * Keeps only the first component passed in. Later calls ignore their argument and return the
	 * stored one, so repeated builds reuse the same component.
	 */
	protected R create( R reference ) {
		if ( this.reference == null ) this.reference = reference;

		return this.reference;
	}

	/**
	 * Joins the text of every guide, in list order, into the GUIDES "default" property, replacing
	 * earlier guide text. An empty or null list leaves props unchanged.
	 */
	protected void passthruCommon() {
		if ( (this.guides != null) && (this.guides.size() > 0) ) {
			StringBuilder sb = new StringBuilder();
			for ( IChartGuideBuilder g : this.guides ) {
				sb.append( g.guide().toString() );
			}
			chartSet( BaseProperty.GUIDES, "default", sb.toString() );
		}
	}

	/**
	 * Edits one ChartGuide held by the builder. setGuide can swap in a guide made elsewhere, as
	 * addGuide does.
	 */
	public static class ChartGuideBuilder<T extends IBaseChartBuilder<T>> implements IChartGuideBuilder<T, ChartGuide> {
		ChartGuide guide;
		T parent;

		ChartGuideBuilder( T parent, int gid ) {
			this.parent = parent;
			this.guide = ChartGuide.create( gid );
		}

		public IChartGuideBuilder<T, ChartGuide> range( double min, double max ){
			this.guide.rangeMin = min;
			this.guide.rangeMax = max;

			return this;
		}

		public IChartGuideBuilder<T, ChartGuide> fillColor( IWebColor fillColor ) {
			this.guide.fillColor = fillColor;

			return this;
		}

		public IChartGuideBuilder<T, ChartGuide> lineColor( IWebColor lineColor ){
			this.guide.lineColor = lineColor;

			return this;
		}

		public IChartGuideBuilder<T, ChartGuide> textColor( IWebColor textColor ){
			this.guide.textColor = textColor;

			return this;
		}

		public IChartGuideBuilder<T, ChartGuide> lineWidth( int lineWidth ){
			this.guide.linewidth = lineWidth;

			return this;
		}

		public IChartGuideBuilder<T, ChartGuide> lineDashed( boolean isDashed ){
			this.guide.lineDashed = isDashed;

			return this;
		}

		public IChartGuideBuilder<T, ChartGuide> fillAlpha( int fillAlpha ){
			this.guide.fillAlpha = fillAlpha;

			return this;
		}

		public IChartGuideBuilder<T, ChartGuide> rightAxis( boolean isRightAxis ){
			this.guide.isRightAxis = isRightAxis;

			return this;
		}

		public IChartGuideBuilder<T, ChartGuide> titleText( String text ){
			this.guide.textTitle = text;

			return this;
		}

		public T end() {
			return this.parent;
		}

		public ChartGuide guide() {
			return this.guide;
		}

		/**
		 * Replaces the guide made in the constructor. The replacement keeps whatever gid it
		 * already carries.
		 */
		public IChartGuideBuilder<T, ChartGuide> setGuide( ChartGuide guide ) {
			this.guide = guide;
			return this;
		}
	}
}
