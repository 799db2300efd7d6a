/*
 * Collects inline CSS settings for a component builder and then hands control back to it. Every
 * setter lazily creates one Style, forwards the value to it and returns this builder, so calls
 * chain; end() or the public $ field returns to the parent builder's chain. overflow() returns a
 * helper that writes overflow-x and overflow-y into the same Style and then returns to this
 * builder. toString yields the accumulated style text, or null when no setter ran.
 */
package com.obviro.web.component.builders.base;

import com.obviro.web.component.style.Border;
import com.obviro.web.component.style.Margin;
import com.obviro.web.component.style.Padding;
import com.obviro.web.component.style.Shadow;
import com.obviro.web.component.style.Style;
import com.obviro.web.component.style.domain.ClearType;
import com.obviro.web.component.style.domain.Corner;
import com.obviro.web.component.style.domain.Cursor;
import com.obviro.web.component.style.domain.FloatType;
import com.obviro.web.component.style.domain.IWebColor;
import com.obviro.web.component.style.domain.OverFlowType;
import com.obviro.web.component.style.domain.TextAlign;
import com.obviro.web.component.style.domain.VAlignType;
import com.obviro.web.component.style.domain.ValueType;
import com.obviro.web.component.style.domain.WhiteSpace;

public class StyleBuilder<T extends IComponentBuilder<T>> {

	T parent;
	/**
	 * Created on first use by initStyle and null until then, which is what lets toString return
	 * null for an untouched builder.
	 */
	Style intStyle;

	/**
	 * Public alias of parent, set once in the constructor, so a chain can step back with .$ as
	 * well as with end().
	 */
	public T $;

	public StyleBuilder(T parent) {
		this.parent = parent;
		this.$ = parent;
	}

	public T end() {
		return this.parent;
	}

	public StyleBuilder<T> padding(int... values) {
		initStyle();
		this.intStyle.padding(values);
		return this;
	}

	public StyleBuilder<T> textAlign(TextAlign textAlign) {
		initStyle();
		this.intStyle.set(textAlign);
		return this;
	}

	public StyleBuilder<T> padding(Padding... padding) {
		initStyle();
		this.intStyle.padding(padding);
		return this;
	}

	public StyleBuilder<T> padding(Corner corner, int pixels) {
		initStyle();
		this.intStyle.padding(corner, pixels);
		return this;
	}

	public StyleBuilder<T> margin(int... values) {
		initStyle();
		this.intStyle.margin(values);
		return this;
	}

	public StyleBuilder<T> margin(Margin... margin) {
		initStyle();
		this.intStyle.margin(margin);
		return this;
	}

	public StyleBuilder<T> margin(Corner corner, int pixels) {
		initStyle();
		this.intStyle.margin(corner, pixels);
		return this;
	}

	public StyleBuilder<T> border(Border border) {
		initStyle();
		this.intStyle.border(border);
		return this;
	}

	public StyleBuilder<T> shadow(Shadow shadow) {
		initStyle();
		this.intStyle.shadow(shadow);
		return this;
	}

	public StyleBuilder<T> valign(VAlignType value) {
		initStyle();
		this.intStyle.valign(value);
		return this;
	}

	public StyleBuilder<T> size(int width, int height) {
		initStyle();
		this.intStyle.size(width, height, ValueType.PIXELS);
		return this;
	}

	/**
	 * Applies a pixel size only when the expression is true; otherwise the chain continues and no
	 * Style is created.
	 */
	public StyleBuilder<T> size(boolean expression, int width, int height) {
		if (expression) {
			size(width, height);
		}
		return this;
	}

	public StyleBuilder<T> sizePercent(int width, int height) {
		initStyle();
		this.intStyle.size(width, height, ValueType.PERCENT);
		return this;
	}

	public StyleBuilder<T> size(int width, int height, ValueType unit) {
		initStyle();
		this.intStyle.size(width, height, unit);
		return this;
	}

	public StyleBuilder<T> height(int pixels) {
		initStyle();
		this.intStyle.height(pixels);
		return this;
	}

	public StyleBuilder<T> height(int value, ValueType unit) {
		initStyle();
		this.intStyle.height(value, unit);
		return this;
	}

	public StyleBuilder<T> heightPercent(int value) {
		initStyle();
		this.intStyle.height(value, ValueType.PERCENT);
		return this;
	}

	public StyleBuilder<T> width(int pixels) {
		initStyle();
		this.intStyle.width(pixels);
		return this;
	}

	public StyleBuilder<T> width(int value, ValueType unit) {
		initStyle();
		this.intStyle.width(value, unit);
		return this;
	}

	public StyleBuilder<T> widthPercent(int value) {
		initStyle();
		this.intStyle.width(value, ValueType.PERCENT);
		return this;
	}

	public StyleBuilder<T> bgColor(IWebColor bgColor) {
		initStyle();
		this.intStyle.bgColor(bgColor);
		return this;
	}

	public StyleBuilder<T> color(IWebColor foreColor) {
		initStyle();
		this.intStyle.color(foreColor);
		return this;
	}

	public StyleBuilder<T> cursor(Cursor cursor) {
		initStyle();
		this.intStyle.cursor(cursor);
		return this;
	}

	public StyleBuilder<T> lineHeight(int lineHeight) {
		initStyle();
		this.intStyle.lineHeight(lineHeight);
		return this;
	}

	public StyleBuilder<T> lineHeightPixels(int lineHeight) {
		initStyle();
		this.intStyle.lineHeightPixels(lineHeight);
		return this;
	}

	public StyleBuilder<T> whitespace(WhiteSpace whiteSpace) {
		initStyle();
		this.intStyle.whiteSpace(whiteSpace);
		return this;
	}

	public StyleBuilder<T> floating(FloatType floatType) {
		initStyle();
		this.intStyle.set(floatType);
		return this;
	}

	public StyleBuilder<T> clear(ClearType clearType) {
		initStyle();
		this.intStyle.set(clearType);
		return this;
	}

	public StyleBuilder<T> overflow(OverFlowType value) {
		initStyle();
		// Unlike the enum-based setters, this builds the whole declaration text itself:
		// "overflow:" followed by the enum's value().
		this.intStyle.overflow("overflow:" + value.value());
		return this;
	}

	/**
	 * The Style is created before the helper is handed out because X, Y and X_Y call getStyle()
	 * directly, which would otherwise return null.
	 */
	public StyleBuilder.OverFlowStyle<T> overflow() {
		initStyle();
		return new StyleBuilder.OverFlowStyle<T>(this);
	}

	Style getStyle() {
		return this.intStyle;
	}

	/**
	 * Returns null rather than an empty string when no setter has created a Style.
	 */
	@Override
	public String toString() {
		if (this.intStyle != null) {
			return this.intStyle.asStyle();
		}
		return null;
	}

	/**
	 * Later calls keep the existing Style, so settings from earlier calls accumulate instead of
	 * being reset.
	 */
	void initStyle() {
		if (this.intStyle == null) {
			this.intStyle = new Style();
		}
	}

	/**
	 * Second step of overflow(): each method writes overflow-x, overflow-y or both as full
	 * declarations into the referenced builder's Style and returns that builder, so the chain
	 * resumes there.
	 */
	public static class OverFlowStyle<T extends IComponentBuilder<T>> {
		StyleBuilder<T> ref;

		/**
		 * Package-private, so outside this package the helper is obtained only through overflow(),
		 * which creates the Style first.
		 */
		OverFlowStyle(StyleBuilder<T> ref) {
			this.ref = ref;
		}

		public StyleBuilder<T> X(OverFlowType type) {
			this.ref.getStyle().overflowX("overflow-x:" + type.value());
			return this.ref;
		}

		public StyleBuilder<T> Y(OverFlowType type) {
			this.ref.getStyle().overflowY("overflow-y:" + type.value());
			return this.ref;
		}

		public StyleBuilder<T> X_Y(OverFlowType typeX, OverFlowType typeY) {
			this.ref.getStyle().overflowX("overflow-x:" + typeX.value());
			this.ref.getStyle().overflowY("overflow-y:" + typeY.value());
			return this.ref;
		}
	}
}
