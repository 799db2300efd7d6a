package com.obviro.assure.domain.vo;

import java.io.Serializable;
import java.util.Date;

/**
 * The number of open alarms of one severity and when the newest of them last changed. Two counts
 * are equal when they are of the same severity, so a list of counts is searched by severity with
 * {@code list.indexOf(AlarmCounts.resolve(severity))}.
 */
public class AlarmCounts implements Serializable {
    private static final long serialVersionUID = 1L;

    private String label;
    private SeverityType severityType;
    private long count;
    /**
     * Not set by the constructor, so it stays null until setLastupdated.
     */
    private Date lastupdated;

    public AlarmCounts(String label, SeverityType severityType, long count) {
        this.label = label;
        this.severityType = severityType;
        this.count = count;
    }

    /**
     * @return a zero count of the severity, which equals every count of that severity
     */
    public static AlarmCounts resolve(SeverityType severityType) {
        // A null severity throws NullPointerException when the label is read.
        return new AlarmCounts(severityType.label(), severityType, 0L);
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public SeverityType getSeverityType() {
        return severityType;
    }

    /**
     * @return the code of the severity, or null when it has none
     */
    public Integer getSeverity() {
        return severityType == null ? null : severityType.value();
    }

    public long getCount() {
        return count;
    }

    public void setCount(long count) {
        this.count = count;
    }

    public Date getLastupdated() {
        return lastupdated;
    }

    public void setLastupdated(Date lastupdated) {
        this.lastupdated = lastupdated;
    }

    @Override
    public boolean equals(Object obj) {
        // Only the severity counts here: label, count and date are ignored. A hash set therefore
        // holds at most one count per severity, and two counts with no severity are equal.
        return obj instanceof AlarmCounts && ((AlarmCounts) obj).severityType == severityType;
    }

    @Override
    public int hashCode() {
        // Must agree with equals: the same severity gives the same hash, and no severity gives 0.
        return severityType == null ? 0 : severityType.hashCode();
    }
}
