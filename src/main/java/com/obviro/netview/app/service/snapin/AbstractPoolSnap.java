/*
 * Supports snap-ins that show pool data. The inherited three-argument create stores the accessor
 * and selection handler, loads the Pool bean info and the Pool message catalog, then calls the
 * subclass's no-argument create to build the component. Subclasses read these shared fields in
 * create and refresh, and fetch entities through an inventory service that is looked up on first
 * use.
 */
package com.obviro.netview.app.service.snapin;

import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.controllers.NVManager;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.ui.component.rc.snapin.generic.AbstractSnapinWidget;
import com.obviro.nvcore.config.manager.IDataSourceHandler;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvsi.inventory.dsi.IDSIService;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.beans.BeanInfo;

import java.util.List;

import javax.faces.component.UIComponent;

/**
 * Superclass for service profile pool based snapins
 */
public abstract class AbstractPoolSnap
        extends AbstractSnapinWidget
{
    BeanInfo entityType;

    IMessages msg;

    IDataSourceHandler<List<BeanEntity>> handler;

    String accessor;

    private IDSIService service;

    /**
     * {@inheritDoc}
     */
    @Override
    public UIComponent create(String accessor, BeanInfo entityType,
            IDataSourceHandler<List<BeanEntity>> handler) {
        this.accessor = accessor;
        // The entityType argument is not used; this field always holds the Pool bean info,
        // whatever the caller passes.
        this.entityType = NVManager.getInstance().getBeanInfo("Pool");
        this.handler = handler;
        this.msg = MessageFactory.loadByType("Pool");

        return create();
    }

    /**
     * Builds the snapin component once the common fields are set.
     */
    public abstract UIComponent create();

    protected IDSIService getService() {
        if (service == null) {
            service = ServiceFactory.get(IDSIService.class);
        }
        return service;
    }

}
