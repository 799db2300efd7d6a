/*
 * Popup panel that wraps either a ready UIComponent or an ICustomComponent whose component is
 * fetched once during construction. For a custom component, init first gives an IPopupContext a
 * reference to this popup and runs initDataModel on an IAsyncComponent, so data is loaded before
 * getComponent builds the view. The popup id is created lazily from the current time plus a shared
 * counter and then kept.
 */
package com.obviro.netview.ui.component.popup.panels;

import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.IAsyncComponent;
import com.obviro.netview.ui.component.ICustomComponent;
import com.obviro.netview.ui.component.popup.AbstractPopupPanel;
import com.obviro.netview.ui.component.popup.IPopupContext;
import com.obviro.netview.ui.component.popup.IPopupStyle;
import com.obviro.web.component.builders.core.PanelBuilder;

import java.util.concurrent.atomic.AtomicLong;

import javax.faces.component.UIComponent;

/**
 * Generic popup panel to hold any panel with or without data model.
 */
public class GenericPopup extends AbstractPopupPanel {

    private static final long serialVersionUID = -5179093080463181894L;
    /**
     * Shared by all instances, so two popups created in the same millisecond still get different
     * ids.
     */
    private static final AtomicLong ID_COUNTER = new AtomicLong();

    String icon;
    UIComponent component;
    String id;

    ICustomComponent<?> cc;

    public GenericPopup(String title, String icon, ICustomComponent<?> cc) {
        this(title, icon, cc, null, null);
    }

    public GenericPopup(String title, String icon, ICustomComponent<?> cc,
            Integer width, Integer height) {
        this.cc = cc;
        this.title = title;
        this.icon = icon;
        // init must run before cc.getComponent so bindings see the loaded data model; the size is
        // applied only when both width and height are given.
        init();
        if (width != null && height != null) {
            this.setSize(width, height);
        }
        this.component = cc.getComponent();
    }

    /**
     * Constructors taking a UIComponent skip init, so no popup reference is injected and no data
     * model is loaded.
     */
    public GenericPopup(String title, String icon, UIComponent component) {
        this.title = title;
        this.icon = icon;
        this.component = component;
    }

    public GenericPopup(String title, String icon, UIComponent component,
            int width, int height) {
        this.title = title;
        this.icon = icon;
        this.component = component;
        this.setSize(width, height);
    }

    void init() {
        if (cc != null) {
            if (cc instanceof IPopupContext) {
                ((IPopupContext) cc).setPopupReference(this);
            }
            if (IAsyncComponent.class.isAssignableFrom(cc.getClass())) {
                ((IAsyncComponent<?>) cc).initDataModel();
            }
        }
    }

    @Override
    public String getId() {
        if (id == null) {
            // Takes the form "gpp<millis>_<n>", where n is the next counter value.
            id = "gpp" + System.currentTimeMillis() + "_" + ID_COUNTER.incrementAndGet();
        }
        return id;
    }

    @Override
    public IPopupStyle getStyle() {
        return style;
    }

    @Override
    public UIComponent getBody() {
        // Wraps the same stored component in a freshly built panel on every call.
        return Component.panel().add(component).build();
    }

    @Override
    public String getIcon() {
        return icon;
    }

    @Override
    public String getTitle() {
        return title;
    }

}
