/*
 * Carries a 3D chart's type and two property maps: flat chart properties, and per-ConfigNode
 * property groups that UIChart3D.getXML turns into settings XML. Instances are built through
 * create and then the fluent setters, each of which returns the same instance. getSWF maps the
 * type to a player file under SWF_PATH.
 */
package com.obviro.web.component.chart3d;

import com.obviro.web.component.domain.ConfigNode;

import java.io.Serializable;
import java.util.Map;

/**
 * Options object describing a chart's type and configuration properties.
 */
public class ChartOptions implements Serializable {
    private static final long serialVersionUID = -5555498540729060380L;
    private static final String SWF_PATH = "/netview/js/component/assets/";
    private Map<String, Comparable<?>> chartProperties;
    /**
     * Keyed by configuration node. Each inner map's entries become child elements of that node's
     * element in the settings XML.
     */
    public Map<ConfigNode, Map<String, Comparable<?>>> props;

    public static enum ChartType {
        PIE,
        DOUGHNUT,
        COLUMN,
        BAR,
        BAR_STACKED,
        LINE
    }

    public ChartType type;

    ChartOptions(ChartType type) {
        this.type = type;
    }

    public static ChartOptions create(ChartType type) {
        return new ChartOptions(type);
    }

    public ChartOptions setProperties(Map<String, Comparable<?>> chartProperties) {
        this.chartProperties = chartProperties;
        return this;
    }

    public ChartOptions setProps(Map<ConfigNode, Map<String, Comparable<?>>> props) {
        this.props = props;
        return this;
    }

    public Map<ConfigNode, Map<String, Comparable<?>>> getProps() {
        return props;
    }

    public Map<String, Comparable<?>> getProperties() {
    	return chartProperties;
    }

    public String getSWF() {
        // BAR, COLUMN and BAR_STACKED share the column file. PIE falls through to the default case
        // and, like DOUGHNUT, gets the pie/doughnut file.
        switch (type) {
            case BAR:
            case COLUMN:
            case BAR_STACKED:
                return SWF_PATH + "column2.swf";
            case LINE:
                return SWF_PATH + "line2.swf";
            case DOUGHNUT:
                return SWF_PATH + "piedonut2.swf";
            default:
                return SWF_PATH + "piedonut2.swf";
        }
    }
}
