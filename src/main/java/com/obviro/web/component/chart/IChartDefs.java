package com.obviro.web.component.chart;

/**
 * Property names and identifiers shared by the chart renderers and the client script, so a changed
 * value must match on both sides.
 */
public interface IChartDefs {

    /**
     * the var representing the id of the chart div
     */
    String CHARTDIV_ID = "chrtdivId";
    /**
     * the var representing the chart name
     */
    String CHART_NAME = "name";
    /**
     * the var representing the chart data source
     */
    String DATASOURCE = "ds";
    /**
     * the var representing the format number
     */
    String FORMAT_NUMBER = "numberFormat";
    /**
     * the var representing the x axis format
     */
    String XFORMAT = "xformat";
    /**
     * the var representing the chart form id
     */
    String FORM_ID = "formId";
    /**
     * the var representing the window mode variable
     */
    String WMODE = "wmode";
    /**
     * the var declaring the hidden field identifier
     */
    String HIDDEN_ID = "hiddenId";
    /**
     * separator char for the tokenized code.
     */
    String SEPARATOR_CHAR = ":";
    /**
     * hidden field identifier.
     */
    String CHART_HIDDEN_VAR = "ChrtHdnFld";
    /**
     * Variable passed to configure XML content
     */
    String CHART_XML = "xml";
    /**
     * Variable passed to configure data
     */
    String CHART_DATA = "data";
    /**
     * Variable passed to configure chart type
     */
    String CHART_TYPE = "chartType";
    /**
     * Variable passed to configure the chart SWF location
     */
    String CHART_SWF = "chartSWF";
    /**
     * CSS style property that refers to the height of an element.
     */
    String HEIGHT = "height";
    /**
     * CSS style property that refers to the width of an element.
     */
    String WIDTH = "width";
    /**
     * Percent representation for CSS and TABLE attribues.
     */
    String PERCENT = "percent";
    /**
     * Chart may be linked with other charts
     */
    String LINKED = "linked";
    /**
     * Chart may automatically get updated
     */
    String UPDATE = "update";
    /**
     * Chart can be updated
     */
    String UPDATE_ALL = "updateAll";
    /**
     * wmode key
     */
    String TRANSPARENT = "transparent";
}
