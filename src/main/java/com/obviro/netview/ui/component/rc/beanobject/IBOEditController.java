/*
 * Lets an edit handler enable or disable the owning controller's buttons.
 */
package com.obviro.netview.ui.component.rc.beanobject;

public interface IBOEditController { 
	public void setButtonsDisabled(boolean isButtonsDisabled);
}
