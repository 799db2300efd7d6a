/*
 * Wraps the action-group editor as a standalone scheduler parameters view. loadData creates the
 * editor in scheduling mode with its save/close buttons hidden and loads its data, getComponent
 * delegates to it, and saveData saves the group with its schedule. loadData must run first, since
 * view is null until then.
 */
package com.obviro.netview.app.actiongroup;

import com.obviro.netview.ui.component.editor.IEditorStateController;
import com.obviro.netview.ui.component.rc.schedule.AbstractSchedulerParamsView;

import javax.faces.component.UIComponent;

public class ActionGroupSchedulePanel extends AbstractSchedulerParamsView<String> {

    private ActionGroupEditorView view;

    @Override
    public UIComponent getComponent() {
        return view.getComponent();
    }

    @Override
    public void initialize(boolean isEdit, String scheduleOid, String accessor,
            IEditorStateController editorController) {
    }

    /**
     * Both branches differ only in the id; a null id edits a new group.
     */
    @Override
    public void loadData(String actionGroupId) {
        if (actionGroupId == null) {
            view = ActionGroupEditorView.createSchedule(null, null);
            view.showEditorButtons(false);// hide A-G dialog buttons
            view.initDataModel();
        }

        else {
            view = ActionGroupEditorView.createSchedule(null, actionGroupId);
            view.showEditorButtons(false);// hide A-G dialog buttons
            view.initDataModel();
        }

    }

    @Override
    public String saveData() {
        // Returns a non-null marker on success and null on failure.
        if (view.saveScheduledActionGroup()) {
            return new String("ssss"); // non-null result marks a successful save
        }

        return null;
    }

    @Override
    public boolean isStandalone() {
        return true;
    }
}
