package com.obviro.netview.ui.component.rc.mibbrowser;

import com.obviro.nvsi.mib.model.MibTreeNode;

/**
 * Listener for the MIB Tree navigation view to notify of OID node selections.
 */
interface IMibTreeListener {

    /** Called when the MIB tree node selection changes. */
    public void nodeSelectionChanged(MibTreeNode selectedNode);

}
