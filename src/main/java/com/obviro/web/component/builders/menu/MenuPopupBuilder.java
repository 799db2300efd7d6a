/*
 * Builds a MenuPopup component. The setters choose when the popup hides, whether it is immediate,
 * an optional display-listener expression, and separator entries. build copies these onto a new
 * popup, then runs the inherited passthrough, value-expression and child steps. Separators are
 * added as ready-made components, not as builders.
 */
package com.obviro.web.component.builders.menu;

import com.obviro.web.component.builders.base.AbstractBuilder;
import com.obviro.web.component.ifw.menubar.MenuItemSeparator;
import com.obviro.web.component.ifw.menupopup.MenuPopup;
import com.obviro.web.component.util.ContextUtil;
import com.icesoft.faces.component.DisplayEvent;

import javax.faces.component.UIComponent;

public class MenuPopupBuilder extends AbstractBuilder<MenuPopupBuilder, MenuPopup> {

    /**
     * The hide trigger string is passed unchanged to setHideOn. It starts as mouseout, the same
     * value hideOnMouseOut sets.
     */
    String hideOn = "mouseout";
    boolean immediate = true;
    String dlValueExpression;

    public MenuPopupBuilder(String id) {
        this.id = id;
    }

    public MenuPopupBuilder displayListenerVE(String dlValueExpression) {
        this.dlValueExpression = dlValueExpression;
        return this;
    }

    public MenuPopupBuilder immediate(boolean immediate) {
        this.immediate = immediate;
        return this;
    }

    public MenuPopupBuilder addSeperator() {
        this.add(new MenuItemSeparator());
        return this;
    }

    /**
     * @param renderExpression - Boolean
     */
    public MenuPopupBuilder addSeperator(String renderExpression) {
        MenuItemSeparator mis = new MenuItemSeparator();
        // Binds the separator's rendered property to the expression, evaluated as a Boolean, so
        // the separator shows or hides with that condition.
        mis.setValueExpression("rendered", ContextUtil.createValueExpression(renderExpression, Boolean.class));
        this.add(mis);
        return this;
    }

    public MenuPopupBuilder hideOnMouseOut() {
        this.hideOn = "mouseout";
        return this;
    }

    public MenuPopupBuilder hideOnMouseDown() {
        this.hideOn = "mousedown";
        return this;
    }

    @Override
    public <T extends UIComponent> T build() {
        MenuPopup menu = this.create(new MenuPopup());
        menu.setImmediate(immediate);
        menu.setHideOn(hideOn);

        menu.setStyle(getStyle());
        if (dlValueExpression != null) {
            // The expression becomes a method binding that takes a DisplayEvent. Without it, no
            // display listener is set.
            menu.setDisplayListener(ContextUtil.createMethodBinding(dlValueExpression, DisplayEvent.class));
        }

        this.passthru(menu);
        this.setValueExpressions(menu);
        this.buildChildren(menu);
        return (T) menu;
    }
}
