/*
 * Named presets that set colors, tick style and alert bands on a JSGaugeStyle, applied through
 * update. The metric skins first apply a base look with ticks hidden and then add alerts in
 * ascending order, so the alert arrays end up ordered from low to high.
 */
package com.obviro.web.component.gauges.style;

import com.obviro.web.component.style.WebColor;

public enum GaugeSkin implements IGaugeSkin {
	CONSOLE_RED, CRISP_WHITE, CPU_UTILIZATION, CLEAN_BLACK, CLEAN_BLACK_NO_TICKS, DISK_IO_BBR, THREAD_COUNTS;

	@Override
	public void update(JSGaugeStyle style) {
		switch (this) {
			case CPU_UTILIZATION:
				setCPUUtilization(style);
				break;
			case THREAD_COUNTS:
				setThreadCounts(style);
				break;
			case CRISP_WHITE:
				setCrispWhite(style, true);
				break;
			case DISK_IO_BBR:
				setDiskIO_BBR(style);
				break;
			case CLEAN_BLACK:
				setCleanBlack(style, true);
				break;
			case CLEAN_BLACK_NO_TICKS:
				setCleanBlack(style, false);
				break;
			// CONSOLE_RED has no case here and leaves the style unchanged.
			default:
				break;
		}
	}

	private void setDiskIO_BBR(JSGaugeStyle style) {
		setCrispWhite(style, false);
		style.addAlert(50, WebColor.ROYAL_BLUE);
		style.addAlert(80, WebColor.SKY_BLUE);
		style.addAlert(100, WebColor.CONSOLE_RED);
	}

	private void setCPUUtilization(JSGaugeStyle style) {
		setCleanBlack(style, false);
		style.addAlert(70, WebColor.LIME_GREEN);
		style.addAlert(90, WebColor.YELLOW);
		style.addAlert(100, WebColor.CONSOLE_RED);
	}

	private void setThreadCounts(JSGaugeStyle style) {
		setCleanBlack(style, false);
		style.addAlert(350, WebColor.LIME_GREEN);
		style.addAlert(450, WebColor.YELLOW);
		style.addAlert(600, WebColor.CONSOLE_RED);
	}

	private void setCleanBlack(JSGaugeStyle style, boolean showTicks) {
		style.faceColor(WebColor.BLACK);
		style.faceShadow(WebColor.BLACK);
		style.bezelColor(WebColor.FADED_BLACK);

		// Clean black sets only face, shadow and bezel colors, so every other color keeps whatever
		// the style already held.
		if (!showTicks)
			style.tickStyle(TickStyle.NONE);
	}

	private void setCrispWhite(JSGaugeStyle style, boolean showTicks) {
		style.faceColor(WebColor.WHITE);
		style.faceShadow(WebColor.FADED_BLACK);
		style.bezelColor(WebColor.BLACK);
		style.ticksColor(WebColor.BLACK);
		style.pointerColor(WebColor.BLACK);
		style.fontColor(WebColor.BLACK);
		style.centerColor(WebColor.FADED_BLACK);
		style.tickStyle(TickStyle.SMALL);
		style.noGlare();

		// When ticks are off, the SMALL style set above is replaced by NONE; the colors and the
		// glare setting stay.
		if (!showTicks)
			style.tickStyle(TickStyle.NONE);
	}
}
