/*
 * Callback through which a selected QoS tree node is reported.
 */
package com.obviro.netview.ui.component.rc.apm.qos;

import com.obviro.netview.ui.component.rc.apm.qos.tree.QOSTreeNode;

public interface IQOSNodeSelectionListener {

    public void qosNodeSelected(QOSTreeNode node);
}
