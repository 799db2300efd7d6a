/*
 * Shows a filter criteria group as a tree with one node per group or criterion, and keeps a
 * rebuilt criteria group in step with edits to that tree. showTree first resolves attribute
 * display names, then buildFilterTree mirrors the group recursively into FilterTreeNode children
 * under rootNode. getComponent wraps the rendered tree in a panel bound by EL to treeVisible and
 * the model. In editable mode, listener callbacks change the selected group's nodes and then call
 * buildFilterCriteria, which replaces filterGroup with new groups built from the current tree. The
 * factory methods register each instance in ComponentRegistry under the view id, which is also its
 * controller and EL name.
 */
package com.obviro.netview.ui.component.rc.filter;

import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.ICustomComponent;
import com.obviro.netview.ui.component.core.Notify;
import com.obviro.netview.ui.component.rc.filter.domain.IAdvanceFilterGroupListener;
import com.obviro.netview.ui.component.rc.filter.domain.IFilterTreeListener;
import com.obviro.netview.ui.component.rc.filter.domain.MessageHelper;
import com.obviro.netview.ui.component.rc.filter.event.AdvanceFilterEvent;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nva.portal.log.Log;
import com.obviro.nva.portal.log.Logger;
import com.obviro.nvcore.config.manager.AlertType;
import com.obviro.nvcore.el.IController;
import com.obviro.transport.beans.BeanInfo;
import com.obviro.transport.filter.FilterConcatOperator;
import com.obviro.transport.filter.FilterCriteriaBase;
import com.obviro.transport.filter.FilterCriteriaGroup;
import com.obviro.transport.filter.FilterCriteriaType;
import com.obviro.transport.filter.FilterDateRelativeCriteria;
import com.obviro.transport.filter.FilterMembershipCriteria;
import com.obviro.transport.filter.FilterRangeCriteria;
import com.obviro.transport.filter.FilterReferenceCriteria;
import com.obviro.transport.filter.FilterSetCriteria;
import com.obviro.transport.filter.FilterValueCriteria;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.builders.core.TreeBuilder;
import com.obviro.web.component.ifw.html.HtmlPanelGroup;
import com.obviro.web.component.ifw.tree.AbstractTreeController;
import com.obviro.web.component.ifw.tree.Tree;
import com.obviro.web.component.util.EL;
import com.google.common.collect.Lists;

import java.util.Enumeration;
import java.util.List;

import javax.faces.component.UIComponent;
import javax.swing.tree.DefaultTreeModel;

import org.apache.commons.collections.CollectionUtils;

public class FilterTreeView extends AbstractTreeController<FilterTreeNode, FilterTreeUserObject>
		implements ICustomComponent<UIComponent>, IController, IAdvanceFilterGroupListener {

	/**
	 * View id given to the factory; it is both the controller name and the EL prefix for the
	 * treeVisible and model bindings.
	 */
	private String controller;
	private Tree filterTree;
	private FilterCriteriaGroup filterGroup;
	/**
	 * Bound to the tree's rendered attribute, so the tree shows only after showTree has built a
	 * root from a non-null group.
	 */
	private boolean treeVisible;
	private MessageHelper msgHelper;
	private BeanInfo beanInfo;
	/**
	 * Set only by showTree for a non-null group; validateFilter and buildFilterCriteria
	 * dereference it without a null check.
	 */
	private FilterTreeNode rootNode;
	/**
	 * Stays null until the first addListener call; nodeSelected notifies no one while it is null
	 * or empty.
	 */
	private List<IFilterTreeListener> listeners;
	private boolean editable;
	
	private static Log LOG = Logger.getLogger(FilterTreeView.class);

	/**
	 * Starts with no group, so the tree stays hidden until showTree is called with a group.
	 */
	public static FilterTreeView create(String viewId) {
		FilterTreeView view = (FilterTreeView) ComponentRegistry.register(viewId, new FilterTreeView());
		view.initialize(viewId, null, null, false);
		return view;
	}

	public static FilterTreeView create(String viewId, FilterCriteriaGroup filterGroup, BeanInfo beanInfo) {
		FilterTreeView view = (FilterTreeView) ComponentRegistry.register(viewId, new FilterTreeView());
		view.initialize(viewId, filterGroup, beanInfo, false);
		return view;
	}

	/**
	 * Editable mode selects the root at build time, but no listeners exist yet, so that first
	 * selection notifies no one.
	 */
	public static FilterTreeView createEditable(String viewId, FilterCriteriaGroup filterGroup, BeanInfo beanInfo) {
		FilterTreeView view = (FilterTreeView) ComponentRegistry.register(viewId, new FilterTreeView());
		view.initialize(viewId, filterGroup, beanInfo, true);
		return view;
	}

	/**
	 * msgHelper must be set before showTree, which uses it to name every node; any exception is
	 * printed and swallowed, leaving a partly set view.
	 */
	private void initialize(String viewId, FilterCriteriaGroup filterGroup, BeanInfo beanInfo, boolean editable) {
		try {
			this.controller = viewId;
			this.msgHelper = MessageHelper.getInstance();

			this.filterGroup = filterGroup;
			this.editable = editable;
			this.treeVisible = false;

			setRoot(null, null);
			showTree(this.filterGroup, beanInfo);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@SuppressWarnings("unchecked")
	public void showTree(FilterCriteriaGroup filterGroup, BeanInfo beanInfo) {
		this.beanInfo = beanInfo;
		this.filterGroup = filterGroup;
		if (filterGroup != null) {
			setAttrDisplayNames(filterGroup.getCriteriaList(), beanInfo);
		}
		
		try {
			if (filterGroup == null) {
				setRoot(null, null);
				this.treeVisible = false;
				return;
			}

			rootNode = new FilterTreeNode();
			rootNode.setName(msgHelper.getDisplayString(filterGroup, this.beanInfo));
			rootNode.setType(FilterCriteriaType.GROUP_CRITERIA);
			rootNode.setCriteria(filterGroup);

			buildFilterTree(rootNode, filterGroup);

			setRoot(rootNode, FilterTreeUserObject.class);

			// Only editable views select the root, so group-level edits have a target from the
			// start.
			if (editable) {
				setSelectedNode(rootNode);
				nodeSelected(rootNode);
			}

			this.treeVisible = true;

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@SuppressWarnings("rawtypes")
	void setAttrDisplayNames(List<FilterCriteriaBase> criteriaList, BeanInfo beanInfo) {
		if (CollectionUtils.isNotEmpty(criteriaList)) {
			for (FilterCriteriaBase criteria : criteriaList) {
				String currAttr = null;
				try {
					switch (criteria.getType()) {
					case VALUE_CRITERIA:
						FilterValueCriteria<?> c = (FilterValueCriteria<?>) criteria;
						currAttr = c.getAttribute().getAttrName();
						c.getAttribute()
								.setName(beanInfo.getAttribute(c.getAttribute().getAttrName()).getName());
						break;
					case DATE_RELATIVE_CRITERIA:
						FilterDateRelativeCriteria dc = (FilterDateRelativeCriteria) criteria;
						currAttr = dc.getAttribute().getAttrName();
						dc.getAttribute()
								.setName(beanInfo.getAttribute(dc.getAttribute().getAttrName()).getName());
						break;
					case RANGE_CRITERIA:
						FilterRangeCriteria<?> rc = (FilterRangeCriteria<?>) criteria;
						currAttr = rc.getAttribute().getAttrName();
						rc.getAttribute()
								.setName(beanInfo.getAttribute(rc.getAttribute().getAttrName()).getName());
						break;
					case REFERENCE_CRITERIA:
						FilterReferenceCriteria<?> refc = (FilterReferenceCriteria<?>) criteria;
						currAttr = refc.getAttribute().getAttrName();
						refc.getAttribute()
								.setName(beanInfo.getAttribute(refc.getAttribute().getAttrName()).getName());
						break;
					case SET_CRITERIA:
						FilterSetCriteria<?> sc = (FilterSetCriteria<?>) criteria;
						currAttr = sc.getAttribute().getAttrName();
						sc.getAttribute()
								.setName(beanInfo.getAttribute(sc.getAttribute().getAttrName()).getName());
						break;
					case MEMBERSHIP_CRITERIA:
						FilterMembershipCriteria<?> mc = (FilterMembershipCriteria<?>) criteria;
						currAttr = mc.getAttribute().getAttrName();
						mc.getAttribute()
								.setName(beanInfo.getAttribute(mc.getAttribute().getAttrName()).getName());
						break;
					case GROUP_CRITERIA:
						FilterCriteriaGroup gc = (FilterCriteriaGroup) criteria;
						setAttrDisplayNames(gc.getCriteriaList(), beanInfo);
						break;
					// Unknown criterion types are skipped without any lookup.
					default:
						continue;
					}
				} catch (Exception e) {
					LOG.info("Could not get display name for attribute: " + currAttr);
				}
			}
		}
	}

	/**
	 * Appends one child per criterion in list order, depth first for nested groups, so child order
	 * matches list order; buildFilterCriteria relies on that order later. Each group's criteria
	 * list is iterated directly, so a null list throws, and showTree catches it.
	 */
	void buildFilterTree(FilterTreeNode filterNode, FilterCriteriaGroup filterGroup) {
		for (FilterCriteriaBase criteria : filterGroup.getCriteriaList()) {
			if (criteria.getType() == FilterCriteriaType.GROUP_CRITERIA) {
				FilterTreeNode groupNode = new FilterTreeNode();
				groupNode.setType(FilterCriteriaType.GROUP_CRITERIA);
				groupNode.setCriteria(criteria);
				groupNode.setName(msgHelper.getDisplayString(criteria, beanInfo));
				filterNode.add(groupNode);
				buildFilterTree(groupNode, (FilterCriteriaGroup) criteria);
			} else {
				FilterTreeNode cnode = new FilterTreeNode();
				cnode.setType(criteria.getType());
				cnode.setCriteria(criteria);
				cnode.setName(msgHelper.getDisplayString(criteria, beanInfo));
				filterNode.add(cnode);
			}
		}
	}

	@SuppressWarnings("unchecked")
	public void clearTree() {
		this.setRoot(null, null);
		this.treeVisible = false;
	}

	@Override
	public String getControllerName() {
		return this.controller;
	}

	@Override
	public String getELName() {
		return controller;
	}

	@SuppressWarnings("unchecked")
	@Override
	public UIComponent getComponent() {
		filterTree = buildTree();

		HtmlPanelGroup group;
		// Editable views use 95% height with no scroll styles, while read-only views use 99%
		// height with scroll classes and horizontal overflow.
		if (editable) {
			group = (HtmlPanelGroup) Component.panel().style().heightPercent(95)
					.padding(new int[] { 5, 5, 0 }).end()
							.add(Component.panel().id("filTreescrollpnl" + this.controller)
									.add(filterTree).<UIComponent>build())
							.build();

		} else {
			group = (HtmlPanelGroup) Component.panel().style().heightPercent(99)
					.padding(new int[] { 5, 5, 4 }).end()
							.add(Component.panel().id("filTreescrollpnl" + this.controller)
									.styleClass("mxSize oflwAuto").styleCSS("overflow-x:auto; ").add(filterTree)
											.<UIComponent>build())
							.build();
		}

		return group;
	}

	@Override
	public void updateModel(List<FilterTreeNode> nodes) {
	}

	@SuppressWarnings("unchecked")
	private Tree buildTree() {
		if (!this.editable) {
			this.setSelectionEnabled(false);
		}

		return (Tree) Component.tree()
				.ve("rendered", EL.get(this.controller, "treeVisible"), Boolean.class)
						.ve("value", EL.get(this.controller, "model"), DefaultTreeModel.class)
						.add(Component.treeNode()
								.addIcon(Component.image().ve("value", "#{item.userObject.icon}", String.class))
								.addContent(this, "id"))
						.build();
	}

	public boolean isTreeVisible() {
		return this.treeVisible;
	}

	@Override
	public FilterTreeNode getSelectedNode() {
		FilterTreeNode selection = super.getSelectedNode();
		if (selection != null && selection.getType() == FilterCriteriaType.GROUP_CRITERIA) {
			return selection;
		}

		return null;
	}

	@Override
	protected boolean isPreviousNodeTracked() {
		return Boolean.TRUE;
	}

	@Override
	public void nodeSelected(FilterTreeNode treeNode) {

		if (editable && CollectionUtils.isNotEmpty(listeners)) {
			if (treeNode.getType() == FilterCriteriaType.GROUP_CRITERIA) {
				for (IFilterTreeListener listener : listeners) {
					listener.filterNodeSelected(treeNode);
				}
			} else {
				/*
				 * Reset the selected node back to the previously selected node
				 * since only groups can be selected.
				 */
				setSelectedNode(this.prevSelectedNode);
			}
		}
	}
	
	/**
	 * Uses equals through contains, so adding the same listener twice keeps one entry.
	 */
	public void addListener(IFilterTreeListener listener) {
		if (this.listeners == null) {
			this.listeners = Lists.newArrayList();
		}

		if (!this.listeners.contains(listener)) {
			this.listeners.add(listener);
		}
	}

	public void removeListener(IFilterTreeListener listener) {
		if (this.listeners != null && this.listeners.contains(listener)) {
			this.listeners.remove(listener);
		}
	}

	/**
	 * Changes the operator on the group object itself, then renames the node from the updated
	 * group and gives it a fresh expanded user object so it stays open.
	 */
	public void updateGroupOperator(FilterConcatOperator groupOperator) {
		FilterTreeNode selectedNode = this.getSelectedNode();
		if (selectedNode != null && selectedNode.getType() == FilterCriteriaType.GROUP_CRITERIA) {
			FilterCriteriaGroup criteriaGroup = (FilterCriteriaGroup) selectedNode.getCriteria();

			criteriaGroup.setOperator(groupOperator);

			selectedNode.setName(msgHelper.getDisplayString(criteriaGroup, this.beanInfo));
			FilterTreeUserObject userObject = new FilterTreeUserObject();
			userObject.setDefaults(selectedNode);
			userObject.setExpanded(true);
			selectedNode.setUserObject(userObject);

			this.buildFilterCriteria();
		}
	}

	public void clearGroupCriteria() {
		// Removes only the direct non-group children of the selected group, both as tree nodes and
		// from the group's own criteria list; subgroups and their contents stay. A null or empty
		// list is replaced with a new one.
		FilterTreeNode selectedNode = this.getSelectedNode();
		if (selectedNode != null && selectedNode.getType() == FilterCriteriaType.GROUP_CRITERIA) {
			FilterCriteriaGroup criteriaGroup = (FilterCriteriaGroup) selectedNode.getCriteria();
			selectedNode.setName(msgHelper.getDisplayString(criteriaGroup, this.beanInfo));
			FilterTreeUserObject userObject = new FilterTreeUserObject();
			userObject.setDefaults(selectedNode);
			userObject.setExpanded(true);
			selectedNode.setUserObject(userObject);

			// Clear the existing criteria nodes
			List<FilterCriteriaBase> existingCriteriaList = criteriaGroup.getCriteriaList();
			if (CollectionUtils.isEmpty(existingCriteriaList)) {
				existingCriteriaList = Lists.newArrayList();
				criteriaGroup.setCriteriaList(existingCriteriaList);
			}

			// Removal candidates are collected first and removed after the enumeration ends, so
			// the children enumeration is not walked while it changes.
			List<FilterTreeNode> nodesToRemove = Lists.newArrayList();

			Enumeration<FilterTreeNode> enumeration = selectedNode.children();
			while (enumeration.hasMoreElements()) {
				FilterTreeNode childNode = enumeration.nextElement();
				if (childNode.getType() != FilterCriteriaType.GROUP_CRITERIA) {
					nodesToRemove.add(childNode);
				}
			}

			if (CollectionUtils.isNotEmpty(nodesToRemove)) {
				for (FilterTreeNode node : nodesToRemove) {
					selectedNode.remove(node);
				}
			}

			// Clear the criteria list from group
			List<FilterCriteriaBase> criteriaToRemove = Lists.newArrayList();
			for (FilterCriteriaBase criteria : existingCriteriaList) {
				if (criteria.getType() != FilterCriteriaType.GROUP_CRITERIA) {
					criteriaToRemove.add(criteria);
				}
			}

			if (CollectionUtils.isNotEmpty(criteriaToRemove)) {
				for (FilterCriteriaBase criteria : criteriaToRemove) {
					existingCriteriaList.remove(criteria);
				}
			}

			this.buildFilterCriteria();
		}
	}
	
	@Override
	public void filterGroupApplied(FilterCriteriaGroup filterGroup, AdvanceFilterEvent.Type eventType) {
		FilterTreeNode selectedNode = this.getSelectedNode();
		if (selectedNode != null && selectedNode.getType() == FilterCriteriaType.GROUP_CRITERIA) {
			FilterCriteriaGroup criteriaGroup = (FilterCriteriaGroup) selectedNode.getCriteria();
			selectedNode.setName(msgHelper.getDisplayString(criteriaGroup, this.beanInfo));
			FilterTreeUserObject userObject = new FilterTreeUserObject();
			userObject.setDefaults(selectedNode);
			userObject.setExpanded(true);
			selectedNode.setUserObject(userObject);

			List<FilterCriteriaBase> existingCriteriaList = criteriaGroup.getCriteriaList();
			List<FilterCriteriaBase> updatedCriteriaList = filterGroup.getCriteriaList();
			
			if (CollectionUtils.isEmpty(existingCriteriaList)) {
				existingCriteriaList = Lists.newArrayList();
				criteriaGroup.setCriteriaList(existingCriteriaList);
			}

			List<FilterTreeNode> nodesToRemove = Lists.newArrayList();

			Enumeration<FilterTreeNode> enumeration = selectedNode.children();
			while (enumeration.hasMoreElements()) {
				FilterTreeNode childNode = enumeration.nextElement();
				if (childNode.getType() != FilterCriteriaType.GROUP_CRITERIA) {
					nodesToRemove.add(childNode);
				}
			}

			if (CollectionUtils.isNotEmpty(nodesToRemove)) {
				for (FilterTreeNode node : nodesToRemove) {
					selectedNode.remove(node);
				}
			}

			// Clear the criteria list from group
			List<FilterCriteriaBase> criteriaToRemove = Lists.newArrayList();
			for (FilterCriteriaBase criteria : existingCriteriaList) {
				if (criteria.getType() != FilterCriteriaType.GROUP_CRITERIA) {
					criteriaToRemove.add(criteria);
				}
			}

			if (CollectionUtils.isNotEmpty(criteriaToRemove)) {
				for (FilterCriteriaBase criteria : criteriaToRemove) {
					existingCriteriaList.remove(criteria);
				}
			}
			
			// i counts only inserted criteria, so new criteria keep their incoming order ahead of
			// any remaining subgroups.
			int i = 0;
			for (FilterCriteriaBase criteria : updatedCriteriaList) {
				if (criteria.getType() != FilterCriteriaType.GROUP_CRITERIA) {
					FilterTreeNode cnode = new FilterTreeNode();
					cnode.setType(criteria.getType());
					cnode.setCriteria(criteria);
					cnode.setName(msgHelper.getDisplayString(criteria, this.beanInfo));
					selectedNode.insert(cnode, i);

					userObject = new FilterTreeUserObject();
					userObject.setDefaults(cnode);
					cnode.setUserObject(userObject);
					
					existingCriteriaList.add(i, criteria);
					
					i++;
				}
			}

			this.buildFilterCriteria();
		}
	}

	@Override
	public void addFilterGroup(FilterCriteriaGroup newGroup) {
		FilterTreeNode parent = this.getSelectedNode();
		if (parent != null) {
			FilterTreeNode newGroupNode = new FilterTreeNode();
			newGroupNode.setType(FilterCriteriaType.GROUP_CRITERIA);
			newGroupNode.setCriteria(newGroup);
			newGroupNode.setName(msgHelper.getDisplayString(newGroup, this.beanInfo));

			FilterTreeUserObject userObject = new FilterTreeUserObject();
			userObject.setDefaults(newGroupNode);
			newGroupNode.setUserObject(userObject);

			((FilterTreeUserObject) parent.getUserObject()).setExpanded(true);
			parent.add(newGroupNode);

			if (CollectionUtils.isNotEmpty(newGroup.getCriteriaList())) {
				for (FilterCriteriaBase criteria : newGroup.getCriteriaList()) {
					if (criteria.getType() != FilterCriteriaType.GROUP_CRITERIA) {
						FilterTreeNode criteriaNode = new FilterTreeNode();
						criteriaNode.setType(criteria.getType());
						criteriaNode.setCriteria(criteria);
						criteriaNode.setName(msgHelper.getDisplayString(criteria, this.beanInfo));
						newGroupNode.add(criteriaNode);

						userObject = new FilterTreeUserObject();
						userObject.setDefaults(criteriaNode);
						criteriaNode.setUserObject(userObject);
					}
				}
			}

			// Selecting the new group makes it the target of later edits and notifies the
			// listeners.
			this.setSelectedNode(newGroupNode);
			this.nodeSelected(newGroupNode);

			this.buildFilterCriteria();
		}
	}

	@Override
	public FilterTreeNode deleteFilterGroup() {
		FilterTreeNode deleteNode = this.getSelectedNode();

		if (deleteNode != null && deleteNode.getParent() != null
				&& deleteNode.getType() == FilterCriteriaType.GROUP_CRITERIA) {

			/*
			 * Remove filter group node and all of its children
			 */
			FilterTreeNode parentNode = (FilterTreeNode) deleteNode.getParent();
			parentNode.remove(deleteNode);
			this.setSelectedNode(parentNode);
			nodeSelected(parentNode);

			this.buildFilterCriteria();
		}
		
		return deleteNode;
	}

	public FilterCriteriaGroup getFilterGroup() {
		return this.filterGroup;
	}

	public boolean validateFilter() {
		// Walks breadth first, clearing error flags as it goes, and stops at the first group with
		// no children, flagging it and showing an alert. Nodes after that one keep their old
		// flags. A root with no children fails at once.
		Enumeration<FilterTreeNode> nodes = rootNode.breadthFirstEnumeration();
		while (nodes.hasMoreElements()) {
			FilterTreeNode node = nodes.nextElement();

			if (node.isError()) {
				node.setError(false);
			}

			if (node.isLeaf() && node.getType() == FilterCriteriaType.GROUP_CRITERIA) {
				node.setError(true);
				Notify.getInstance().show(AlertType.ERROR, "",
						"Please specify filter conditions for group: \"" + node.getName() + "\"");
				return false;
			}
		}

		return true;
	}

	// ~ ---------- UTILITY ----------

	private void buildFilterCriteria() {
		try {
			FilterConcatOperator rootOperator = ((FilterCriteriaGroup) rootNode.getCriteria()).getOperator();
			this.filterGroup = new FilterCriteriaGroup(rootOperator);
			List<FilterCriteriaBase> baseList = Lists.newArrayList();

			Enumeration<FilterTreeNode> nodes = rootNode.children();
			while (nodes.hasMoreElements()) {
				FilterTreeNode node = nodes.nextElement();
				if (node.getType() != FilterCriteriaType.GROUP_CRITERIA) {
					baseList.add(node.getCriteria());
				} else {
					traverseSubCriteria(node, baseList);
				}
			}
			this.filterGroup.setCriteriaList(baseList);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds a new group with the node's operator and the node's children in tree order, recursing
	 * into subgroups. The finished group is appended to the caller's list only after its own
	 * children are added.
	 */
	private void traverseSubCriteria(FilterTreeNode groupNode, List<FilterCriteriaBase> baseList) {
		FilterCriteriaGroup group = (FilterCriteriaGroup) groupNode.getCriteria();
		FilterCriteriaGroup newGroup = new FilterCriteriaGroup(group.getOperator());
		List<FilterCriteriaBase> newList = Lists.newArrayList();
		newGroup.setCriteriaList(newList);

		Enumeration<FilterTreeNode> nodes = groupNode.children();
		while (nodes.hasMoreElements()) {
			FilterTreeNode childNode = nodes.nextElement();
			if (childNode.getType() != FilterCriteriaType.GROUP_CRITERIA) {
				newList.add(childNode.getCriteria());
			} else {
				traverseSubCriteria(childNode, newList);
			}
		}

		baseList.add(newGroup);
	}
}
