package com.obviro.web.component.chart;

import com.google.gson.JsonObject;

/**
 * Chart options supplied by each concrete renderer and serialised for the client script.
 */
public interface IJSOptions {
    public String CHART_TYPE = "chartType";
    
    /**
     * Return the chart settings as a JSON object
     */
    JsonObject json();
    
    /**
     * Build a representation of the options to be used in the JavaScript rendering
     */
    String build();
}
