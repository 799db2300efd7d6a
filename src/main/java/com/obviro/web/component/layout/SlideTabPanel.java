/*
 * A JSF command component for a collapsible tab panel. Its expanded flag comes from an "expanded"
 * EL binding when that yields a value, and otherwise from the attribute map, keyed by the client
 * id or by a temporary key until the id is qualified. During decode, a non-empty
 * "<clientId>Expanded" request parameter flips the flag, marks it as changed and queues an
 * ActionEvent, and processUpdates later writes the flag back through the binding. While the panel
 * is collapsed, the decode, validation and update phases reach only the three header facets. Tab
 * title, orientation and disabled prefer a locally set value over their EL binding.
 */
package com.obviro.web.component.layout;

import com.obviro.nva.portal.log.Log;
import com.obviro.nva.portal.log.LogFactory;
import com.obviro.web.component.layout.domain.Orientation;
import com.obviro.web.component.util.StyleUtil;

import java.io.IOException;
import java.util.Map;

import javax.el.ValueExpression;
import javax.faces.application.FacesMessage;
import javax.faces.component.UICommand;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.event.ActionEvent;
import javax.faces.event.FacesEvent;

public class SlideTabPanel extends UICommand {
	protected static final Log log = LogFactory.getLog(SlideTabPanel.class);

	public static final String COMPONENT_TYPE = "com.obviro.faces.layout.SlidingTab";
	public static final String COMPONENT_FAMILY = "javax.faces.layout.SlidingTab";

	/**
	 * Null means getTabTitle falls back to the "tabTitle" EL binding.
	 */
	String tabTitle;
	private boolean disabled = false;
	/**
	 * Separates an explicit setDisabled(false) from never having been set, so that only an unset
	 * flag falls back to the EL binding.
	 */
	private boolean disabledSet = false;
	/**
	 * Used only when no "renderHeaderOnExpand" EL binding exists.
	 */
	boolean renderHeaderOnExpand = true;
	/**
	 * Null means the EL binding decides, or TOP when there is no binding.
	 */
	Orientation orientation;

	public SlideTabPanel() {
		// The renderer type has the same string as COMPONENT_TYPE, and the stylesheet is
		// registered on every construction.
		this.setRendererType("com.obviro.faces.layout.SlidingTab");
		StyleUtil.addCSSLib("/css/slidingtab.css");
	}

	public String getFamily() {
		return "javax.faces.layout.SlidingTab";
	}

	/**
	 * The renderer shows this facet as an extra item in the tab list, and only while the panel is
	 * not disabled.
	 */
	public void setTabComponent(UIComponent tabComponent) {
		if (this.getFacets().containsKey("tabHeader")) {
			this.getFacets().remove("tabHeader");
		}
		this.getFacets().put("tabHeader", tabComponent);
	}

	/**
	 * The renderer draws this facet inside the tab for BOTTOM orientation and as the last list
	 * item for TOP.
	 */
	public void setHeader(UIComponent header) {
		if (this.getFacets().containsKey("header")) {
			this.getFacets().remove("header");
		}
		this.getFacets().put("header", header);
	}

	/**
	 * The renderer draws this toolbar facet only for TOP orientation.
	 */
	public void setHeaderToolbar(UIComponent header) {
		if (this.getFacets().containsKey("headertb")) {
			this.getFacets().remove("headertb");
		}
		this.getFacets().put("headertb", header);
	}

	public void decode(FacesContext context) {
		super.decode(context);
		Map<?, ?> map = context.getExternalContext().getRequestParameterMap();
		// Matches the name of the hidden input written by the renderer, which stays empty unless
		// the toggle link's onclick filled it.
		String clientId = this.getClientId(context) + "Expanded";
		if (map.containsKey(clientId)) {
			if (!map.get(clientId).toString().equals("")) {
				// processUpdates reads this marker to decide whether to push the new state into
				// the "expanded" binding.
				this.getAttributes().put(this.getMatureClientId() + "changedByDecode", "true");
				// the client submits the state it had before the click, so toggle it
				boolean exp = Boolean.valueOf(map.get(clientId).toString()).booleanValue();
				// For example, a posted "false" becomes true, so the panel expands.
				// Boolean.valueOf gives false for anything but a case-insensitive "true", so such
				// values also expand the panel.
				exp = !exp;
				this.setExpanded(exp);
				// The event is routed through this class's queueEvent, which keeps it on this
				// component because it is the source.
				this.queueEvent(new ActionEvent(this));
			}
		}
	}

	public void encodeBegin(FacesContext context) throws IOException {
		this.setId(this.getId());
		super.encodeBegin(context);
		// When nothing is stored under the full client id yet, the current state is written via
		// setExpanded, which also moves a temporary "expandedState" entry once the id is
		// qualified.
		if (this.getAttributes().get(this.getClientId(this.getFacesContext())) == null) {
			this.setExpanded(this.isExpanded());
		}
	}

	/**
	 * Lookup order: a non-null value from the "expanded" binding, then the attribute under the
	 * mature key, and otherwise false.
	 */
	public boolean isExpanded() {
		ValueExpression ve = this.getValueExpression("expanded");
		if (ve != null) {
			Boolean exp = (Boolean) ve.getValue(this.getFacesContext().getELContext());
			if (exp != null) {
				return exp.booleanValue();
			}
		}

		Object value = this.getAttributes().get(this.getMatureClientId());
		if (value != null) {
			return ((Boolean) value).booleanValue();
		}

		return false;
	}

	public void setExpanded(boolean expanded) {
		this.getAttributes().put(this.getMatureClientId(), Boolean.valueOf(expanded));
	}

	/**
	 * A set field wins over the EL binding; with neither, the tab row is at the TOP.
	 */
	public Orientation getOrientation() {
		if (this.orientation != null) {
			return this.orientation;
		} else {
			ValueExpression ve = this.getValueExpression("orientation");
			// A null EL result is returned as is, and the renderer handles it like any non-TOP
			// orientation.
			return ve != null
					? (Orientation) ve.getValue(this.getFacesContext().getELContext())
					: Orientation.TOP;
		}
	}

	public void setOrientation(Orientation orientation) {
		this.orientation = orientation;
	}

	/**
	 * When both the field and the binding yield null, the renderer shows "Open" or "Close" instead
	 * of a title.
	 */
	public String getTabTitle() {
		if (this.tabTitle != null) {
			return this.tabTitle;
		} else {
			ValueExpression ve = this.getValueExpression("tabTitle");
			return ve != null ? (String) ve.getValue(this.getFacesContext().getELContext()) : null;
		}
	}

	public void setTabTitle(String tabTitle) {
		this.tabTitle = tabTitle;
	}

	public void setDisabled(boolean disabled) {
		this.disabled = disabled;
		this.disabledSet = true;
	}

	public boolean isDisabled() {
		if (this.disabledSet) {
			return this.disabled;
		} else {
			ValueExpression ve = this.getValueExpression("disabled");
			return ve != null
					? ((Boolean) ve.getValue(this.getFacesContext().getELContext())).booleanValue()
					: false;
		}
	}

	/**
	 * The EL binding wins when present; otherwise the field set by setRenderHeaderOnExpand is
	 * returned.
	 */
	public boolean isRenderHeaderOnExpand() {
		ValueExpression ve = this.getValueExpression("renderHeaderOnExpand");
		return ve != null
				? ((Boolean) ve.getValue(this.getFacesContext().getELContext())).booleanValue()
				: this.renderHeaderOnExpand;
	}

	public void setRenderHeaderOnExpand(boolean renderHeaderOnExpand) {
		this.renderHeaderOnExpand = renderHeaderOnExpand;
	}

	/**
	 * Slot order must match restoreState. The expanded flag is absent here because it lives in the
	 * attribute map saved by super.saveState.
	 */
	public Object saveState(FacesContext context) {
		Object[] values = new Object[6];
		values[0] = super.saveState(context);
		values[1] = Boolean.valueOf(this.disabled);
		values[2] = this.tabTitle;
		values[3] = Boolean.valueOf(this.renderHeaderOnExpand);
		values[4] = this.orientation;
		// Without disabledSet, a restored component would start consulting the EL binding again
		// after an explicit setDisabled.
		values[5] = Boolean.valueOf(this.disabledSet);
		return values;
	}

	public void restoreState(FacesContext context, Object state) {
		Object[] values = (Object[]) state;
		super.restoreState(context, values[0]);
		this.disabled = ((Boolean) values[1]).booleanValue();
		this.tabTitle = (String) values[2];
		this.renderHeaderOnExpand = ((Boolean) values[3]).booleanValue();
		this.orientation = (Orientation) values[4];
		this.disabledSet = ((Boolean) values[5]).booleanValue();
	}

	/**
	 * Children are only rendered while expanded, so a collapsed panel decodes just its facets and
	 * then itself. Its own decode still runs, so a toggle click is seen.
	 */
	public void processDecodes(FacesContext context) {
		if (this.isExpanded()) {
			super.processDecodes(context);
		} else {
			UIComponent f = this.getFacet("tabHeader");
			if (f != null) {
				f.processDecodes(context);
			}

			f = this.getFacet("header");
			if (f != null) {
				f.processDecodes(context);
			}

			f = this.getFacet("headertb");
			if (f != null) {
				f.processDecodes(context);
			}

			this.decode(context);
		}

	}

	/**
	 * Collapsed panels skip validation of their hidden children.
	 */
	public void processValidators(FacesContext context) {
		if (this.isExpanded()) {
			super.processValidators(context);
		} else {
			UIComponent f = this.getFacet("tabHeader");
			if (f != null) {
				f.processValidators(context);
			}

			f = this.getFacet("header");
			if (f != null) {
				f.processValidators(context);
			}

			f = this.getFacet("headertb");
			if (f != null) {
				f.processValidators(context);
			}
		}

	}

	/**
	 * Collapsed panels push model updates only from the header facets.
	 */
	public void processUpdates(FacesContext context) {
		if (this.isExpanded()) {
			super.processUpdates(context);
		} else {
			UIComponent f = this.getFacet("tabHeader");
			if (f != null) {
				f.processUpdates(context);
			}

			f = this.getFacet("header");
			if (f != null) {
				f.processUpdates(context);
			}

			f = this.getFacet("headertb");
			if (f != null) {
				f.processUpdates(context);
			}
		}

		ValueExpression ve = this.getValueExpression("expanded");
		// The binding is written only in a request where decode toggled the state, and the marker
		// is removed so that this happens only once.
		if (ve != null
				&& this.getAttributes().get(this.getMatureClientId() + "changedByDecode") != null) {
			this.getAttributes().remove(this.getMatureClientId() + "changedByDecode");

			try {
				// The value is read under the full client id, where setExpanded stores it once the
				// id contains a naming-container separator.
				ve.setValue(context.getELContext(),
						this.getAttributes().get(this.getClientId(this.getFacesContext())));
			} catch (Exception e) {
				// A failed write becomes an error message on this component, with "Evaluation
				// error" when the exception has no message.
				String messageStr = e.getMessage();
				FacesMessage message = null;
				if (null == messageStr) {
					messageStr = "Evaluation error";
				}

				message = new FacesMessage(messageStr);
				message.setSeverity(FacesMessage.SEVERITY_ERROR);
				context.addMessage(this.getClientId(context), message);
			}
		}

	}

	public void queueEvent(FacesEvent e) {
		// ActionEvents from other components, such as controls inside the facets or children, are
		// handed to the parent instead of being queued through UICommand. Events from this panel,
		// non-action events and events on a parentless panel take the normal path.
		if (!(e instanceof ActionEvent) || this.equals(e.getComponent()) || this.getParent() == null) {
			super.queueEvent(e);
		} else {
			this.getParent().queueEvent(e);
		}

	}

	// Until the client id is qualified by a naming container, the expanded state is kept
	// under a temporary key; it is moved to the full client id once that is available.
	private String getMatureClientId() {
		String clientId = this.getClientId(this.getFacesContext());
		// Character 58 is ':'. For example, "tab1" maps to "expandedState", and a later
		// "form:tab1" moves that entry to the key "form:tab1".
		if (clientId != null && clientId.indexOf(58) >= 0) {
			if (this.getAttributes().containsKey("expandedState")) {
				this.getAttributes().put(clientId, this.getAttributes().get("expandedState"));
				this.getAttributes().remove("expandedState");
			}

			return clientId;
		} else {
			return "expandedState";
		}
	}

	/**
	 * Performs the same check as decode, but with no side effects.
	 */
	public boolean hasInitiatedSubmit(FacesContext context) {
		Map<?, ?> map = context.getExternalContext().getRequestParameterMap();
		String clientId = this.getClientId(context) + "Expanded";
		return map.containsKey(clientId) ? !map.get(clientId).toString().equals("") : false;
	}
}
