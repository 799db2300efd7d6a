package com.obviro.web.component.layout.popup;

import com.obviro.netview.ui.component.core.Notify;
import com.icesoft.faces.context.effects.JavascriptContext;

import javax.faces.context.FacesContext;

/**
 * The ICEfaces popup panel with the calls the popups of the application make on it: centre it again
 * once its content has changed, and dispose of it when it is closed, reporting the job it submitted if
 * any.
 */
public class PanelPopup extends com.icesoft.faces.component.panelpopup.PanelPopup {

	private String jobSubmitted;

	/**
	 * Centres the popup in the window again; it keeps following the window only when it is auto-centred
	 * on every render.
	 */
	public void resetToCenterPosition() {
		FacesContext context = FacesContext.getCurrentInstance();
		// Without a faces context there is no response to send the script to.
		if (context == null)
			return;
		// The popup is no longer marked as dragged before it is centred again.
		setDragged(false);
		String clientId = getClientId(context);
		// Starting the centring places the popup once; stopping it at once keeps the popup from
		// following the window afterwards.
		StringBuilder js = new StringBuilder("Ice.autoCentre.start('").append(clientId).append("');");
		if (!isAutoCentre() || isPositionOnLoadOnly())
			js.append("Ice.autoCentre.stop('").append(clientId).append("');");
		JavascriptContext.addJavascriptCall(context, js.toString());
	}

	/**
	 * The name of the job submitted from this popup, reported when the popup is disposed of.
	 */
	public void setJobSubmitted(String jobName) {
		this.jobSubmitted = jobName;
	}

	/**
	 * Called when the popup is dropped: it is no longer rendered, so the client side modal mask and
	 * centring are stopped here; a submitted job is reported to the user.
	 */
	public void dispose() {
		FacesContext context = FacesContext.getCurrentInstance();
		// Without a faces context no client script is sent, but the job is still reported.
		if (context != null) {
			String clientId = getClientId(context);
			JavascriptContext.addJavascriptCall(context,
					"Ice.modal.stop('" + clientId + "');Ice.autoCentre.stop('" + clientId + "');");
		}
		if (jobSubmitted != null) {
			Notify.getInstance().jobSubmitted(jobSubmitted);
			// Cleared so that a second dispose does not report the same job again.
			jobSubmitted = null;
		}
	}
}
