/*
 * Custom UI component whose edit controller is injected, and which can be told to rebuild with
 * refresh.
 */
package com.obviro.netview.ui.component.rc.beanobject;

import com.obviro.netview.ui.component.ICustomComponent;

import javax.faces.component.UIComponent;

public interface IBOEditHandler extends ICustomComponent<UIComponent> { 
	public void setEditController(IBOEditController controller);
	public void refresh();
 }
