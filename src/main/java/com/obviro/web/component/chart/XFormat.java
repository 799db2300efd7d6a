package com.obviro.web.component.chart;

import java.text.SimpleDateFormat;

/**
 * This enumerator contains a fixed set of XAxis formatting strings.
 */
public enum XFormat {
    /**
     * This declares a default x axis format.
     */
    DEFAULT("default", null, null, null, null),
    /**
     * This declares a year representation (yyyy).
     */
    DATE_YEAR("year", "yyyy", "yyyy", "yyyy", "yyyy"),
    /**
     * This declares a month representation (MMM).
     */
    DATE_MONTH("month", "MMM", "MMM", "mm", "mm"),
    /**
     * This declares a day of month representation (dd).
     */
    DATE_DAY("day", "dd", "dd", "d", "d"),
    /**
     * This declares a string representation for Month and date (M/dd).
     */
    DATE_MONTH_DAY("monthday", "M/dd", "dd/M", "m/dd", "dd/m"),
    /**
     * This declares an hours:minutes representation (hh:mm).
     */
    DATE_HOURS("hours", "hh:mm", "hh:mm", "hh:MM", "hh:MM"),
    /**
     * This declares a minutes:seconds representation (mm:ss).
     */
    DATE_MINUTES("minutes", "mm:ss", "mm:ss", "M:ss", "M:ss"),
    /**
     * This declares a seconds of minute representation (ss).
     */
    DATE_SECONDS("seconds", "ss", "ss", "ss", "ss"),
    /**
     * This declares a hours:minutes:seconds representation (h:mm:ss).
     */
    DATE_HMS("hms", "h:mm:ss", "h:mm:ss", "h:MM:ss", "h:MM:ss"),
    /**
     * This declares a hours:minutes representation (h:mm).
     */
    DATE_HRS_MIN("hm", "h:mm", "h:mm", "h:MM", "h:MM"),
    /**
     * This declares a month/day/year representation (MM/dd/yy).
     */
    DATE_MDY("mdy", "MM/dd/yy", "dd/MM/yy", "m/dd/yy", "d/mm/yy"),
    /**
     * This declares a month/day hours:minutes representation (M/dd hh:mm).
     */
    DATE_DATE_HOURS("ddh", "M/dd hh:mm", "dd/M hh:mm", "m/dd hh:MM", "dd/m hh:MM");
    private final String raw;
    private final SimpleDateFormat format;
    private final SimpleDateFormat formatAlt;
    private final String jsFormat;
    private final String jsFormatAlt;
    
    /**
     * Each constant holds an axis name, a Java pattern and an alternate (day-first) Java pattern,
     * plus matching client-side patterns, for example DATE_MDY gives "MM/dd/yy" and "dd/MM/yy".
     */
    XFormat(String raw, String pattern, String patternAlt, String jsPattern, String jsPatternAlt) {
        this.raw = raw;
        this.jsFormat = jsPattern;
        this.jsFormatAlt = jsPatternAlt;
        if(pattern != null) {
            // The SimpleDateFormat instances are shared by every caller of this constant, and
            // SimpleDateFormat is not thread-safe, so format and formatAlt lock them.
            this.format = new SimpleDateFormat(pattern);
        } else {
            this.format = null;
        }
        if(patternAlt != null) {
            this.formatAlt = new SimpleDateFormat(patternAlt);
        } else {
            this.formatAlt = null;
        }
    }
    /**
     * Format object according to the XFormat enumeration
     */
    public String format(Object date) {
        // DEFAULT has no pattern, so values are passed through String.valueOf; null becomes
        // "null".
        if(format != null) {
            // With a pattern set, the value must be a Date or a Number, otherwise SimpleDateFormat
            // throws IllegalArgumentException.
            synchronized(format) {
                return format.format(date);
            }
        } else {
            return String.valueOf(date);
        }
    }
    /**
     * Format object according to the XFormat enumeration using the alternate date representation.
     */
    public String formatAlt(Object date) {
        if(formatAlt != null) {
            synchronized(formatAlt) {
                return formatAlt.format(date);
            }
        } else {
            return String.valueOf(date);
        }
    }
    /**
     * This returns the value that will be assigned to the XAxis Format property.
     */
    public String axisValue() {
        return raw;
    }
    
    /**
     * This returns the value for the javascript formatting of data points on the x axis.
     */
    public String javaScriptFormat() {
        return jsFormat;
    }
    
    /**
     * This returns the alternate value for the javascript formatting of data points on the x axis.
     */
    public String javaScriptFormatAlt() {
        return jsFormatAlt;
    }
}
