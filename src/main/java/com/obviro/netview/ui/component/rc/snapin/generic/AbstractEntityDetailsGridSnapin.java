/*
 * Builds a grid of attribute values for the first entity selected in a data source handler.
 * initialize looks up the bean info for an entity type and adds EXTENDED to the supported snapin
 * types. When the registry holds a DETAILS_VIEW_ATTRIBUTES entry for the type, initialize also
 * keeps that attribute list as overrides. create and refresh share rootPanel, entity and handler,
 * and each rebuilds the grid through buildGrid. create relies on initialize having already set
 * entityInfo and attrOverrides, because buildGrid reads both.
 */
package com.obviro.netview.ui.component.rc.snapin.generic;

import com.obviro.netview.app.core.EntityPDFView;
import com.obviro.netview.common.view.GridPresenter;
import com.obviro.netview.controllers.NVManager;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.nvcore.config.manager.IDataSourceHandler;
import com.obviro.nvcore.config.manager.snapin.SnapinType;
import com.obviro.nvcore.registry.Registry;
import com.obviro.nvcore.registry.RegistryType;
import com.obviro.nvsi.inventory.dsi.IDSIService;
import com.obviro.nvsi.transport.ReturnParams;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.beans.BeanInfo;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.google.common.collect.Lists;

import java.util.List;
import java.util.Set;

import javax.faces.component.UIComponent;

/**
 * Extend this class to define your own summary widgets for entities. This allows for default behavior for title derivation
 * based on entity type and snapin size etc. This widget will show a simple grid.
 */
public abstract class AbstractEntityDetailsGridSnapin extends AbstractEntitySummarySnapin {

    PanelBuilder rootPanel;
    BeanEntity entity;
    IDSIService service;
    IDataSourceHandler<List<BeanEntity>> handler;
    protected BeanInfo entityInfo;
    protected List<String> attrOverrides;

    @Override
    public abstract String getEntityType();

    @Override
    public UIComponent create(String instanceNum, BeanInfo entityInfo, IDataSourceHandler<List<BeanEntity>> dsHandler) {
        // The handler is kept so that refresh can read the current selection again later.
        this.handler = dsHandler;
        rootPanel = Component.panel().retain();
        // Only the first selected entity is shown. With a null or empty selection, entity keeps
        // its earlier value (null on a first create) and the grid is still built.
        if (dsHandler.getCurrentSelection() != null && dsHandler.getCurrentSelection().size() > 0) {
            entity = dsHandler.getCurrentSelection().get(0);
        }
        PanelBuilder panel = rootPanel.add(buildGrid());
        return panel.build();
    }

    /**
     * A null entityType leaves both entityInfo and attrOverrides unset.
     */
    protected void initialize(String entityType) {
        Set<SnapinType> supportedTypes = getSupportedTypes();
        // This adds to the set that getSupportedTypes creates on demand, so the snapin then
        // reports both DEFAULT and EXTENDED.
        supportedTypes.add(SnapinType.EXTENDED);
        if (entityType != null && Registry.isRegistered(RegistryType.DETAILS_VIEW_ATTRIBUTES, entityType)) {
            // The registered value is cast to String[] and copied into a list, which is used both
            // for the bean info lookup and as the attribute list of the grid.
            String[] attrs = (String[]) Registry.getValue(RegistryType.DETAILS_VIEW_ATTRIBUTES, entityType);
            attrOverrides = Lists.newArrayList(attrs);
            entityInfo = NVManager.getInstance().getBeanInfo(entityType, attrOverrides);
        } else if (entityType != null) {
            entityInfo = NVManager.getInstance().getBeanInfo(entityType);
        }
    }

    @Override
    public void refresh() {
        // An empty or null selection leaves the previous grid on screen unchanged.
        if (handler.getCurrentSelection() != null && handler.getCurrentSelection().size() > 0) {
            // The old grid is cleared before the new one is added, so the panel holds a single
            // grid.
            rootPanel.clear();
            entity = handler.getCurrentSelection().get(0);
            rootPanel.add(buildGrid()).build();
        }
    }

    private GridPresenter buildGrid() {
        GridPresenter grid = GridPresenter.create().labelWidth(GridPresenter.LabelStyle.WIDTH_150);
        // attrOverrides is non-null only when initialize found a registry entry for the type.
        if (attrOverrides != null) {
            // process adhoc attrs
            if (entity != null && Registry.isRegistered(RegistryType.ADHOC, EntityPDFView.keyFor(entity.getEntityType()))) {
                // reload the entity from the service so the adhoc attributes are populated
                ReturnParams params = getService().getBeanObjects(entity.getEntityType(), Lists.newArrayList(entity.getEntityID()));
                // The first result replaces the selected entity, so the grid shows the reloaded
                // copy.
                entity = params.getResults().get(0);
            }
            return grid.add(entity, entityInfo, attrOverrides);
        } else {
            // Only this path without overrides sets SKIP_EMPTY_VALUES. The override path adds the
            // listed attributes without setting a policy.
            grid.policy(GridPresenter.Policy.SKIP_EMPTY_VALUES);
            grid.add(entity, entityInfo);
            return grid;
        }
    }

    /**
     * The service is fetched once on first use and then reused from the field.
     */
    private IDSIService getService() {
        if (service == null) {
            service = ServiceFactory.get(IDSIService.class);
        }
        return service;
    }

    @Override
    public int getTitleMessageNumber() {
        return 1;
    }

}
