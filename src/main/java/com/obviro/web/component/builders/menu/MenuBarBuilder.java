/*
 * Builds a MenuBar component from fluent settings: the setters record orientation and the
 * immediate flag, and build copies them onto a new MenuBar before applying the inherited style,
 * passthrough attributes, value expressions and child builders.
 */
package com.obviro.web.component.builders.menu;

import com.obviro.web.component.builders.base.AbstractBuilder;
import com.obviro.web.component.ifw.menubar.MenuBar;

import javax.faces.component.UIComponent;

public class MenuBarBuilder extends AbstractBuilder<MenuBarBuilder, MenuBar> {

    /**
     * The orientation string is passed to the MenuBar unchanged. It starts as horizontal, and only
     * the two orientation methods below change it.
     */
    String orientation = "horizontal";
    boolean immediate = true;

    public MenuBarBuilder(String id) {
        this.id = id;
    }

    public MenuBarBuilder immediate(boolean immediate) {
        this.immediate = immediate;
        return this;
    }

    public MenuBarBuilder verticalOrientation() {
        orientation = "vertical";
        return this;
    }

    public MenuBarBuilder horizontalOrientation() {
        orientation = "horizontal";
        return this;
    }

    @Override
    public <T extends UIComponent> T build() {

        // Each build call creates a new MenuBar, so one builder can produce several bars with the
        // same settings.
        MenuBar mb = new MenuBar();
        mb.setOrientation(orientation);
        mb.setImmediate(immediate);
        mb.setStyle(getStyle());
        this.passthru(mb);
        this.setValueExpressions(mb);
        this.buildChildren(mb);
        return (T) mb;
    }
}
