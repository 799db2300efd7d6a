package com.obviro.netview.ui.component.rc.core.domain;

/**
 * Listener interface for the customer site selector tree.
 * 
 */
public interface ICustomerSiteSelectorListener {

    /**
     * Notification from the customer site selector tree.
     * 
     * @param siteId
     *            site selected
     */
    public void siteSelected(long siteId);

    /**
     * Notification from the customer site selector tree that the selection was cancelled.
     */
    public void siteSelectionCancelled();

}
