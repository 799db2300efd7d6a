package com.obviro.netview.ui.builder.redcell;

/**
 * Enumeration.
 *
 * List of supported APM Chart Types.
 */
public enum APMChartType {
    /** The line. */
    LINE, 
 /** The bar. */
 BAR, 
 /** The column. */
 COLUMN
}
