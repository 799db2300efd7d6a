package com.obviro.nvsi.monitor.model;

import com.obviro.ddi.view.form.AbstractPresentation;

import java.io.Serializable;

/**
 * A monitor to save, with the form of its type's settings and the editing session.
 */
public class MonitorSaveParams implements Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * The three fields are the arguments of IMonitorEditService.saveMonitor, kept together in one
     * serializable object.
     */
    private String sessionID;
    private Monitor monitor;
    /**
     * The type's settings form, as returned by getWorkerConfigFormPresentation.
     */
    private AbstractPresentation<?> presentation;

    public String getSessionID()
    {
        return sessionID;
    }

    public void setSessionID(String sessionID)
    {
        this.sessionID = sessionID;
    }

    public Monitor getMonitor()
    {
        return monitor;
    }

    public void setMonitor(Monitor monitor)
    {
        this.monitor = monitor;
    }

    public AbstractPresentation<?> getPresentation()
    {
        return presentation;
    }

    public void setPresentation(AbstractPresentation<?> presentation)
    {
        this.presentation = presentation;
    }
}
