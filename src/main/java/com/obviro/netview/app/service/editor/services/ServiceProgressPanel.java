/*
 * Wraps a loading panel showing the given progress message, so a caller can show progress wherever
 * a custom component is expected.
 */
package com.obviro.netview.app.service.editor.services;

import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.ICustomComponent;

import javax.faces.component.UIComponent;

public class ServiceProgressPanel implements ICustomComponent<UIComponent> {
	String progressMessage;
	
	public ServiceProgressPanel(String progressMessage){
		this.progressMessage = progressMessage;
	}
	@Override
	public UIComponent getComponent() {
		return Component.panel().loadingPanel(progressMessage).build();
	}

}
