/*
 * Builds a page with a line chart of the md list, showing rent, utilities and expenses by month
 * with three shaded guide ranges, next to a dropdown that switches its type and save and refresh
 * buttons. getView registers this instance under CID first, so the EL bindings resolve to its
 * methods and properties. The built chart is kept in column, so switchChart and save act on it
 * later and need getView to have run. refresh appends one row to md, labelled with a timestamp
 * whose hour moves forward on each call.
 */
package test.netview.charts;

import static com.obviro.netview.ui.builder.Component.*;
import static com.google.common.collect.Maps.newHashMap;

import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nvcore.app.ITestView;
import com.obviro.nvcore.config.annotations.Test;
import com.obviro.web.component.builders.chart3d.Pie3DBuilder;
import com.obviro.web.component.input.ButtonImageType;
import com.obviro.web.component.style.WebColor;
import com.obviro.web.component.style.domain.Corner;
import com.obviro.web.component.style.domain.FloatType;
import com.obviro.web.component.svgcharts.SVGChart;
import com.obviro.web.component.svgcharts.SVGPieChart;
import com.obviro.web.component.svgcharts.events.PieSliceSelectEvent;
import com.obviro.web.component.svgcharts.events.PrintChartEvent;
import com.obviro.web.component.util.EL;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;

import test.netview.mockdata.MockData;
import test.netview.mockdata.model.Cars;
import test.netview.mockdata.model.Person;

@Test(name="SVG Charts")
public class SVGCharts implements ITestView {
	
	final static String CID = "SVGCharts";
	/**
	 * Bound through getMd as the chart data; refresh adds rows to it.
	 */
	List<Person> md = MockData.mock(Person.class).getCollection();
	/**
	 * Exposed through getData and setData.
	 */
	List<Cars> data = MockData.mock(Cars.class).getCollection();
	
	/**
	 * Holds the line chart built in getView; switchChart changes its type and stacking on this
	 * object.
	 */
	SVGChart column;
	/**
	 * Hour of the next row refresh adds; it starts at 17 and goes up by one per call.
	 */
	int hour = 17;
	
	
	@Override
	public String getDescription() {
		return "SVG charts";
	}

	
	@Override
	public UIComponent getView() {
		
		
		ComponentRegistry.register(CID, this);
		
		// slice color
        Map<String, WebColor> sliceColor = newHashMap();
        sliceColor.put("January", WebColor.RED);
        sliceColor.put("February", WebColor.ORANGE);
        sliceColor.put("March", WebColor.RSS_ORANGE);
        sliceColor.put("April", WebColor.YELLOW);
        sliceColor.put("May", WebColor.CYAN);
        sliceColor.put("June", WebColor.ROYAL_BLUE);
        
		SVGPieChart chart = (SVGPieChart)
chart()
						 	.pie3D("doughnut")
						 	.title("Rent")
							.height(300)
							.enableLegend(Corner.RIGHT)
							.labelStyle()
								.formatDataLabel("#label - #yvalue")
							.end()
							.legendValues(true)
							.listener(EL.get(CID,"onSliceClick"))
							.categoryField("month")
							.dataField("expenses")
								.ve("value", EL.get(CID, "md"), List.class )
				.build();
		
		// line chart
		column = (SVGChart)
				(chart()
							.svgLine("linechart")
							.addSeries("Rent", "rent", "Rent is ...")
							.addSeries("Utilities", "utilities", "Utilities is ...")
							.addSeries("Expenses", "expenses", "Expenses is ...")
							.height(300)
							.xField("month")
							.formatString("#yvalue")
							.listener(EL.get("SVGCharts", "printChart"))
							.ve("value", EL.get(CID, "md"), List.class )
							.guide()
								.range(400.0, 600.0)
								.fillColor(WebColor.MINT_GREEN)
								.titleText("Ideal Goal")
							.end()
							.guide()
								.range(400.0, 600.0)
								.fillColor(WebColor.YELLOW)
								.titleText("Realistic Goal")
								.lineDashed(true)
								.lineWidth(2)
							.end()
							.guide()
								.range(900.0, 100000.0)
								.fillColor(WebColor.RED)
								.titleText("lanko")
							.end()
							.twentyFourHour(true)
							.unitY("USD($)")
							.title("Monthly Expense", "center", 12, WebColor.BLUE)
							
							.canvas()
				)
				.build();
		
		
		
		// site layout
		return 
				panel()
				.add(
					form()
						.add(
							panel()
								.style()
									.floating(FloatType.LEFT)
									.size(900,200)
								.end()
								.add(
									panel()
										.style()
											.floating(FloatType.LEFT)
											.size(800,200)
										.end()
										.add(
											column
										)
								)
								
								.add(
									panel()
										.style()
											.floating(FloatType.LEFT)
											.size(100,100)
										.end()
										.add(
												buttonDropDown("btn","Options")
												.addItem("item1","Column", EL.get(CID,"switchChart"))
												.addItem("item2", "Bar", EL.get(CID,"switchChart"))
												.addItem("item3", "Stacked Column", EL.get(CID,"switchChart"))
												.addItem("item4", "Stacked Bar", EL.get(CID,"switchChart"))
												.addItem("item5", "Line", EL.get(CID,"switchChart"))
											
										)
										.add(
											button()
											.image(ButtonImageType.DISK)
											.title("save")
											.style()
												.margin(new int [] {20,0,0,5})
											.end()
											.actionListener(EL.get(CID, "save"))
										)
										.add(
												button()
												.image(ButtonImageType.REFRESH)
												.title("refresh")
												.style()
													.margin(new int [] {20,0,0,5})
												.end()
												.actionListener(EL.get(CID, "refresh"))
										)
								)
						)
				).build();
	}
	
	/**
	 * Maps the dropdown item id to a chart type and stacking flag, for example "item4" gives a
	 * stacked bar. Any id other than item1 to item4 falls through to an unstacked line.
	 */
	public void switchChart(ActionEvent event) {
		String itemId = event.getComponent().getId();
		if ("item1".equals(itemId)) {
			column.setChartType("column");
			column.stack(false);
		} else if ("item2".equals(itemId)) {
			column.setChartType("bar");
			column.stack(false);
		} else if ("item3".equals(itemId)) {
			column.setChartType("column");
			column.stack(true);
		} else if ("item4".equals(itemId)) {
			column.setChartType("bar");
			column.stack(true);
		} else {
			column.setChartType("line");
			column.stack(false);
		}
	}
	
	public void save(ActionEvent e) {
		// The print result is handled by printChart, which is registered as the line chart's
		// listener.
		this.column.print(true, 400, 300);
	}
	
	public void refresh(ActionEvent e) {
		// Calendar.set leaves seconds and milliseconds at their current values, but the pattern
		// stops at minutes, so they never show.
		Calendar cal = Calendar.getInstance();
		SimpleDateFormat f = new SimpleDateFormat("MM/dd/yyy HH:mm");
		// The month argument is zero-based, so 0 is January. The hour is used and then
		// incremented, so labels go 17:00, then 18:00. Past 23 the default lenient Calendar rolls
		// over into the next day.
		cal.set(2014, 0, 3, hour++ , 0);
		// The three values come from randomDouble in [0, 1000) with two decimals, and the row is
		// appended after the existing months.
		md.add(new Person(f.format(cal.getTime()), randomDouble(0.0, 1000.0), randomDouble(0.0, 1000.0), randomDouble(0.0, 1000.0) ));
	}
	public void onSliceClick(PieSliceSelectEvent event) {
		System.out.println("slice " + event.getItemIndex() + " was clicked.");
	}
	
	public void printChart(PrintChartEvent event) {
		System.out.println(event.getImageData());
	}
	public void setMd(List<Person> md) {
		this.md = md;
	}
	
	public List<Person> getMd() {
		return md;
	}


	public List<Cars> getData() {
		return data;
	}


	public void setData(List<Cars> data) {
		this.data = data;
	}
	
	/**
	 * Returns a value in [min, max) rounded to two decimals, for example 0.0 to 1000.0 giving
	 * something like 537.42. It parses the formatted text back with Double.valueOf, so the format
	 * uses a period as the decimal separator whatever the default locale.
	 */
	private double randomDouble(double min, double max) {
		Random ran = new Random();
		DecimalFormat format = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.ROOT));
		return Double.valueOf(format.format(min + (max - min)*ran.nextDouble()));
	}

}
