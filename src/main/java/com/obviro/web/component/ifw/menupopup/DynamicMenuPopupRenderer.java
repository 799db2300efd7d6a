package com.obviro.web.component.ifw.menupopup;

import com.icesoft.faces.component.DisplayEvent;
import com.icesoft.faces.component.menupopup.MenuPopupRenderer;
import com.icesoft.faces.component.tree.Tree;
import com.icesoft.faces.context.effects.JavascriptContext;

import java.util.Map;

import javax.faces.component.ContextCallback;
import javax.faces.component.UIComponent;
import javax.faces.component.UIData;
import javax.faces.context.FacesContext;

/**
 * Renders a popup menu as ICEfaces does and serves the menus built when they are opened (those
 * with a display listener). The client reports the opening in the menu's hidden field
 * {@code <menu id>_sub_dynamic} as "x, y, sub menu id, target id": the target's context value is
 * read (inside a tree, at the target's node), a {@link DisplayEvent} goes to the listener, and the
 * menu is shown at the point once its items are rendered.
 */
public class DynamicMenuPopupRenderer extends MenuPopupRenderer {

	static final String DYNAMIC_SUFFIX = "_sub_dynamic";

	@Override
	public void decode(FacesContext facesContext, UIComponent component) {
		// The usual popup menu decoding runs first, for every menu.
		super.decode(facesContext, component);
		if (!(component instanceof com.icesoft.faces.component.menupopup.MenuPopup)
				|| ((com.icesoft.faces.component.menupopup.MenuPopup) component).getDisplayListener() == null) {
			return;
		}
		Map<?, ?> params = facesContext.getExternalContext().getRequestParameterMap();
		Object raw = params.get(component.getClientId(facesContext) + DYNAMIC_SUFFIX);
		// The limit of 4 keeps any further commas inside the target id; e.g. "120, 45, m:sub,
		// f:t:0:c" gives x 120 and y 45. With fewer than four parts, the menu was not opened in
		// this request.
		String[] parts = raw != null ? raw.toString().split(",", 4) : new String[0];
		if (parts.length < 4) {
			return;
		}
		String targetId = parts[3].trim();
		UIComponent target = null;
		Object contextValue = null;
		// Tree node client ids hold ":" plus the tree's id prefix. The match must not be at the
		// start, so that a tree id comes before it.
		int node = targetId.indexOf(":" + Tree.ID_PREFIX);
		UIComponent root = facesContext.getViewRoot();
		if (node > 0) {
			// inside a tree: position the tree at the target's node, then read the target there
			String treeId = targetId.substring(0, node);
			UIComponent tree = lookup(facesContext, treeId);
			// After the prefix comes the node path up to the next colon, then the ids of the
			// components in the node; the last id is the target's.
			String rest = targetId.substring(node + 1 + Tree.ID_PREFIX.length());
			int end = rest.indexOf(':');
			// Without a path, or when no tree is found, target and context value stay null, but
			// the event is still queued.
			if (tree instanceof Tree && end > 0) {
				// the path alone leaves the tree at the node it rendered last
				((Tree) tree).setCurrentNode(((Tree) tree).getNodeAtPathsEnd(rest.substring(0, end)));
				((Tree) tree).setNodePath(rest.substring(0, end));
				target = find(tree, rest.substring(rest.lastIndexOf(':') + 1));
				contextValue = target != null ? target.getAttributes().get("contextValue") : null;
			}
		} else {
			// inside a table, read the target at its row (its context value names the row)
			final Object[] atRow = new Object[2];
			ContextCallback read = new ContextCallback() {
				public void invokeContextCallback(FacesContext context, UIComponent c) {
					atRow[0] = c;
					atRow[1] = c.getAttributes().get("contextValue");
				}
			};
			// invokeOnComponent sets iterating parents to the row in the client id before calling
			// back, so the context value read is that row's.
			root.invokeOnComponent(facesContext, targetId, read);
			// a tab set stops the search from the root (its index is in the client id, but it has no
			// rows to go to): the target is then searched from its table
			UIComponent table = atRow[0] == null ? lookup(facesContext, targetId) : null;
			while (table != null && !(table instanceof UIData)) {
				table = table.getParent();
			}
			if (table != null) {
				table.invokeOnComponent(facesContext, targetId, read);
			}
			// When neither search reached it, the target is looked up without setting a row, and
			// its context value is read as it stands.
			target = atRow[0] != null ? (UIComponent) atRow[0] : lookup(facesContext, targetId);
			contextValue = atRow[0] != null ? atRow[1] : target != null ? target.getAttributes().get("contextValue") : null;
		}
		component.queueEvent(new DisplayEvent(component, target, contextValue));
		// Coordinates go through number, and backslashes and quotes are removed from the ids, so
		// only integers and plain text end up inside the script's quoted arguments.
		JavascriptContext.addJavascriptCall(facesContext, "Ice.Menu.showIt(" + number(parts[0]) + "," + number(parts[1])
				+ ",'" + parts[2].trim().replace("\\", "").replace("'", "") + "','"
				+ targetId.replace("\\", "").replace("'", "") + "');");
	}

	/**
	 * The component of the client id: found by its path, or else (inside iterating containers,
	 * whose client ids hold an index) the one whose id is the last part of the client id,
	 * preferring one whose client id is the one asked for.
	 */
	private static UIComponent lookup(FacesContext facesContext, String clientId) {
		UIComponent root = facesContext.getViewRoot();
		try {
			// The leading colon makes the search start at the view root.
			UIComponent c = root.findComponent(":" + clientId);
			if (c != null) {
				return c;
			}
		} catch (IllegalArgumentException e) {
			// a part of the path that names no naming container
		}
		String id = clientId.substring(clientId.lastIndexOf(':') + 1);
		java.util.List<UIComponent> found = new java.util.ArrayList<UIComponent>();
		collect(root, id, found);
		for (UIComponent c : found) {
			if (clientId.equals(c.getClientId(facesContext))) {
				return c;
			}
		}
		// With no exact client id match, the first one found in tree order is returned.
		return found.isEmpty() ? null : found.get(0);
	}

	private static void collect(UIComponent base, String id, java.util.List<UIComponent> found) {
		for (java.util.Iterator<UIComponent> i = base.getFacetsAndChildren(); i.hasNext();) {
			UIComponent c = i.next();
			if (id.equals(c.getId())) {
				found.add(c);
			}
			collect(c, id, found);
		}
	}

	/**
	 * The component of the id among the base's facets and children, at any depth.
	 */
	private static UIComponent find(UIComponent base, String id) {
		for (java.util.Iterator<UIComponent> i = base.getFacetsAndChildren(); i.hasNext();) {
			UIComponent c = i.next();
			// Depth first: a match deeper under an earlier child wins over a later sibling.
			UIComponent found = id.equals(c.getId()) ? c : find(c, id);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static String number(String s) {
		try {
			return String.valueOf(Integer.parseInt(s.trim()));
		} catch (NumberFormatException e) {
			// Anything that is not an integer gives 0: " 12 " gives "12", and "12.5" gives "0".
			return "0";
		}
	}
}
