package com.obviro.netview.common.view;

import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.ICustomComponent;
import com.obviro.netview.ui.component.popup.IPopupContext;
import com.obviro.netview.ui.component.popup.IPopupStyle;
import com.obviro.netview.ui.component.popup.PopupStyle;

import javax.faces.component.UIComponent;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Popup that wraps an arbitrary JSF component or custom component as its body; the component is
 * wrapped in a fresh panel on each getBody call.
 */
public class AnyPopup<T> extends AbstractAnyPopup<T> {

	private static final long serialVersionUID = -8004069978263316199L;
	private static final AtomicLong ID_COUNTER = new AtomicLong();
	ICustomComponent<?> cc;
	String icon;
	String id;
	UIComponent component;
	IPopupStyle style = PopupStyle.DEFAULT;

	/**
	 * Constructor if ICustomComponentInstance is set as property
	 *
	 * @param title
	 * @param icon
	 * @param cc
	 */
	public AnyPopup(String title, String icon, ICustomComponent<?> cc) {
		// Delegates field setup to the component constructor, so cc must be non-null here; cc is
		// assigned afterwards, and init runs only once it is set.
		this(title, icon, cc.getComponent());
		this.cc = cc;
		// Must run after cc is assigned, otherwise init sees null and the component never gets its
		// popup reference.
		init();
	}

	/**
	 * Constructor if ICustomComponentInstance is set as property
	 *
	 * @param title
	 * @param icon
	 * @param cc
	 * @param width
	 * @param height
	 */
	public AnyPopup(String title, String icon, ICustomComponent<?> cc, int width, int height) {
		this(title, icon, cc.getComponent(), width, height);
		this.cc = cc;
		init();
	}

	/**
	 * Constructor if ICustomComponentInstance is not set as a property
	 *
	 * @param title
	 * @param icon
	 * @param component
	 */
	public AnyPopup(String title, String icon, UIComponent component) {
		this.title = title;
		this.icon = icon;
		this.component = component;
	}

	/**
	 * Constructor if ICustomComponentInstance is not set as a property
	 *
	 * @param title
	 * @param icon
	 * @param component
	 */
	public AnyPopup(String title, String icon, UIComponent component, int width, int height) {
		this.title = title;
		this.icon = icon;
		this.component = component;
		setSize(width, height);
	}

	/**
	 * Only custom components that implement IPopupContext receive a back reference to this popup;
	 * the component-only constructors never call this.
	 */
	void init() {
		if (cc != null && cc instanceof IPopupContext) {
			((IPopupContext) cc).setPopupReference(this);
		}
	}

	@Override
	public String getId() {
		// Id is created lazily on first call and then kept, so later calls return the same value
		// even though it is partly time-based.
		if (id == null) {
			// The counter keeps ids distinct when requested in the same millisecond.
			id = "gpp" + System.currentTimeMillis() + "_" + ID_COUNTER.incrementAndGet();
		}
		return id;
	}

	@Override
	public IPopupStyle getStyle() {
		return style;
	}

	@Override
	public UIComponent getBody() {
		return Component.panel().add(component).build();
	}

	@Override
	public String getIcon() {
		return icon;
	}

	@Override
	public String getTitle() {
		return title;
	}

	@Override
	public void closeAsJobSubmitted(String jobName) {
		close();
	}

}
