package com.obviro.redcell.interfaces.common.action.dto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A group of saved actions run together, in the order given, in one of the {@link ExecutionMode}s;
 * scheduleId is the oid of its schedule, or null.
 */
public class ActionGroupDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String name;
    private String description;
    /**
     * Holds the Integer value of an ExecutionMode, not the enum: 0 is parallel, 1 sequential best
     * effort, 2 sequential halt on error. New groups start at 0.
     */
    private Integer executionMode = ExecutionMode.PARALLEL.value();
    /**
     * The list order is the run order in the sequential modes.
     */
    private List<ActionDataDTO> actions = new ArrayList<ActionDataDTO>();
    private String scheduleId;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Integer getExecutionMode() {
        return executionMode;
    }

    public void setExecutionMode(Integer executionMode) {
        this.executionMode = executionMode;
    }

    public List<ActionDataDTO> getActions() {
        return actions;
    }

    public void setActions(List<ActionDataDTO> actions) {
        this.actions = actions;
    }

    public String getScheduleId() {
        return scheduleId;
    }

    public void setScheduleId(String scheduleId) {
        this.scheduleId = scheduleId;
    }

    /**
     * Appends, so the action runs after those already in the group. Throws NullPointerException if
     * setActions was given null.
     */
    public void addAction(ActionDataDTO action) {
        actions.add(action);
    }
}
