/*
 * Portlet showing a read-only service tree. A null mask or mask 75 gives the preview tree; any
 * other mask gives the review tree and a "Service Review" title. It reuses the base class's
 * parameter handling, popup controller and context menu to build a single tree panel.
 */
package com.obviro.netview.app.service.editor;

import com.obviro.netview.app.core.menu.MenuManager;
import com.obviro.netview.app.service.editor.services.AbstractServicePreviewTree;
import com.obviro.netview.app.service.editor.services.ServicePreviewTree;
import com.obviro.netview.app.service.editor.services.ServiceReviewTree;
import com.obviro.netview.common.view.GenericPopupController;
import com.obviro.netview.ui.builder.Component;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.web.component.ifw.html.HtmlPanelGroup;
import com.obviro.web.component.util.ContextUtil;

import java.util.List;

import javax.faces.component.UIComponent;

/**
 * Shows a service tree either as preview or as review, depending on the mask id.
 */
public class ServicePreviewPortlet extends AServiceEditorPortlet {
	public static final String VIEW_KEY = "ServicePreview";

	AbstractServicePreviewTree<?> tree;

	/**
	 * These declarations hide the base class's pc and menuManager. The inherited methods called in
	 * getView, such as initPopupController, getContextMenu and getPopup, use the base class
	 * fields.
	 */
	protected GenericPopupController<List<BeanEntity>> pc;

	protected MenuManager<List<BeanEntity>> menuManager;

	HtmlPanelGroup treeView;


	public ServicePreviewPortlet() {
		super();
	}
	
	@Override
	public void initialize(String accessor) throws Exception {
		try {
			super.initialize(accessor);
			// isPreview reads maskId, which the base constructor set from the request.
			if (isPreview()) {
				tree = ServicePreviewTree.create(this, this);
			} else {
				tree = ServiceReviewTree.create(this, this);
				ContextUtil.setTemporaryPortletTitle("Service Review");
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	private boolean isPreview() {
		// For example, maskId 75 selects the preview tree, while 80 selects the review tree.
		return maskId == null || maskId == 75;
	}

	@Override
	public void initDataModel() {
		// Unlike ServiceEditorPortlet there is no guard here, so if tree creation failed in
		// initialize, this call throws.
		tree.initDataModel();
	}

	@Override
	public UIComponent getView() {

		initPopupController();

		treeView = (HtmlPanelGroup) Component
				.panel()
				.sizePercent(100, 100)
				.add(
						Component.form().add(tree.getComponent())
								.add(getContextMenu()))
				.build();

		return Component.panel()
		.styleClass("clearfix")
		.styleCSS("min-height:650px;")
		.add(Component.form().add(getPopup()))
		.add(treeView)
		.build();
				
	}

	@Override
	public boolean isAsyncPreferred() { 
		return true; 
	}
}
