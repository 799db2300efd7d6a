/*
 * Lists SCPolicyService entities whose template OID equals the entity this widget is initialised
 * with. initialize records that entity's id as the policy OID and swaps in the SCPolicyService
 * bean info before delegating to the superclass. Because useFilter returns true, the superclass
 * applies getFilter, which targets policy services of that template.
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

/**
 * Details view listing the policy services whose template is the given policy.
 */
public class PolicyServiceDetailsWidget
        extends EntityDetailsWidget
{
    private static final String MSG_CAT = "snapin.policyserviceview";

    private IMessages msg;

    String policyOid;

    @Override
    public void initialize(String accessor, BeanInfo entityType, BeanEntity entity,
            IWebContext context) {

        // getTitle needs this bundle, and initialize is the only place that loads it.
        msg = MessageFactory.load("localization.services_messages");
        policyOid = entity.getEntityID();
        super.initialize(accessor, NVManager.getInstance().getBeanInfo("SCPolicyService"), entity,
                context);
    }

    @Override
    public String getTitle() {
        return msg.get(MSG_CAT, "title");
    }

    @Override
    public boolean useFilter() {
        return Boolean.TRUE;
    }

    @Override
    public Filter getFilter() {
        Filter f = new Filter(this.entityType.getEntityType());

        // The OR group holds a single criterion, so it matches exactly on the template OID
        // attribute.
        FilterCriteriaGroup grp = new FilterCriteriaGroup(FilterConcatOperator.OR);
        grp.addFilter(new FilterValueCriteria(NVManager
                .getInstance()
                .getBeanInfo(this.entityType.getEntityType())
                .getAttribute(
                        "com.obviro.redcell.service.inventory.dataview.PolicyServiceEntity_templateOID"),
                FilterOperator.EQUAL, policyOid));

        f.setFilterCriteria(grp);

        return f;
    }

}
