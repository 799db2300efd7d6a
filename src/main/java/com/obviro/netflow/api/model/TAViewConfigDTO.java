package com.obviro.netflow.api.model;

import java.io.Serializable;

/**
 * A saved traffic view: its name, the query context and the chart.
 */
public class TAViewConfigDTO implements Serializable {
    private static final long serialVersionUID = 1L;

    private String viewName;
    /**
     * The whole query settings, drill context and time range included, are saved with the view.
     */
    private TAContextDTO context;
    private TAChartViewDTO currentView;
    /**
     * TAGUIConfigDTO has no fields, so this carries only whether a config object is present.
     */
    private TAGUIConfigDTO guiConfig;

    public String getViewName() {
        return viewName;
    }

    public void setViewName(String viewName) {
        this.viewName = viewName;
    }

    public TAContextDTO getContext() {
        return context;
    }

    public void setContext(TAContextDTO context) {
        this.context = context;
    }

    public TAChartViewDTO getCurrentView() {
        return currentView;
    }

    public void setCurrentView(TAChartViewDTO currentView) {
        this.currentView = currentView;
    }

    public TAGUIConfigDTO getGuiConfig() {
        return guiConfig;
    }

    public void setGuiConfig(TAGUIConfigDTO guiConfig) {
        this.guiConfig = guiConfig;
    }
}
