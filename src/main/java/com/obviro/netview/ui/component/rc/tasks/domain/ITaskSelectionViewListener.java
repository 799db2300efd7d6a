/*
 * Callback that receives the TaskSelectionEvent the task selection view raises.
 */
package com.obviro.netview.ui.component.rc.tasks.domain;

import com.obviro.netview.ui.component.rc.tasks.event.TaskSelectionEvent;

public interface ITaskSelectionViewListener 
{
    public void selectionApplied(TaskSelectionEvent ev);
}
