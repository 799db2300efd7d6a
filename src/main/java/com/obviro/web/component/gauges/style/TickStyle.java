/*
 * Maps tick styles to the numeric tickSize that JSGaugeStyle sends; LARGE yields 2.
 */
package com.obviro.web.component.gauges.style;

public enum TickStyle {
	NONE, SMALL, LARGE, MAJOR_ONLY;

	public int getValue() {
		switch (this) {
			case NONE:
				return 0;
			case SMALL:
				return 1;
			case MAJOR_ONLY:
				return 10;
			default:
				return 2;
		}
	}
}
