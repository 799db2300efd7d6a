package com.obviro.web.component.toolkit;

import com.icesoft.faces.context.DOMContext;
import com.icesoft.faces.renderkit.dom_html_basic.DomBasicRenderer;
import com.icesoft.faces.util.CoreUtils;

import java.io.IOException;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;

import org.w3c.dom.Element;

/**
 * Renders a ConfirmationPanel as the hidden dialog that the ICEfaces confirmation script
 * (Ice.PanelConfirmation) shows when a button pointing at the panel is clicked: a header with the title,
 * the message, and accept and cancel buttons. The button side is HtmlCommandButtonRenderer.
 */
public class ConfirmationPanelRenderer extends DomBasicRenderer {

	static final String DEFAULT_TITLE = "Confirm";
	static final String DEFAULT_ACCEPT = "Accept";
	static final String DEFAULT_CANCEL = "Cancel";

	@Override
	public void encodeBegin(FacesContext facesContext, UIComponent uiComponent) throws IOException {
		validateParameters(facesContext, uiComponent, ConfirmationPanel.class);
		ConfirmationPanel panel = (ConfirmationPanel) uiComponent;
		DOMContext domContext = DOMContext.attachDOMContext(facesContext, uiComponent);
		Element root;
		// On a re-render the root already exists, so its old children are cleared first; without
		// this a second table would be appended under the same div.
		if (domContext.isInitialized()) {
			root = (Element) domContext.getRootNode();
			DOMContext.removeChildren(root);
		} else {
			root = domContext.createRootElement("div");
		}
		String clientId = panel.getClientId(facesContext);
		root.setAttribute("id", clientId);
		// display: none goes last, so the panel stays hidden whatever style is given until the
		// script shows it; "width: 300px" becomes "width: 300px;display: none;".
		root.setAttribute("style", (panel.getStyle() != null ? panel.getStyle() + ";" : "") + "display: none;");
		root.setAttribute("class", panel.getStyleClass());

		Element table = domContext.createElement("table");
		table.setAttribute("cellpadding", "0");
		table.setAttribute("cellspacing", "0");
		table.setAttribute("width", "100%");
		root.appendChild(table);

		// The header, message and button ids are derived from the client id ("-handle", "-title",
		// "-message", "-accept", "-cancel"), so they stay unique per panel.
		Element header = cell(domContext, table, clientId + "-handle", panel.getHeaderClass());
		Element title = domContext.createElement("span");
		title.setAttribute("id", clientId + "-title");
		title.appendChild(domContext.createTextNode(orDefault(panel.getTitle(), DEFAULT_TITLE)));
		header.appendChild(title);

		Element body = cell(domContext, table, clientId + "-message", panel.getBodyClass());
		Element message = domContext.createElement("span");
		// Unlike the title and labels, an empty or null message has no default and renders as
		// empty text.
		message.appendChild(domContext.createTextNode(panel.getMessage() != null ? panel.getMessage() : ""));
		body.appendChild(message);

		Element buttons = cell(domContext, table, null, panel.getButtonsClass());
		// The onclick returns false so these submit inputs never submit the form themselves;
		// accept and cancel act only on the confirmation currently open.
		buttons.appendChild(button(domContext, clientId + "-accept", orDefault(panel.getAcceptLabel(), DEFAULT_ACCEPT),
				"Ice.PanelConfirmation.current.accept();return false;"));
		buttons.appendChild(button(domContext, clientId + "-cancel", orDefault(panel.getCancelLabel(), DEFAULT_CANCEL),
				"Ice.PanelConfirmation.current.cancel();return false;"));

		// Added only for a draggable panel; its id has no dash, unlike the other derived ids.
		if (panel.isDraggable()) {
			Element clientOnly = domContext.createElement("input");
			clientOnly.setAttribute("type", "hidden");
			clientOnly.setAttribute("id", clientId + "clientOnly");
			root.appendChild(clientOnly);
		}
		// Children are never rendered (see encodeChildren), so the panel's DOM is complete here.
		domContext.stepOver();
	}

	private static Element cell(DOMContext domContext, Element table, String id, String styleClass) {
		Element tr = domContext.createElement("tr");
		table.appendChild(tr);
		Element td = domContext.createElement("td");
		if (id != null)
			td.setAttribute("id", id);
		td.setAttribute("class", styleClass);
		tr.appendChild(td);
		return td;
	}

	private static Element button(DOMContext domContext, String id, String label, String onclick) {
		Element input = domContext.createElement("input");
		input.setAttribute("type", "submit");
		input.setAttribute("id", id);
		input.setAttribute("value", label);
		input.setAttribute("onclick", onclick);
		return input;
	}

	private static String orDefault(String value, String def) {
		// An empty string counts as unset: a title of "" renders as "Confirm".
		return value == null || value.length() == 0 ? def : value;
	}

	@Override
	public boolean getRendersChildren() {
		// Together with the empty encodeChildren below, any child components of the panel are
		// never written out.
		return true;
	}

	@Override
	public void encodeChildren(FacesContext facesContext, UIComponent uiComponent) throws IOException {
	}

	/**
	 * The onclick of a button asking for confirmation first: it opens the panel, and the panel's accept
	 * button runs the button's own onclick.
	 */
	public static String renderOnClickString(FacesContext facesContext, ConfirmationPanel panel, String onclick) {
		// Either centring flag alone is enough to centre the panel.
		boolean centred = panel.isAutoCentre() || panel.isCenterToParent();
		// The button's own onclick is wrapped as a callback that receives event, and the trailing
		// return false keeps the button from acting until the panel is accepted.
		return "new Ice.PanelConfirmation(this,event,'" + panel.getClientId(facesContext) + "'," + centred + ","
				+ panel.isDraggable() + ",false,'" + CoreUtils.resolveResourceURL(facesContext, "/xmlhttp/blank")
				+ "',function(event){" + onclick + "});return false;";
	}
}
