/*
 * Shows the variable bindings of one notification history entry as a label and value grid. The
 * history OID is the part of an id after "::". create takes it from the context id given by
 * setContext, and refresh takes it from the entity id of the single selected bean. Both fetch the
 * bindings map from the event history service and add a grid with 120-width labels to the root
 * panel. create must run before refresh, because refresh uses the panel and service that create
 * sets.
 */
package com.obviro.netview.app.eventmgmt.snapin;

import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.common.view.GridPresenter;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.rc.snapin.generic.AbstractSnapinWidget;
import com.obviro.nvcore.config.manager.IDataSourceHandler;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvsi.alarms.IEventHistory;
import com.obviro.nvsi.inventory.context.IWebContext;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.beans.BeanInfo;
import com.obviro.web.component.builders.core.PanelBuilder;

import java.util.List;
import java.util.Map;

import javax.faces.component.UIComponent;

/**
 * A {@link ISnapinWidget} implementation to display the bindings of a
 * notification history entry.
 */
public class HistoryBindings extends AbstractSnapinWidget
{
    /** History Bindings SnapId ID. */
    public static final String SNAP_ID = "HistoryBindingsSnapId";

    String accessor;
    IDataSourceHandler<List<BeanEntity>> handler;
    BeanInfo entityType;
    IEventHistory service;
    PanelBuilder rootPanel;
    IMessages msg = MessageFactory.loadByType("EM_Alarm");

    @Override
    public UIComponent create(String accessor, final BeanInfo entityType, final IDataSourceHandler<List<BeanEntity>> handler)
    {
        this.accessor = accessor;
        this.entityType = entityType;
        this.handler = handler;
        service = ServiceFactory.get(IEventHistory.class);
        rootPanel = Component.panel().retain();
        try {
            if (context != null) {
                // The history entry OID follows the "::" in the context id
                String notifHistoryOID = context.getId().substring(context.getId().indexOf("::") + 2);
                Map<String, String> bindings = service.getBindingsMap(notifHistoryOID);
                // When no map comes back, the panel stays empty.
                if (bindings != null) {
                    rootPanel.add(GridPresenter.create().labelWidth(GridPresenter.LabelStyle.WIDTH_120).add(bindings));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rootPanel.build();
    }

    @Override
    public String getTitle()
    {
        return msg.get("details.widget.title.bindings");
    }

    @Override
    public void refresh()
    {
        // Cleared first so bindings from the previous selection are not kept.
        rootPanel.clear();
        // Only an exactly-one selection is shown; anything else leaves the panel empty.
        if (handler.getCurrentSelection().size() == 1) {
            String entityID = handler.getCurrentSelection().get(0).getEntityID();
            Map<String, String> bindings = service.getBindingsMap(entityID.substring(entityID.indexOf("::") + 2));
            if (bindings != null) {
                rootPanel.add(GridPresenter.create().labelWidth(GridPresenter.LabelStyle.WIDTH_120).add(bindings));
            }
        }
        rootPanel.build();
    }

    @Override
    public void setContext(IWebContext ctx)
    {
        // create reads this context, so it must be set before create for the first view to have
        // content.
        this.context = ctx;
    }
}
