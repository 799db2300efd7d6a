/*
 * Shows one entity type's search results as a titled section: a heading bar with the row count
 * above a table run by an embedded portlet manager. The constructor builds a unique accessor from
 * the entity type, registers this view and its manager under accessor-based keys, then configures
 * and initializes the manager. Callers then pass rows through setModel, which stores them here and
 * hands them to the manager. getComponent binds the section's visibility and the heading count,
 * through EL on the accessor, to isRendered and getCount. Both are computed from that same stored
 * list.
 */
package com.obviro.netview.app.equipment.view;

import com.obviro.netview.app.core.PortletManager;
import com.obviro.netview.common.function.EntityFunctions;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.ICustomComponent;
import com.obviro.netview.ui.component.tooltip.ITTDataSource;
import com.obviro.netview.ui.component.tooltip.IToolTipInfo;
import com.obviro.netview.ui.composite.table.builder.EntityTableBuilder;
import com.obviro.netview.ui.composite.table.skins.SkinType;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.beans.BeanInfo;
import com.obviro.web.component.bars.BarGroup;
import com.obviro.web.component.builders.base.IBaseBuilder;
import com.obviro.web.component.util.EL;

import java.util.List;

import javax.faces.component.UIComponent;

import org.apache.commons.collections.CollectionUtils;

public class EntityResultView implements ICustomComponent<UIComponent> {

    public EntityResultView(BeanInfo entityType) {
        this.entityType = entityType;
        // The accessor is the entity type's unique id with an "ERV" prefix; the registry entry and
        // every EL expression in getComponent use this value, so they must stay in step.
        this.accessor = EntityFunctions.uniqueId().prefix("ERV").apply(entityType);

        // The manager's own key is the view's accessor plus "PM", so each view gets a distinct
        // manager entry.
        String pmAccessor = this.accessor + "PM";
        pm = new ExtendedPortletManager(entityType.getEntityType(), null, pmAccessor);
        pm.setContainedMode(true);

        // Both registrations happen before the try block, so they take place even if configuring
        // the manager throws below.
        ComponentRegistry.register(pmAccessor, pm);
        ComponentRegistry.register(accessor, this);

        // Any failure in configuration or initialize is printed and swallowed; the view is still
        // constructed, but its manager may be left uninitialized.
        try {
            pm.setParentHasForm(true);
            pm.setHideOptions(true);
            pm.setIgnoreContextUpdates(true);
            pm.setSkinType(SkinType.DEFAULT_NOBORDER);
            // Only EquipmentManager, Port and Interface get a fixed column list; for any other
            // type no include list is set here.
            if (("EquipmentManager").equals(entityType.getEntityType())){
                pm.setIncludeColumnsOnly("RedCell.Config.EquipmentManager_HealthStatus",
                        "RedCell.Config.EquipmentManager_Name",
                        "RedCell.Config.EquipmentManager_IPAddress",
                        "RedCell.Config.EquipmentManager_Vendor",
                        "RedCell.Config.EquipmentManager_Model",
                        "RedCell.Config.EquipmentManager_DeviceDescription");
            }
            else if (("Port").equals(entityType.getEntityType())){
                pm.setIncludeColumnsOnly("RedCell.Config.Port_Name",
                        "RedCell.Config.Port_EntityName",
                        "RedCell.Config.Port_CommonType",
                        "RedCell.Config.Port_IPAddress",
                        "RedCell.Config.Port_UniqueAddress",
                        "RedCell.Config.Port_OperationalState",
                        "RedCell.Config.Port_DeviceDescription");
            }
            else if (("Interface").equals(entityType.getEntityType())){
                pm.setIncludeColumnsOnly(
                        "RedCell.Config.Interface_Name",
                        "RedCell.Config.Interface_CommonType",
                        "RedCell.Config.Interface_IPAddress",
                        "RedCell.Config.Interface_OperationalState",
                        "RedCell.Config.Interface_DeviceDescription");
            }

            // Called after every setting above, with the same key the manager was registered
            // under.
            pm.initialize(pmAccessor);
        } catch (Throwable t) {
            t.printStackTrace();
        }

    }

    @Override
    public UIComponent getComponent() {
        // The inner panel's rendered attribute follows isRendered, so the heading and table are
        // hidden while the model is null or empty. The heading is looked up in the icon overrides
        // bundle under "summary.name." plus the entity type in message-property form, falling back
        // to the bean's display name. The right-hand bar group shows getCount.
        return Component.panel()
                .add(
                        Component.form()
                                .add(
                                        Component.panel()
                                                .ve("rendered", EL.get(accessor, "rendered"), Boolean.class)
                                                .add((IBaseBuilder) Component.panelBar()
                                                        .styleBlueBackground()
                                                        .titleGroup()
                                                        .heading(MessageFactory
                                                                .load("localization.icon_overrides")
                                                                .fetchWithDefault("summary.name." + EntityFunctions.toMessageProperty(entityType.getEntityType()),
                                                                        entityType.getName()))
                                                        .end()
                                                        .itemGroup()
                                                        .orientation(BarGroup.Orientation.RIGHT)
                                                        .add(Component.panel()
                                                                .styleClass("compLctrEntityResult")
                                                                .add(Component.text()
                                                                        .nospan()
                                                                        .ve("value", EL.get(accessor, "count"), Integer.class))
                                                                .build())
                                                        .end())
                                                .add(
                                                        Component.panel()
                                                                .styleClass("clearfix"))
                                                .add(pm.getView())))
                .build();
    }

    /**
     * One list instance backs both the heading count and the manager's table.
     */
    public void setModel(List<BeanEntity> model) {
        this.model = model;
        if (pm != null) {
            pm.setDataModel(model);
        }
    }

    /**
     * Example: a null or empty model gives a count of 0 and the section is hidden; three rows give
     * 3 and it renders.
     */
    public boolean isRendered() {
        return getCount() > 0;
    }

    public int getCount() {
        // CollectionUtils.isEmpty treats null as empty, so a view whose model was never set
        // reports 0 rather than failing.
        return CollectionUtils.isEmpty(model) ? 0 : model.size();
    }

    /**
     * Behaves like PortletManager except that, once its table is initialized, it calls
     * shrinkToExactSize(true) on the table builder.
     */
    static class ExtendedPortletManager extends PortletManager {

        public ExtendedPortletManager(String entityId, ITTDataSource<? extends IToolTipInfo> ttSource, String accessor) {
            super(entityId, ttSource, accessor);
        }

        @Override
        protected void postTableInitHook(EntityTableBuilder table) {
            table.shrinkToExactSize(true);
        }
    }

    /**
     * entityType supplies the type id and display name; model stays null until setModel is called.
     */
    BeanInfo entityType;
    String accessor;
    List<BeanEntity> model;
    PortletManager pm;
}
