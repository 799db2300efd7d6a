/*
 * Popup content that compares two run-history entries. The constructor only stores the two
 * entities; initDataModel turns them into a DiffPanel, and getComponent then places that panel
 * above a close button. The close button is bound through the "acliDiffView" controller name to
 * closeClicked, which closes whatever popup was handed in through setPopupReference.
 */
package com.obviro.netview.app.adaptivecli.history.diff;

import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.IAsyncComponent;
import com.obviro.netview.ui.component.popup.IPopupContext;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nva.portal.log.Log;
import com.obviro.nva.portal.log.LogFactory;
import com.obviro.nvcore.config.popup.IPopupPanel;
import com.obviro.nvcore.el.IController;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.util.EL;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;

public class DiffView implements IAsyncComponent<UIComponent>, IController, IPopupContext {
    
    public static final String ICON = "/images/application/document-view.png";
    static final String CONTROLLER = "acliDiffView";
    protected static final Log LOG = LogFactory.getLog(DiffView.class);
    private BeanEntity contextEntity1;
    private BeanEntity contextEntity2;
    private DiffPanel diffPanel;
    private IPopupPanel<?, ?> popup;
    
    public DiffView() {
        ComponentRegistry.register(CONTROLLER, this);
    }

    public DiffView(BeanEntity beanEntity1, BeanEntity beanEntity2 ) {
        this();

        contextEntity1 = beanEntity1;
        contextEntity2 = beanEntity2;
        
    }

    @Override
    public UIComponent getComponent() {
        // Dereferences diffPanel, so initDataModel must have run first; otherwise this throws
        // NullPointerException.
        return Component.panel()
            .add(diffPanel.getComponent())
            .add(
                Component.buttonGroup().addCloseButton(
                    EL.get(CONTROLLER,"closeClicked")
                )
            )
            .build();
    }

    public void closeClicked(ActionEvent e) {
        // With no popup reference set, the close button does nothing.
        if( popup != null ) { popup.close(); }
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
        // The URL building and version parsing in DiffPanel happen here, so a malformed entity
        // fails at initialization rather than at rendering.
        diffPanel = new DiffPanel( contextEntity1, contextEntity2 );
    }

    @Override
    public void setPopupReference(IPopupPanel<?, ?> popup) {
        this.popup = popup;
        
    }
}
