/*
 * Callback told when a selection is applied as a string, or cleared.
 */
package com.obviro.netview.ui.component.rc.tasks.domain;

public interface ITaskSelectionListener 
{
    public void selectionApplied(String selection);
    public void selectionCleared();
}
