package com.obviro.nvsi.schedule.model;

import com.obviro.nvsi.transport.BaseOutParams;
import com.obviro.transport.beans.BeanEntity;

import java.io.Serializable;

/**
 * A stored schedule with what it runs: the parameters model of its schedule type and its id,
 * or, for a task schedule, the task, its loaded parameters and its target.
 */
public class ScheduleParams<T extends Serializable> extends BaseOutParams
{
    private static final long serialVersionUID = 1L;

    /**
     * The id of the parameters model; saveScheduleData takes it back as its id.
     */
    private String id;
    /**
     * The parameters model of the schedule type; the scheduler's methods use Serializable for T.
     */
    private T model;
    private ScheduleData scheduleModel;
    /**
     * For a task schedule: the task's loaded parameters.
     */
    private Serializable taskContext;
    /**
     * For a task schedule: the task, and in entityContext its target.
     */
    private BeanEntity entityTask;
    private BeanEntity entityContext;

    public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public T getModel()
    {
        return model;
    }

    public void setModel(T model)
    {
        this.model = model;
    }

    public ScheduleData getScheduleModel()
    {
        return scheduleModel;
    }

    public void setScheduleModel(ScheduleData scheduleModel)
    {
        this.scheduleModel = scheduleModel;
    }

    public Serializable getTaskContext()
    {
        return taskContext;
    }

    public void setTaskContext(Serializable taskContext)
    {
        this.taskContext = taskContext;
    }

    public BeanEntity getEntityTask()
    {
        return entityTask;
    }

    public void setEntityTask(BeanEntity entityTask)
    {
        this.entityTask = entityTask;
    }

    public BeanEntity getEntityContext()
    {
        return entityContext;
    }

    public void setEntityContext(BeanEntity entityContext)
    {
        this.entityContext = entityContext;
    }
}
