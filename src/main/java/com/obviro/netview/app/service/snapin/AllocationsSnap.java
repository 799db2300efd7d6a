/*
 * Lists the allocation entities of the selected pools in a paginated table. create(accessor, ...)
 * stores the handler and message catalog and returns an empty retained panel. Each refresh empties
 * that panel and, when something is selected, builds a new table filtered on the selected pool
 * OIDs and adds it back. The no-argument create instead shows a single label from the catalog and
 * needs msg to be loaded already.
 */
package com.obviro.netview.app.service.snapin;

import com.obviro.netview.common.function.EntityFunctions;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.controllers.NVManager;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.rc.snapin.generic.AbstractSnapinWidget;
import com.obviro.netview.ui.composite.table.builder.EntityTableBuilder;
import com.obviro.netview.ui.composite.table.skins.SkinType;
import com.obviro.nvcore.config.manager.IDataSourceHandler;
import com.obviro.nvcore.function.Functions;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvsi.inventory.dsi.IDSIService;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.beans.BeanInfo;
import com.obviro.transport.filter.Filter;
import com.obviro.transport.filter.FilterOperator;
import com.obviro.transport.filter.FilterReferenceCriteria;
import com.obviro.web.component.builders.core.LabelBuilder;
import com.obviro.web.component.builders.core.PanelBuilder;

import java.util.HashSet;
import java.util.List;

import javax.faces.component.UIComponent;

/**
 * A snappin for listing service profile allocations.
 */
public class AllocationsSnap
        extends AbstractSnapinWidget
{

    public static final String MSG_CAT = "snapin.allocations";

    public static final String SNAP_ID = "allocationsSnapID";

    BeanInfo entityType;

    IMessages msg;

    IDataSourceHandler<List<BeanEntity>> handler;

    String accessor;

    private IDSIService service;

    PanelBuilder root;

    EntityTableBuilder table;

    /**
     * Label added only by the no-argument create; refresh never adds it.
     */
    LabelBuilder singleOnly;

    public UIComponent create() {
        root = Component.panel().retain();
        // Catalog entries are fetched by index: 0 for the title and 1 for this label.
        singleOnly = Component.label().value(msg.get(MSG_CAT, 1));
        return root.add(singleOnly).build();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getTitle() {
        return msg.get(MSG_CAT, 0);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void refresh() {
        // Clearing first means a null or empty selection leaves the panel empty. Each refresh
        // creates a new table builder rather than updating the previous one.
        root.clear();
        if (handler.getCurrentSelection() != null && handler.getCurrentSelection().size() > 0) {

            table =
                    Component
                            .table()
                            .entity("allocTable", "Allocation",
                                    NVManager.getInstance().getBeanInfo("Allocation"))
                            .style(SkinType.SIMPLE_CLEAN).paginated(7);

            // The pool type column appears only when more than one entity is selected. For
            // example, one selected pool gives three columns and two give four.
            if (handler.getCurrentSelection().size() > 1) {
                table.column("Allocation_PoolType");
            }

            table.column("Allocation_Value").column("Allocation_AllocationType");

            table.column("Allocation_Description");

            // At most 1000 allocations are loaded, and the table shows seven per page.
            table.dataModel(getService().getEntitiesFromFilter(1000, getFilterFromSelection())
                    .getResults());

            root.add(table);
        }
        root.build();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public UIComponent create(String accessor, BeanInfo entityType,
            IDataSourceHandler<List<BeanEntity>> handler) {
        this.accessor = accessor;
        this.handler = handler;
        this.msg = MessageFactory.loadByType("Allocation");
        root = Component.panel().retain();

        return root.build();
    }

    /**
     * Return a filter from the list of currently selected entity set on the table.
     * 
     * @return the filter, or null if nothing is selected
     */
    protected Filter getFilterFromSelection() {

        // Requires a non-null selection; refresh checks for null first. Each selected entity's OID
        // is matched against Allocation_PoolOID, so the selection has to hold pools for the filter
        // to find anything.
        if (handler.getCurrentSelection().size() > 0) {
            return AllocationsSnap.getFilterPoolOids(Functions.foreach(handler.getCurrentSelection(),
                    EntityFunctions.toOid()));
        }
        return null;
    }

    /**
     * Return a filter to retrieve <code>Allocation</code> entities for the given pool OIDs.
     * 
     * @param oids
     * @return
     */
    public static Filter getFilterPoolOids(List<String> oids) {
        // Static and public, because it needs no instance state. The OID list is copied into a
        // set, which drops duplicates.
        Filter f = new Filter("Allocation");
        f.setFilterCriteria(new FilterReferenceCriteria("Allocation", NVManager.getInstance()
                .getBeanInfo("Allocation").getAttribute("Allocation_PoolOID"),
                FilterOperator.EQUAL, new HashSet<String>(oids)));
        return f;
    }

    protected IDSIService getService() {
        if (service == null) {
            service = ServiceFactory.get(IDSIService.class);
        }
        return service;
    }

}
