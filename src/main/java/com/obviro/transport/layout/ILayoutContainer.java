package com.obviro.transport.layout;

import java.io.Serializable;

/**
 * A part of a layout: a section or a tab set.
 */
public interface ILayoutContainer extends Serializable {

    enum Type {
        SECTION, TABSET
    }

    /**
     * Tells which interface getAsType can return; check it before asking for that type.
     */
    Type getType();

    String getTitle();

    /**
     * This container as the interface of its type ({@link ILayoutSection} or {@link ILayoutTabSet}).
     */
    <T extends ILayoutContainer> T getAsType();
}
