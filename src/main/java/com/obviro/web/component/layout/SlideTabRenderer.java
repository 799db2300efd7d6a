/*
 * Renders a SlideTabPanel into an ICEfaces DOM tree: a root div holding a tab-strip panel and a
 * children panel, with the tab strip first for TOP orientation. encodeBegin rebuilds the root's
 * content on each render and places facets by moving the DOM cursor into prepared cells. Unless
 * the panel is disabled, it also emits a hidden "<clientId>Expanded" field and a toggle link whose
 * onclick writes the current state into that field and submits the form. encodeChildren finds the
 * child panel by its position and renders children only while the panel is expanded. Element ids
 * are the client id plus ':' and a suffix, taken from ClientIdPool.
 */
package com.obviro.web.component.layout;

import com.obviro.nva.portal.log.Log;
import com.obviro.nva.portal.log.LogFactory;
import com.obviro.web.component.layout.domain.Orientation;
import com.obviro.web.component.util.ComponentUtils;
import com.icesoft.faces.component.util.CustomComponentUtils;
import com.icesoft.faces.context.DOMContext;
import com.icesoft.faces.renderkit.dom_html_basic.DomBasicRenderer;
import com.icesoft.util.pooling.ClientIdPool;

import java.io.IOException;

import javax.faces.FacesException;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class SlideTabRenderer extends DomBasicRenderer {
	protected static final Log log = LogFactory.getLog(SlideTabRenderer.class);

	private static final char SEPARATOR_CHAR = 58;

	public void encodeBegin(FacesContext facesContext, UIComponent component) throws IOException {
		DOMContext domContext = DOMContext.attachDOMContext(facesContext, component);
		SlideTabPanel slideTabComp = (SlideTabPanel) component;
		String clientId = component.getClientId(facesContext);
		// The root div is created once per DOM context and reused.
		if (!domContext.isInitialized()) {
			Element root = domContext.createRootElement("div");
			domContext.setRootNode(root);
			this.setRootElementId(facesContext, root, component);
		}

		Element root = (Element) domContext.getRootNode();
		// Earlier content is cleared, so each encode rebuilds the whole structure.
		DOMContext.removeChildren(root);
		Element topPanel = this.createDiv(domContext, clientId);
		topPanel.setAttribute("class", "stTopPanel clearfix");
		this.setClientId(topPanel, clientId, "stTopPanel");
		Element bottomPanel = this.createDiv(domContext, clientId);
		bottomPanel.setAttribute("class", "stChildren clearfix");
		String stChildren = this.getClientId(clientId, "stChildren");
		bottomPanel.setAttribute("id", stChildren);
		Element bpDiv = domContext.createElement("div");
		bpDiv.setAttribute("class", "stChildPanel");
		this.setClientId(bpDiv, clientId, "stChildPanel");
		bottomPanel.appendChild(bpDiv);
		// This order fixes the child positions that encodeChildren relies on.
		if (slideTabComp.getOrientation() == Orientation.TOP) {
			root.appendChild(topPanel);
			root.appendChild(bottomPanel);
		} else {
			root.appendChild(bottomPanel);
			root.appendChild(topPanel);
		}

		// CSS class and id prefix: "stTab"/"stTabR" for TOP and "stbTab"/"stbTabR" for BOTTOM.
		String tabStr = slideTabComp.getOrientation() == Orientation.TOP ? "stTab" : "stbTab";
		Element tab = this.createDiv(domContext, clientId, tabStr, tabStr);
		topPanel.appendChild(tab);
		Element tabRight = this.createDiv(domContext, clientId, tabStr + "R", tabStr + "R");
		topPanel.appendChild(tabRight);
		if (slideTabComp.getOrientation() == Orientation.BOTTOM
				&& slideTabComp.getFacet("header") != null) {
			// With setCursor true, the cursor moves into the new inner div, so the header facet
			// renders there inside the tab div rather than in the list.
			tab.appendChild(this.createTabContent(domContext, clientId, "ltHeader clearfix", null,
					true));
			CustomComponentUtils.renderChild(facesContext, slideTabComp.getFacet("header"));
		}

		if (slideTabComp.getOrientation() == Orientation.TOP
				&& slideTabComp.getFacet("headertb") != null) {
			Element tbar = domContext.createElement("div");
			// This id joins its parts with "_", unlike the pooled ids that use ':'.
			tbar.setAttribute("id", clientId + "_rtTbar");
			tbar.setAttribute("class", "stTopTB");
			tab.appendChild(tbar);
			domContext.setCursorParent(tbar);
			CustomComponentUtils.renderChild(facesContext, slideTabComp.getFacet("headertb"));
		}

		Element ul = domContext.createElement("ul");
		this.setClientId(ul, clientId, "stUl");
		tab.appendChild(ul);
		ul.setAttribute("class", "stTabUl");
		Element li = domContext.createElement("li");
		li.setAttribute("class", "left");
		this.setClientId(li, clientId, "left");
		// The entity is written unescaped, so it reaches the page as a non-breaking space and not
		// as literal text.
		li.appendChild(ComponentUtils.createTextNodeUnescaped(domContext, "&nbsp;"));
		ul.appendChild(li);
		// A disabled panel gets no hidden field, toggle link or tabHeader facet, so decode sees no
		// parameter and never toggles.
		if (!slideTabComp.isDisabled()) {
			Element hiddenField = domContext.createElement("input");
			hiddenField.setAttribute("name", component.getClientId(facesContext) + "Expanded");
			hiddenField.setAttribute("type", "hidden");
			this.setClientId(hiddenField, clientId, "Expanded");
			root.appendChild(hiddenField);
			// The onclick addresses the form by its client id, so a panel outside a form cannot be
			// rendered.
			UIComponent form = this.findForm(component);
			if (form == null) {
				throw new FacesException("Sliding Tab must be contained within a form");
			}

			Element anchor = domContext.createElement("a");
			String jsForms = "document.forms['" + form.getClientId(facesContext) + "']";
			// The script posts the state held before the click, which decode inverts. For example,
			// a collapsed panel writes 'false' and decode sets expanded to true. "return false"
			// stops the "#" href from navigating.
			anchor.setAttribute("onclick",
					jsForms + "['" + component.getClientId(facesContext) + "Expanded" + "']"
							+ ".value='" + (slideTabComp.isExpanded() ? "true" : "false") + "'; "
							+ "iceSubmit(document.forms['" + form.getClientId(facesContext) + "']"
							+ ",this,event); return false;");
			anchor.setAttribute("href", "#");
			this.setClientId(anchor, clientId, "toggleBtn");
			anchor.setAttribute("class", slideTabComp.isExpanded() ? "close" : "open");
			if (slideTabComp.getTabTitle() != null) {
				anchor.appendChild(domContext.createTextNode(slideTabComp.getTabTitle()));
			} else {
				anchor.appendChild(domContext
						.createTextNode(slideTabComp.isExpanded() ? "Close" : "Open"));
			}

			// BOTTOM orientation puts the toggle and a separator before the tabHeader facet, while
			// TOP puts them after it in reverse order.
			if (slideTabComp.getOrientation() == Orientation.BOTTOM) {
				ul.appendChild(this.createTabContent(domContext, clientId, "toggle", anchor));
				ul.appendChild(this.createTabContent(domContext, clientId, "sep",
						domContext.createTextNode("|")));
			}

			if (slideTabComp.getFacet("tabHeader") != null) {
				// The placeholder item gets the id suffix "liPH" and receives the DOM cursor, so
				// the tabHeader facet renders inside it.
				Element liEmpty = this.createTabContent(domContext, clientId, null, null, true);
				this.setClientId(liEmpty, clientId, "liPH");
				ul.appendChild(liEmpty);
				CustomComponentUtils.renderChild(facesContext, slideTabComp.getFacet("tabHeader"));
			}

			if (slideTabComp.getOrientation() == Orientation.TOP) {
				ul.appendChild(this.createTabContent(domContext, clientId, "sep",
						domContext.createTextNode("|")));
				ul.appendChild(this.createTabContent(domContext, clientId, "toggle", anchor));
			}
		}

		// The closing "right" item is added even when the panel is disabled.
		Element closeLI = domContext.createElement("li");
		closeLI.setAttribute("class", "right");
		this.setClientId(closeLI, clientId, "right");
		ul.appendChild(closeLI);
		if (slideTabComp.getOrientation() == Orientation.TOP
				&& slideTabComp.getFacet("header") != null) {
			// For TOP orientation, the header facet goes into an "rtHeader" item after the closing
			// item.
			ul.appendChild(this.createTabContent(domContext, clientId, "rtHeader", null, true));
			CustomComponentUtils.renderChild(facesContext, slideTabComp.getFacet("header"));
		}

	}

	public void encodeChildren(FacesContext facesContext, UIComponent component)
			throws IOException {
		this.validateParameters(facesContext, component, null);
		SlideTabPanel slideTabComp = (SlideTabPanel) component;
		DOMContext domContext = DOMContext.getDOMContext(facesContext, component);
		if (slideTabComp.isExpanded()) {
			if (slideTabComp.getChildCount() > 0) {
				// the child panel div sits inside the "stChildren" panel, whose position depends on the orientation
				Element bottomPanel;
				// For TOP, the root's children are topPanel, bottomPanel and the hidden input, so
				// item 1 is bottomPanel. Its first child is the "stChildPanel" div in either
				// orientation.
				if (slideTabComp.getOrientation() == Orientation.TOP) {
					bottomPanel = (Element) domContext.getRootNode().getChildNodes()
							.item(1).getFirstChild();
				} else {
					bottomPanel = (Element) domContext.getRootNode().getFirstChild()
							.getFirstChild();
				}

				domContext.setCursorParent(bottomPanel);

				for (int i = 0; i < component.getChildren().size(); ++i) {
					UIComponent nextChild = component.getChildren().get(i);
					if (nextChild.isRendered()) {
						CustomComponentUtils.renderChild(facesContext, nextChild);
					}
				}
			}
		}

		// This runs whether or not any children were rendered.
		domContext.stepOver();
	}

	/**
	 * True makes the framework call encodeChildren instead of rendering the children itself.
	 */
	public boolean getRendersChildren() {
		return true;
	}

	private Element createTabContent(DOMContext context, String clientId, String liStyleClass,
			Node content) {
		return this.createTabContent(context, clientId, liStyleClass, content, false);
	}

	/**
	 * With setCursor true, content is ignored and later rendering goes into the inner div.
	 * Otherwise content is appended there directly.
	 */
	private Element createTabContent(DOMContext context, String clientId, String liStyleClass,
			Node content, boolean setCursor) {
		Element li = context.createElement("li");
		if (liStyleClass != null) {
			li.setAttribute("class", liStyleClass);
			this.setClientId(li, clientId, liStyleClass);
		}

		Element div = context.createElement("div");
		div.setAttribute("class", "inner");
		this.setClientId(div, clientId, "inner");
		li.appendChild(div);
		if (!setCursor) {
			div.appendChild(content);
		} else {
			context.setCursorParent(div);
		}

		return li;
	}

	private Element createDiv(DOMContext context, String clientId) {
		return this.createDiv(context, clientId, null, null);
	}

	private Element createDiv(DOMContext context, String clientId, String id, String styleClasses) {
		Element div = context.createElement("div");
		if (id != null) {
			div.setAttribute("id", this.getClientId(clientId, id));
		}

		if (styleClasses != null) {
			div.setAttribute("class", styleClasses);
		}

		return div;
	}

	private void setClientId(Element e, String clientId, String id) {
		e.setAttribute("id", this.getClientId(clientId, id));
	}

	/**
	 * For example, "form:tab1" with "stUl" gives "form:tab1:stUl".
	 */
	private String getClientId(String clientId, String id) {
		return ClientIdPool.get(clientId + ':' + id);
	}
}
