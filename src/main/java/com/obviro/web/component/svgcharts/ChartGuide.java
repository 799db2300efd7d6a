/*
 * Holds one chart guide's display settings (colors, fill, title, line width, dash, axis side and
 * value range) as public fields. LineGraph.setGuides puts a list of them into the init options,
 * and Gson serializes them from there.
 */
package com.obviro.web.component.svgcharts;

import com.obviro.web.component.style.WebColor;
import com.obviro.web.component.style.domain.IWebColor;

public class ChartGuide { 
	public IWebColor lineColor;
	public IWebColor textColor = WebColor.BLACK;
	public String fillColor, textTitle;
	public Integer linewidth;
	public int fillAlpha = 50, gid;
	public boolean textInsidePlot = true;
	public boolean isRightAxis;
	public boolean lineDashed;
	public double rangeMax, rangeMin;

	private ChartGuide(int gid) {
		super();
		this.gid = gid;
	}
	
	/**
	 * gid becomes the guide's id field; the no-argument form uses 0.
	 */
	public static ChartGuide create(int gid){
		return new ChartGuide(gid);
	}
	
	public static ChartGuide create(){
		return new ChartGuide(0);
	}
		
	public int compareTo(ChartGuide o) {
		return 0;
	}
}
