package com.obviro.ddi.deploy.model;

import java.io.Serializable;

/**
 * Whether an image can be deployed to a target: valid or not, and how well it fits as a percentage
 * (support) with a text that says why.
 */
public class TargetStatus implements Serializable {

    private static final long serialVersionUID = 1L;

    private boolean valid;
    /**
     * A percentage, e.g. 75.0 for a three-quarter fit; nothing here keeps it within 0 to 100.
     */
    private double support;
    private String supportTitle;

    /**
     * Gives not valid, 0 and a null title, unlike pending(), whose title is "Pending".
     */
    public TargetStatus() {
    }

    public TargetStatus(boolean valid, double support, String supportTitle) {
        this.valid = valid;
        this.support = support;
        this.supportTitle = supportTitle;
    }

    public boolean isValid() {
        return valid;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    public double getSupport() {
        return support;
    }

    public void setSupport(double support) {
        this.support = support;
    }

    public String getSupportTitle() {
        return supportTitle;
    }

    public void setSupportTitle(String supportTitle) {
        this.supportTitle = supportTitle;
    }

    /**
     * The state of a target whose fit is not known yet: not valid.
     */
    public static TargetStatus pending() {
        // A new instance on every call, so changing one target's status leaves the others alone.
        return new TargetStatus(false, 0d, "Pending");
    }
}
