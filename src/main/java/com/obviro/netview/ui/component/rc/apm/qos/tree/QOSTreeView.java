/*
 * Controller for a JSF tree of one device's QoS configuration, registered under its component id
 * so EL expressions resolve "treeVisible" and "model" against it. showTree lays out policies by
 * direction under the equipment node, while showMonitorView regroups monitored objects under one
 * header per QOS type. Both hang the equipment node under a root hidden by buildTree(), install it
 * with setRoot using QOSTreeUserObject for labels, and toggle treeVisible, which drives rendering.
 * nodeSelected passes clicks through the node's selectable flag to the selection listener.
 */
package com.obviro.netview.ui.component.rc.apm.qos.tree;

import com.obviro.broadscope.pmi.monitor.qos.QOSConfig;
import com.obviro.broadscope.pmi.monitor.qos.QOSObject;
import com.obviro.broadscope.pmi.monitor.qos.QOSServicePolicy;
import com.obviro.broadscope.pmi.monitor.qos.QOSType;
import com.obviro.netview.app.core.menu.MenuManager;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.ICustomComponent;
import com.obviro.netview.ui.component.popup.PopupController;
import com.obviro.netview.ui.component.rc.apm.qos.IQOSNodeSelectionListener;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nvcore.config.manager.IDataSourceHandler;
import com.obviro.nvcore.config.manager.columns.ColumnDescriptor;
import com.obviro.nvcore.el.IController;
import com.obviro.nvsi.changemgmt.IChangeMgmtDefs;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.filter.Filter;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.builders.core.TreeBuilder;
import com.obviro.web.component.ifw.html.HtmlPanelGroup;
import com.obviro.web.component.ifw.menupopup.MenuPopup;
import com.obviro.web.component.ifw.tree.AbstractTreeController;
import com.obviro.web.component.ifw.tree.Tree;
import com.obviro.web.component.ifw.tree.TreeUtil;
import com.obviro.web.component.util.EL;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;
import javax.swing.tree.DefaultTreeModel;

public class QOSTreeView extends AbstractTreeController<QOSTreeNode, QOSTreeUserObject> 
	implements ICustomComponent<UIComponent>,
	IDataSourceHandler<List<BeanEntity>>,
	IController,
	IChangeMgmtDefs {

	String cid;
	boolean treeVisible;
	Tree tree;
	IDataSourceHandler<List<BeanEntity>> handler;
	PopupController popupController;
	MenuManager<List<BeanEntity>> menuManager;
	QOSTreeNode currentContext;
	List<BeanEntity> currentContextSel;
	IQOSNodeSelectionListener selectionListener;
	
	/**
	 * Registration under cid is what lets the EL bindings in buildTree() find this instance.
	 */
	QOSTreeView(String cid,final IQOSNodeSelectionListener listener) {
		this.cid = cid;
		this.selectionListener = listener;
		ComponentRegistry.register(cid, this);
	}

	public static QOSTreeView create(String cid,final IQOSNodeSelectionListener listener) {
		return new QOSTreeView(cid,listener);
	}
	
	@Override
	public String getControllerName() {
		return cid;
	}

	@Override
	public String getELName() {
		return cid;
	}

	/**
	 * A null config clears and hides the tree. If building throws, the exception is printed and
	 * the previous root and visibility stay as they were, because setRoot runs only after building
	 * succeeds.
	 */
	public void showTree(BeanEntity equipment, QOSConfig config) {
		try {
			if (config == null) {
				setRoot(null, null);
				this.treeVisible = false;
				return;
			}
			// The empty outer root is hidden by hideRootNode, so the equipment node shows as the
			// top row.
			QOSTreeNode root = new QOSTreeNode();
			QOSTreeNode eqRoot = new QOSTreeNode();
			eqRoot.setEntity(equipment);
			root.add(eqRoot);
									
			buildTree(eqRoot, config);
			setRoot(root, QOSTreeUserObject.class);
			this.treeVisible = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void showMonitorView(BeanEntity equipment, QOSConfig config) {
		try {
			if (config == null) {
				setRoot(null, null);
				this.treeVisible = false;
				return;
			}
			QOSTreeNode root = new QOSTreeNode();
			QOSTreeNode eqRoot = new QOSTreeNode();
			eqRoot.setEntity(equipment);
			root.add(eqRoot);
			
			buildMonitorView(eqRoot, config);

			setRoot(root, QOSTreeUserObject.class);
			this.treeVisible = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Objects are attached under the policy node. The input flag is set inside the loop, so it is
	 * only set when the policy has at least one object.
	 */
	private void addPolicy(final QOSTreeNode root, QOSServicePolicy policy, boolean input) {
		QOSTreeNode node = new QOSTreeNode(policy);
		root.add(node);
		
		List<QOSObject> objects = policy.getObjects();
		
		if(objects != null){
			for(QOSObject obj : objects){
				node.setInputNode(input);
				// addNode ignores its parent argument and returns the node, which is then attached
				// here.
				QOSTreeNode child = this.addNode(null, obj);
				node.add(child);
			}
		}
	}
	
	// builds a node for the object with at most two levels of children
	private QOSTreeNode addNode(QOSTreeNode parent, QOSObject object) {
		QOSTreeNode childNode = new QOSTreeNode(object);
		
		if(object.getChildren() != null){
			for(QOSObject obj : object.getChildren()){
				QOSTreeNode node = new QOSTreeNode(obj);
				// Children of these grandchildren are not added, so objects nested three or more
				// levels below the top object do not appear.
				if(obj.getChildren() != null){
					for(QOSObject o : obj.getChildren()){
						QOSTreeNode c = new QOSTreeNode(o);
						node.add(c);
					}
				}
				childNode.add(node);
			}
		}

		return childNode;
	}

	private void buildTree(QOSTreeNode root, QOSConfig config) {
	
		List<QOSServicePolicy> policies = config.getPolicies();
		
		for(QOSServicePolicy policy : policies){
			// Policies with any direction other than 1 or 2 are left out of the tree.
			if(policy.getDirection() == 1){
				//input
				this.addPolicy(root, policy, true);
			} else if(policy.getDirection() == 2){
				//output
				this.addPolicy(root, policy, false);
			}
		}
	}
	
	
	/**
	 * Linear scan over the enum that returns the first type with a matching value, or null when
	 * none matches; callers treat null as unknown.
	 */
	public static QOSType typeFromValue(int value)
	{
	    for(QOSType type : QOSType.values())
	    {
	        if(type.getTypeValue() == value)
	            return type;
	    }
	    return null;
	}
	

	/**
	 * Each monitored object becomes a leaf holding both its policy and itself, grouped under one
	 * header per type. For example, two policies that each have a monitored queuing object yield
	 * one queuing header with two leaves.
	 */
	private void buildMonitorView(QOSTreeNode root, QOSConfig config){
		QOSTreeNode leaf = null;
		QOSTreeNode node = null;
		
		// Headers are attached to the root in the order their type is first met, and the map keeps
		// later objects of that type under the same header.
		Map<QOSType, QOSTreeNode> nodes = Maps.newHashMap();
		
		List<QOSServicePolicy> policies = config.getPolicies();
		
		for(QOSServicePolicy policy : policies){
			List<QOSObject> objects = policy.getObjects();
			
			// A policy with a null object list is skipped, as in addPolicy.
			if(objects == null){
				continue;
			}
			for(QOSObject obj : objects){
				if(!obj.isMonitored()){
					continue;
				}
				
				QOSType type = typeFromValue(obj.getObjectType());
				
				// Monitored objects whose type value matches no QOSType are left out.
				if(type == null){
					continue;
				}
				
				node = nodes.get(type);
				if(node == null){
					node = new QOSTreeNode();
					node.setQOSType(type);
					root.add(node);
					nodes.put(type, node);
				}	
				
				leaf = new QOSTreeNode(policy);
				leaf.setObject(obj);
				node.add(leaf);
			}
									
		}
					
	}
	

	public UIComponent getComponent() {
		// Each call builds a new Tree and replaces the field.
		tree = buildTree();
		
		HtmlPanelGroup mainPnl = (HtmlPanelGroup) Component.panel().style()
		.heightPercent(99)
		.padding(new int[]{5, 5, 4}).end()
		.add(
			Component.panel().id("qosFilTreescrollpnl")
			.styleClass("mxSize oflwAuto")
			.styleCSS("overflow-x:auto; width:300px;vertical-align:top;")
			.add(tree)
			.<UIComponent>build()
		).build();
		
		return mainPnl;
	}
	
	private Tree buildTree() {
		// Rendering is bound to treeVisible and the model to the inherited tree model, so
		// showTree, showMonitorView and clearTree update the view through those properties. Icons
		// come from each node's user object.
		Tree t = (Tree) Component.tree()
				.hideRootNode()
				.ve("rendered",EL.get(cid, "treeVisible"),Boolean.class)
				
				.ve("value", EL.get(cid, "model"), DefaultTreeModel.class)
	
				.add(
						Component
								.treeNode()
								.addIcon(
										Component.image().ve("value",	"#{item.userObject.icon}",String.class)
												)
								.addContent(this, "id"))
								
				.build();
		return t;
	}
	
	public void clearTree(){
		setRoot(null, null);
		this.treeVisible = false;
	}
	
	@Override
	public void nodeSelected(ActionEvent event) {
		// Selection history shifts back by one before the clicked node is looked up. For example,
		// after A then B, clicking an unselectable C first makes prev B and selected C. The else
		// branch then restores selected to B and prev to A, and the listener is not called.
		if (isSelectionEnabled()) {
			QOSTreeNode prevPrevSelectedNode = null;
			if (this.isPreviousNodeTracked()) {
				prevPrevSelectedNode = prevSelectedNode;
				prevSelectedNode = selectedNode;
			}
			this.selectedNode = (QOSTreeNode) TreeUtil.findTreeNode(getModel());
			
			if(selectedNode.isSelectable()){
				nodeSelected(selectedNode);
			} else {
				// restore the previous selection
				this.selectedNode = prevSelectedNode;
				prevSelectedNode = prevPrevSelectedNode;
			}
		}
	}

	@Override
	protected boolean isPreviousNodeTracked() {
		return true;
	}
	
	
	public MenuManager<List<BeanEntity>> getMenuManager() {
		return menuManager;
	}
	
	@Override
	public void updateModel(List<QOSTreeNode> newNodes) {
		//Nothing to do
	}
	
	
	public boolean isTreeVisible() {
		return treeVisible;
	}

	
	public MenuPopup getContextMenu() {
		// A new MenuManager is created on each call; getMenuManager returns the latest one, or
		// null before the first call.
		menuManager = new MenuManager<List<BeanEntity>>(cid + ".menuManager", this, getPopupController());
		return menuManager.buildDynamicPopup(cid, "displayMenu");
	}
	
	public PopupController getPopupController() {
		// Created lazily once under the id cid + "HTPT" and then reused.
		if (popupController == null) {
			popupController = PopupController.create(cid.concat("HTPT"),  this);
		}
		return popupController;
	}
	
	@Override
	public Filter getFilter() {
		return null;
	}

	/**
	 * The data-source methods below forward to handler when one is present and otherwise do
	 * nothing or return null.
	 */
	@Override
	public void updateView() {
		if(handler != null){
			handler.updateView();
		}
	}

	@Override
	public void refresh() {
		if(handler != null){
			handler.refresh();
		}
	}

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
		if(handler != null){
			return handler.getColumnDefinitions();
		}
		return null;
	}
	
	public String getParentTypeKey() {
		return null;
	}
	
	@Override
	public void nodeSelected(QOSTreeNode treeNode) {
		if(selectionListener != null){
			selectionListener.qosNodeSelected(treeNode);
		}
	}

}
