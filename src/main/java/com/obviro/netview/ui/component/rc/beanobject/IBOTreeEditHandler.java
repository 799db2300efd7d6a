/*
 * Editor component driven by a tree edit controller. It handles save, edit and cancel for a panel
 * id, and refreshes itself, its contained models, its parent model or its editors.
 */
package com.obviro.netview.ui.component.rc.beanobject;

import com.obviro.netview.ui.component.ICustomComponent;
import com.obviro.nvsi.transport.model.BeanObject;

import javax.faces.component.UIComponent;
import javax.swing.tree.DefaultMutableTreeNode;

public interface IBOTreeEditHandler<N extends DefaultMutableTreeNode> extends ICustomComponent<UIComponent> { 
	public void setEditController(IBOTreeEditController<N> controller);
	public void refresh();
	public void save(String panelId);
	public void edit(String panelId);
	public void cancel(String panelId);
	public void updateContained(BeanObject model);
	public void refreshParent(BeanObject model);
	public void refreshEditors();
 }
