/*
 * Registers a CSS file for inclusion in the page through StyleContext, using either the given
 * FacesContext or the current one.
 */
package com.obviro.web.component.util;

import com.icesoft.faces.context.StyleContext;

import javax.faces.context.FacesContext;

public class StyleUtil {
	public static void addCSSLib(String cssFilePath) {
		StyleContext.includeStyle(cssFilePath, FacesContext.getCurrentInstance());
	}

	public static void addCSSLib(String cssFilePath, FacesContext context) {
		StyleContext.includeStyle(cssFilePath, context);
	}
}
