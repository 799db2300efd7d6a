/*
 * Value object telling the UI whether an alert message can be opened as a link and which category
 * icon to show; instances come only from the two get factories.
 */
package com.obviro.netview.messaging.view;

import java.io.Serializable;

public class MessageView implements Serializable {

    private static final long serialVersionUID = -4943719866239362036L;
    public static final String NO_ICON = "/images/clear.gif";
    String categoryIcon;
    boolean isLinkable;

    private MessageView(boolean isLinkable, String categoryIcon) {
        this.isLinkable = isLinkable;
        this.categoryIcon = categoryIcon;
    }

    public static MessageView get(boolean isLinkable) {
        return new MessageView(isLinkable, null);
    }

    public static MessageView get(boolean isLinkable, String categoryIcon) {
        return new MessageView(isLinkable, categoryIcon);
    }

    public boolean isLinkable() {
        return isLinkable;
    }

    /**
     * A null icon, as from get(boolean), is reported as NO_ICON, so callers always receive a path.
     */
    public String getCategoryIcon() {
        if (categoryIcon == null) {
            return NO_ICON;
        } else {
            return categoryIcon;
        }
    }

}
