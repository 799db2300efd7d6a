/*
 * Save listener that also exposes an object name and refreshes a service tree node's children.
 */
package com.obviro.netview.ui.component.rc.beanobject;

import com.obviro.nvsi.sc.model.ServiceTreeNode;

public interface IBOEditActionListener extends IBOSaveListener {
	public String getObjectName();
	public void refreshChildren(ServiceTreeNode node);
}
