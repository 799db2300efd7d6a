package com.obviro.web.component.ifw.html.renderkit;

import com.obviro.web.component.toolkit.ConfirmationPanel;
import com.obviro.web.component.toolkit.ConfirmationPanelRenderer;
import com.icesoft.faces.component.ext.HtmlCommandButton;
import com.icesoft.faces.component.ext.renderkit.ButtonRenderer;

import java.util.Iterator;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;

import org.w3c.dom.Element;

/**
 * Renderer of the library's HtmlCommandButton (and, through ButtonImageRenderer, of the image buttons): the
 * ICEfaces button, whose confirmation (panelConfirmation) is the library's ConfirmationPanel.
 */
public class HtmlCommandButtonRenderer extends ButtonRenderer {

	/**
	 * Attribute under which a button may carry its ConfirmationPanel itself.
	 */
	public static final String CONFIRM_PANEL_ATTR = "confirmPanel";

	@Override
	protected void renderOnClick(UIComponent uiComponent, Element root) {
		// Without a confirmation panel the button keeps the onclick ICEfaces renders.
		ConfirmationPanel panel = findConfirmationPanel(uiComponent);
		if (panel == null) {
			super.renderOnClick(uiComponent, root);
			return;
		}
		HtmlCommandButton button = (HtmlCommandButton) uiComponent;
		// The trailing "return false;" stops the browser's own handling of the click, so the only
		// submit is the ICEfaces one, run after the confirmation.
		String submit = button.getPartialSubmit() ? ICESUBMITPARTIAL + "return false;" : ICESUBMIT + "return false;";
		// The page's own onclick is kept and combined with the submit, and this whole string is
		// what the confirmation runs.
		String onclick = combinedPassThru((String) uiComponent.getAttributes().get("onclick"), submit);
		root.setAttribute("onclick",
				ConfirmationPanelRenderer.renderOnClickString(FacesContext.getCurrentInstance(), panel, onclick));
	}

	private static ConfirmationPanel findConfirmationPanel(UIComponent button) {
		// A panel carried on the button itself takes precedence over the panelConfirmation id.
		Object panel = button.getAttributes().get(CONFIRM_PANEL_ATTR);
		if (panel instanceof ConfirmationPanel)
			return (ConfirmationPanel) panel;
		Object id = button.getAttributes().get("panelConfirmation");
		if (id == null)
			return null;
		// The id is searched through the whole view, not only near the button.
		return find(FacesContext.getCurrentInstance().getViewRoot(), String.valueOf(id));
	}

	/**
	 * The confirmation panel of the id in the tree below the component; components not rendered
	 * yet may have no id.
	 */
	private static ConfirmationPanel find(UIComponent parent, String id) {
		// A null parent yields null.
		if (parent == null)
			return null;
		// A match needs both the type and the id, so another component with the same id is
		// skipped.
		if (parent instanceof ConfirmationPanel && id.equals(parent.getId()))
			return (ConfirmationPanel) parent;
		// Depth first, facets and children in order; the first matching panel wins.
		for (Iterator<UIComponent> it = parent.getFacetsAndChildren(); it.hasNext();) {
			ConfirmationPanel found = find(it.next(), id);
			if (found != null)
				return found;
		}
		return null;
	}
}
