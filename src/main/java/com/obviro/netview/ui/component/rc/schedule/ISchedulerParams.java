/*
 * Contract for a scheduler parameter component that receives edit mode, schedule OID, accessor and
 * editor controller, loads a T into the view and returns one from saveData.
 */
package com.obviro.netview.ui.component.rc.schedule;

import com.obviro.netview.ui.component.ICustomComponent;
import com.obviro.netview.ui.component.editor.IEditorStateController;

import javax.faces.component.UIComponent;

public interface ISchedulerParams<T> extends ICustomComponent<UIComponent> {

    void initialize(boolean isEdit, String scheduleOid, String accessor, IEditorStateController editorController);

    void loadData(T data);

    T saveData();

    boolean isStandalone();
}
