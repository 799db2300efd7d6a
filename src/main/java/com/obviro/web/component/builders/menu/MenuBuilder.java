/*
 * Static entry points that start a popup, item or menu-bar builder chain for the given component
 * id.
 */
package com.obviro.web.component.builders.menu;

public class MenuBuilder {

    public static MenuPopupBuilder popup(String id) {
        return new MenuPopupBuilder(id);
    }

    public static MenuItemBuilder item(String id) {
        return new MenuItemBuilder(id);
    }

    public static MenuBarBuilder bar(String id) {
        return new MenuBarBuilder(id);
    }
}
