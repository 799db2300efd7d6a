package com.obviro.web.component.util;

import javax.faces.application.FacesMessage;
import javax.faces.context.FacesContext;

/**
 * Shortcuts to the current faces request.
 */
public class FacesUtils {

	/**
	 * The value of a request parameter of the current request, null when it was not sent.
	 */
	public static String getRequestParameter(String name) {
		// Works only during a faces request; with no current FacesContext, getCurrentInstance
		// gives null.
		return FacesContext.getCurrentInstance().getExternalContext().getRequestParameterMap().get(name);
	}

	/**
	 * Adds an error message for the component with the given client id (null for a global message).
	 */
	public static void addErrorMessage(String clientId, String message) {
		// The same text is used as both summary and detail.
		FacesContext.getCurrentInstance().addMessage(clientId,
				new FacesMessage(FacesMessage.SEVERITY_ERROR, message, message));
	}
}
