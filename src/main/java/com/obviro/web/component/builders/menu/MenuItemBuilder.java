/*
 * Builds a MenuItem component. The fluent setters collect a label, icon, link, target, tooltip, an
 * action-listener expression and one context attribute. build applies each non-null value to a new
 * item, then runs the inherited passthrough, value-expression and child steps. addMany lets one
 * item hold a generated list of child items.
 */
package com.obviro.web.component.builders.menu;

import com.obviro.common.collections.Tuples;
import com.obviro.web.component.builders.base.AbstractBuilder;
import com.obviro.web.component.ifw.menubar.MenuItem;
import com.obviro.web.component.util.ContextUtil;

import java.util.List;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;

public class MenuItemBuilder extends AbstractBuilder<MenuItemBuilder, MenuItem> {

    String actionListener;
    String icon;
    String label;
    String link;
    String target;
    String tooltip;
    /**
     * Holds a single key/value pair, so calling context again replaces the earlier pair instead of
     * adding a second attribute.
     */
    Tuples.T2<String, String> context;

    public MenuItemBuilder(String id) {
        this.id = id;
    }

    public MenuItemBuilder link(String url) {
        this.link = url;
        return this;
    }

    /**
     * Adds one child item per label and builds each id by appending the zero-based position. For
     * example, id "opt" with labels [a, b, c] gives opt0, opt1 and opt2, and all three share the
     * listener and icon. An empty list adds nothing.
     */
    public MenuItemBuilder addMany(String id, String actionListener, String icon, List<String> labels) {
        int uniqueIdx = 0;
        for (String label : labels) {
            MenuItemBuilder builder = new MenuItemBuilder(id + uniqueIdx);
            builder.actionListener(actionListener);
            builder.icon(icon);
            builder.label(label);
            this.add(builder);
            ++uniqueIdx;
        }
        return this;
    }

    public MenuItemBuilder label(String label) {
        this.label = label;
        return this;
    }

    public MenuItemBuilder icon(String icon) {
        this.icon = icon;
        return this;
    }

    public MenuItemBuilder tooltip(String tooltip) {
        this.tooltip = tooltip;
        return this;
    }

    public MenuItemBuilder target(String target) {
        this.target = target;
        return this;
    }

    public MenuItemBuilder actionListener(String actionListener) {
        this.actionListener = actionListener;
        return this;
    }

    public MenuItemBuilder context(String key, String value) {
        this.context = Tuples.t(key, value);
        return this;
    }

    @Override
    public <T extends UIComponent> T build() {
        MenuItem mi = this.create(new MenuItem());
        // The label is set even when it is null. The optional fields below are skipped when unset,
        // so the MenuItem keeps its own values for them.
        mi.setValue(label);
        if (actionListener != null) {
            // The listener string is turned into an action listener for ActionEvent through
            // ContextUtil. It is attached only when one was given.
            mi.addActionListener(ContextUtil.createActionListener(actionListener, ActionEvent.class));
        }
        if (icon != null)
            mi.setIcon(icon);

        if (link != null)
            mi.setLink(link);

        if (target != null)
            mi.setTarget(target);

        if (context != null)
            mi.getAttributes().put(context.e0, context.e1);

        if (tooltip != null)
            mi.setTitle(tooltip);

        this.passthru(mi);
        this.setValueExpressions(mi);
        this.buildChildren(mi);
        return (T) mi;
    }

}
