package com.obviro.netview.ui.component.rc.apm.dashboard;

import java.util.Map;

/**
 * Interface for receiving template type selection notifications.
 */
public interface ITemplateTypeSelectionListener {

    /**
     * Receives the chosen selection as string key/value pairs when it is applied.
     */
    void typeSelectionApplied(Map<String, String> map);

    /**
     * Called when the selection is dismissed without applying it.
     */
    void typeSelectionCanceled();
}
