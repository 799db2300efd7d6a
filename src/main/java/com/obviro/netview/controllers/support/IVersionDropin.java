/*
 * Contract for a tab that supplies a title and content built for an authentication.
 */
package com.obviro.netview.controllers.support;

import com.obviro.nva.auth.IAuthentication;

import javax.faces.component.UIComponent;

public interface IVersionDropin {
	String getTabTitle();
	UIComponent getTabContent(IAuthentication auth);
}
