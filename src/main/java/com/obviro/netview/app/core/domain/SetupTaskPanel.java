/*
 * Contract for an asynchronously built setup panel: it is initialized with an accessor, describes
 * itself, applies its settings and reports whether it is configured.
 */
package com.obviro.netview.app.core.domain;

import com.obviro.netview.ui.component.IAsyncComponent;

import javax.faces.component.UIComponent;

public interface SetupTaskPanel<C extends UIComponent> extends IAsyncComponent<C> {	
	
	void initialize(String accessor);

	String getDescription();	

	String getTitle();
	
	String getIcon();
	
	public boolean apply();
	
	public boolean isConfigured();
	
	public String getPrefKey();	
}
