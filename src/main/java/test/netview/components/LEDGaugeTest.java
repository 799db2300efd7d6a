/*
 * Builds a static page of three LED gauges: a horizontal CPU gauge, then vertical bandwidth and
 * memory gauges placed side by side in inline-block panels. Each gauge gets colour bands through
 * addThreshold and a fixed value. Nothing is bound through EL, so no instance is registered and
 * the shown values never change.
 */
package test.netview.components;

import com.obviro.netview.ui.builder.Component;
import com.obviro.nvcore.app.ITestView;
import com.obviro.nvcore.config.annotations.Test;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.style.WebColor;

import javax.faces.component.UIComponent;

@Test(name = "LED Gauges")
public class LEDGaugeTest implements ITestView {

	@Override
	public UIComponent getView() {
		// Threshold bands are consecutive integer ranges such as 0-60 and 61-89. The bandwidth
		// gauge sets maxRange to 400 to match its 301-400 band, while the other two set no
		// maxRange and their bands end at 100.
		return Component
				.panel()
				.styleCSS("margin:10px; width:500px; height:500px;")
				.add(Component.gaugeLED("horizGauge")
						.addThreshold(0, 60, WebColor.GREEN)
						.addThreshold(61, 89, WebColor.YELLOW)
						.addThreshold(90, 100, WebColor.RED)
						.title("CPU Utilization")
						.width(450)
						.height(150)
						.value(75.00d))
				.add(Component
						.panel()
						.styleCSS("width:500px;")
						.add(Component
								.panel()
								.inlineBlock()
								.add(Component
										.gaugeLED("vertGauge")
										.addThreshold(0, 200, WebColor.GREEN)
										.addThreshold(201, 300, WebColor.ORANGE)
										.addThreshold(301, 400, WebColor.RED)
										.unit("MB/s")
										.maxRange(400.d)
										.vertical()
										.height(200)
										.width(140)
										.title("Bandwidth Utilization")
										.value(380d)))
						.add(Component
								.panel()
								.inlineBlock()
								.add(Component
										.gaugeLED("vertGauge2")
										.addThreshold(0, 40, WebColor.GMAIL_BLUE)
										.addThreshold(41, 89, WebColor.DIGG_BLUE)
										.addThreshold(90, 100, WebColor.RED)
										.vertical()
										.height(200)
										.width(140)
										.title("Memory Utilization")
										.value(Double.valueOf(40))))
						)
				.build();
	}

	@Override
	public String getDescription() {
		return "Demonstrates the LED Gauge Component";
	}
}
