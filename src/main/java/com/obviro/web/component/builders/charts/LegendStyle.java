package com.obviro.web.component.builders.charts;

/**
 * PieBuilder treats BOTTOM_LABEL_90DEG the same as BOTTOM.
 */
public enum  LegendStyle {
	BOTTOM, BOTTOM_LABEL_90DEG, RIGHT,LEFT,TOP
}
