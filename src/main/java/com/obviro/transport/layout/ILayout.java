package com.obviro.transport.layout;

import java.io.Serializable;
import java.util.List;

/**
 * How the attributes of an entity are laid out in its edit form: sections and tab sets, top to
 * bottom.
 */
public interface ILayout extends Serializable {

    /**
     * The top-level containers in display order; sections may nest further ones.
     */
    List<ILayoutContainer> getContainers();
}
