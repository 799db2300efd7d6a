/*
 * Wraps a DiffPanel and a close button in one popup panel. The constructors only store the beans.
 * initDataModel must run before getComponent, because it builds the DiffPanel and picks which
 * DiffPanel constructor to use. closeClicked closes the popup only after setPopupReference has
 * supplied it.
 */
package com.obviro.netview.app.netrestore.config.diff;

import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.IAsyncComponent;
import com.obviro.netview.ui.component.popup.IPopupContext;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nva.portal.log.Log;
import com.obviro.nva.portal.log.LogFactory;
import com.obviro.nvcore.config.popup.IPopupPanel;
import com.obviro.nvcore.el.IController;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.web.component.util.EL;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;

/**
 * Popup view showing the diff of two configuration files, with a close button.
 */
public class DiffView implements IAsyncComponent<UIComponent>, IController, IPopupContext {

    public static final String ICON = "/images/application/document-view.png";

    static final String CONTROLLER = "diffView";

    protected static final Log LOG = LogFactory.getLog(DiffView.class);

    private BeanEntity contextEntity1;
    private BeanEntity contextEntity2;
    private DiffPanel diffPanel;
    private IPopupPanel<?, ?> popup;

    public DiffView() {
        // Registers under "diffView", the name the close button's EL action refers to.
        ComponentRegistry.register(CONTROLLER, this);
    }

    public DiffView(BeanEntity context) {
        this(); 
        this.contextEntity1 = context;
    }

    public DiffView(BeanEntity context1, BeanEntity context2) {
        this();
        this.contextEntity1 = context1;
        this.contextEntity2 = context2;
    }

    @Override
    public UIComponent getComponent() {

        // diffPanel is null until initDataModel has run, so calling this first throws a
        // NullPointerException.
        return Component
                .panel()
                .add(diffPanel.getComponent())
                .add(Component.buttonGroup().addCloseButton(EL.get(CONTROLLER, "closeClicked")))
                .build();
    }

    public void closeClicked(ActionEvent event) {
        // The popup reference is optional; without it the click does nothing.
        if (popup != null) {
            popup.close();
        }
    }

    @Override
    public String getELName() {
        return CONTROLLER;
    }

    @Override
    public String getLoadingText() {
        return "Comparing... Please Wait...";
    }

    @Override
    public void initDataModel() {
        // A lone first bean gets list navigation; any other combination, including both beans set,
        // uses the fixed two-file comparison.
        if(isSingleContext()) {
            this.diffPanel = new DiffPanel(contextEntity1);
        }
        else {
            this.diffPanel = new DiffPanel(contextEntity1, contextEntity2);
        }
    }

    private boolean isSingleContext() {
        return (contextEntity1 != null && contextEntity2 == null);
    }

    @Override
    public void setPopupReference(IPopupPanel<?, ?> popup) {
        this.popup = popup;
    }
}
