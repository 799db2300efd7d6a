/*
 * Serves as the entry point that returns a new chart builder for a given widget id. Several
 * methods return the same builder class: pie3D and svgPie both create an SVGPieChartBuilder, and
 * lineArea3D and svgLine both create an SVGLineChartBuilder. The flash-prefixed methods return the
 * non-SVG 3D builders instead. The column builders draw bars or columns according to the ChartType
 * they are given. loadResources adds the YUI scripts the charts depend on.
 */
package com.obviro.web.component.builders.charts;

import com.obviro.web.component.builders.chart3d.Column3DBuilder;
import com.obviro.web.component.builders.chart3d.Doughnut3DBuilder;
import com.obviro.web.component.builders.chart3d.LineArea3DBuilder;
import com.obviro.web.component.builders.chart3d.Pie3DBuilder;
import com.obviro.web.component.builders.svgcharts.SVGColumnChartBuilder;
import com.obviro.web.component.builders.svgcharts.SVGDoughnutChartBuilder;
import com.obviro.web.component.builders.svgcharts.SVGLineChartBuilder;
import com.obviro.web.component.builders.svgcharts.SVGPieChartBuilder;
import com.obviro.web.component.chart3d.ChartOptions;
import com.obviro.web.component.util.JavaScriptUtil;

import javax.faces.context.FacesContext;

public class ChartBuilder {

	public PieBuilder pie(String id) {
		return new PieBuilder(id);
	}
	
	public LineBuilder line(String id) {
		return new LineBuilder(id);
	}
	
	public ColumnBuilder column(String id) {
		return new ColumnBuilder(id);
	}
	
	/**
	 * The declared Pie3DBuilder type hides the SVGPieChartBuilder that is actually returned; only
	 * flashPie returns a plain Pie3DBuilder.
	 */
	public Pie3DBuilder pie3D(String id){
		return new SVGPieChartBuilder(id);
	}
	
	public Pie3DBuilder flashPie(String id){
		return new Pie3DBuilder(id);
	}
	
	/**
	 * Declared as Doughnut3DBuilder but returns the same SVG builder as svgdoughnut.
	 */
	public Doughnut3DBuilder doughnut3D(String id){
		return new SVGDoughnutChartBuilder(id);
	}
	
	/**
	 * BAR and COLUMN select the orientation within a single builder class; bar3D and svgBar return
	 * identical builders.
	 */
	public SVGColumnChartBuilder bar3D(String id){
		return new SVGColumnChartBuilder(id,ChartOptions.ChartType.BAR);
	}
	
	public Column3DBuilder flashBar(String id){
		return new Column3DBuilder(id,ChartOptions.ChartType.BAR);
	}
	
	public Column3DBuilder flashColumn(String id){
		return new Column3DBuilder(id,ChartOptions.ChartType.COLUMN);
	}
	
	/**
	 * Returns the same builder as svgColumn.
	 */
	public SVGColumnChartBuilder column3D(String id){
		return new SVGColumnChartBuilder(id,ChartOptions.ChartType.COLUMN);
	}
	
	public SVGLineChartBuilder lineArea3D(String id){
		return new SVGLineChartBuilder(id);
	}
	
	public LineArea3DBuilder flashLine(String id){
		return new LineArea3DBuilder(id);
	}
	public SVGLineChartBuilder svgLine(String id){
		return new SVGLineChartBuilder(id);
	}
	
	public SVGPieChartBuilder svgPie(String id){
		return new SVGPieChartBuilder(id);
	}
	
	public SVGDoughnutChartBuilder svgdoughnut(String id){
		return new SVGDoughnutChartBuilder(id);
	}
	
	public SVGColumnChartBuilder svgColumn(String id){
		return new SVGColumnChartBuilder(id,ChartOptions.ChartType.COLUMN);
	}
	public SVGColumnChartBuilder svgBar(String id){
		return new SVGColumnChartBuilder(id,ChartOptions.ChartType.BAR);
	}
	
	// includes the YUI scripts needed by the charts on the current page
	public void loadResources(){
		// Reads the current FacesContext, so this must run while a JSF request is being processed.
		JavaScriptUtil.includeYUILibs(FacesContext.getCurrentInstance(),
				new String[]{
				"yahoo/yahoo-min.js",
				"utilities/utilities.js"
				});
	}
}
