/*
 * Contract for a preset that writes its settings into a JSGaugeStyle.
 */
package com.obviro.web.component.gauges.style;

public interface IGaugeSkin {
	public void update(JSGaugeStyle style);
}
