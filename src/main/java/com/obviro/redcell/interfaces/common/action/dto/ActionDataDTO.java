package com.obviro.redcell.interfaces.common.action.dto;

import java.io.Serializable;
import java.util.Date;

/**
 * A saved action: its id, the action definition (oid) it runs, its description, how many targets it
 * runs on, and whether and when it runs next by schedule.
 */
public class ActionDataDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The id of this saved action. actionDefId is the id of the definition it runs.
     */
    private String id;
    private String actionDefId;
    private String description;
    /**
     * Only a count; the targets themselves are not carried here.
     */
    private int targetCount;
    private boolean scheduled;
    /**
     * Null until set. Read it together with scheduled.
     */
    private Date nextExecution;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getActionDefId() {
        return actionDefId;
    }

    public void setActionDefId(String actionDefId) {
        this.actionDefId = actionDefId;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getTargetCount() {
        return targetCount;
    }

    public void setTargetCount(int targetCount) {
        this.targetCount = targetCount;
    }

    public boolean isScheduled() {
        return scheduled;
    }

    public void setScheduled(boolean scheduled) {
        this.scheduled = scheduled;
    }

    public Date getNextExecution() {
        return nextExecution;
    }

    public void setNextExecution(Date nextExecution) {
        this.nextExecution = nextExecution;
    }
}
