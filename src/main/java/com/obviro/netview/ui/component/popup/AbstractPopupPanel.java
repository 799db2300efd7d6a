/*
 * Base for popup panels that build a PanelPopup and release it on close. initialize stores the EL
 * accessor and data handler, and it must run before getComponent, which binds the popup's rendered
 * and visible attributes to this object's visible property under that accessor. getComponent
 * creates a fresh PanelPopup each call and applies size and the style renderer. Closing through
 * close, closePopup or closeAsJobSubmitted first asks an optional close hook, then hides the popup
 * and disposes its component.
 */
package com.obviro.netview.ui.component.popup;

import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.ui.component.popup.styles.IPopupStyleRenderer;
import com.obviro.nvcore.config.manager.IDataSourceHandler;
import com.obviro.nvcore.config.popup.IPopupCloseHook;
import com.obviro.nvcore.config.popup.IPopupPanel;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.web.component.layout.popup.PanelPopup;
import com.obviro.web.component.util.ContextUtil;

import java.io.Serializable;
import java.util.Formatter;
import java.util.List;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;

public abstract class AbstractPopupPanel implements IPopupPanel<List<BeanEntity>, PanelPopup>, Serializable {
	private static final long serialVersionUID = -5754690744618400647L;

	IDataSourceHandler<List<BeanEntity>> handler;
	String accessor;
	protected PanelPopup pp;
	boolean visible;
	/**
	 * When false, getComponent makes the popup centre itself on load only.
	 */
	protected boolean draggable = Boolean.TRUE;
	int height;
	int width;
	protected boolean positionOnLoad;
	protected String title;
	protected IPopupStyle style = PopupStyle.DEFAULT;
	protected IPopupCloseHook closeHook;

	public abstract IPopupStyle getStyle();

	public abstract String getId();

	protected void setSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public void setStyle(IPopupStyle style) {
		this.style = style;
	}

	public void setDraggable(boolean draggable) {
		this.draggable = draggable;
		// Updates the live component too, if one exists, so a change takes effect without
		// rebuilding.
		if (pp != null)
			pp.setDraggable(draggable + "");
	}

	@Override
	public void setTitle(String title) {
		this.title = title;
	}

	@Override
	public void initialize(String accessor, IDataSourceHandler<List<BeanEntity>> handler) {
		this.accessor = accessor;
		this.handler = handler;
	}

	public boolean isVisible() {
		return visible;
	}

	@Override
	public void setVisible(boolean visible) {

		this.visible = visible;
		// Hiding here skips the close hook, unlike close and closePopup.
		if (!visible)
			removeReferences();
	}

	public IDataSourceHandler<List<BeanEntity>> getHandler() {
		return handler;
	}

	public String getContextPath() {
		return accessor;
	}

	protected boolean isModal() {
		return true;
	}

	@Override
	public void resetToCenterPosition() {

		if(pp!=null && visible){
			pp.resetToCenterPosition();
		}
	}

	@Override
	public PanelPopup getComponent() {

		// Replaces any previous component in pp, so disposal later acts only on the newest one.
		pp = new PanelPopup();
		pp.setModal(isModal());

		//a non-draggable popup is centred when it is loaded
		if(!draggable){
			pp.setPositionOnLoadOnly(true);
			pp.setAutoCentre(true);
		}
		pp.setClientOnly(true);
		pp.setDraggable(draggable + "");
		pp.setValueExpression("rendered", ContextUtil.createValueExpression("#{" + getContextPath() + ".visible}", Boolean.class));
		pp.setValueExpression("visible", ContextUtil.createValueExpression("#{" + getContextPath() + ".visible}", Boolean.class));
		pp.setId(getId());
		// Only positive sizes are written; width 400 with height 0 gives the style "width: 400px;
		// ".
		if (width > 0 || height > 0) {
			Formatter f = new Formatter();
			if (width > 0)
				f.format("width: %dpx; ", width);
			if (height > 0)
				f.format("height: %dpx; ", height);
			try {
				pp.setStyle(f.toString());
			} finally {
				f.close();
			}
		}

		renderStyle(pp);

		return pp;
	}

	@Override
	public UIComponent getTitleComponent() {
		return null;
	}

	/**
	 * Change the popup component with the renderer of the popup style
	 */
	public void renderStyle(PanelPopup popup) {
		// A null style falls back to the DEFAULT renderer; the header is applied before the body.
		IPopupStyleRenderer renderer = getStyle() != null ? getStyle().getRenderer() : PopupStyle.DEFAULT.getRenderer();
		renderer.initialize(this, getContextPath(), popup);
		renderer.applyHeader();
		renderer.applyBody();

	}

	public void closePopup(ActionEvent event) {
		if(isClosedPermitted()){
			this.visible = false;
			removeReferences();
		}
	}

	@Override
	public void close() {
		if(isClosedPermitted()){
			this.visible = false;
			removeReferences();
		}
	}

	private void removeReferences() {

		// The null guard makes repeated closes harmless, and domain impersonation is cleared only
		// when a component was built.
		if (pp != null) {
			//release any domain impersonation if it exists..
			ServiceFactory.clearDomainImpersonation();
			//remove all children
			pp.getChildren().clear();
			pp.getFacets().clear();
			//dispose the pp
			pp.dispose();
			pp = null;
		}
	}

	@Override
	public void registerCloseHook(IPopupCloseHook closeHook) {

		this.closeHook  = closeHook;
	}

	protected boolean isClosedPermitted(){
		// Without a hook, closing is always allowed.
		if(closeHook!=null)
			return closeHook.isClosePermitted();
		return Boolean.TRUE;
	}

	@Override
	public void closeAsJobSubmitted(String jobName) {
		if(isClosedPermitted()){

			// The job name is set before close disposes and drops the component.
			if(pp!=null)
				pp.setJobSubmitted(jobName);
			close();
		}
	}
}
