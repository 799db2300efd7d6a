/*
 * Popup that moves one entity to another domain, picked as a site. initDataModel reads the
 * entity's current domain id. getComponent builds a site selector starting at that id, a warning
 * that names the entity, and Save and Close buttons. isChanged enables Save only while the
 * selector's id differs from the starting one. onSave calls the service directly; on success it
 * reports the new site, refreshes the handler if there is one and closes the popup, and on failure
 * it shows the service's message.
 */
package com.obviro.netview.ui.component.rc.core;

import com.obviro.common.collections.Tuples;
import com.obviro.netview.common.function.EntityFunctions;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.controllers.NVManager;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.IAsyncComponent;
import com.obviro.netview.ui.component.core.Notify;
import com.obviro.netview.ui.component.popup.IPopupContext;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nvcore.config.manager.IDataSourceHandler;
import com.obviro.nvcore.config.popup.IPopupPanel;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvsi.core.IDomainAssignService;
import com.obviro.nvsi.transport.ReturnParams;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.beans.BeanSummary;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.common.ButtonType;
import com.obviro.web.component.util.EL;

import java.util.List;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;

/**
 * This composite view will display a domain assignment component for an entity.
 */
public class DomainAssignmentView implements IAsyncComponent<UIComponent>, IPopupContext {
    private static final String         CID     = "domainAssnCtrl";
    private static final String         MSG_CAT = "view.domainassign";
    IPopupPanel<?, ?>                   popup;
    IDataSourceHandler<List<BeanEntity>> handler;
    IMessages                           msg;
    IDomainAssignService                service;
    /**
     * Zero until initDataModel runs, so initDataModel must come before getComponent for the
     * selector to start on the right domain.
     */
    long                                initialDomain;
    /**
     * e0 holds the entity type and e1 the entity id, in that order for the service calls.
     */
    Tuples.T2<String, String>           entityTypeId;
    BeanSummary                         summary;
    /**
     * Rebuilt by each getComponent; isChanged and onSave read the selected id from it.
     */
    SiteSelectionView                   selectView;

    /**
     * Registers under CID for the button expressions, and looks up the entity's summary by its id
     * for the warning and success texts.
     */
    public DomainAssignmentView(String entityType, String entityId, IDataSourceHandler<List<BeanEntity>> handler) {
        ComponentRegistry.register(CID, this);
        this.service = ServiceFactory.get(IDomainAssignService.class);
        this.msg = MessageFactory.loadAppBundle();
        this.entityTypeId = Tuples.t(entityType, entityId);
        this.summary = NVManager.getInstance().getSummary().get(entityTypeId.e1);
        this.handler = handler;
    }

    @Override
    public void setPopupReference(IPopupPanel<?, ?> popup) {
        this.popup = popup;

    }

    @Override
    public UIComponent getComponent() {
        // No selection handler is passed, and the selector starts at the domain read in
        // initDataModel.
        selectView = SiteSelectionView.create(null, initialDomain)
                .heading(msg.fetch(MSG_CAT + ".heading"));

        PanelBuilder infoArea = Component.panel().style().margin(15, 10, 0, 0).end()
                .add(Component.grid().cols(2)
                        .add(Component.image().imagePath("/images/forms/warn.png").style().margin(0, 10, 0, 5).end())
                        .add(Component.text().value(msg.fetch(MSG_CAT + ".warn", EntityFunctions.SHORT_SUMMARY_NAME.apply(summary)))).<UIComponent>build());

        return Component.panel().add(selectView.getComponent(false))
                .add(infoArea)
                .add(getButtonPanel())
                .build();
    }

    private UIComponent getButtonPanel() {
        return Component.buttonGroup()
                .addButton(ButtonType.SAVE, EL.get(CID, "onSave"))
                .ve("disabled", EL.not(CID, "changed"), Boolean.class)
                .end()
                .addCloseButton(EL.get(CID, "onClose"))
                .build();
    }

    public boolean isChanged() {
        // Compares domain ids; for example, a start of 4 and a selection of 7 give true, and
        // moving back to 4 gives false again.
        return (initialDomain != selectView.getCurrentDomainId());
    }

    public void onSave(ActionEvent e) {
        // Does nothing until a popup reference has been set.
        if (popup != null) {
            ReturnParams saveParams = service.assignDomainId(entityTypeId.e0, entityTypeId.e1, selectView.getCurrentDomainId());
            if (saveParams.isSuccess()) {
                // The success text names the entity and the new domain's site name, looked up in
                // the domain-to-site map.
                Notify.getInstance().success(msg.fetch(MSG_CAT + ".saveSuccess",
                        EntityFunctions.SHORT_SUMMARY_NAME.apply(summary),
                        NVManager.getDomainIdToSiteNameMap().get(selectView.getCurrentDomainId())));
                if (handler != null) {
                    handler.refresh();
                }
                popup.close();
            } else {
                Notify.getInstance().error(saveParams.getResponse().getMessage());
            }
        }
    }

    public void onClose(ActionEvent e) {
        if (popup != null) {
            popup.close();
        }
    }

    @Override
    public String getLoadingText() {
        // Returns no custom loading text.
        return null;
    }

    @Override
    public void initDataModel() {
        this.initialDomain = service.getCurrentDomainId(entityTypeId.e0, entityTypeId.e1);

    }
}
