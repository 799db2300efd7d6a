/*
 * Static helpers for component renderers: depth-first lookup of a component by id or type,
 * client-id and hidden-field name assembly with the colon separator, and creation of DOM elements
 * and text nodes through an ICEfaces DOMContext. The methods share no state, and each result comes
 * only from its arguments and the given faces context.
 */
package com.obviro.web.component.util;

import com.icesoft.faces.context.DOMContext;
import com.icesoft.faces.renderkit.dom_html_basic.DomBasicRenderer;
import com.icesoft.util.pooling.ClientIdPool;

import common.Logger;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;

import org.w3c.dom.Element;
import org.w3c.dom.Text;

public class ComponentUtils {

	public static final String SEPARATOR_CHAR = ":";
	public static final String GET_FLASH = "<img src=\"http://www.adobe.com/images/shared/download_buttons/get_flash_player.gif\" alt=\"Get Adobe Flash player\" />";
	
	public  static final String EVENT_TARGET_PARAM = "ice.event.target";
	public  static final String EVENT_TYPE_PARAM = "ice.event.type"; 
	public  static final String EVENT_PARTIAL = "ice.submit.partial";	

	/**
	 * Searches depth-first, children before the node itself, and stops at the first match in child
	 * order, so a descendant with the same id wins over its ancestor; compares the local id, not
	 * the client id, returns null when nothing matches, and only passes the context down.
	 */
	public static UIComponent findComponentById(FacesContext context, UIComponent startComponent, String id) {
		UIComponent component = null;
		for (int i = 0; i < startComponent.getChildCount() && component == null; i++) {
			UIComponent kid = startComponent.getChildren().get(i);
			component = findComponentById(context, kid, id);
		}
		if (startComponent.getId() != null && component == null && startComponent.getId().equals(id)) {
			component = startComponent;
		}
		return component;
	}

	/**
	 * Same descent as findComponentById, but matching uses Class.isInstance, so a subclass of the
	 * type also matches.
	 */
	public static UIComponent findComponentByType(UIComponent startComponent, Class<?> type){
		UIComponent component = null;
		for (int i = 0; i < startComponent.getChildCount() && component == null; i++) {
			UIComponent kid = startComponent.getChildren().get(i);
			component = findComponentByType(kid, type);
		}
		if (component == null && type.isInstance(startComponent)) {
			component = startComponent;
		}
		return component;
	}
	
	/**
	 * Builds parentClientId:j_id:id from the nearest naming container, e.g. container client id f1
	 * and id x give f1:j_id:x; when no container is found the null dereference is caught, logged,
	 * and null is returned.
	 */
	public static String deriveCommonHiddenFieldName(FacesContext facesContext, UIComponent component, String id) {
		try {
			UIComponent parentNamingContainer = DomBasicRenderer.findNamingContainer(component);
			String parentClientId = parentNamingContainer.getClientId(facesContext);
			StringBuilder buf = new StringBuilder();
			buf.append(parentClientId).append(SEPARATOR_CHAR).append("j_id").append(SEPARATOR_CHAR).append(id);
			return buf.toString();
		} catch (NullPointerException e) {
			Logger.getLogger(component.getClass()).error("FORM must be declared to use this component");
			return null;
		}
	}

	public static Text createTextNodeUnescaped(DOMContext domContext, String text) {			
		// ICEfaces 1.8.2 writes the text of DOM text nodes as it is, without escaping.
		return domContext.createTextNode(text);		
	}

	public static void applyId(Element e, String clientId, String id) {
		e.setAttribute("id", new StringBuilder().append(clientId).append(SEPARATOR_CHAR).append(id).toString());
	}

	/**
	 * Uses a literal colon, not SEPARATOR_CHAR, e.g. client id form:tree and id node give
	 * form:tree:node.
	 */
	public static String getClientId(FacesContext facesContext, UIComponent component, String id) {
		return ClientIdPool.get(component.getClientId(facesContext) + ":" + id);
	}

	/**
	 * A null cssClass adds no class attribute; a null parent leaves the element detached for the
	 * caller to attach.
	 */
	public static Element createElement(DOMContext domContext, String tag, String id, String cssClass, Element parent) {
		Element e = domContext.createElement(tag);
		e.setAttribute("id", id);
		if (cssClass != null)
			e.setAttribute("class", cssClass);
		if (parent != null) {
			parent.appendChild(e);
		}
		return e;
	}

}
