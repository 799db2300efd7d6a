/*
 * Holds the settings shared by all 3D chart builders: size, click listener, bound value, decimal
 * formatting, text labels, and a two-level map of chart properties. Setters store values in fields
 * and return the self type T, so calls chain on the concrete builder. Subclasses write chart
 * properties through chartSet, and read the fields and the props map when they build the
 * component. Labels are edited through a nested builder whose end() returns to the chart builder.
 */
package com.obviro.web.component.builders.chart3d;

import com.obviro.web.component.builders.base.BaseBuilder;
import com.obviro.web.component.chart3d.ChartOptions;
import com.obviro.web.component.chart3d.config.ChartLabel;
import com.obviro.web.component.domain.ConfigNode;
import com.obviro.web.component.style.WebColor;
import com.obviro.web.component.style.domain.TextAlign;
import com.obviro.web.component.util.ContextUtil;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

public abstract class Base3DBuilder<T extends Base3DBuilder<T>> extends BaseBuilder<T> implements IBaseChartBuilder<T> {
	protected List<ChartLabelBuilder<T>> labels;
	/**
	 * Chart properties grouped by config node, then by property name. Created lazily by the first
	 * chartSet call, so it is null until something is set.
	 */
	protected Map<ConfigNode, Map<String, Comparable<?>>> props;
	protected String itemClickListener;
	ChartOptions.ChartType type;
	Object value;
	String height;
	String id;
	String width;
	boolean isPercent;
	boolean polled;
	int digitsAfterDecimal;
	boolean noDecimal;

	public Base3DBuilder( String id, ChartOptions.ChartType type ) {
		this.id = id;
		this.type = type;
	}

	public T size( int width, int height ) {
		this.width = String.valueOf( width );
		this.height = String.valueOf( height );

		return ( T )this;
	}

	/**
	 * Stores the numbers with a percent sign, so sizePercent(50, 100) gives width "50%" and height
	 * "100%". The plain size setters store bare digits such as "50".
	 */
	public T sizePercent( int width, int height ) {
		this.width = String.valueOf( width + "%" );
		this.height = String.valueOf( height + "%" );

		return ( T )this;
	}

	public T width( int width ) {
		this.width = String.valueOf( width );

		return ( T )this;
	}

	public T height( int height ) {
		this.height = String.valueOf( height );

		return ( T )this;
	}

	public T widthPercent( int width ) {
		this.width = String.valueOf( width + "%" );

		return ( T )this;
	}

	public T heightPercent( int height ) {
		this.height = String.valueOf( height + "%" );

		return ( T )this;
	}

	public T itemClickListener( String itemClickListener ) {
		this.itemClickListener = itemClickListener;

		return ( T )this;
	}

	public T value( Object value ) {
		this.value = value;

		return ( T )this;
	}

	/**
	 * Each label gets an id equal to its position in the list (0, 1, 2, …). The label is added
	 * before it is configured, so later calls on the returned builder change the stored label.
	 */
	public ChartLabelBuilder<T> label() {
		if ( this.labels == null ) this.labels = Lists.newArrayList();

		ChartLabelBuilder lb = new ChartLabelBuilder( this, labels.size() );
		this.labels.add( lb );
		return lb;
	}

	public T digitsAfterDecimal( int count ) {
		this.digitsAfterDecimal = count;

		return ( T )this;
	}

	/**
	 * Passing true also resets digitsAfterDecimal to 0. Passing false leaves the current digit
	 * count as it is.
	 */
	public T noDecimal( boolean noDecimal ) {
		this.noDecimal = noDecimal;
		if ( noDecimal ) this.digitsAfterDecimal = 0;

		return ( T )this;
	}

	protected T chartSet( ConfigNode node, String property, Comparable value ) {
		return chartSet( node, property, value, false );
	}

	/**
	 * With append true and the property already present, the new value is joined as text to the
	 * old one: "a" then "b" is stored as "ab". Otherwise the value replaces any earlier one. A
	 * node seen for the first time gets a fresh inner map holding just this property.
	 */
	protected T chartSet( ConfigNode node, String property, Comparable value, boolean append ) {
		if ( props == null ) props = Maps.newHashMap();

		if ( props.containsKey( node ) ) {
			if ( (append) && (props.get( node ).containsKey( property )) ) {
				props.get( node ).put( property, String.valueOf( props.get( node ).get( property ) ) + value );
			} else
				props.get( node ).put( property, value );
		} else {
			Map propCategory = Maps.newHashMap();
			propCategory.put( property, value );
			props.put( node, propCategory );
		}

		return ( T )this;
	}

	/**
	 * Turns a flag into the 1/0 form: true gives 1 and false gives 0.
	 */
	public static int bool( boolean value ) {
		return value ? 1 : 0;
	}

	/**
	 * Edits one ChartLabel in place. The parent reference lets end() return to the chart builder
	 * and continue the chain.
	 */
	public static class ChartLabelBuilder<T extends Base3DBuilder<T>> {
		ChartLabel label;
		T parent;

		ChartLabelBuilder( T parent, int lid ) {
			this.parent = parent;
			this.label = ChartLabel.create( lid );
		}

		public ChartLabelBuilder<T> color( WebColor color ) {
			this.label.color = color;
			return this;
		}

		public ChartLabelBuilder<T> text( String text ) {
			this.label.text = text;
			return this;
		}

		public ChartLabelBuilder<T> textEL( String elExpression ) {
			this.label.textEL = ContextUtil.createValueExpression( elExpression, String.class );
			return this;
		}

		/**
		 * Wraps the text in <b>…</b> and replaces any earlier text. textEL sets a separate
		 * expression field and does not touch text.
		 */
		public ChartLabelBuilder<T> textBold( String text ) {
			this.label.text = String.format( "<b>%s</b>", new Object[]{ text } );
			return this;
		}

		public ChartLabelBuilder<T> width( String width ) {
			this.label.width = width;
			return this;
		}

		public ChartLabelBuilder<T> X( String x ) {
			this.label.x = x;
			return this;
		}

		public ChartLabelBuilder<T> Y( String y ) {
			this.label.y = y;
			return this;
		}

		public ChartLabelBuilder<T> textSize( int textSize ) {
			this.label.textSize = textSize;
			return this;
		}

		public ChartLabelBuilder<T> alignLeft() {
			this.label.align = TextAlign.LEFT;
			return this;
		}

		public ChartLabelBuilder<T> alignRight() {
			this.label.align = TextAlign.RIGHT;
			return this;
		}

		public ChartLabelBuilder<T> alignCenter() {
			this.label.align = TextAlign.CENTER;
			return this;
		}

		public ChartLabelBuilder<T> rotate( boolean rotate ) {
			this.label.rotate = rotate;
			return this;
		}

		/**
		 * Returns the builder that created this label, so chained calls go back to the chart
		 * settings.
		 */
		public T end() {
			return this.parent;
		}
	}
}
