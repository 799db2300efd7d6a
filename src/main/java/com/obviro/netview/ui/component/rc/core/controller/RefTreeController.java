package com.obviro.netview.ui.component.rc.core.controller;

import com.obviro.netview.app.core.menu.MenuManager;
import com.obviro.netview.service.IServiceCallback;
import com.obviro.netview.service.IServiceEvent;
import com.obviro.netview.service.ServiceExecutor;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.ui.component.popup.PopupController;
import com.obviro.netview.ui.component.rc.core.domain.RefTreeUserObject;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nva.portal.log.Log;
import com.obviro.nva.portal.log.LogFactory;
import com.obviro.nvcore.config.manager.IDataSourceHandler;
import com.obviro.nvcore.config.manager.columns.ColumnDescriptor;
import com.obviro.nvsi.inventory.IReferenceTree;
import com.obviro.nvsi.inventory.dsi.IDSIService;
import com.obviro.nvsi.inventory.model.ReferenceParams;
import com.obviro.redcell.interfaces.common.reftree.PreviewNode;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.filter.Filter;
import com.obviro.web.component.ifw.menupopup.MenuPopup;
import com.obviro.web.component.ifw.tree.AbstractTreeController;
import com.obviro.web.component.ifw.tree.Tree;
import com.obviro.web.component.util.ContextUtil;
import com.google.common.collect.Lists;
import com.icesoft.faces.component.DisplayEvent;

import java.util.List;

import javax.faces.event.ActionEvent;
import javax.swing.tree.TreeNode;

/**
 * Facilitates reference trees. Fetches children through service calls and provides the reference tree mechanism.
 * Also encapsulates the model that is used for the tree.
 *
 */
public class RefTreeController extends AbstractTreeController<PreviewNode, RefTreeUserObject> implements IServiceCallback, IDataSourceHandler<List<BeanEntity>> {

	private static Log log = LogFactory.getLog(RefTreeController.class);

	/** cached handle to the reftree */
	IReferenceTree service;

	/** cached handle to the dsi service */
	IDSIService dsiService;

	/** the current context (node the user clicked) */
	PreviewNode currentContext;

	/** local controller */
	String controllerId;

	/** cached local popup controller instance */
	PopupController popupController;

	/** cached prev session group */
	String prevSessionGroup;

	/** maximum allowed node length */
	int maxNodeLength;

	/**
	 * manage systems menu
	 */
	MenuManager<List<BeanEntity>> menuManager;

	/**
	 * prevents recreation
	 */
	List<BeanEntity> currentContextSel;

	/**
	 * handler that updates the table
	 */
	IDataSourceHandler<List<BeanEntity>> handler;
	
	String previousContextId;
	
	/**
	 * constructor
	 */
	public RefTreeController(String controllerId) {
		this.controllerId = controllerId;
		service = ServiceFactory.get(IReferenceTree.class);
		ComponentRegistry.register(controllerId, this);
	}

	/**
	 * set the handler
	 */
	public void setHandler(IDataSourceHandler<List<BeanEntity>> handler) {
		this.handler = handler;
	}

	/**
	 * Returns the id this controller was registered with
	 */
	@Override
	public String getControllerName() {
		return controllerId;
	}

	/**
	 * Returns the local popup controller, creating it on first access
	 */
	public PopupController getPopupController() {
		if (popupController == null) {
			popupController = PopupController.create(controllerId.concat("RTPT"), this);
		}
		return popupController;
	}

	/**
	 * Sets the local reference tree context.
	 * 
	 */
	public void setTreeContext(List<String> oids, String entityType, int initialLevels) {
		// Clearing the old tree first matters because updateModel adds the fetched nodes under
		// whatever root is already set, so skipping this would mix the new context into the
		// previous tree.
		reset();
		currentContext = null;
		// An empty oid list issues no request and leaves the tree empty. With initialLevels above
		// zero, only the first oid is used, and its children are fetched that many levels deep.
		if (oids.size() > 0) {
			if (initialLevels > 0) {
				ServiceExecutor.runAsync(service, this).getTopWithChildren(oids.get(0), entityType, initialLevels);
			} else {
				ServiceExecutor.runAsync(service, this).getTopLevel(oids, entityType);
			}
		}
	}

	/**
	 * get the menu and add to a panel. DynamicChildren added to the root
	 */
	public MenuPopup getContextMenu() {
		menuManager = new MenuManager<List<BeanEntity>>(controllerId + ".menuManager", this, getPopupController());
		return menuManager.buildDynamicPopup(controllerId, "displayMenu");
	}

	/**
	 * get menu manager
	 */
	public MenuManager<List<BeanEntity>> getMenuManager() {
		return menuManager;
	}

	/** pull the popup out. Load dynamic menu */
	public void displayMenu(DisplayEvent event) {
		MenuPopup menu = (MenuPopup) event.getComponent();
		// The menu node is taken out of the request map, not just read, so a later menu display in
		// the same request never sees a stale node. RefTreeUserObject.getEntityType puts it there.
		currentContext = (PreviewNode) ContextUtil.getRequestMap().remove(RefTreeUserObject.RM_NODE);
		if (currentContext != null) {
			// When no dynamic children apply to this entity type, the context is dropped, so
			// getCurrentSelection returns an empty list.
			if (!menuManager.addDynamicChildren(menu, currentContext.getEntityType())) {
				currentContext = null;
			}
		} else {
			menuManager.addDynamicChildren(menu, null); // can handle this
		}
	}

	/**
	 * Sets the maximum allowed node length
	 * 
	 * @param maxNodeLength
	 */
	public void setMaxNodeLength(int maxNodeLength) {
		this.maxNodeLength = maxNodeLength;
	}

	/**
	 * update the model and add to reference tree
	 * 
	 */
	@Override
	public void updateModel(List<PreviewNode> nodes) {
		PreviewNode root = getRoot();
		// The synthetic root is created only once. Later results are appended to the existing root
		// instead of replacing it.
		if (root == null) {
			root = new PreviewNode();
			root.setText("*");
			root.setType(20);
		}

		if (nodes != null) {
			for (PreviewNode child : nodes) {
				root.add(child);
			}
		}

		setRoot(root, RefTreeUserObject.class, maxNodeLength);
	}

	/**
	 * on expanding a node without children, lazily load them
	 */
	public void treeAction(ActionEvent event) {
		Tree tree = (Tree) event.getSource();

		if (tree.isNavigationTypeExpand()) {

			PreviewNode currentNode = (PreviewNode) tree.getNavigatedNode();
			// A node marked final is never fetched, even when it is empty, which stops the lazy
			// load from walking a reference cycle.
			if (currentNode.getChildCount() <= 0 && !currentNode.isFinalChild()) {
				// This call is synchronous, so the child count read below already includes the
				// fetched nodes. An empty result turns the node into a leaf.
				invokeLazyChildren(currentNode);
				((RefTreeUserObject) currentNode.getUserObject()).setExpanded(currentNode.getChildCount() > 0);
				((RefTreeUserObject) currentNode.getUserObject()).setLeaf(currentNode.getChildCount() == 0);
			} 
		}
	}

	/**
	 * make a service call and fetch the children, notify the tree of nodes added
	 * 
	 * @param node
	 *            node whose children are fetched
	 */
	private void invokeLazyChildren(PreviewNode node) {
		ReferenceParams params = service.getChildren(node);
		if (params.getNodes() != null) {
			for (PreviewNode children : params.getNodes()) {
				// check for duplication of ancestors to prevent cycles
				if (!children.isFinalChild()) {
					// A child whose oid matches any node on the path from the root is added, but
					// it is marked final so it cannot be expanded again.
					for (TreeNode t : node.getPath()) {
						PreviewNode checkDupNode = (PreviewNode) t;
						if (checkDupNode.getOid() != null && checkDupNode.getOid().equals(children.getOid())) {
							// set this child to final
							children.setFinalChild(true);
						}
					}
				}
				node.add(children);
			}

			// update the tree by notifying of nodes added
			buildUserObjects(node, RefTreeUserObject.class, maxNodeLength);
		}
	}

	/**
	 * respond to service action
	 */
	@Override
	public void serviceAction(IServiceEvent event) {
		ReferenceParams params = (ReferenceParams) event.getResult();
		updateModel(params.getNodes());
	}

	/**
	 * Refreshes the cached data to clear the old tree context 
	 */
	@Override
	public void refresh() {
		if(handler != null){
			currentContext = null;
			handler.refresh();
		}
	}

	/**
	 * Returns the entity of the current context node
	 */
	@Override
	public List<BeanEntity> getCurrentSelection() {
		if(currentContextSel == null){
			currentContextSel = Lists.newArrayList();
		}
		// Nodes of type 4 or 5 have no single backing entity, so they yield an empty selection.
		if(this.currentContext != null && this.currentContext.getOid() != null && currentContext.getType() != 4 && currentContext.getType() != 5){
			if(this.previousContextId == null){
				previousContextId = this.currentContext.getOid();
			} else {
				// When the oid is unchanged, the cached entity is reused and no second lookup is
				// made. An empty cache is refilled.
				if(previousContextId.equals(this.currentContext.getOid()) && currentContextSel != null && currentContextSel.size() > 0){ 
					return currentContextSel;
				}
				currentContextSel.clear();
				previousContextId = currentContext.getOid();
			}
			if(dsiService == null){
				dsiService = ServiceFactory.get(IDSIService.class);
			}
			BeanEntity entity = null;
			// An entity already selected in the table is preferred over a service lookup. When
			// several entries match, the last one wins.
			if(handler != null && handler.getCurrentSelection() != null && handler.getCurrentSelection().size() > 0){
				for(BeanEntity e : handler.getCurrentSelection()){
					if(e.getEntityID().equals(currentContext.getOid())){
						entity = e;
					}
				}
			}
			if(entity == null){
				// The service lookup may return null, and in that case the selection stays empty.
				entity = dsiService.getEntityByID(currentContext.getEntityType(), null, currentContext.getOid());
			}
			if(entity != null){
				currentContextSel.add(entity);
			}
		} else {
			currentContextSel.clear();
		}
		return currentContextSel;
	}

	/**
	 * enable footer always
	 */
	@Override
	public boolean rendersForm() {
		return true;
	}

	/**
	 * Returns the column definitions loaded in the underlying list table
	 */
	@Override
	public List<ColumnDescriptor> getColumnDefinitions() {
		if (handler != null) {
			return handler.getColumnDefinitions();
		}
		return null;
	}

	/**
	 * Returns null
	 */
	@Override
	public String getParentTypeKey() {
		return null;
	}

	/**
	 * Triggers internal update of the table 
	 */
	@Override
	public void updateView() {
		if(handler != null){
			handler.updateView();
		}
	}
	/**
	 * Ignored
	 */
	@Override
	public Filter getFilter() {
		return null;
	}

}
