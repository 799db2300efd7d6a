/*
 * Controller for tree-based editing of bean objects. It adds, removes and selects tree nodes and
 * editor panels, keeps containment editors keyed by name, and pushes model changes, parent
 * containment updates and editor refreshes out to its editors. BeanObjectTreeLayoutForm implements
 * it and delegates setButtonsDisabled and the containment editor calls to another controller.
 */
package com.obviro.netview.ui.component.rc.beanobject;

import com.obviro.nvsi.transport.model.BeanObject;
import com.obviro.nvsi.transport.model.BeanObjectDelta;

import java.util.Map;

import javax.faces.component.UIComponent;
import javax.swing.tree.DefaultMutableTreeNode;

public interface IBOTreeEditController<N extends DefaultMutableTreeNode> extends IBOEditController { 
	public void addTreeNode(N parent, N node);
	public void removeTreeNode(N node, String panelId);
	public void setSelectedTreeNode(N node);
	public void setSelectedPanel(String panelId);
	public void refreshTreeNodes();
	public Map<String, IBOTreeEditHandler<BeanTreeNode>> getContainmentEditors();
	public void setContainmentEditors(Map<String, IBOTreeEditHandler<BeanTreeNode>> containmentEditors);
	public void addEditor(UIComponent editorPanel);
	public void removeEditor(String panelId);
	public void updateParentContainment(BeanObject model);
	public void processModelChanges(BeanObjectDelta bodelta);
	public void refreshEditors();
}
