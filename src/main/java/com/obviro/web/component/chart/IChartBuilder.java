/*
 * Declares an empty marker interface for chart builders, with no methods.
 */
package com.obviro.web.component.chart;

public interface IChartBuilder {
	
}
