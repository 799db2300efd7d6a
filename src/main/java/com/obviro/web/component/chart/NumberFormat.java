package com.obviro.web.component.chart;

/**
 * Chooses the numberFormat sent to the client; UIChart defaults to DECIMAL.
 */
public enum NumberFormat {
    /**
     * Render with currency symbol
     */
    CURRENCY,
    /**
     * Render as a decimal number
     */
    DECIMAL,
    /**
     * do not format, just leave as integer
     */
    NUMBER
}
