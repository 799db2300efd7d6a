package com.obviro.ddi.configure.model;

import com.obviro.ddi.view.form.TabbedFormPresentation;

import java.io.Serializable;
import java.util.List;

/**
 * A restore to run: its targets, the options of their drivers and the transfer protocol (empty for
 * the default).
 */
public class RestoreData implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Kept as given, not copied.
     */
    private List<RestoreTarget> targets;
    /**
     * A tabbed form, one tab per driver, as for a backup.
     */
    private TabbedFormPresentation driverOptions;
    private String protocol;

    public List<RestoreTarget> getTargets() {
        return targets;
    }

    public void setTargets(List<RestoreTarget> targets) {
        this.targets = targets;
    }

    public TabbedFormPresentation getDriverOptions() {
        return driverOptions;
    }

    public void setDriverOptions(TabbedFormPresentation driverOptions) {
        this.driverOptions = driverOptions;
    }

    public String getProtocol() {
        return protocol;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }
}
