/*
 * Builds and refreshes a details view of the entities selected in a data source handler, with one
 * label and value row for each configured view attribute. create lays out an empty root panel.
 * refresh reloads the selection through the DSI service, or uses it as it is, then shows one grid
 * panel for a single entity, or a panel stack with back and forward buttons for several. The
 * stack's selected panel, the navigator text and the buttons are bound by EL through the accessor
 * string to getCurrentPanel, getCurrentPanelTitle, toggleBack and toggleFwd, which all share
 * selIndex. Value cells carry tooltips served by getToolTipValue only when more than one entity is
 * loaded.
 */
package com.obviro.netview.ui.component.rc.snapin.generic;

import com.obviro.netview.common.function.EntityFunctions;
import com.obviro.netview.common.view.AttributePresenter;
import com.obviro.netview.controllers.NVManager;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.rc.tooltip.EntityToolTip;
import com.obviro.netview.ui.component.rc.tooltip.EntityToolTipInfo;
import com.obviro.netview.ui.component.rc.tooltip.support.AttributeCompareTT;
import com.obviro.netview.ui.component.tooltip.ITTDataSource;
import com.obviro.nva.portal.log.Log;
import com.obviro.nva.portal.log.LogFactory;
import com.obviro.nvcore.config.manager.IDataSourceHandler;
import com.obviro.nvcore.config.manager.snapin.NVPSnapConfig;
import com.obviro.nvcore.config.presentation.NVPAttribute;
import com.obviro.nvcore.config.presentation.NVPCompositeAttr;
import com.obviro.nvcore.function.ICollectionFunction;
import com.obviro.nvcore.registry.Registry;
import com.obviro.nvcore.registry.RegistryType;
import com.obviro.nvsi.inventory.context.IWebContext;
import com.obviro.nvsi.inventory.dsi.IDSIService;
import com.obviro.nvsi.transport.ReturnParams;
import com.obviro.transport.beans.AttributeInfo;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.beans.BeanInfo;
import com.obviro.web.component.builders.core.GridBuilder;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.builders.core.PanelStackBuilder;
import com.obviro.web.component.style.domain.Corner;
import com.obviro.web.component.style.domain.Cursor;
import com.obviro.web.component.style.domain.FloatType;
import com.obviro.web.component.style.domain.ValueType;
import com.obviro.web.component.style.domain.WhiteSpace;

import java.util.List;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;

public class NVPDetailSnapin extends AbstractSnapinWidget implements ITTDataSource<EntityToolTipInfo> {
    private static final String SEL_ID = "sel";
    /**
     * Prefix of the per-entity panel ids: the config id plus "sel". Config id "hosts" gives panels
     * "hostssel0", "hostssel1" and so on, which getCurrentPanel rebuilds from selIndex.
     */
    private String SELFORMED_ID;
    private static final String ATTR_STYLE_CLASS = "snapin-details-attributes";
    private static final String VALUE_PANEL_STYLE = "margin-left:5px; vertical-align:middle; overflow:ellipsis; white-space: normal;";

    protected static final Log LOG = LogFactory.getLog(NVPDetailSnapin.class);

    BeanInfo entityType;
    EntityToolTip ttMgr;
    AttributeCompareTT compareTT;
    IDataSourceHandler<List<BeanEntity>> handler;
    AttributePresenter presenter;
    IDSIService service;
    /**
     * Entities loaded by the last refresh. A size above one turns on value tooltips, the "n of m"
     * title and the stack navigator.
     */
    List<BeanEntity> current;
    NVPSnapConfig config;
    /**
     * Kept across create calls, so later create and refresh calls clear and refill the same root
     * panel instead of building a new one.
     */
    PanelBuilder bRoot;
    String accessor;

    // stack nav
    String currentPanel;
    /**
     * Zero-based index of the stack panel being shown. It is reset to 0 on each multi-entity
     * refresh and moved around a ring by the toggle methods.
     */
    int selIndex;
    String id;

    public NVPDetailSnapin(NVPSnapConfig config) {
        id = config.getId();
        this.config = config;
        SELFORMED_ID = id + SEL_ID;

        // The tooltip manager gets this snapin as its data source, so tooltips on value cells are
        // answered by getToolTipValue.
        ttMgr = EntityToolTip.create(id + "TT", this);
        compareTT = new AttributeCompareTT();
    }

    @Override
    public UIComponent create(String accessor, BeanInfo entityType, IDataSourceHandler<List<BeanEntity>> handler) {
        // Reloads the type description limited to the configured data attributes, and createPanel
        // checks view attributes against this reloaded type.
        this.entityType = NVManager.getInstance().getBeanInfo(entityType.getEntityType(), config.getDataAttributes());
        this.handler = handler;
        this.accessor = accessor;
        // The presenter is built from the entityType argument, not from the reloaded field.
        presenter = AttributePresenter.create(entityType);

        if (bRoot == null) {
            bRoot = Component.panel().id(id).style().height(100, ValueType.PERCENT).end().retain();
        }
        else {
            bRoot.clear();
        }
        // With a null entity, each row gets its label and an empty value panel, which gives the
        // layout before any selection is shown.
        bRoot.add(createPanel(null, 0, 0));
        return bRoot.build();
    }

    private UIComponent createPanel(BeanEntity entityData, int index, int max) {
        int vaSize = config.getViewAttributes().size();
        // Two columns, label then value. With more than three view attributes the grid takes the
        // full height and scrolls vertically.
        GridBuilder grid = Component.grid().cols(2).styleClass("gridTop").styleCSS("table-layout: fixed; overflow-y: auto; "
                + (vaSize > 3 ? "height: 100%;" : ""));

        // This id must follow the SELFORMED_ID + index scheme that getCurrentPanel uses to pick
        // the shown stack panel.
        PanelBuilder panel = Component.panel().id(SELFORMED_ID + index).style().height(100, ValueType.PERCENT).end();
        for (NVPAttribute field : config.getViewAttributes()) {
            // The type's display name is used only for an unlabeled field whose attribute the type
            // knows. Otherwise the configured label is shown; either way a colon is appended, as
            // in "Name:".
            if (field.hasLabel() == false && entityType.hasAttribute(field.getAttribute())) {
                // need to present name if *not* label
                grid.add(Component.panel().style().whitespace(WhiteSpace.NOWRAP).end().add(
                        Component.text().styleClass(ATTR_STYLE_CLASS).value(
                                String.format("%s:", entityType.getAttributes().get(field.getAttribute()).getName()))));
            }
            else {
                grid.add(Component.panel().style().whitespace(WhiteSpace.NOWRAP).end().add(
                        Component.text().styleClass(ATTR_STYLE_CLASS).value(String.format("%s:", field.getLabel()))));
            }
            if (!field.isComposite()) {
                grid.add(createValueField(entityData, field.getAttribute()));
            }
            else {
                // A composite field shows all of its attributes side by side in one value cell.
                grid.add(createValueField(entityData, (NVPCompositeAttr) (Object) field));
            }
        }
        panel.add(grid);
        return panel.build();
    }

    private UIComponent createValueField(BeanEntity entityData, NVPCompositeAttr field) {
        PanelBuilder composite = Component.panel().styleCSS(VALUE_PANEL_STYLE);
        int index = 0;
        for (String attr : field.getAttributes()) {
            // The running index lets the single-attribute overload add a left margin to every part
            // after the first.
            composite.add(createValueField(entityData, attr, true, index++));
        }
        return composite.build();
    }

    private UIComponent createValueField(BeanEntity entityData, String attr) {
        return createValueField(entityData, attr, false, 0);
    }

    private UIComponent createValueField(BeanEntity entityData, String attr, boolean isComposite, int index) {
        // Parts of a composite float left so they line up in one row, while a plain value gets the
        // ellipsis-styled panel.
        PanelBuilder valGroup = isComposite ? Component.panel().style().floating(FloatType.LEFT).end() : Component.panel().styleCSS(VALUE_PANEL_STYLE);
        if (isComposite && index > 0) {
            // add margin to separate out components
            valGroup.style().margin(Corner.LEFT, 4).end();
        }
        // With no entity the panel stays empty, which is how create draws its placeholder rows.
        if (entityData != null) {
            // An attribute provider registered under the attribute name replaces the entity with
            // the provider's result, and the presenter then reads attr from that result.
            if (Registry.isRegistered(RegistryType.ATTRIBUTE_PROVIDER, attr)) {
                @SuppressWarnings("unchecked")
                ICollectionFunction<BeanEntity, BeanEntity> f = (ICollectionFunction<BeanEntity, BeanEntity>) Registry.getValue(RegistryType.ATTRIBUTE_PROVIDER, attr);
                entityData = f.apply(entityData);
            }
            valGroup.add(presenter.getAttributeView(entityData, attr));
            // The help cursor and tooltip are added only when several entities are loaded. The
            // attribute name becomes the tooltip context value that reaches getToolTipValue.
            if (current != null && current.size() > 1) {
                valGroup.style().cursor(Cursor.HELP).end().tooltip(ttMgr.getUniqueId(), attr);
            }
        }
        return valGroup.build();
    }

    @Override
    public String getTitle() {
        if (config != null) {
            // For example, title "Hosts" with three entities and selIndex 1 gives "Hosts (2 of
            // 3)".
            if (current != null && current.size() > 1) {
                int max = current.size();
                return String.format("%s (%s of %d)", config.getTitle(), getCurrentPanelTitle(), max);
            }

            return config.getTitle();
        }
        return "Invalid Definition";
    }

    @Override
    public void refresh() {
        if (config == null) {
            return;
        }

        bRoot.clear();
        // The tooltip component goes in first on every refresh, so it is present even when nothing
        // is selected.
        bRoot.add(ttMgr.getComponent());

        List<BeanEntity> selection = handler.getCurrentSelection();
        if (selection == null || selection.size() <= 0) {
            // nothing selected: only the tooltip component is shown
        }
        else {
            // There are three sources for current: the selection itself when lookup is skipped,
            // full bean objects fetched by oid, or entities fetched by id limited to the data
            // attributes.
            if (!config.isSkipDataLookup()) {
                if (config.isObjectLookupRequired()) {
                    ReturnParams params = getService().getBeanObjects(entityType.getEntityType(), EntityFunctions.toOid().each(selection));
                    current = params.getResults();
                    if (current == null) {
                        LOG.warn("getBeanObjects returned null for entity type: " + entityType.getEntityType());
                    }

                }
                else {
                    List<String> dataAttributes = config.getDataAttributes();
                    // Adds the attributes that the compare tooltip depends on for this type to the
                    // requested list, so the fetched entities carry the values it compares.
                    if (compareTT.hasDependencies(entityType.getEntityType())) {
                        dataAttributes.addAll(compareTT.getDependencies(entityType.getEntityType()));
                    }
                    ReturnParams params = getService().getEntitiesByID(entityType.getEntityType(), dataAttributes,
                            EntityFunctions.toOid().each(selection));
                    current = params.getResults();
                    if (current == null) {
                        LOG.warn("getEntitiesByID returned null for entity type: " + entityType.getEntityType());
                    }
                }
            }
            else {
                current = selection;
            }

            // When a lookup returns null, refresh ends here, before the root is built, with only
            // the tooltip component added.
            if (current == null) {
                return;
            }

            // The compare tooltip is given the loaded entities so it can compare attribute values
            // across them.
            compareTT.setSelection(current);
            int max = current.size();
            if (max == 1) {
                bRoot.add(createPanel(current.get(0), 0, max)).build();
                return;
            }
            else {
                // One panel per entity, with ids SELFORMED_ID followed by 0 to n-1. The stack
                // shows the panel whose id the currentPanel binding returns, and the navigator is
                // added below it.
                PanelStackBuilder bStack = Component.stack().style().sizePercent(100, 93).end();
                int index = 0;
                for (BeanEntity be : current) {
                    bStack.add(createPanel(be, index++, max));
                }
                bStack.ve("selectedPanel", String.format("#{%s.currentPanel}", accessor), String.class);
                // Each multi-entity refresh starts again on the first entity.
                selIndex = 0;

                bRoot.add(bStack);

                // add stack navigator (buttons below)
                bRoot.add(Component.panel().style().width(100, ValueType.PERCENT).end().add(
                        Component.panel().styleClass("clearfix") .add(
                                Component.panel().style().floating(FloatType.RIGHT).end()
                                .add(Component.grid().cols(3).add(
                                                Component.button().imageButton("/images/buttons/arrow-180-medium.png", true,
                                                        "#{" + accessor + ".toggleBack}", null)).add(
                                                                Component.panel().style().width(10).padding(Corner.LEFT, 5).end().add(
                                                                        Component.text().ve("value", "#{" + accessor + ".currentPanelTitle}", String.class)))
                                                                        .add(
                                                                                Component.button().imageButton("/images/buttons/arrow-000-medium.png", true,
                                                                                        "#{" + accessor + ".toggleFwd}", null))))));
            }
        }

        bRoot.build();
    }

    public String getCurrentPanel() {
        // Rebuilds the id of the shown panel from selIndex, for example "hostssel2" for selIndex
        // 2, matching the ids given in createPanel.
        return SELFORMED_ID + selIndex;
    }

    public String getCurrentPanelTitle() {
        List<BeanEntity> selection = handler.getCurrentSelection();
        int size = selection == null ? 0 : selection.size();
        // One-based position for the title, wrapped by the selection size: selIndex 4 with three
        // selected gives "2". With no selection it is simply selIndex + 1.
        return size > 0 ? selIndex % size + 1 + "" : selIndex + 1 + "";
    }

    /**
     * Steps to the previous panel, wrapping from the first to the last. With three selected,
     * selIndex 0 becomes 2.
     */
    public void toggleBack(ActionEvent e) {
        int max = handler.getCurrentSelection().size();
        if (selIndex - 1 < 0) {
            selIndex = max - 1;
        }
        else {
            selIndex--;
        }
    }

    /**
     * Steps to the next panel, wrapping after the last. With three selected, max is 2, so selIndex
     * 2 becomes 0.
     */
    public void toggleFwd(ActionEvent e) {
        int max = handler.getCurrentSelection().size() - 1;
        if ((selIndex + 1) > max) {
            selIndex = 0;
        }
        else {
            selIndex++;
        }
    }

    /**
     * Setter for the stack's selectedPanel binding. The value is stored, but getCurrentPanel
     * derives its answer from selIndex.
     */
    public void setCurrentPanel(String panel) {
        currentPanel = panel;
    }

    @Override
    public void setContext(IWebContext ctx) {
        // not used
    }

    @Override
    public EntityToolTipInfo getToolTipValue(String componentId, Object contextValue) {
        // contextValue is the attribute name set on the cell by createValueField. It is passed to
        // the tooltip together with the entity type and the compare tooltip.
        return new EntityToolTipInfo(entityType.getEntityType(), contextValue + "", "", compareTT);
    }

    private IDSIService getService() {
        // The service is looked up once, on first use, and kept.
        if (service == null) {
            service = ServiceFactory.get(IDSIService.class);
        }
        return service;
    }
}
