/*
 * Contract for a task view: its JSF component, a title, model initialisation and a hidden flag.
 */
package com.obviro.netview.ui.component.rc.tasks;

import javax.faces.component.UIComponent;

public interface ITaskViewProvider {

	public UIComponent getViewComponent();

	public String getTitle();

	public void initModel();

	public boolean isHidden();
}
