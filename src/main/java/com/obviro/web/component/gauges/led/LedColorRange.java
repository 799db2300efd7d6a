/*
 * Collects min/max/color bands for a LED gauge and serializes them as a colorRange XML fragment,
 * which the LED renderer splices into its chart XML. Bands are written in the order they were
 * added.
 */
package com.obviro.web.component.gauges.led;

import com.obviro.web.component.style.WebColor;
import com.google.common.collect.Lists;

import java.util.List;

public class LedColorRange {

	public LedColorRange() {
	}

	/*
	 * <colorRange> <color minValue='0' maxValue='50' code='FF654F'/> <color
	 * minValue='50' maxValue='75' code='F6BD0F'/> <color minValue='75'
	 * maxValue='100' code='8BBA00'/> </colorRange>
	 */
	List<ColorRange> ranges;

	public LedColorRange addRange(int min, int max, WebColor color) {
		// The WebColor overload stores the color's hex text, so both overloads feed the same list.
		return addRange(min, max, color.hex());
	}

	public LedColorRange addRange(int min, int max, String color) {
		if (ranges == null)
			ranges = Lists.newArrayList();

		ranges.add(new ColorRange(min, max, color));
		return this;
	}

	public String toXML() {
		if (ranges == null)
			return "";

		StringBuilder sb = new StringBuilder();

		sb.append("<colorRange>");

		for (ColorRange r : ranges) {
			sb.append(r.toXML());
		}

		sb.append("</colorRange>");
		return sb.toString();
	}

	static class ColorRange {
		int min;
		int max;
		String color;

		ColorRange(int min, int max, String color) {
			this.min = min;
			this.max = max;
			this.color = color;
		}

		String toXML() {
			return String.format("<color minValue='%d' maxValue='%d' code='%s'/>", min, max, color);
		}
	}

}
