/*
 * Shows the service discovery groups that belong to a service's technology definition, as an
 * entity details widget. initialize reads the definition OID from the given service entity. It
 * then hands the SC-ServiceDiscoveryGroup type to the parent instead of the type it was called
 * with. getFilter uses that OID to limit the listed groups.
 */
package com.obviro.netview.app.service.snapin;

import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.controllers.NVManager;
import com.obviro.netview.ui.component.details.EntityDetailsWidget;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvsi.inventory.context.IWebContext;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.beans.BeanInfo;
import com.obviro.transport.filter.Filter;
import com.obviro.transport.filter.FilterConcatOperator;
import com.obviro.transport.filter.FilterCriteriaGroup;
import com.obviro.transport.filter.FilterOperator;
import com.obviro.transport.filter.FilterValueCriteria;

public class ServiceDiscoveryDetailsWidget extends EntityDetailsWidget {
    private static final String MSG_CAT = "snapin.servicediscovery.group";
    private IMessages msg;
    /**
     * Set only in initialize and read by getFilter, so initialize must run before any filter is
     * built.
     */
    String serviceDefOid;

    @Override
    public void initialize(String accessor, BeanInfo entityType, BeanEntity entity, IWebContext context) {
        msg = MessageFactory.load("localization.services_messages");
        serviceDefOid = entity.getValue("com.obviro.redcell.service.Service_TechnologyType");
        // The entity type passed in is replaced, so the parent lists discovery groups rather than
        // services.
        super.initialize(accessor, NVManager.getInstance().getBeanInfo("SC-ServiceDiscoveryGroup"), entity, context);
    }

    @Override
    public String getTitle() {
        return msg.get(MSG_CAT, "title");
    }

    @Override
    public boolean useFilter() {
        return true;
    }

    /**
     * Matches groups whose SC-ServiceDiscoveryGroup_ServiceDefOID equals the stored OID. The OR
     * group holds this one criterion, so it acts as a single equality test.
     */
    @Override
    public Filter getFilter() {
        Filter f = new Filter(entityType.getEntityType());
        FilterCriteriaGroup grp = new FilterCriteriaGroup(FilterConcatOperator.OR);
        grp.addFilter(new FilterValueCriteria(NVManager.getInstance().getBeanInfo(entityType.getEntityType()).getAttribute("SC-ServiceDiscoveryGroup_ServiceDefOID"),FilterOperator.EQUAL,serviceDefOid));
        f.setFilterCriteria(grp);
        return f;
    }
}
