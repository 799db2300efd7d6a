package com.obviro.netview.ui.component.rc.mibbrowser;

import com.obviro.netview.ui.component.editor.IEditorStateController;

/**
 * Controller interface for the MIB Browser view
 */
interface IMibBrowserController extends IEditorStateController {

    /** Determines whether the results panel is visible or not. */
    public boolean isResultsPanelVisible();

    /** Update the SNMP authentication values for the device. */
    public void updateAuthSettings();

    /** Performs all closing operations. */
    public void close();

}
