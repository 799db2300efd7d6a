package com.obviro.nvsi.eventrules.model;

import java.io.Serializable;
import java.util.Map;

/**
 * What a task action runs: the task definition, its target and its parameter values.
 */
public class TaskActionData implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String taskDefOid;
    private String taskTargetOid;
    /**
     * Values are untyped Objects; since the map is serialized with the data, each value must be
     * Serializable or serialization fails.
     */
    private Map<String, Object> attributeValues;

    public String getTaskDefOid()
    {
        return taskDefOid;
    }

    public void setTaskDefOid(String taskDefOid)
    {
        this.taskDefOid = taskDefOid;
    }

    public String getTaskTargetOid()
    {
        return taskTargetOid;
    }

    public void setTaskTargetOid(String taskTargetOid)
    {
        this.taskTargetOid = taskTargetOid;
    }

    public Map<String, Object> getAttributeValues()
    {
        return attributeValues;
    }

    public void setAttributeValues(Map<String, Object> attributeValues)
    {
        this.attributeValues = attributeValues;
    }
}
