/*
 * Embeds a PortletManager table for the subclass's entity type inside a snapin. create configures
 * the manager and applies the subclass hooks getIncludeColumns, useFilter, getFilter and
 * processOverrides before initDataModel. It then caches the resulting view and returns that cached
 * view on later calls while it has children. refresh passes context changes to the manager, and
 * hasData reports whether the manager's data model is non-empty. getToolTipValue maps the row of a
 * cell context to an entity in that data model. portletMgr stays null until create has run, so
 * refresh and getToolTipValue depend on create being called first.
 */
package com.obviro.netview.ui.component.rc.snapin.generic;

import com.obviro.netview.app.core.PortletManager;
import com.obviro.netview.app.core.domain.CellContext;
import com.obviro.netview.controllers.NVManager;
import com.obviro.netview.controllers.NVPortletDispatcher;
import com.obviro.netview.ui.component.rc.tooltip.EntityToolTipInfo;
import com.obviro.netview.ui.component.tooltip.ITTDataSource;
import com.obviro.netview.ui.composite.table.skins.SkinType;
import com.obviro.nvcore.config.manager.IDataSourceHandler;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.beans.BeanInfo;
import com.obviro.transport.filter.Filter;
import com.obviro.web.component.util.ContextUtil;
import com.obviro.web.component.util.EL;

import java.util.List;

import javax.faces.component.UIComponent;

import org.apache.commons.collections.CollectionUtils;

/**
 * Extend this class to enable your own summary widgets for entities. This allows for default behavior for title derivation
 * based on entity type and snapin size etc.
 */
public abstract class AbstractPortletManagerSummarySnapin extends AbstractEntitySummarySnapin implements ITTDataSource<EntityToolTipInfo> {

    /**
     * This manager is shared by create, refresh, hasData and getToolTipValue.
     */
    PortletManager portletMgr;
    String accessor;
    UIComponent view;
    BeanInfo entityInfo;
    protected BeanEntity entity;
    /**
     * This holds the exception message from the most recent build attempt.
     */
    String error;

    @Override
    public abstract String getEntityType();

    @Override
    public UIComponent create(String instanceNum, BeanInfo entityInfo, IDataSourceHandler<List<BeanEntity>> dsHandler) {
        // The view is rebuilt only when none is cached or the cached one has no children.
        // Otherwise the cached component is returned and the arguments are ignored.
        if (view == null || view.getChildCount() == 0) {
            if (dsHandler.getCurrentSelection() != null && dsHandler.getCurrentSelection().size() > 0) {
                entity = dsHandler.getCurrentSelection().get(0);
            }
            this.accessor = instanceNum;
            // The entityInfo argument is not used; the bean info is looked up from getEntityType
            // instead.
            this.entityInfo = NVManager.getInstance().getBeanInfo(getEntityType());
            this.error = null;
            try {
                // The EL path is built from the accessor and the property name portletMgr, which
                // getPortletMgr exposes.
                portletMgr = new PortletManager(getEntityType(), this, EL.chain(accessor, "portletMgr"));
                portletMgr.setContainedMode(true);
                portletMgr.setIncludeColumnsOnly(getIncludeColumns());
                // With a filter, the context is used only when isUseContextWithFilter is true and
                // a context is set, and the getFilter result is applied afterwards. Without a
                // filter, the current context is passed to the manager directly.
                if (useFilter()) {
                    portletMgr.initialize(accessor);
                    if (isUseContextWithFilter() && context != null) {
                        portletMgr.initialize(accessor, context);
                    } else {
                        portletMgr.initialize(accessor);
                    }
                    portletMgr.setFilter(getFilter());
                } else {
                    portletMgr.initialize(accessor, context);
                }
                portletMgr.setParentHasForm(true);
                portletMgr.setHideOptions(true);
                portletMgr.setIgnoreContextUpdates(true);
                portletMgr.setSkinType(ContextUtil.getPortletId() == 23 ? SkinType.DEFAULT_NOBORDER : SkinType.SIMPLE_CLEAN);
                // Subclass changes made here take effect before initDataModel loads the data.
                processOverrides(portletMgr);
                portletMgr.initDataModel();
            } catch (Exception e) {
                // The message is recorded and the stack trace printed. view is not assigned, so
                // the next create call tries the build again.
                this.error = e.getMessage();
                e.printStackTrace();
            }
            // error is cleared before each rebuild, so only a failure in this build returns the
            // error view.
            if (error != null) {
                return NVPortletDispatcher.getErrorView(error);
            }
            view = portletMgr.getView();
        }
        return view;
    }

    @Override
    public boolean hasData() {
        // Before create has run there is no manager, so data is reported as present.
        if (portletMgr != null) {
            return CollectionUtils.isNotEmpty(portletMgr.getDataModel());
        }
        return true;
    }

    /**
     * Called once the portletManager has been created and basic initialization has been done.
     */
    protected void processOverrides(PortletManager portletManager) {
    }

    public abstract String[] getIncludeColumns();

    public boolean useFilter() {
        return false;
    }

    public Filter getFilter() {
        return null;
    }

    @Override
    public void refresh() {
        // This assumes create has already set up portletMgr.
        portletMgr.onContextChange(context);
    }

    /**
     * Shows a tooltip for the entity in the row given by the cell context.
     */
    @Override
    public EntityToolTipInfo getToolTipValue(String componentId, Object contextValue) {
        // The context value is turned into a string and parsed. If parsing fails, the result is
        // null. Any exception from the row lookup is caught, and null is returned.
        CellContext cc = CellContext.parseContext(String.valueOf(contextValue));
        BeanEntity beanEntity = null;
        try {
            if (cc == null) {
                return null;
            }
            BeanInfo info = null;
            beanEntity = portletMgr.getDataModel().get(cc.getRow());
            info = entityInfo;
            return new EntityToolTipInfo(info, beanEntity, null, EntityToolTipInfo.HeaderStyle.NONE);
        } catch (Exception e) {
            // do nothing
        }
        return null;
    }

    public PortletManager getPortletMgr() {
        return portletMgr;
    }

    public void setPortletMgr(PortletManager portletMgr) {
        this.portletMgr = portletMgr;
    }

}
