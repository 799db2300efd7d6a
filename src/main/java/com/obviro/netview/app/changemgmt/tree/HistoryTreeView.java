/*
 * Controller behind the history tree: it builds the tree component, holds the tree model through
 * AbstractTreeController, and acts as an IDataSourceHandler whose refresh and updateView calls
 * pass on to the owning snapin's handler. showTree turns a list of policies and a list of history
 * entries into a root with one child per equipment oid, each holding that equipment's history
 * entries. EL expressions in the component resolve against this object by cid. Context menus are
 * built by getContextMenu and filled in by displayMenu for the node that HistoryTreeUserObject
 * parked in the request map.
 */
package com.obviro.netview.app.changemgmt.tree;

import com.obviro.netview.app.core.menu.MenuManager;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.ICustomComponent;
import com.obviro.netview.ui.component.popup.PopupController;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nvcore.config.manager.IDataSourceHandler;
import com.obviro.nvcore.config.manager.columns.ColumnDescriptor;
import com.obviro.nvcore.el.IController;
import com.obviro.nvsi.changemgmt.IChangeMgmtDefs;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.filter.Filter;
import com.obviro.web.component.ifw.html.HtmlPanelGroup;
import com.obviro.web.component.ifw.menupopup.MenuPopup;
import com.obviro.web.component.ifw.tree.AbstractTreeController;
import com.obviro.web.component.ifw.tree.Tree;
import com.obviro.web.component.util.ContextUtil;
import com.obviro.web.component.util.EL;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.icesoft.faces.component.DisplayEvent;

import java.util.List;
import java.util.Map;

import javax.faces.component.UIComponent;
import javax.swing.tree.DefaultTreeModel;

public class HistoryTreeView extends AbstractTreeController<HistoryTreeNode, HistoryTreeUserObject> implements ICustomComponent<UIComponent>, 
		IDataSourceHandler<List<BeanEntity>>, IController, IChangeMgmtDefs {

	String cid;
	/**
	 * Bound to the tree's rendered flag; set true only after showTree completes.
	 */
	boolean treeVisible;
	Tree tree;
	IDataSourceHandler<List<BeanEntity>> handler;
	PopupController popupController;
	MenuManager<List<BeanEntity>> menuManager;
	/**
	 * The node the last context menu was opened for, or null when there was none or its type
	 * produced no menu entries.
	 */
	HistoryTreeNode currentContext;
	List<BeanEntity> currentContextSel;
	
	HistoryTreeView(String cid, IDataSourceHandler<List<BeanEntity>> handler) {
		this.cid = cid;
		this.handler = handler;
		// Registration lets expressions such as EL.get(cid, "model") resolve to this instance.
		ComponentRegistry.register(cid, this);
	}

	public static HistoryTreeView create(String id, IDataSourceHandler<List<BeanEntity>> handler) {
		return new HistoryTreeView(id, handler);
	}

	@Override
	public String getControllerName() {
		return cid;
	}

	@Override
	public String getELName() {
		return cid;
	}

	public void showTree(List<BeanEntity> policies, List<BeanEntity> history) {
		try {
			// If either list is null, the model is cleared and the tree hidden.
			if(policies == null || history == null) {
				setRoot(null, null);
				treeVisible = false;
				return;
			}
			HistoryTreeNode rootNode = new HistoryTreeNode();
			buildTree(rootNode, policies, history);
			setRoot(rootNode, HistoryTreeUserObject.class);
			treeVisible = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void buildTree(HistoryTreeNode root, List<BeanEntity> policies,
			List<BeanEntity> history) {
		// Maps each policy's entity id to its name, for labelling history entries.
		Map<String, String> refMap = Maps.newHashMap();
		for (BeanEntity policy : policies) {
			refMap.put(policy.getEntityID(),
					policy.getValue("CMCompliancePolicy_Name"));
		}

		// Groups history by equipment OID and keeps input order within each group; for example,
		// h1(eqA), h2(eqB), h3(eqA) gives eqA: h1, h3 and eqB: h2.
		Map<String, List<BeanEntity>> groupMap = Maps.newHashMap();
		for (BeanEntity h : history) {
			if (groupMap
					.containsKey(h.getValue("CMComplianceHistory_EquipmentOID"))) {
				groupMap.get(h.getValue("CMComplianceHistory_EquipmentOID")).add(h);
			} else {
				List<BeanEntity> entities = Lists.newArrayList();
				entities.add(h);
				groupMap.put(h.getValue("CMComplianceHistory_EquipmentOID"), entities);
			}
		}
		
		// Groups are added in HashMap iteration order, not in the order equipment first appears in
		// the history.
		for (String eqOid : groupMap.keySet()) {
			HistoryTreeNode grp = new HistoryTreeNode(eqOid, refMap);
			root.add(grp);
			for (BeanEntity h : groupMap.get(eqOid)) {
				grp.add(new HistoryTreeNode(h, refMap));
			}
		}
	}

	@Override
	public UIComponent getComponent() {
		// Each call builds a fresh Tree and replaces the stored one.
		tree = buildTree();
		HtmlPanelGroup group = (HtmlPanelGroup) Component.panel().style().heightPercent(99).padding(new int[]{5, 5, 4}).end()
				.add(Component.panel().id("filTreescrollpnl").styleClass("mxSize oflwAuto").styleCSS("overflow-x:auto; width:300px;")
						.add(tree).<UIComponent>build()).build();
		return group;
	}

	private Tree buildTree() {
		return (Tree) Component.tree()
				.hideRootNode()
				.ve("rendered", EL.get(cid, "treeVisible"), Boolean.class)
				.ve("value", EL.get(cid, "model"), DefaultTreeModel.class)
				.add(Component.treeNode()
						.addIcon(
								Component.image().ve("value",
										"#{item.userObject.icon}", String.class))
										.addContent(this, "id")).build();
	}
	
	public void clearTree() {
		setRoot(null, null);
		treeVisible = false;
	}
	
	public MenuManager<List<BeanEntity>> getMenuManager() {
		return menuManager;
	}

	/**
	 * Needs getContextMenu to have set menuManager first. The node is removed from the request map
	 * so it does not carry over to a later menu.
	 */
	public void displayMenu(DisplayEvent event) {
		MenuPopup menu = (MenuPopup) event.getComponent();

		currentContext = (HistoryTreeNode) ContextUtil.getRequestMap().remove(HistoryTreeUserObject.RM_NODE);
		if (currentContext != null) {
			if (!menuManager.addDynamicChildren(menu, currentContext.getEntityType()))
				currentContext = null;
		} else
			menuManager.addDynamicChildren(menu, null);
	}
	
	@Override
	public void updateModel(List<HistoryTreeNode> nodes) {
		// no op
	}

	public boolean isTreeVisible() {
		return treeVisible;
	}

	public MenuPopup getContextMenu() {
		// Each call creates a new MenuManager named after cid and replaces the one displayMenu
		// uses.
		menuManager = new MenuManager<>(cid + ".menuManager", this, getPopupController());
		return menuManager.buildDynamicPopup(cid, "displayMenu");
	}

	public PopupController getPopupController() {
		// Created once, with an id derived from cid.
		if (popupController == null)
			popupController = PopupController.create(cid.concat("HTPT"), this);
		return popupController;
	}

	@Override
	public Filter getFilter() {
		return null;
	}

	/**
	 * Forwarded to the owning handler; without a handler nothing happens, and the same holds for
	 * refresh.
	 */
	@Override
	public void updateView() {
		if (handler != null) {
			handler.updateView();
		}
		
	}

	@Override
	public void refresh() {
		if (handler != null) {
			handler.refresh();
		}
		
	}

	/**
	 * The tree keeps no selection of its own and reports none.
	 */
	@Override
	public List<BeanEntity> getCurrentSelection() {
		return null;
	}

	@Override
	public boolean rendersForm() {
		return true;
	}

	@Override
	public List<ColumnDescriptor> getColumnDefinitions() {
		// Column definitions come from the owning handler, or null when there is none.
		if (handler != null) {
			return handler.getColumnDefinitions();
		}
		return null;
	}

	@Override
	public String getParentTypeKey() {
		return null;
	}
}
