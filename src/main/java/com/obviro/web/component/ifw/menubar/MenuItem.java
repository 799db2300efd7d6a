package com.obviro.web.component.ifw.menubar;

public class MenuItem extends com.icesoft.faces.component.menubar.MenuItem {

    /**
     * The no-argument constructor leaves the id for the framework to assign.
     */
    public MenuItem() {
    }

    /**
     * Constructs a new MenuItem
     * @param id the component id
     */
    public MenuItem(String id) {
        setId(id);
    }
}
