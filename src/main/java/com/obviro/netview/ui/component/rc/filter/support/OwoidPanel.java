/*
 * Lets the user filter on a reference attribute by choosing one object through a summary field and
 * a popup entity selector. The panel registers itself in ComponentRegistry under CID so that EL
 * expressions for the summary's action and the popup's rendered flag resolve to this instance.
 * setCurrent stores the attribute, operator and criteria, takes the first object id from the
 * criteria and configures which entity types the selector offers. getComponent rebuilds the canvas
 * with the popup and the summary; clicking the summary calls onReferenceSelection to show the
 * popup, selectionApplied takes the chosen id and hides it, and getValue wraps the current id in a
 * reference criteria.
 */
package com.obviro.netview.ui.component.rc.filter.support;

import com.obviro.netview.controllers.NVManager;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.core.SummarySelection;
import com.obviro.netview.ui.component.rc.core.EntitySelectionView;
import com.obviro.netview.ui.component.rc.core.domain.IEntitySelectorListener;
import com.obviro.netview.ui.component.rc.core.event.EntitySelectionEvent;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nvcore.config.Scope;
import com.obviro.nvcore.registry.Registry;
import com.obviro.nvcore.registry.RegistryType;
import com.obviro.nvsi.alarms.IEventService;
import com.obviro.transport.beans.AttributeInfo;
import com.obviro.transport.beans.BeanSummary;
import com.obviro.transport.filter.FilterCriteriaBase;
import com.obviro.transport.filter.FilterOperator;
import com.obviro.transport.filter.FilterReferenceCriteria;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.builders.core.SimplePopupBuilder;
import com.obviro.web.component.util.EL;
import com.google.common.collect.Lists;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;

public class OwoidPanel<V extends Serializable & Comparable<V>>extends AbstractSupportPanel implements IEntitySelectorListener
{
    static final String INPUT_1_ID = "oidFPnl";


    PanelBuilder bCanvas;

    SummarySelection summary;
    String oid;
    String entityType;
    /**
     * INPUT_1_ID plus the index, e.g. index 3 gives "oidFPnl3"; it is the registry key the EL
     * expressions use to find this panel.
     */
    String CID;

    EntitySelectionView.EntitySelectionViewBuilder entitySelector;

    /**
     * Scope for the Registry entries that hold reused entity selectors.
     */
    final Scope serviceScope = Scope.REQUEST;

    SimplePopupBuilder sp;
    /**
     * Bound through EL to the popup's rendered flag: true from onReferenceSelection, false again
     * after selectionApplied.
     */
    boolean selectionVisible;

    public OwoidPanel(int uniqueIndex)
    {
        super(uniqueIndex);
        // CID has to be assigned before initInput, because the EL expressions built there contain
        // it.
        CID = INPUT_1_ID + uniqueIndex;
        ComponentRegistry.register(CID, this);

        initInput();
    }

    @Override
    public <T extends FilterCriteriaBase> T getValue()
    {
        // With no id chosen the criteria carries a null value set; otherwise a one-element set
        // holding the id, with the reference type taken from the attribute's constraints, so attr
        // must be set.
        Set<String> values = null;

        if (oid != null)
        {
            values = new HashSet<String>();
            values.add(oid);
        }

        return (T) new FilterReferenceCriteria(this.attr.getConstraints().getRefEntityType(), this.attr, this.oper, values);
    }

    public void initInput()
    {
        bCanvas = Component.panel().retain().style().width(225).end();

        // The summary's action calls onReferenceSelection on the panel registered under CID.
        summary = new SummarySelection(createUniqueID(INPUT_1_ID), null, EL.get(CID, "onReferenceSelection"), 40);
        summary.hideIcon(true);

        // The selector starts on "Equipment", runs inside the popup and allows one selection;
        // setCurrent may change its types or replace it.
        entitySelector = Component.entitySelectionPanel("Equipment").listener(this).usedInPopup(true).multiSelect(false);
        // The popup id includes the index so several panels on one page stay distinct.
        sp = Component.simplePopup("selectorIdPP" + uniqueIndex).//
            ve("rendered", EL.get(CID, "selectionVisible"), Boolean.class).body(entitySelector);
    }

    public boolean isSelectionVisible()
    {
        return selectionVisible;
    }

    @Override
    public String validate()
    {
        return null;
    }

    @Override
    public UIComponent getComponent()
    {
        updateView();

        return this.bCanvas.build();
    }

    public void updateView()
    {
        // Clearing first keeps repeated calls from adding the popup and summary twice.
        this.bCanvas.clear();

        this.bCanvas.add(sp);

        if ((this.criteriaValue != null) && (this.criteriaValue instanceof FilterReferenceCriteria<?>))
        {
            FilterReferenceCriteria<V> fv = (FilterReferenceCriteria<V>) this.criteriaValue;
            // Only the first element in the set's iteration order is used; with no values, the id
            // from an earlier selection stays in place.
            if ((fv.getValues() != null) && (fv.getValues().size() > 0))
            {
                this.oid = (String) ((FilterReferenceCriteria<V>) this.criteriaValue).getValues().toArray()[0];
                summary.setOID(oid);
            }
        }

        this.bCanvas.add(summary.getComponent());
    }

    @Override
    public void setCurrent(AttributeInfo attr, FilterOperator oper, FilterCriteriaBase criteriaValue)
    {
        this.attr = attr;
        this.oper = oper;
        this.criteriaValue = criteriaValue;

        EntitySelectionView.EntitySelectionViewBuilder temp = null;
        // As in updateView, only the first value of a non-empty reference criteria becomes the
        // current id.
        if ((criteriaValue != null) && (criteriaValue instanceof FilterReferenceCriteria<?>))
        {
            if (((FilterReferenceCriteria<V>) criteriaValue).getValues() != null)
            {
                Set valSet = ((FilterReferenceCriteria<V>) criteriaValue).getValues();

                if (valSet != null && valSet.size() > 0)
                {
                    this.oid = (String) ((FilterReferenceCriteria<V>) criteriaValue).getValues().toArray()[0];

                    //added to handle EventDefinition related filters
                    if ("EventDefinition".equals(attr.getConstraints().getRefEntityType()) &&
                        StringUtils.isNotEmpty(this.oid) && attr.getAttrName().contains("TypeOID"))
                    {
                        // For event type references whose summary has no id, the event
                        // definition's name is looked up and registered as a summary bean so the
                        // summary field can show a name.
                        BeanSummary summary = NVManager.getInstance().getSummary().get(this.oid);

                        if (summary.getOid() == null)
                        {
                            String eventName = ServiceFactory.get(IEventService.class).getEventDefinition(this.oid).getName();
                            Registry.register(RegistryType.SUMMARY_BEAN, this.oid, new BeanSummary(null,
                                eventName, this.oid));
                        }
                    }
                    this.summary.setOID(oid);
                }
            }
        }

        // A selector stored for this attribute name and panel in request scope is reused instead of
        // configuring the current one.
        temp = (EntitySelectionView.EntitySelectionViewBuilder) Registry.getScopedValue(serviceScope, attr.getAttrName() + uniqueIndex);

        if (temp != null)
        {
            entitySelector = temp;
        }
        else
        {
            // Only this attribute's selector is stored in request scope, so later calls for this
            // panel in the same request reuse it.
            if (attr.getAttrName().equals("com.obviro.redcell.service.Service_ParentServiceOID"))
            {
                Registry.setScopedValue(serviceScope, attr.getAttrName() + uniqueIndex, entitySelector);
            }

            // The Equipment check runs first, so any attribute referencing Equipment, the audit
            // subject attribute included, gets these four types with EquipmentManager preselected.
            if ("Equipment".equals(attr.getConstraints().getRefEntityType()))
            {
                entitySelector.entityTypes(Lists.newArrayList("EquipmentManager", "Port", "Interface", "Card"));
                entitySelector.entityType("EquipmentManager");
            }
            else if(attr.getAttrName().equals("com.obviro.redcell.audit.AuditTrail_SubjectOID"))
            {
                entitySelector.entityTypes(Lists.newArrayList("EquipmentManager", "Port","Interface","Card","SC_Service",
                    "SC-WorkOrder","ScheduleMgr","RC-User","RC-TaskDef","PMMonitor","AC_Config",
                    "RPReport","Link","RC-Authentication","NotificationMapping","DiscoveryProfile",
                    "EM_Alarm","Container"));
                entitySelector.entityType("EquipmentManager");
            }
            else
            {
                // Any other attribute offers only its constraint's reference type and drops a
                // selector stored under its key.
                entitySelector.entityTypes(null);
                entitySelector.entityType(attr.getConstraints().getRefEntityType());
                Registry.removeScopedValue(serviceScope, attr.getAttrName() + uniqueIndex);
            }
        }
    }

    public void onReferenceSelection(ActionEvent e)
    {
        try
        {
            // The popup is marked visible before the model loads, so if loadModel throws, the
            // stack trace is printed and the popup still renders.
            selectionVisible = true;

            entitySelector.loadModel();
        }
            catch(Throwable t)
        {
            t.printStackTrace();
        }
    }

    @Override
    public void selectionApplied(EntitySelectionEvent event)
    {
        // A null or empty selection keeps the previous id, but the popup is hidden either way.
        if (CollectionUtils.isNotEmpty(event.getSelection()))
        {
            oid = event.getSelection().get(0).getEntityID();

            if ("EventDefinition".equals(event.getSelection().get(0).getEntityType()) && attr != null && attr.getAttrName().contains("TypeOID"))
            {
                // The selected row's EventDefinition_Name is registered as the summary name so the
                // field can show it without a separate lookup.
                Registry.register(RegistryType.SUMMARY_BEAN, this.oid, new BeanSummary(null,
                    event.getSelection().get(0).getValue("EventDefinition_Name"), this.oid));
            }

            this.summary.setOID(oid);
        }

        selectionVisible = false;
    }
}
