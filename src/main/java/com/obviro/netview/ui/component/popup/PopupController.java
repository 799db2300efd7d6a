/*
 * Hosts at most one popup at a time inside a lazily built panel container, registered by id.
 * display decides whether to wrap the popup in a form, initializes the popup with the EL path id +
 * ".popup", replaces the container's children with the popup's component and makes it visible.
 * Alerts either build an AlertPanel and display it, or show a growl notification instead.
 * getComponent must have run before close, because close uses the container directly.
 */
package com.obviro.netview.ui.component.popup;

import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.ICustomComponent;
import com.obviro.netview.ui.component.core.Notify;
import com.obviro.netview.ui.component.popup.panels.AlertPanel;
import com.obviro.netview.ui.component.popup.styles.AlertStyle;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nvcore.config.manager.AlertType;
import com.obviro.nvcore.config.manager.IDataSourceHandler;
import com.obviro.nvcore.config.manager.IPCViewSource;
import com.obviro.nvcore.config.popup.IPopupPanel;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.web.component.ifw.html.HtmlPanelGroup;
import com.obviro.web.component.layout.popup.PanelPopup;
import com.obviro.web.component.util.ContextUtil;

import java.io.Serializable;
import java.util.List;

import javax.faces.component.UIComponent;

/**
 * Displays a popup panel upon request
 */
public class PopupController implements IPCViewSource<List<BeanEntity>, PanelPopup>,
	ICustomComponent<UIComponent>, Serializable {

	private static final long serialVersionUID = 5704275918441083894L;
	HtmlPanelGroup container;
	IDataSourceHandler<List<BeanEntity>> handler;
	IPopupPanel<List<BeanEntity>, PanelPopup> popup;
	String id;

	/**
	 * Private so instances come only through create, which registers them in ComponentRegistry
	 * under id.
	 */
	private PopupController(String id, IDataSourceHandler<List<BeanEntity>> handler) {
		this.id = id;
		this.handler = handler;
	}
	
	public static PopupController create(String id, IDataSourceHandler<List<BeanEntity>> handler) {
		return ComponentRegistry.register(id, new PopupController(id, handler));
	}

	public IDataSourceHandler<List<BeanEntity>> getHandler() {
		return handler;
	}

	public String getId() {
		return id;
	}

	@SuppressWarnings("unchecked")
	public <P extends IPopupPanel<List<BeanEntity>, PanelPopup>> P getPopup() {
		return (P) popup;
	}

	public void alert(AlertType type, String title, String message) {
		AlertPanel<List<BeanEntity>> ap = new AlertPanel<List<BeanEntity>>(type, title, message);
		display(ap);
	}

	/**
	 * With displayGrowl true the icon, title and message go to a notification and no panel is
	 * shown.
	 */
	public void alert(String icon, String title, String message, boolean displayGrowl) {

		if(displayGrowl){
			displayGrowl(icon, title, message);
		}
		else{
			AlertPanel<List<BeanEntity>> ap = new AlertPanel<List<BeanEntity>>(icon, title, message);
			display(ap);
		}
	}


	public void alertGrowl(AlertType type, String title, String message) {
		String image = ContextUtil.getPortletResourcePath("/images/alerts/" + AlertStyle.getImage(type,true));
		displayGrowl(image, title, message);
	}

	private void displayGrowl(String image, String title, String message){
		Notify.getInstance().show(image, title, message);
	}

	public void close(IPopupPanel<List<BeanEntity>, PanelPopup> popup) {
		popup.setVisible(false);
		container.getChildren().clear();
	}

	@Override
	public void display(IPopupPanel<List<BeanEntity>, PanelPopup> popup) {
		//use a form where no form encloses the popup, unless the handler tells whether it renders a form itself
		boolean useForm = ContextUtil.popupNeedsForm(getComponent());
		// A handler overrides the detected need: the form is added only when the handler does not
		// render its own form.
		useForm = handler != null ? !handler.rendersForm() : useForm;
		associatePopup(popup, useForm);
		popup.setVisible(true);
	}

	private void associatePopup(IPopupPanel<List<BeanEntity>, PanelPopup> popup, boolean useForm) {
		// The accessor id + ".popup" matches this controller's popup property, so the popup's EL
		// bindings resolve through getPopup.
		popup.initialize(id + ".popup", handler);
		// Clearing first drops any earlier popup, so the container holds one popup at most.
		container.getChildren().clear();
		if (useForm) {
			container.getChildren().add(
				Component.form()
					.id(id + "f" + System.currentTimeMillis())
				  .add(popup.getComponent()).build());
		} else {
			container.getChildren().add(popup.getComponent());
		}
		this.popup = popup;
	}

	@Override
	public UIComponent getComponent() {
		if (container == null) {
			container = (HtmlPanelGroup) Component.panel().id(id).styleClass("popupController").styleCSS("z-index:302;").build();
		}
		return container;
	}

}
