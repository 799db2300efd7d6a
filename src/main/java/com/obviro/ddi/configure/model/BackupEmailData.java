package com.obviro.ddi.configure.model;

import java.io.Serializable;
import java.util.List;

/**
 * Who is told of a backup's result by e-mail, and when: the label whose configurations are compared, whether
 * only a change is reported, and one report in all or one per device.
 */
public class BackupEmailData implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The label whose saved configurations the new backup is compared with.
     */
    private String labelID;
    /**
     * Primitive, so false until set: a report is then sent whether or not anything changed.
     */
    private boolean onlyEmailOnChange;
    /**
     * Null until set; no frequency is chosen by default.
     */
    private EmailFrequency frequency;
    private List<String> emailAddresses;

    public String getLabelID() {
        return labelID;
    }

    public void setLabelID(String labelID) {
        this.labelID = labelID;
    }

    public boolean isOnlyEmailOnChange() {
        return onlyEmailOnChange;
    }

    public void setOnlyEmailOnChange(boolean onlyEmailOnChange) {
        this.onlyEmailOnChange = onlyEmailOnChange;
    }

    public EmailFrequency getFrequency() {
        return frequency;
    }

    public void setFrequency(EmailFrequency frequency) {
        this.frequency = frequency;
    }

    public List<String> getEmailAddresses() {
        return emailAddresses;
    }

    public void setEmailAddresses(List<String> emailAddresses) {
        this.emailAddresses = emailAddresses;
    }

    public enum EmailFrequency {
        SINGLE_REPORT, PER_DEVICE
    }
}
