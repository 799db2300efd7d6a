package com.obviro.netview.ui.component.rc.mibbrowser;

import com.obviro.nvsi.mib.model.MibNodeData;

/**
 * Interface to pass back the results of a MIB OID selection.
 */
public interface IMibResultsSelectionListener {
    /** Called when the selection of an OID is completed, along with the selected node. */
    public void selectionCompleted(MibNodeData selectedNode, int rows);

    /** Called when the selection is cancelled. */
    public void selectionCancelled();
}
