package com.obviro.ddi.configure.model;

import com.obviro.ddi.view.form.TabbedFormPresentation;

import java.io.Serializable;
import java.util.List;

/**
 * A backup to run: its targets, the options of their drivers, the label (stored as "oid;name"),
 * file name and description the configurations are saved under, the transfer protocol (empty for the
 * default) and who is told by e-mail (null for no one).
 */
public class BackupData implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The list is kept as given, not copied, so later changes through the caller's reference show
     * here too.
     */
    private List<BackupTarget> targets;
    /**
     * A tabbed form, one tab of options per driver, where a deploy has a single form.
     */
    private TabbedFormPresentation driverOptions;
    /**
     * Label oid and name are held together in one string, separated by a semicolon.
     */
    private String userLabelID;
    private String fileName;
    private String fileDescription;
    private String protocol;
    /**
     * A set value carries its own label to compare with, apart from the label here.
     */
    private BackupEmailData emailParams;

    public List<BackupTarget> getTargets() {
        return targets;
    }

    public void setTargets(List<BackupTarget> targets) {
        this.targets = targets;
    }

    public TabbedFormPresentation getDriverOptions() {
        return driverOptions;
    }

    public void setDriverOptions(TabbedFormPresentation driverOptions) {
        this.driverOptions = driverOptions;
    }

    public String getUserLabelID() {
        return userLabelID;
    }

    public void setUserLabelID(String userLabelID) {
        this.userLabelID = userLabelID;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileDescription() {
        return fileDescription;
    }

    public void setFileDescription(String fileDescription) {
        this.fileDescription = fileDescription;
    }

    public String getProtocol() {
        return protocol;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    public BackupEmailData getEmailParams() {
        return emailParams;
    }

    public void setEmailParams(BackupEmailData emailParams) {
        this.emailParams = emailParams;
    }
}
