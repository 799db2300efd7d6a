/*
 * Pluggable container view that acts as a tree listener and a UI component, and is initialized
 * with the edit controller.
 */
package com.obviro.netview.ui.component.rc.container;

import com.obviro.netview.ui.component.ICustomComponent;

import javax.faces.component.UIComponent;

public interface IContainerVisualizerDropIn extends IEditorTreeListener, ICustomComponent<UIComponent> {

  public void editingModeChanged();

  public void initialize(IContainerEditController transactionController);
}
