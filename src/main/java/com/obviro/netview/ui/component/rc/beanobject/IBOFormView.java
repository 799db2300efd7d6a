/*
 * Custom UI component that can show its form's validation errors on demand.
 */
package com.obviro.netview.ui.component.rc.beanobject;

import com.obviro.netview.ui.component.ICustomComponent;

import javax.faces.component.UIComponent;

public interface IBOFormView extends ICustomComponent<UIComponent> {
	void displayFormErrors();
}
