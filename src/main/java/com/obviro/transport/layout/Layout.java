package com.obviro.transport.layout;

import java.util.ArrayList;
import java.util.List;

public class Layout implements ILayout {

    private static final long serialVersionUID = 1L;

    private List<ILayoutContainer> containers = new ArrayList<ILayoutContainer>();

    @Override
    public List<ILayoutContainer> getContainers() {
        return containers;
    }

    /**
     * Returns this layout, so containers are added by chaining and keep the order they were added
     * in.
     */
    public Layout add(ILayoutContainer container) {
        containers.add(container);
        return this;
    }
}
