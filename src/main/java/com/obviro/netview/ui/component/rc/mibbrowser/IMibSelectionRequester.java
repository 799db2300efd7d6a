package com.obviro.netview.ui.component.rc.mibbrowser;

import com.obviro.nvsi.mib.model.MibNodeData;

import java.util.List;
import java.util.Map;

/**
 * A client can implement this interface to request the results of a MIB OID selection
 * process through this view.
 */
public interface IMibSelectionRequester {
    /** Called when the selection of an OID is completed, along with the selected node. */
    public void selectionCompleted(Map<String, List<MibNodeData>> selectedOids);

    /** Called when the selection is cancelled. */
    public void selectionCancelled();

    /**
     * Called by the MIB Browser to determine which types of OIDs may be selected from the
     * MIB tree.
     *
     * @return the allowed OID types
     */
    public List<String> getAllowedTypes();
}
