package com.obviro.redcell.interfaces.common.coordinate.dto;

/**
 * An entity placed on the map, with its name and the severity of its worst alarm.
 */
public class ContainerLocation extends CoordinateDTO {

    /**
     * The id and coordinates come from CoordinateDTO; only the type, name and severity are added
     * here.
     */
    private static final long serialVersionUID = 1L;

    private String entityType;
    private String displayName;
    /**
     * An int, so it is 0 until set, and 0 cannot be told apart from a severity set to 0.
     */
    private int severity;

    public String getEntityType() {
        return entityType;
    }

    public void setEntityType(String entityType) {
        this.entityType = entityType;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public int getSeverity() {
        return severity;
    }

    public void setSeverity(int severity) {
        this.severity = severity;
    }
}
