/*
 * Holds the input for opening the task selection view: a task definition id, its schema attributes
 * and, when an existing task is edited, that task's oid. isNew separates the two cases. It is true
 * for the two constructors without an oid and false for the three-argument one.
 */
package com.obviro.netview.ui.component.rc.tasks.model;

import com.obviro.nvsi.inventory.task.model.TaskSchemaAttribute;

import java.util.ArrayList;
import java.util.List;

public class TaskSelectionViewParams
{
    /**
     * Starts as an empty list only for the no-argument constructor. The other constructors and
     * setAttributes replace it with the list they are given.
     */
    private List<TaskSchemaAttribute> attributes=new ArrayList<TaskSchemaAttribute>();
    private String taskOid;
    private String taskDefId;
    private boolean isNew=false;
    
    public TaskSelectionViewParams()
    {
        this.isNew=true;
    }
    
    public TaskSelectionViewParams(String targetTaskDefId, List<TaskSchemaAttribute> attributes)
    {
        this.isNew=true;
        this.taskDefId=targetTaskDefId;
        this.attributes=attributes;
    }
    
    public TaskSelectionViewParams(String taskOid,String taskDefId, List<TaskSchemaAttribute> attributes)
    {
        this.isNew=false;
        this.taskOid=taskOid;
        this.taskDefId=taskDefId;
        this.attributes=attributes;
    }

    public List<TaskSchemaAttribute> getAttributes() 
    {
        return attributes;
    }

    public String getTaskDefId() 
    {
        return this.taskDefId;
    }

    public String getTaskOid() 
    {
        return this.taskOid;
    }
    
    public boolean isNew()
    {
        return this.isNew;
    }

    /**
     * Writes the same field that getTaskDefId reads.
     */
    public void setTaskDefOid(String taskDefOID) 
    {
        this.taskDefId=taskDefOID;
    }

    public void setAttributes(List<TaskSchemaAttribute> values) 
    {
        this.attributes=values;
    }
}
