/*
 * Contract for a task selection component: listeners are notified, common tasks are supplied, and
 * a task is added or edited by oid. The constants hold a service call name, two icon paths and a
 * controller name.
 */
package com.obviro.netview.ui.component.rc.tasks.domain;

import java.util.List;

public interface ITaskSelectionControl 
{
    static final String SVC_CALL_SEARCH="SEARCH_FOR_ACTIVITIES";
    static final String GO_SEARCH_ICON = "/css/css-images/paging/magnifier.png";
    static final String NEW_SEARCH_ICON = "/images/contextmenu/funnel--pencil.png";
    static final String CONTROLLER="taskSelectorComponent";

    public void addListener(ITaskSelectionListener listener);
    public void setCommonTasks(List<String> tasks);
    public void addTask();
    public void editTask(String taskOid);
}
