package com.obviro.netview.ui.component.rc.mibbrowser;

/**
 * Listener for when a MIB or SMI is imported.
 */
public interface IMibImportListener {

    /** Called when an import of one or more MIBs is completed. */
    public void mibImportCompleted();

    /** Called when the MIB import panel is closed. */
    public void mibImportClosed();

}
