/*
 * Renders a 3D doughnut chart of the md list, with the month field as category and expenses as
 * value, plus refresh and save buttons and a dropdown that pops out one slice. getView first
 * registers this instance under CID in ComponentRegistry, so every EL.get(CID, ...) binding
 * resolves to this object's methods and md property. The builder is kept in chart, and the later
 * actions use it to pop slices, print or force a redraw, so they need getView to have run first.
 */
package test.netview.charts;

import static com.obviro.netview.ui.builder.Component.*;
import static com.google.common.collect.Lists.newArrayList;
import static com.google.common.collect.Maps.newHashMap;

import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nvcore.app.ITestView;
import com.obviro.nvcore.config.annotations.Test;
import com.obviro.web.component.builders.chart3d.Pie3DBuilder;
import com.obviro.web.component.input.ButtonImageType;
import com.obviro.web.component.style.WebColor;
import com.obviro.web.component.style.domain.Corner;
import com.obviro.web.component.svgcharts.events.PieSliceSelectEvent;
import com.obviro.web.component.svgcharts.events.PrintChartEvent;
import com.obviro.web.component.util.EL;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;

import test.netview.mockdata.MockData;
import test.netview.mockdata.model.Person;

@Test(name="Pie Chart Test")
public class PieChartTest implements ITestView {
	
	final static String CID = "PieChartTest";
	
	/**
	 * The chart's value is bound to this list through getMd, so changing its contents changes what
	 * the chart draws.
	 */
	List<Person> md = MockData.mock(Person.class).getCollection();
	/**
	 * Assigned during getView; the action listeners dereference it, so they assume the view has
	 * been built.
	 */
	Pie3DBuilder chart;
	
	@Override
	public String getDescription() {
		return "Pie Chart";
	}

	@Override
	public UIComponent getView() {
		// Must run before the EL bindings below are used, because they look this object up by CID.
		ComponentRegistry.register(CID, this);
		
		// slice color
        Map<String, WebColor> sliceColor = newHashMap();
        sliceColor.put("January", WebColor.RED);
        sliceColor.put("February", WebColor.ORANGE);
        sliceColor.put("March", WebColor.RSS_ORANGE);
        sliceColor.put("April", WebColor.YELLOW);
        sliceColor.put("May", WebColor.CYAN);
        sliceColor.put("June", WebColor.ROYAL_BLUE);
        
        // legend tooltips
        ArrayList<String> legendTooltips = newArrayList();
        legendTooltips.add("January is 1st month of a year.");
        legendTooltips.add("Feburary is 2nd month of a year.");
        legendTooltips.add("March is 3rd month of a year.");
        legendTooltips.add("April is 4th month of a year.");
        legendTooltips.add("May is 5th month of a year.");
        legendTooltips.add("June is 6th month of a year.");
        
		return 
			panel()	
				.add(
					form()
						.add(
							panel()
								.size(800, 320)
								.add(
									grid()
										.style()
											.width(800)
										.end()
										.cols(2)
										.colStyle()
											.width(700)
										.on(0)
										.add(
											chart = 
chart()
													 	.pie3D("doughnut")
													 	.title("iPhone sales")
														.colors(sliceColor)
														.height(300)
														.enableLegend(Corner.RIGHT)
														.legendValues(true)
														.itemClickListener(EL.get(CID,"onSliceClick"))
														.listener(EL.get(CID,"printChart"))
														.defaultLegendTooltips(true)
														.width(500)
													 .categoryField("month")
													 .dataField("expenses")
														.ve("value", EL.get(CID, "md"), List.class )
										)
										.add(
											buttonGroup()
												.addTitleImageButton("Refresh", false, EL.get(CID,"refreshAction"), ButtonImageType.REFRESH)
												.end()
												.addButton(
													button()
														.image(ButtonImageType.DISK)
														.title("save")
														.style()
															.margin(new int [] {20,0,0,5})
														.end()
														.actionListener(EL.get(CID, "save"))
												)
										)
								)
								.add(
									buttonDropDown("btn","Pop out slice")
									.tooltip("Set slice out without animation before rendering chart")
									.addItem("item1","Pop out January", EL.get(CID,"popSlice"))
									.addItem("item2", "Pop out February", EL.get(CID,"popSlice"))
									.addItem("item3", "Pop out March", EL.get(CID,"popSlice"))
									.addItem("item4", "Pop out April", EL.get(CID,"popSlice"))
									.addItem("item5","Pop out May", EL.get(CID,"popSlice"))
									.addItem("item6", "Pop out June", EL.get(CID,"popSlice"))
								)
						)
				)
		.build();
	}
	
	/**
	 * Maps the dropdown item id to a zero-based slice index given as a string, for example "item3"
	 * gives "2", the third slice. Any id other than item1 to item5 falls through to slice "5".
	 */
	public void popSlice(ActionEvent event) {
		String itemId = event.getComponent().getId();
		if ("item1".equals(itemId)) {
			chart.sliced("0", true);
		} else if ("item2".equals(itemId)) {
			chart.sliced("1", true);
		} else if ("item3".equals(itemId))  {
			chart.sliced("2", true);
		} else if ("item4".equals(itemId)) {
			chart.sliced("3", true);
		} else if ("item5".equals(itemId)) {
			chart.sliced("4", true);
		} else {
			chart.sliced("5", true);
		}
		
	}
	
	public void save(ActionEvent e) {
		// The printed image comes back through printChart, which is registered as the chart's
		// listener and receives a PrintChartEvent with the image data.
		this.chart.print(true, 350, 350);
	}
	
	public void printChart(PrintChartEvent event) {
		System.out.println("print chart.");
		System.out.println(event.getImageData());
	}
	
	public void onSliceClick(PieSliceSelectEvent event) {
		System.out.println("slice " + event.getItemIndex() + " was clicked.");
	}
	
	public void setMd(List<Person> md) {
		this.md = md;
	}
	
	public List<Person> getMd() {
		return md;
	}
	
	public void refreshAction(ActionEvent event) {
		
		// The model is rebuilt before forceRefresh so that the redraw reads the new rows.
		updateModel();
		this.chart.forceRefresh();
		
	}
	
	private void updateModel() {
		
		
		// Clears and refills the same list in place, so the list bound to the chart is the one
		// that changes. Each month gets three random values rounded with Math.round, each from 0
		// to the month's cap inclusive, for example Math.random()*500 at 237.6 gives 238.
		md.clear();
		md.add(new Person("January", Math.round(Math.random()*500), Math.round(Math.random()*500), Math.round(Math.random()*500)));
		md.add(new Person("February", Math.round(Math.random()*1000), Math.round(Math.random()*1000), Math.round(Math.random()*1000)));
		md.add(new Person("March", Math.round(Math.random()*300), Math.round(Math.random()*300), Math.round(Math.random()*300)));
		md.add(new Person("April", Math.round(Math.random()*700), Math.round(Math.random()*700), Math.round(Math.random()*700)));
		md.add(new Person("May", Math.round(Math.random()*400), Math.round(Math.random()*400), Math.round(Math.random()*400)));
		md.add(new Person("June", Math.round(Math.random()*1000), Math.round(Math.random()*1000), Math.round(Math.random()*1000)));
		
	}

}
