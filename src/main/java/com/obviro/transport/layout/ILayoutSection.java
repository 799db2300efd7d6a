package com.obviro.transport.layout;

import java.util.List;

/**
 * A titled group of attributes, which may hold further containers.
 */
public interface ILayoutSection extends ILayoutContainer {

    List<String> getAttributes();

    /**
     * Nested containers; a section may hold them with or without attributes of its own.
     */
    List<ILayoutContainer> getContainers();

    /**
     * True when the section lists attributes of its own.
     */
    boolean isAttributeContainer();
}
