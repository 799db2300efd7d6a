/*
 * Builds a ColumnBarChart component from the settings gathered by the line/column base. It adds
 * column defaults and column-type switches, all written as chart properties. build() creates the
 * component on the first call and reuses it after that, copying every field, the labels and the
 * props map onto it each time. updateCommon pushes only the x field, the series and the guide text
 * to a component that already exists.
 */
package com.obviro.web.component.builders.chart3d;

import com.obviro.web.component.chart.events.ItemSelectEvent;
import com.obviro.web.component.chart3d.ChartOptions;
import com.obviro.web.component.chart3d.ColumnBarChart;
import com.obviro.web.component.chart3d.config.BaseProperty;
import com.obviro.web.component.chart3d.config.ChartLabel;
import com.obviro.web.component.util.ContextUtil;
import com.google.common.collect.Lists;

import java.util.List;

import javax.faces.component.UIComponent;

import org.apache.commons.collections.CollectionUtils;

public class Column3DBuilder extends BaseLineColumn<Column3DBuilder, ColumnBarChart> {
	public Column3DBuilder( String id, ChartOptions.ChartType type ) {
		super( id, type );
	}

	/**
	 * BAR and BAR_STACKED get general type "bar", and every other chart type gets "column". Both
	 * frequency entries start out as "<frequency>15</frequency>" for categories and
	 * "<frequency>2</frequency>" for values. Append has no effect here because neither property is
	 * set yet.
	 */
	protected void initCommon() {
		chartSet( BaseProperty.GENERAL, "type", ( ( (type != ChartOptions.ChartType.BAR) && (type != ChartOptions.ChartType.BAR_STACKED) ) ? "column" : "bar" ) );
		chartSet( BaseProperty.GENERAL, "depth", Integer.valueOf( 15 ) );
		chartSet( BaseProperty.COLUMN, "grow_time", Integer.valueOf( 1 ) );
		chartSet( BaseProperty.COLUMN, "grow_effect", "strong" );
		chartSet( BaseProperty.COLUMN, "alpha", Integer.valueOf( 70 ) );
		chartSet( BaseProperty.COLUMN, "balloon_text", "{series} - {title} ({value})" );
		chartSet( BaseProperty.VALUES, "category", String.format( "<frequency>%d</frequency>", new Object[]{ Integer.valueOf( 15 ) } ), true );
		chartSet( BaseProperty.VALUES, "value", String.format( "<frequency>%d</frequency>", new Object[]{ Integer.valueOf( 2 ) } ), true );
	}

	public Column3DBuilder animation( boolean enabled ) {
		return chartSet( BaseProperty.COLUMN, "grow_time", Integer.valueOf( enabled ? 1 : 0 ) );
	}

	/**
	 * The category frequency replaces the stored one. The value fragment is appended as text to
	 * whatever value fragment is already stored.
	 */
	public Column3DBuilder frequency( int category, int value ) {
		chartSet( BaseProperty.VALUES, "category", String.format( "<frequency>%d</frequency>", new Object[]{ Integer.valueOf( category ) } ), false );
		return chartSet( BaseProperty.VALUES, "value", String.format( "<frequency>%d</frequency>", new Object[]{ Integer.valueOf( value ) } ), true );
	}

	public Column3DBuilder typeClustered() {
		return chartSet( BaseProperty.COLUMN, "type", "clustered" );
	}

	public Column3DBuilder typeStacked() {
		return chartSet( BaseProperty.COLUMN, "type", "stacked" );
	}

	public Column3DBuilder typeStackedPercent() {
		return chartSet( BaseProperty.COLUMN, "type", "100% stacked" );
	}

	public Column3DBuilder type3DColumn() {
		return chartSet( BaseProperty.COLUMN, "type", "3d column" );
	}

	/**
	 * Sets x field and series only when both are non-null, then rewrites the guide text in props.
	 * The options object on the component is not rebuilt here.
	 */
	protected void updateCommon( ColumnBarChart chart ) {
		if ( (this.xField != null) && (this.series != null) ) {
			chart.setXField( this.xField );
			chart.setSeries( this.series );
		}

		passthruCommon();
	}

	/**
	 * Guide text is written into props before the options are created, so guides added since the
	 * last build are included.
	 */
	public <T extends UIComponent> T build() {
		ColumnBarChart reference;
		if ( !(hasReference()) ) {
			reference = create( new ColumnBarChart( this.id ) );
		} else {
			reference = getReference();
		}

		passthruCommon();

		reference.polled = this.polled;
		reference.setNumbersAfterDecimal( this.digitsAfterDecimal );

		reference.setWidth( this.width );
		reference.setHeight( this.height );
		reference.setValue( this.value );
		reference.setXField( this.xField );
		reference.setFormatX( this.formatX );
		reference.setSeries( this.series );

		// The label list is only replaced when labels exist. With none, the component keeps any
		// labels from an earlier build.
		if ( CollectionUtils.isNotEmpty( this.labels ) ) {
			List<ChartLabel> lbls = Lists.newArrayList();
			for ( Base3DBuilder.ChartLabelBuilder<Column3DBuilder> l : this.labels ) {
				lbls.add( l.label );
			}
			reference.setLabels( lbls );
		}

		// A new options object is made from the chart type and the current props map on every
		// build.
		reference.setOptions( ChartOptions.create( this.type ).setProps( this.props ) );

		if ( this.itemClickListener != null ) {
			reference.setItemSelectListener( ContextUtil.voidMethodExpression( this.itemClickListener, ItemSelectEvent.class ) );
		}

		setValueExpressions( reference );
		return ( T )reference;
	}
}
