/*
 * Builds HtmlOutputText elements. Chained calls set the value, escaping, span handling, color,
 * heading level, tooltip and converter, and build() copies them onto a new output. A heading level
 * wraps the value, or its value expression, in an <hN> tag that carries the class and style.
 * TextInputReadOnly adapts this to the input-builder form by wrapping either a given TextBuilder's
 * output or its own plain output in a UICompositeWrapper under the input's id.
 */
package com.obviro.web.component.builders.core;

import com.obviro.nvcore.el.ValueExpressionHolder;
import com.obviro.web.component.builders.base.AbstractBuilder;
import com.obviro.web.component.builders.base.AbstractInputBuilder;
import com.obviro.web.component.builders.base.BuilderUtil;
import com.obviro.web.component.composite.UICompositeWrapper;
import com.obviro.web.component.ifw.html.HtmlOutputText;
import com.obviro.web.component.layout.forms.InputType;
import com.obviro.web.component.style.domain.IWebColor;

import javax.faces.component.UIComponent;
import javax.faces.convert.Converter;

public class TextBuilder extends AbstractBuilder<TextBuilder, HtmlOutputText> {
	Object value;
	/**
	 * html is passed to setEscape, so true means the text is escaped.
	 */
	boolean html = true;
	boolean nospan;
	IWebColor color;
	int header;
	boolean defaultToolTip;
	Converter converter;
	String tooltip;
	
	/**
	 * Turns off escaping and the span. html(boolean) does the same but keeps the span when given
	 * true.
	 */
	public TextBuilder html() {
		this.html = false;
		this.nospan = true;
		return this;
	}
	
	public TextBuilder converter(Converter converter) {
		this.converter = converter;
		return this;
	}
	
	public TextBuilder html(boolean showSpan) {
		this.html = false;
		this.nospan = !showSpan;
		return this;
	}
	
	public TextBuilder color(IWebColor color) {
		this.color = color;
		return this;
	}
	
	public TextBuilder h1() {
		return header(1);
	}
	
	public TextBuilder h2() {
		return header(2);
	}
	
	public TextBuilder h3() {
		return header(3);
	}
	
	public TextBuilder heading() {
		return header(3);
	}
	
	public TextBuilder headingSub() {
		return header(4);
	}
	
	public TextBuilder h4() {
		return header(4);
	}
	
	public TextBuilder h5() {
		return header(5);
	}
	
	public TextBuilder h6() {
		return header(6);
	}
	
	/**
	 * Every heading shortcut lands here. It turns off escaping so the generated tag renders, and
	 * keeps the span. heading() and h3() both give level 3; headingSub() and h4() both give level
	 * 4.
	 */
	private TextBuilder header(int size) {
		this.html = false;
		this.nospan = false;
		this.header = size;
		return this;
	}
	
	
	public TextBuilder nospan() {
		this.nospan = true;
		return this;
	}

	public TextBuilder defaultTitleTip(boolean useDefault) {
		this.defaultToolTip = useDefault;
		return this;
	}
	
	public TextBuilder value(Object value) {
		this.value = value;
		return this;
	}

	public TextBuilder tooltip(String tooltip) {
		this.tooltip = tooltip;
		return this;
	}


	public static class TextInputReadOnly extends AbstractInputBuilder<TextInputReadOnly> {
		TextBuilder text;
		public TextInputReadOnly(String id) {
			this.id = id;
		}
		
		public TextInputReadOnly(TextBuilder text, String id) {
			this(id);
			this.text = text;
		}
		
		@Override
		public <T extends UIComponent> T build() {
			// When a TextBuilder is wrapped, its own rendered flag decides visibility, and this
			// builder's value and expressions are not used.
			if(text != null) {
				UICompositeWrapper wrapper = UICompositeWrapper.wrap(id, text.build());
				wrapper.setRendered(text.isRendered());
				return (T)wrapper;
			}
			
			HtmlOutputText output = create(new HtmlOutputText());
			if(value != null) {
				output.setValue(value);
			}
			passthru(output);
			setValueExpressions(output);
			return (T)UICompositeWrapper.wrap(id, output);
		}

		@Override
		public InputType getInputType() {
			return InputType.RO_TEXT;
		}
		
	}

	@Override
	public <T extends UIComponent> T build() {
		HtmlOutputText output = create(new HtmlOutputText());
		output.setNospan(nospan);
		output.setEscape(html);
		output.setStyle(getStyle());
		output.setStyleClass(styleClass);
		if(converter != null) {
			output.setConverter(converter);
		}
		
		// An explicit tooltip wins. Otherwise defaultTitleTip(true) uses the value's text, and
		// nothing is set when the value is null.
		if(tooltip != null) {
			output.setTitle(tooltip);
		} else if (defaultToolTip) {
			if(value != null) { 
				output.setTitle(value.toString());
			}
		}
		
		if(header > 0) {
			String hsc = styleClass != null ? String.format(" class=\"%s\"", styleClass) : "";
			String hstyle = getStyle() != null ? String.format(" style=\"%s\"", getStyle()) : "";
			// With a value expression, the tag is written around the expression text itself before
			// setValueExpressions runs. For example, level 2 with class "x" turns #{a.b} into <h2
			// class="x">#{a.b}</h2>.
			if(hasVE("value")) {
				ValueExpressionHolder h = getVE("value");
				String val = String.format("<h%d%s%s>%s</h%d>", header, hsc, hstyle, h.getExpression(), header);
				h.setExpression(val);	
			} else {
				String val = String.format("<h%d%s%s>%s</h%d>", header, hsc, hstyle, value, header);
				output.setValue(val);
			}
		} else {
			output.setValue(value);
		}
		
		// The color runs after the style was set, so it is appended to the builder's style rather
		// than replacing it.
		setColor(output);
		passthru(output);
		setValueExpressions(output);
		return (T)output;
	}

	private void setColor(final HtmlOutputText text) {
		if(color != null) {
			text.setStyle(BuilderUtil.appendStyle(text.getStyle(), color.toStyleColor()));
		}
	}
	
}
