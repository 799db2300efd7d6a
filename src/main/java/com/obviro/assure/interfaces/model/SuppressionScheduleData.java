package com.obviro.assure.interfaces.model;

import java.io.Serializable;
import java.util.List;

/**
 * The parameters of a scheduled alarm suppression: which entities, and for how long once it starts.
 */
public class SuppressionScheduleData implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * The unit of the suppression's duration; {@code viewValue} is the code of the same unit in
     * {@code com.obviro.nvcore.common.TimeUnit}.
     */
    public enum DurationType {
        /**
         * Convert with viewValue, never ordinal(): MINUTES is 0 by ordinal but 2 here.
         */
        MINUTES(2),
        HOURS(3),
        DAYS(4);

        public final int viewValue;

        private DurationType(int viewValue) {
            this.viewValue = viewValue;
        }
    }

    private String description;
    private List<String> entityIds;
    /**
     * Null until set. Together with durationType it gives the length; for example, 90 with MINUTES
     * is an hour and a half.
     */
    private Integer durationValue;
    private DurationType durationType;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public List<String> getEntityIds() {
        return entityIds;
    }

    public void setEntityIds(List<String> entityIds) {
        this.entityIds = entityIds;
    }

    public Integer getDurationValue() {
        return durationValue;
    }

    public void setDurationValue(Integer durationValue) {
        this.durationValue = durationValue;
    }

    public DurationType getDurationType() {
        return durationType;
    }

    public void setDurationType(DurationType durationType) {
        this.durationType = durationType;
    }
}
