/*
 * Lays out four dial gauges, a button panel and four LED bar gauges, each with its own skin, range
 * and colour bands. getView registers this instance under CID first, so gauges bound with
 * EL.get(CID, ...) read their values from this object's getters. update puts new random numbers
 * into the fields, and the bound gauges show them when they next read their values. The second
 * dial has a fixed value of 80.90 and is not affected by update.
 */
package test.netview.charts;

import static com.obviro.netview.ui.builder.Component.*;

import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nvcore.app.ITestView;
import com.obviro.nvcore.config.annotations.Test;
import com.obviro.web.component.builders.gauges.GaugeBuilder;
import com.obviro.web.component.gauges.style.GaugeSkin;
import com.obviro.web.component.gauges.style.JSGaugeStyle;
import com.obviro.web.component.input.ButtonImageType;
import com.obviro.web.component.style.WebColor;
import com.obviro.web.component.style.domain.FloatType;
import com.obviro.web.component.svgcharts.SVGDialGauge;
import com.obviro.web.component.util.EL;

import java.util.Random;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;

@Test(name="SVG Gauge")
public class SVGGaugeTest implements ITestView {

	/**
	 * Registry key used by every EL binding in this view.
	 */
	final static String CID = "SVGGauge";
	
	/**
	 * Bound to the first dial, the disk gauge with maxValue 100, which blinks in the 80 to 100
	 * range.
	 */
	int gaugeValue = 70;
	int gaugeValue2= 35;
	/**
	 * Bound to the third dial, which has a 100 maximum and colour alerts at 50, 80 and 100.
	 */
	int gaugeValue3=50;
	/**
	 * Bound to the speed dial, whose maximum is 200, not 100.
	 */
	int gaugeValue4=0;
	/**
	 * The four float fields feed the HDD, Disk, Memory and CPU LED gauges, all with a 100 maximum
	 * range and green, yellow and red bands at 0 to 50, 50 to 80 and 80 to 100. Their starting
	 * values are fractions below 1, while update stores whole numbers from 0 to 99.
	 */
	float gaugeValue5=0.88f;
	float gaugeValue6=0.67f;
	float gaugeValue7=0.45f;
	float gaugeValue8=0.812f;
	
	SVGDialGauge dial;
	/**
	 * Holds the first dial's builder so it is the same object added to the layout below.
	 */
	GaugeBuilder dialBuilder;
	
	@Override
	public String getDescription() {
		return "Gauges";
	}

	@Override
	public UIComponent getView() {
		
		ComponentRegistry.register(CID, this);
		
		// Alerts at 80 and 100 switch the dial from lime green to red as the value crosses them,
		// and blinkRange makes it blink from 80 up.
		this.dialBuilder = svggauge()
				.diameter(200)
				.style(
						JSGaugeStyle.options(GaugeSkin.DISK_IO_BBR)
						.blinkRange(80, 100)
						.addLabel("disk")
						.addBottomLabel("Set device name here.")
						.embeddedLabel("GB")
						.maxValue(100)
						.addAlert(80, WebColor.LIME_GREEN)
						.addAlert(100,WebColor.CONSOLE_RED)
				)
				.ve("value", EL.get(CID,"gaugeValue"), Integer.class );
		
		// Five 200 by 200 panels float left in one row: four dials, then the update button with a
		// 50 pixel left margin. They are followed by a panel that holds the vertical HDD LED at
		// 100 by 350 and a column of three horizontal 350 by 100 LEDs.
		return 
				panel()
				.add(
						form()
							.add(
									panel()
									.add(
											panel()
											.size(200, 200)
											.style()
												.floating(FloatType.LEFT)
											.end()
											.add(this.dialBuilder)
									)
									.add(
											panel()
											.size(200, 200)
											.style()
												.floating(FloatType.LEFT)
											.end()
											.add(
													svggauge()
													.diameter(200)
													.style(
															JSGaugeStyle.options(GaugeSkin.CLEAN_BLACK)
															.addLabel("CPU")
															.maxValue(100)
															.embeddedLabel("%")
															.addAlert(80, WebColor.LIME_GREEN)
															.addAlert(100,WebColor.CONSOLE_RED)
													)
													.value(80.90)
											)
									)
									.add(
											panel()
											.size(200, 200)
											.style()
												.floating(FloatType.LEFT)
											.end()
											.add(
													svggauge()
													.diameter(200)
													.style(
															JSGaugeStyle.options(GaugeSkin.CONSOLE_RED)
															.addLabel("CPU")
															.maxValue(100)
															.embeddedLabel("F")
															.addAlert(50, WebColor.LIME_GREEN)
															.addAlert(80, WebColor.YELLOW)
															.addAlert(100,WebColor.CONSOLE_RED)
													)
													.ve("value", EL.get(CID,"gaugeValue3"), Integer.class)
											)
									)
									.add(
											panel()
											.size(200, 200)
											.style()
												.floating(FloatType.LEFT)
											.end()
											.add(
												svggauge()
												.diameter(200)
												.style(
														JSGaugeStyle.options(GaugeSkin.CRISP_WHITE)
														.addLabel("Speed")
														.maxValue(200)
														.embeddedLabel("mph")
														.addAlert(100, WebColor.LIME_GREEN)
														.addAlert(160,WebColor.YELLOW)
														.addAlert(200,WebColor.CONSOLE_RED)
												)
												.ve("value", EL.get(CID,"gaugeValue4"), Integer.class)
											)
									)
									.add(
											panel()
											.size(200, 200)
											.style()
												.floating(FloatType.LEFT)
												.margin(new int [] {0,0,0,50})
											.end()
											.add(
												buttonGroup()
												.addButton(
														button()
															.image(ButtonImageType.CALCULATOR)
															.title("update dial gauge")
															.style()
																.margin(new int [] {20,0,0,0})
															.end()
														.actionListener(EL.get(CID, "update"))
												)
											)
									)
									.add(
											panel()
											.add(
													panel()
													.size(100,350)
													.style()
														.floating(FloatType.LEFT)
													.end()
													.add(
															ledgauge("l1")
															.width(100)
															.height(350)
															.maxRange(100)
															.unit("%")
															.addThreshold(0, 50, WebColor.LIME_GREEN)
															.addThreshold(50, 80, WebColor.YELLOW)
															.addThreshold(80,100, WebColor.CONSOLE_RED)
															.vertical()
															.title("HDD")
															.hideborder()
															.ve("value", EL.get(CID,"gaugeValue5"), Float.class)
													)
											)
											.add(
													panel()
													.size(350,300)
													.style()
														.floating(FloatType.LEFT)
													.end()
													.add(
													panel()
														.size(350,100)
														.add(
																ledgauge("l2")
																.width(350)
																.height(100)
																.maxRange(100)
																.unit("%")
																.addThreshold(0, 50, WebColor.LIME_GREEN)
																.addThreshold(50, 80, WebColor.YELLOW)
																.addThreshold(80,100, WebColor.CONSOLE_RED)
																.horizontal()
																.title("Disk")
																.ve("value", EL.get(CID,"gaugeValue6"), Float.class)
														)
													)
													.add(
													panel()
														.size(350,100)
														.add(
																ledgauge("l3")
																.width(350)
																.height(100)
																.maxRange(100)
																.unit("%")
																.addThreshold(0, 50, WebColor.LIME_GREEN)
																.addThreshold(50, 80, WebColor.YELLOW)
																.addThreshold(80,100, WebColor.CONSOLE_RED)
																.horizontal()
																.title("Memory")
																.ve("value", EL.get(CID,"gaugeValue7"), Float.class)
														)
													)
													.add(
													panel()
														.size(350,100)
														.add(
															ledgauge("l4")
															.width(350)
															.height(100)
															.maxRange(100)
															.unit("%")
															.addThreshold(0, 50, WebColor.LIME_GREEN)
															.addThreshold(50, 80, WebColor.YELLOW)
															.addThreshold(80,100, WebColor.CONSOLE_RED)
															.horizontal()
															.title("CPU")
															.ve("value", EL.get(CID,"gaugeValue8"), Float.class)
														)
													)
											)
									)
							)
					).build();
	}
	
	/**
	 * The bounds match each gauge's range: nextInt(100) gives 0 to 99 for gauges with a 100
	 * maximum, and nextInt(200) gives 0 to 199 for the speed dial with a 200 maximum. None of the
	 * draws can reach its maximum.
	 */
	public void update(ActionEvent e) {
		Random r = new Random();
		// A fresh Random on each click; the values are stored in the fields only, and the gauges
		// pick them up through their EL getters.
		int dialValue = r.nextInt(100);
		int dialValue2 = r.nextInt(100);
		int dialValue3 = r.nextInt(100);
		// Drawn from 0 to 199 because the speed dial's maxValue is 200.
		int dialValue4 = r.nextInt(200);
		int ledValue5 = r.nextInt(100);
		int ledValue6 = r.nextInt(100);
		int ledValue7 = r.nextInt(100);
		int ledValue8 = r.nextInt(100);
		
		this.gaugeValue = dialValue;
		this.gaugeValue2 = dialValue2;
		this.gaugeValue3 = dialValue3;
		this.gaugeValue4 = dialValue4;
		// The int values are widened to float, so an LED gauge gets a whole number such as 42.0.
		this.gaugeValue5 = ledValue5;
		this.gaugeValue6 = ledValue6;
		this.gaugeValue7 = ledValue7;
		this.gaugeValue8 = ledValue8;
		
	}
	
	public int getGaugeValue() {
		return gaugeValue;
	}
	
	public void setGaugeValue(int gaugeValue) {
		this.gaugeValue = gaugeValue;
	}

	public int getGaugeValue2() {
		return gaugeValue2;
	}

	public void setGaugeValue2(int gaugeValue2) {
		this.gaugeValue2 = gaugeValue2;
	}

	public int getGaugeValue3() {
		return gaugeValue3;
	}

	public void setGaugeValue3(int gaugeValue3) {
		this.gaugeValue3 = gaugeValue3;
	}
	
	public int getGaugeValue4() {
		return gaugeValue4;
	}
	
	public void setGaugeValue4(int gaugeValue4) {
		this.gaugeValue4 = gaugeValue4;
	}

	public float getGaugeValue5() {
		return gaugeValue5;
	}

	public void setGaugeValue5(int gaugeValue5) {
		this.gaugeValue5 = gaugeValue5;
	}
	
	public float getGaugeValue6() {
		return gaugeValue6;
	}

	public void setGaugeValue6(int gaugeValue6) {
		this.gaugeValue6 = gaugeValue6;
	}

	public float getGaugeValue7() {
		return gaugeValue7;
	}

	public void setGaugeValue7(int gaugeValue7) {
		this.gaugeValue7 = gaugeValue7;
	}

	public float getGaugeValue8() {
		return gaugeValue8;
	}

	public void setGaugeValue8(float gaugeValue8) {
		this.gaugeValue8 = gaugeValue8;
	}
}
