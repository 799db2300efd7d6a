/*
 * Event raised by the task selection view. apply() carries the chosen TaskSelectionViewParams;
 * cancel() carries none, so getParams returns null for a cancel and isApply returns false.
 */
package com.obviro.netview.ui.component.rc.tasks.event;

import com.obviro.netview.ui.component.rc.tasks.model.TaskSelectionViewParams;

public class TaskSelectionEvent 
{    
    public enum Type
    {
        APPLY,
        CANCEL;
    }
    
    public static TaskSelectionEvent apply(TaskSelectionViewParams params)
    {
        return new TaskSelectionEvent(Type.APPLY,params);
    }
    public static TaskSelectionEvent cancel()
    {
        return new TaskSelectionEvent(Type.CANCEL);
    }
    
    private TaskSelectionViewParams params;
    private Type eventType;
    
    /**
     * The constructors are package-private, so code outside this package creates events only
     * through apply() and cancel().
     */
    TaskSelectionEvent(Type eventType)
    {
        this.eventType=eventType;
    }
    
    TaskSelectionEvent(Type eventType,TaskSelectionViewParams params)
    {
        this.eventType=eventType;
        this.params=params;
    }

    public Type getEventType() {
        return eventType;
    }

    public TaskSelectionViewParams getParams() {
        return params;
    }   
    
    public boolean isApply()
    {
        return eventType==Type.APPLY;
    }
   
}
