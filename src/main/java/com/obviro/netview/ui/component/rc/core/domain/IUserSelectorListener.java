package com.obviro.netview.ui.component.rc.core.domain;

/**
 * Listener interface for the user selector tree.
 * 
 */
public interface IUserSelectorListener {

    /**
     * Notification from the user selector tree.
     * 
     * @param userId
     *            user selected
     */
    public void userSelected(long userId);

    /**
     * Notification from the user selector tree that the selection was cancelled.
     */
    public void userSelectionCancelled();

}
