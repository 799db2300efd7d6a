/*
 * Holds the settings of one chart guide spanning a value range in public mutable fields, and
 * writes them out as a guide XML fragment from toString. Instances come from the two create
 * factories; callers then set fields directly and call toString for the markup.
 */
package com.obviro.web.component.chart3d.config;

import com.obviro.web.component.style.WebColor;
import com.obviro.web.component.style.domain.IWebColor;

import java.util.Formatter;
import java.util.Locale;

public class ChartGuide implements Comparable<ChartGuide> {

	/**
	 * Every guide compares equal, so a stable sort leaves guides in their existing order.
	 */
	public int compareTo(ChartGuide o) {
		return 0;
	}

	private ChartGuide(int gid) {
		this.gid = gid;
	}

	public static ChartGuide create(int gid) {
		return new ChartGuide(gid);
	}
	
	public static ChartGuide create() {
		return new ChartGuide(0);
	}


	public String toString() {
		// Locale.ROOT keeps a dot as decimal separator whatever the default locale, e.g. rangeMin
		// 12.5 is written as 12.50.
		Formatter f = new Formatter(Locale.ROOT);
		f.format("<guide gid=\"%d\">", gid);
		f.format("<start_value>%.2f</start_value>", rangeMin);
		f.format("<end_value>%.2f</end_value>", rangeMax);
		// Title, text color and inside flag are written only when a title is set, and textColor
		// must then be non-null or hex() throws.
		if (textTitle != null) {
			f.format("<title>%s</title>", textTitle);
			f.format("<text_color>%s</text_color>", textColor.hex());
			if (textInsidePlot) {
				f.format("<inside>%d</inside>", 1);
			}
		}
		// fill_alpha is always written and defaults to 50.
		f.format("<fill_alpha>%d</fill_alpha>", fillAlpha);
		if (fillColor != null) {
			f.format("<fill_color>%s</fill_color>", fillColor.hex());
		}
		if (isRightAxis) {
			f.format("<axis>%s</axis>", "right");
		}
		if (lineDashed) {
			f.format("<dashed>%d</dashed>", 1);
		}
		if(linewidth!=null){
			f.format("<width>%d</width>", linewidth);
		}
		if(lineColor!=null){
			f.format("<color>%s</color>", lineColor.hex());
		}
		f.format("</%s>","guide");
		try {
			return f.toString();
		} finally {
			f.close();
		}
	}
	public IWebColor lineColor;
	public Integer linewidth;
	public double rangeMin;
	public double rangeMax;
	public IWebColor textColor = WebColor.BLACK;
	public boolean isRightAxis;
	public boolean textInsidePlot = true;
	public boolean lineDashed;
	public int fillAlpha = 50;
	public IWebColor fillColor;
	public String textTitle;
	public int gid;

}
