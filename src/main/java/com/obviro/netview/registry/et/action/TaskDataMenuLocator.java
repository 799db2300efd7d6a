/*
 * Builds the context menu for task data (RC-TaskData): New, Edit, Delete and Execute, all handled
 * by TaskDataActionImpl, which the constructor registers under "TaskDataMenuActions". New has no
 * render check, while the other three share the showEdit check.
 */
package com.obviro.netview.registry.et.action;

import com.obviro.netview.app.action.TaskDataActionImpl;
import com.obviro.netview.registry.common.AbstractMenuLocator;
import com.obviro.nvcore.config.manager.menu.BaseMenuDescriptor;
import com.obviro.nvcore.config.manager.menu.MenuItem;
import com.obviro.nvcore.config.manager.menu.UserMenuItemDescriptor;
import com.obviro.nvsi.inventory.task.IActionDefs;
import com.google.common.collect.Lists;

import java.util.List;

public class TaskDataMenuLocator extends AbstractMenuLocator  implements IActionDefs {
    
    static final String MSG_CAT = "menu.action";
    
    static final String EDIT_ID = "taskDataEditActId";              // Edit Menu Entry
    static final String NEW_ID = "taskDataNewActId";                // New Menu Entry    
    static final String DELETE_ID = "taskDataDeleActId";            // Delete Menu Entry
    static final String EXEC_ID = "taskDataExecActId";              // Execute Action
    
    public TaskDataMenuLocator() {
        // Loader registers this locator as the context menu for RC-TaskData.
        super(MSG_CAT, "RC-TaskData", "localization.rctask");
        addModule("TaskDataMenuActions", TaskDataActionImpl.class);
    }
       

    @Override
    public List<BaseMenuDescriptor<?>> locate() {
        final List<BaseMenuDescriptor<?>> items = Lists.newArrayList();
        UserMenuItemDescriptor mc; 

        // Each icon index is its label index plus 100 (label 1, icon 101), and priorities 1 to 4
        // follow the order in which the items are added.
        mc = MenuItem.create(NEW_ID,
              "TaskDataMenuActions", msg(1));
        items.add(mc.icon(msg(101)).action("newAction").priority(1));
        
        mc = MenuItem.create(EDIT_ID,
              "TaskDataMenuActions", msg(2));
        items.add(mc.icon(msg(102)).action("editAction").priority(2).renderMethodResultsTrue("showEdit"));
        
        mc = MenuItem.create(DELETE_ID,
              "TaskDataMenuActions", msg(3));
        items.add(mc.icon(msg(103)).actionDelete("deleteAction").priority(3).renderMethodResultsTrue("showEdit"));
        
        mc = MenuItem.create(EXEC_ID,
            "TaskDataMenuActions", msg(4));
        items.add(mc.icon(msg(104)).actionExecute("executeAction").priority(4).renderMethodResultsTrue("showEdit"));
        
        return items;
    }
}
