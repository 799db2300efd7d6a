package com.obviro.changemgmt.interfaces.dto;

import java.io.Serializable;

/**
 * A block of a configuration that a criteria term is checked against: the lines from the one
 * matching the start text to the one matching the end text, each bound included or not.
 */
public class InputSourceCriteriaDTO implements Serializable {
    /**
     * Keep this value while the serialized fields stay compatible; a change makes earlier
     * serialized instances unreadable.
     */
    private static final long serialVersionUID = 1L;

    private boolean startInclusive;
    private String startConstraints;
    private boolean endInclusive;
    private String endConstraints;

    /**
     * Sets all four fields in one call. The implicit no-argument constructor and the setters
     * remain, so an instance can also be built field by field.
     */
    public static InputSourceCriteriaDTO create(boolean startInclusive, String startConstraints,
            boolean endInclusive, String endConstraints) {
        InputSourceCriteriaDTO dto = new InputSourceCriteriaDTO();
        dto.startInclusive = startInclusive;
        dto.startConstraints = startConstraints;
        dto.endInclusive = endInclusive;
        dto.endConstraints = endConstraints;
        return dto;
    }

    public boolean isStartInclusive() {
        return startInclusive;
    }

    public void setStartInclusive(boolean startInclusive) {
        this.startInclusive = startInclusive;
    }

    public String getStartConstraints() {
        return startConstraints;
    }

    public void setStartConstraints(String startConstraints) {
        this.startConstraints = startConstraints;
    }

    public boolean isEndInclusive() {
        return endInclusive;
    }

    public void setEndInclusive(boolean endInclusive) {
        this.endInclusive = endInclusive;
    }

    public String getEndConstraints() {
        return endConstraints;
    }

    public void setEndConstraints(String endConstraints) {
        this.endConstraints = endConstraints;
    }
}
