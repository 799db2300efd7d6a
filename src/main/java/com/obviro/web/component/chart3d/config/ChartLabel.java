/*
 * Holds one chart label's settings in public fields and turns them into a label XML fragment in
 * toString, writing each optional element only when its field is set.
 */
package com.obviro.web.component.chart3d.config;

import com.obviro.web.component.style.WebColor;
import com.obviro.web.component.style.domain.TextAlign;

import java.util.Formatter;

import javax.el.ValueExpression;
import javax.faces.context.FacesContext;

public class ChartLabel implements Comparable<ChartLabel> {

	ChartLabel(int lid) {
		this.lid = lid;
	}

	public static ChartLabel create(int lid) {
		return new ChartLabel(lid);
	}

	/**
	 * Every label compares equal, so a stable sort keeps their existing order.
	 */
	public int compareTo(ChartLabel o) {
		return 0;
	}	
	public String text;
	public ValueExpression textEL;
	public WebColor color;
	public TextAlign align;
	public boolean rotate;
	public int textSize;

	public int lid;
	public String x;
	public String y;
	public String width;

	public String toString() {
		Formatter f = new Formatter();
		f.format("<label lid=\"%d\">", lid);
		if (x != null) {
			f.format("<x>%s</x>", x);
		}
		if (y != null) {
			f.format("<y>%s</y>", y);
		}
		if (rotate) {
			// The element always holds the literal word rotate; the extra argument is ignored by
			// the format string.
			f.format("<rotate>rotate</rotate>", rotate);
		}
		
		if (width != null) {
			f.format("<width>%s</width>", width);
		}
		if (align != null) {
			f.format("<align>%s</align>", align.toString().toLowerCase());
		}
		if (color != null) {
			f.format("<text_color>%s</text_color>", color.hex());
		}
		// A textSize of zero or less leaves text_size out.
		if (textSize > 0) {
			f.format("<text_size>%d</text_size>", textSize);
		}
		// When textEL is set it wins over text and is evaluated against the current FacesContext,
		// so this must run inside a JSF request; the value is cast to String and wrapped in CDATA.
		f.format("<text><![CDATA[%s]]></text>",textEL!=null?(String)textEL.getValue(FacesContext.getCurrentInstance().getELContext()):text);
		f.format("</%s>","label");
		try {
			return f.toString();
		} finally {
			f.close();
		}

	}

}
