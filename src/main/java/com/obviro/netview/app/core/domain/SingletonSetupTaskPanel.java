/*
 * Setup task panel that also exposes a separate, asynchronously built editor.
 */
package com.obviro.netview.app.core.domain;

import com.obviro.netview.ui.component.IAsyncComponent;

import javax.faces.component.UIComponent;

public interface SingletonSetupTaskPanel<C extends UIComponent> extends SetupTaskPanel<C> {

	IAsyncComponent<UIComponent> getEditor();
}
