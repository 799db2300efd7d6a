/*
 * Renders a tooltip that compares one attribute across a selection of entities, as a two-column
 * grid: numbered entity names on the left and each entity's attribute view on the right. init
 * resolves bean metadata for the info's entity type and attribute and builds a presenter from it.
 * setSelection must supply the entities before renderBody runs. When the attribute names an
 * equipment manager name, init rewrites the info to the health status attribute, and the title
 * changes to match.
 */
package com.obviro.netview.ui.component.rc.tooltip.support;

import com.obviro.netview.common.view.AttributePresenter;
import com.obviro.netview.controllers.NVManager;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.rc.tooltip.EntityToolTipInfo;
import com.obviro.netview.ui.component.tooltip.AbstractRendererTT;
import com.obviro.nvcore.registry.Registry;
import com.obviro.nvcore.registry.RegistryType;
import com.obviro.transport.beans.AttributeInfo;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.beans.BeanInfo;
import com.obviro.transport.beans.BeanSummary;
import com.obviro.web.component.builders.core.GridBuilder;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.style.WebColor;
import com.google.common.collect.Lists;

import java.util.List;

import javax.faces.component.UIComponent;

public class AttributeCompareTT extends AbstractRendererTT<EntityToolTipInfo>{
    AttributePresenter presenter;
    BeanInfo beanMeta;
    List<BeanEntity> selection;
    boolean showHealth;
    
    public void setSelection(List<BeanEntity> selection) {
        this.selection = selection;
    }
    
    /**
     * Only the EquipmentManager type reports a dependency. Any other type, including null, has
     * none.
     */
    public boolean hasDependencies(String entityType) {
        return entityType != null && entityType.equals("EquipmentManager") ;
    }
    
    public List<String> getDependencies(String entityType) {
        if (entityType != null && entityType.equals("EquipmentManager")){
            // This is the same attribute that init swaps in for equipment manager names.
            return Lists.newArrayList("RedCell.Config.EquipmentManager_HealthStatus");
        }
        return Lists.newArrayList();
    }

    @Override
    public void init() {
        // Metadata is fetched with the attribute name as it stands before the rewrite below.
        this.beanMeta = NVManager.getInstance().getBeanInfo(getTTInfo().getEntityType(), getTTInfo().getAttributeName());
        this.presenter = AttributePresenter.create(beanMeta);
        // The check is a substring match, so any attribute name containing this text qualifies.
        // The rewrite mutates the shared info, so the body, title and presenter all use the health
        // status afterwards, and the info's hash and equality change too.
        if (getTTInfo().getAttributeName() != null && getTTInfo().getAttributeName().indexOf("RedCell.Config.EquipmentManager_Name") > -1){
            showHealth = true;
            getTTInfo().setAttributeName("RedCell.Config.EquipmentManager_HealthStatus");
        } else {
            showHealth = false;
        }
    }

    @Override
    public UIComponent renderBody() {
        GridBuilder grid = Component.grid().cols(2);
        grid.add(Component.panel().add(Component.label().color(WebColor.BLACK).bold().underline().value("Entity Name")));
        // The header takes the metadata display name of the possibly rewritten attribute, so
        // beanMeta must contain that attribute.
        grid.add(Component.panel().add(Component.label().color(WebColor.BLACK).bold().underline().value(beanMeta.getAttributes().get(getTTInfo().getAttributeName()).getName())));
        // Rows are numbered from 1. The third entity, for example, is labelled "3. name:".
        int idx = 1;
        for (BeanEntity be: selection){
            BeanSummary summary = (BeanSummary)Registry.getValue(RegistryType.SUMMARY_BEAN, be.getEntityID());
            // An entity with no summary in the registry gets an empty name, giving a label such as
            // "2. :".
            grid.add(Component.label().bold().value(String.format("%d. %s:", idx, summary != null ? summary.getName() : "")).style().margin(3, 5, 0, 0).end());
            grid.add(Component.panel().add(presenter.getAttributeView(be, getTTInfo().getAttributeName())).style().margin(3, 5, 0, 0).end());
            idx++;
        }
        return Component.panel().add(grid).build();
    }

    @Override
    public String renderTitle() {
        if (showHealth){
            return "Compared Health Values";
        }
        return "Compared Values for " + beanMeta.getAttributes().get(getTTInfo().getAttributeName()).getName();
    }

    @Override
    public String styleClass() {
        return "ttStateBlue";
    }
}
