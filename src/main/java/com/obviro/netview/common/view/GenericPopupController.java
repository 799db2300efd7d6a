/*
 * Hosts a popup inside a lazily built panel and shows it, hides it and sends growl notices for it.
 * create registers the controller in ComponentRegistry under its id, and getComponent builds the
 * container panel. display then initializes the popup with the handler, puts it in the container
 * (inside a new form when needed) and makes it visible; close hides it again. Since display writes
 * to the container directly, getComponent must have run first.
 */
package com.obviro.netview.common.view;

import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.ICustomComponent;
import com.obviro.netview.ui.component.core.Notify;
import com.obviro.netview.ui.component.popup.styles.AlertStyle;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nvcore.config.manager.AlertType;
import com.obviro.nvcore.config.manager.IDataSourceHandler;
import com.obviro.nvcore.config.manager.IPCViewSource;
import com.obviro.nvcore.config.popup.IPopupPanel;
import com.obviro.web.component.ifw.html.HtmlPanelGroup;
import com.obviro.web.component.layout.popup.PanelPopup;
import com.obviro.web.component.util.ContextUtil;

import java.io.Serializable;

import javax.faces.component.UIComponent;

public class GenericPopupController<T> implements IPCViewSource<T, PanelPopup>, ICustomComponent<UIComponent>, Serializable {

	private static final long serialVersionUID = 4509968118214578655L;

	/**
	 * Created on the first getComponent call with the controller's id; holds at most one popup at
	 * a time.
	 */
	HtmlPanelGroup container;

	IDataSourceHandler<T> handler;

	IPopupPanel<T, PanelPopup> popup;
	String id;
	/**
	 * Null means detect whether a form is needed; true or false fixes the choice.
	 */
	Boolean hasForm;

	private GenericPopupController(String id, IDataSourceHandler<T> handler, Boolean hasForm) {
		this.id = id;
		this.handler = handler;
		this.hasForm = hasForm;
	}

	public static <T> GenericPopupController<T> create(String id, IDataSourceHandler<T> handler) {
		return ComponentRegistry.register(id, new GenericPopupController<T>(id, handler, null));
	}

	public static <T> GenericPopupController<T> create(String id, IDataSourceHandler<T> handler, boolean hasForm) {
		return ComponentRegistry.register(id, new GenericPopupController<T>(id, handler, hasForm));
	}

	public String getId() {
		return id;
	}

	public <P extends IPopupPanel<Object, PanelPopup>> P getPopup() {
		return (P) popup;
	}

	@Override
	public void alert(AlertType type, String title, String message) {

	}

	@Override
	public void alert(String icon, String title, String message, boolean displayGrowl) {
	}

	@Override
	public void alertGrowl(AlertType type, String title, String message) {
		String image = ContextUtil.getPortletResourcePath("/images/alerts/" + AlertStyle.getImage(type, true));
		displayGrowl(image, title, message);
	}

	private void displayGrowl(String image, String title, String message) {
		Notify.getInstance().show(image, title, message);
	}

	@Override
	public void close(IPopupPanel<T, PanelPopup> popup) {
		if (popup != null) {
			popup.setVisible(false);
		} else if (this.popup != null) {
			this.popup.setVisible(false);
		}
	}

	@Override
	public void display(IPopupPanel<T, PanelPopup> popup) {
		// Wrap in a form only when hasForm is false, or, when it is unset, where no form encloses the
		// popup.
		boolean useForm = hasForm != null ? !hasForm : ContextUtil.popupNeedsForm(getComponent());
		// When a handler is present, its rendersForm decides alone: a form is added only if the
		// handler renders none, and hasForm is ignored.
		associatePopup(popup, handler != null ? !handler.rendersForm() : useForm);
		popup.setVisible(true);
	}

	private void associatePopup(IPopupPanel<T, PanelPopup> popup, boolean useForm) {
		popup.initialize(this.id + ".popup", handler);
		// Clearing first ensures a popup shown earlier is replaced, not stacked.
		container.getChildren().clear();
		if (useForm) {
			// The time suffix gives each new form a distinct id, e.g. "alertsfmp" followed by the
			// current millisecond count for id "alerts".
			container.getChildren().add(Component.form().id(this.id + "fmp" + System.currentTimeMillis()).add(popup.getComponent()).build());
		} else {
			container.getChildren().add(popup.getComponent());
		}
		this.popup = popup;
	}

	@Override
	public UIComponent getComponent() {
		if (container == null) {
			container = Component.panel().id(id).build();
		}
		return container;
	}

}
