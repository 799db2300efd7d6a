/*
 * Contract for the task selection view: it takes listeners, a title and common tasks, and opens a
 * new task or edits one described by TaskSelectionViewParams. The constants name its service call
 * and its controller.
 */
package com.obviro.netview.ui.component.rc.tasks.domain;

import com.obviro.netview.ui.component.rc.tasks.model.TaskSelectionViewParams;

import java.util.List;

public interface ITaskSelectionViewControl 
{
    static final String SVC_CALL_PARAMS = "FETCHING_ACTIVITY_DATA";
    static final String CONTROLLER = "taskSelector";
    
    public void addListener(ITaskSelectionViewListener listener);
    public void setTitle(String title);
    public void setCommonTasks(List<String> tasks);
    public void addTask();
    public void editTask(TaskSelectionViewParams params);
}
