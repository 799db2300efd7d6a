/*
 * Contract between the service tree components and their hosting portlet. It exposes the popup
 * controller and menu, and gives the tree callbacks for finishing or cancelling creation of a new
 * service.
 */
package com.obviro.netview.app.service.editor;

import com.obviro.netview.app.core.menu.MenuManager;
import com.obviro.netview.common.view.GenericPopupController;
import com.obviro.nvsi.sc.model.MemberDTO;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.web.component.ifw.menupopup.MenuPopup;

import java.util.List;

/** A bean interface into tree component */
public interface ISEController {
	
	GenericPopupController<List<BeanEntity>> viewController();
	
	MenuPopup getContextMenu();
	
	MenuManager<List<BeanEntity>> getMenuManager();
	
	/**
	 * Called once the new-service form is done; name is the chosen service name.
	 */
	public void loadNewService(String viewEntityType, MemberDTO member, String name);
	public void cancelNew();
}
