/*
 * Lets an editor be switched between enabled and disabled states.
 */
package com.obviro.netview.ui.component.editor;

public interface IEditorStateController {
	public enum STATE { ENABLED, DISABLED}
	public void setState(STATE state);
}
