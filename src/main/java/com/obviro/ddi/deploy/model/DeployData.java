package com.obviro.ddi.deploy.model;

import com.obviro.ddi.view.form.FormPresentation;

import java.io.Serializable;
import java.util.List;

/**
 * An image deploy to run: the image (archive oid), the targets, the options of the image's driver
 * (null when it has none) and the transfer protocol (empty for the default).
 */
public class DeployData implements Serializable {

    private static final long serialVersionUID = 1L;

    private String osImageOID;
    private List<DeployTarget> targets;
    private FormPresentation driverOptions;
    private String protocol;

    /**
     * Every field stays null until set.
     */
    public DeployData() {
    }

    /**
     * The protocol stays null with this constructor; set it to the empty string for the default.
     */
    public DeployData(String osImageOID, List<DeployTarget> targets, FormPresentation driverOptions) {
        this.osImageOID = osImageOID;
        // The list is kept as given, not copied.
        this.targets = targets;
        // Null when the image's driver has no options.
        this.driverOptions = driverOptions;
    }

    public String getOsImageOID() {
        return osImageOID;
    }

    public void setOsImageOID(String osImageOID) {
        this.osImageOID = osImageOID;
    }

    public List<DeployTarget> getTargets() {
        return targets;
    }

    public void setTargets(List<DeployTarget> targets) {
        this.targets = targets;
    }

    public FormPresentation getDriverOptions() {
        return driverOptions;
    }

    public void setDriverOptions(FormPresentation driverOptions) {
        this.driverOptions = driverOptions;
    }

    public String getProtocol() {
        return protocol;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }
}
