/*
 * Builds a summary panel for one or more entities and drives its refreshes. Each constructor
 * registers the instance under ACCESSOR and calls initialize. initialize resolves authentication
 * and creates or updates a web context for the first entity. When that entity's type changes, it
 * rebuilds the snapin list from Registry descriptors, applying exclusions and permission checks
 * and inserting a default details grid. getComponent lays the snapins out across two or three
 * column grids under a navigation bar. Navigation events reload an entity by id and call refresh,
 * which either rebuilds the grid or refreshes each snapin with the shared context.
 */
package com.obviro.netview.ui.component.rc.core;

import com.obviro.common.binder.Factory;
import com.obviro.netview.common.NVContext;
import com.obviro.netview.common.function.EntityFunctions;
import com.obviro.netview.controllers.NVManager;
import com.obviro.netview.controllers.PermissionManager;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.ICustomComponent;
import com.obviro.netview.ui.component.rc.snapin.generic.AbstractEntitySummarySnapin;
import com.obviro.netview.ui.component.rc.snapin.generic.EntityDetailsGridSnapin;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nva.AdapterFactory;
import com.obviro.nva.auth.IAuthProvider;
import com.obviro.nva.auth.IAuthentication;
import com.obviro.nvcore.config.manager.IDataSourceHandler;
import com.obviro.nvcore.config.manager.columns.ColumnDescriptor;
import com.obviro.nvcore.config.manager.snapin.ISnapinWidget;
import com.obviro.nvcore.config.manager.snapin.SnapinDescriptor;
import com.obviro.nvcore.config.manager.snapin.SnapinType;
import com.obviro.nvcore.el.IController;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvcore.registry.Registry;
import com.obviro.nvcore.registry.RegistryType;
import com.obviro.nvsi.inventory.context.IContextService;
import com.obviro.nvsi.inventory.context.IWebContext;
import com.obviro.nvsi.inventory.dsi.IDSIService;
import com.obviro.nvsi.transport.FunctionalPerm;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.beans.BeanInfo;
import com.obviro.transport.beans.BeanSummary;
import com.obviro.transport.filter.Filter;
import com.obviro.web.component.bars.events.NavigationEvent;
import com.obviro.web.component.builders.core.GridBuilder;
import com.obviro.web.component.builders.core.NavigationBarBuilder;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.ifw.html.HtmlPanelGroup;
import com.obviro.web.component.style.domain.Corner;
import com.obviro.web.component.style.domain.OverFlowType;
import com.obviro.web.component.util.EL;
import com.google.common.collect.Lists;

import java.util.List;

import javax.faces.component.UIComponent;

import org.apache.commons.collections.CollectionUtils;

/**
 * EntitySummaryView is an ICustomComponent for viewing a BeanEntity in the summary format
 */
public class EntitySummaryView implements ICustomComponent<UIComponent>, IDataSourceHandler<List<BeanEntity>>, IController {
    static final String VIEW_MSG_CAT = "view.entitySummary";

    public static final String ACCESSOR = "entitySumViewController";
    /**
     * Requested column count; columnCount below starts from it and is the effective count, lowered
     * by one in initialize when too few snapins exist to fill the columns.
     */
    int columns = 2;
    int columnCount = 2;
    BeanInfo entityInfo;
    String entityType;
    /**
     * Set by every initialize call that reaches the type comparison; refresh reads it to choose
     * between rebuilding the whole grid and refreshing the existing snapins in place.
     */
    boolean entityTypeChanged = false;
    IMessages msg;
    List<ISnapinWidget> comps;
    List<BeanEntity> entities;
    /**
     * Set from the registered summary name of the first entity each time initialize receives a
     * non-empty list.
     */
    String title;
    IWebContext context;

    /**
     * Assigned only by getComponent, so refresh can rebuild the grid only after the component has
     * been built once.
     */
    HtmlPanelGroup root;

    long domainId;
    IAuthProvider provider;

    NavigationBarBuilder navComp;

    /**
     * The columns argument is not read by this constructor or by the single-entity constructor
     * below; only the list constructor applies it through setColumnCount.
     */
    public EntitySummaryView(long domainId) {
        this.domainId = domainId;
        registerController();
        initialize(null, domainId, null);
    }

    public EntitySummaryView(BeanEntity entity, long domainId, int columns) {
        this.domainId = domainId;
        registerController();
        initialize(Lists.newArrayList(entity), domainId, null);
    }

    public EntitySummaryView(List<BeanEntity> entities, long domainId, int columns) {
        this.domainId = domainId;
        setColumnCount(columns);
        registerController();
        initialize(entities, domainId, null);
    }

    private void registerController() {
        ComponentRegistry.register(ACCESSOR, this);
    }

    @SuppressWarnings("unchecked")
    public void initialize(List<BeanEntity> entities, Long domainId, IWebContext webContext) {
        try {
            this.entities = entities;

            if (webContext != null) {
                this.context = webContext;
            }

            if (domainId != null) {
                this.domainId = domainId;
            }
            // The provider is fetched once and kept; onNavigation later reuses it to authenticate
            // against the same domain.
            if (provider == null) {
                provider = AdapterFactory.getAuthProvider();
            }
            IAuthentication auth = provider.getAuthentication(this.domainId);
            // A context is created only when none was supplied or kept from an earlier call. After
            // that, later calls update it with the current entity.
            if (entities != null) {
                if (entities != null && entities.size() > 0) {
                    IContextService ctxService = ServiceFactory.get(IContextService.class, auth);
                    BeanEntity current = entities.get(0);
                    title = NVManager.getInstance().getSummary().get(entities.get(0).getEntityID()).getName();

                    if (context != null) {
                        context.setEntityType(current.getEntityType());
                        context.setId(current.getEntityID());
                        ctxService.updateContext(context);
                    } else {
                        // The new context is keyed by the current portlet id as a string, with no
                        // extra arguments; the domain is set on it only after creation.
                        context = ctxService.createContext(current.getEntityType(), current.getEntityID(), String.valueOf(NVContext.getCurrent().getPortletId()),
                                new Object[0]);
                        context.setDomainId(this.domainId);
                    }
                }
            }

            if (entities.size() > 0) {
                String newEntityType = entities.get(0).getEntityType();
                // True on the first call, when entityType is still null, and whenever the first
                // entity's type differs from the last one seen; the snapin list is rebuilt only in
                // that case.
                this.entityTypeChanged = this.entityType == null || !this.entityType.equals(newEntityType);

                this.entityType = newEntityType;

                if (entityTypeChanged) {
                    // Reset to the requested count before the possible decrement below, so an
                    // earlier reduction does not carry over to a new type.
                    this.columnCount = columns;
                    comps = Lists.newArrayList();

                    /*
                     * Build required controllers and store their snapins
                     */
                    entityInfo = NVManager.getInstance().getBeanInfo(entityType);

                    List<SnapinDescriptor> snapinDescriptors = Registry.getSummarySnapinDescriptors(entityType);

                    // The common type of the first entity picks an extended registry key,
                    // entityType followed by commonType, for both extra snapins and extra
                    // exclusions.
                    String commonType = EntityFunctions.ENTITY_TO_COMMONTYPE.apply(entities.get(0));

                    // look for summary snapins in the common type, if any
                    if (commonType != null) {
                        List<SnapinDescriptor> extendedDescriptors = Registry.getSummarySnapinDescriptors(entityType + commonType);
                        if (extendedDescriptors.size() > 0) {
                            snapinDescriptors.addAll(extendedDescriptors);
                        }
                    }

                    // No snapins found in summary for entity type and extended, use non-summary snapins
                    if (snapinDescriptors.size() == 0) {
                        // This fallback applies only when neither the plain nor the extended
                        // summary lookup produced any descriptor.
                        snapinDescriptors = Registry.getSnapinDescriptors(entityType);
                    }

                    // check the exclusions for this entity type and possibly its common type extension
                    List<String> excludes = (List<String>) Registry.getValue(RegistryType.DETAILS_EXCLUDE_SNAPINS, entityType);
                    if (commonType != null) {
                        if (excludes == null) {
                            excludes = (List<String>) Registry.getValue(RegistryType.DETAILS_EXCLUDE_SNAPINS, entityType + commonType);
                        } else {
                            List<String> otherExcludes = (List<String>) Registry.getValue(RegistryType.DETAILS_EXCLUDE_SNAPINS, entityType + commonType);
                            if (CollectionUtils.isNotEmpty(otherExcludes)) {
                                excludes.addAll(otherExcludes);
                            }
                        }
                    }
                    for (SnapinDescriptor descriptor : snapinDescriptors) {

                        if ((excludes != null && excludes.contains(descriptor.getId()))) {
                            continue;
                        }
                        // A descriptor is dropped when its id is excluded or it has no
                        // implementation class. When authentication is present, it is also dropped
                        // if it defines a permission the user lacks EXECUTE rights for.
                        if (auth != null
                                && (descriptor.isPermissionDefined() && !PermissionManager.hasPermission(auth, descriptor.getPermission(), FunctionalPerm.Permission.EXECUTE))) {
                            continue;
                        }

                        if (descriptor.getImplClass() == null) {
                            continue;
                        }
                        // Each snapin is created by name from the descriptor id and shares this
                        // view's context object.
                        ISnapinWidget snap = Factory.getNamedInstance(ISnapinWidget.class, descriptor.getId());
                        snap.setContext(context);
                        comps.add(snap);
                    }

                    EntityDetailsGridSnapin defaultSnap = new EntityDetailsGridSnapin(entityType);
                    // With too few snapins the effective column count drops once. For example, a
                    // requested 3 with one snapin gives 1 + 1 < 3, so columnCount becomes 2.
                    if (this.comps.size() + 1 < this.columnCount) {
                        this.columnCount--;
                    }
                    if (this.comps.isEmpty()) {
                        this.comps.add(defaultSnap);
                    } else {
                        // The default grid lands in the last slot of the first row: with
                        // columnCount 2 and snapins [A, B, C] the list becomes [A, default, B, C].
                        // The decrement above keeps this index within the list size.
                        this.comps.add(columnCount - 1, defaultSnap);
                    }
                }
            } else {// display area display empty message
                // An empty list clears the type and snapins and flags a change, so the next
                // refresh rebuilds the grid with no snapins.
                entityTypeChanged = true;
                this.entityType = null;
                this.columnCount = columns;
                comps = Lists.newArrayList();
            }
        } catch (Exception e) {
            // Exceptions are printed and swallowed, so fields assigned before the failure keep
            // their new values.
            e.printStackTrace();
        }
    }

    /**
     * Needs navComp to exist, so buildNavTitle must have run first. The summary passed here
     * becomes the selection id that onNavigation later casts back to a BeanSummary.
     */
    public void addNavigation(BeanEntity newNavEntity) {
        BeanSummary summary = NVManager.getInstance().getSummary().get(newNavEntity.getEntityID());
        this.navComp.add(summary, EntityFunctions.SHORT_SUMMARY_NAME.apply(summary));
    }

    @Override
    public UIComponent getComponent() {
        // Kept in the root field and retained, so refresh can replace its children without
        // rebuilding the navigation bar above it.
        root = (HtmlPanelGroup) Component.panel().id("eDashSV").retain().style().overflow().X(OverFlowType.HIDDEN).end().build();
        if (entities != null) {
            root.getChildren().add(buildGrid());
        } else {
            root.getChildren().add(Component.text().styleClass("nvBasicSummaryHeaderText").value("").build());
        }

        return Component.panel().add(Component.panel().add(buildNavTitle()).style().margin(Corner.BOTTOM, 6).end()).add(root).build();
    }

    @SuppressWarnings("unchecked")
    private UIComponent buildGrid() {
        String style = "width:100%; table-layout:fixed;";

        // The outer grid has columnCount columns, each holding a one-column sub-grid that snapins
        // are stacked into. Three columns get a middle sub-grid; any other count uses only left
        // and right.
        GridBuilder grid = Component.grid().styleCSS(style).cols(this.columnCount);
        GridBuilder gridLeft = Component.grid().styleCSS(style).cols(1);
        GridBuilder gridRight = Component.grid().styleCSS(style).cols(1);
        GridBuilder gridMiddle = null;
        GridBuilder grids[];
        // Remaining rows each column is still occupied by a tall snapin; a value of 1 means the
        // column is free for the next snapin.
        int colRowsUsed[];
        if (this.columnCount == 3) {
            grid.colClasses("apmDash3Col1", "apmDash3Col2", "apmDash3Col3");
            gridMiddle = Component.grid().styleCSS(style).cols(1);
            grids = new GridBuilder[] { gridLeft, gridMiddle, gridRight };
            colRowsUsed = new int[] { 1, 1, 1 };
        } else {
            grid.colClasses("apmDash2Col1", "apmDash2Col2");
            grids = new GridBuilder[] { gridLeft, gridRight };
            colRowsUsed = new int[] { 1, 1 };
        }

        int colIndex = -1;
        for (ISnapinWidget snap : this.comps) {
            int newRowSpan = 1;
            if (++colIndex >= grids.length) {
                colIndex = 0;
            }
            if (snap.isTypeSupported(SnapinType.EXTENDED)) {
                // Only snapins supporting the EXTENDED type claim more than one row, using the
                // first element of their preferred size as the row span.
                newRowSpan = snap.getPreferredSize().e0;
            }

            // A busy column is skipped, counting down its rows, until a free one is found. Two
            // columns, tall A with span 3 on the left, then B, C and D: B goes right, C finds left
            // at 3 and moves right, D finds left at 2 and moves right. The next snapin lands left
            // again.
            if (colRowsUsed[colIndex] > 1) {
                int newColIndex = colIndex;
                while (colRowsUsed[newColIndex] > 1) {
                    colRowsUsed[newColIndex]--;
                    if (++newColIndex >= grids.length) {
                        newColIndex = 0;
                    }
                }
                colIndex = newColIndex;
            } else {
                colRowsUsed[colIndex] = newRowSpan;
            }
            // The failed snapin is not placed anywhere. Stepping back makes the next iteration's
            // increment land on the same column, so the following snapin takes the failed one's
            // slot.
            if (!addGridComponent(grids[colIndex], snap) && colIndex > 0) {
                // failed to add to the new column, so add to previous column instead
                colIndex--;
            }
        }
        // The middle sub-grid is added only in the three-column layout, where it is non-null.
        grid.add(gridLeft).add(gridMiddle != null, gridMiddle).add(gridRight);
        return grid.build();
    }

    public UIComponent buildNavTitle() {
        // The bar is created once; later initialize calls do not change its home label. Without
        // entities, a placeholder summary with a null first argument serves as the home value.
        if (this.navComp == null) {
            if (CollectionUtils.isNotEmpty(entities)) {
                BeanSummary summary = NVManager.getInstance().getSummary().get(entities.get(0).getEntityID());
                // The listener expression resolves through ACCESSOR to this instance's
                // onNavigation, which works because the constructors registered the instance under
                // that name.
                this.navComp = Component.navigation().id("esngb").homeLabel(summary.getName(),summary).listener(EL.get(ACCESSOR, "onNavigation"));
            } else {
                this.navComp = Component.navigation().id("esngb").homeLabel("Entity Not Managed", new BeanSummary(null, "Not Managed")).listener(EL.get(ACCESSOR, "onNavigation"));
            }
        }
        return navComp.build();
    }

    public List<ISnapinWidget> getComps() {
        return comps;
    }

    public void setContext(IWebContext context) {
        this.context = context;
    }

    /**
     * Replaces only the entity list; snapins, context and the type-change flag stay as they were
     * until initialize runs.
     */
    public void updateModel(List<BeanEntity> model) {
        this.entities = model;
    }

    private boolean addGridComponent(GridBuilder grid, ISnapinWidget snap) {
        try {
            // Each snapin gets an expression path back to itself through getComps, the entity type
            // info, and this view as its data source handler.
            UIComponent snapbody = snap.create(getChildAccessor(snap), entityInfo, this);
            boolean isEmpty = false;
            if (snap instanceof AbstractEntitySummarySnapin) {
                isEmpty = !((AbstractEntitySummarySnapin) snap).hasData();
            }

            grid.add(Component
                    .panel()
                    .styleClass("detailsItem")

                    .add(Component.panelSection().heading(snap.getTitle() == null ? "" : snap.getTitle())
                            .add(Component.panel().styleCSS("min-height:220px;").add(snapbody))));
        } catch (Exception e) {
            e.printStackTrace();
            // Returning false lets buildGrid step its column index back.
            return false;
        }

        return true;
    }

    private String getChildAccessor(ISnapinWidget snap) {
        // The index is the snapin's position in comps, so it stays valid only while comps is not
        // reordered. indexOf returns the first match for duplicate entries.
        String childAccessor = EL.chain(ACCESSOR, "comps[" + this.comps.indexOf(snap) + "]");

        return childAccessor;
    }

    @Override
    public List<ColumnDescriptor> getColumnDefinitions() {
        return null;
    }

    @Override
    public List<BeanEntity> getCurrentSelection() {
        return entities;
    }

    @Override
    public String getParentTypeKey() {
        return null;
    }

    public void setColumnCount(int columnCount) {
        // Sets both the requested and the effective count, so initialize later resets to this
        // value on each type change.
        this.columnCount = columnCount;
        this.columns = columnCount;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void refresh() {
        try {
            // A type change rebuilds the whole grid into root. Otherwise each snapin is given the
            // current context again and refreshed individually.
            if (entityTypeChanged) {
                if (root != null) {
                    root.getChildren().clear();
                    root.getChildren().add(buildGrid());
                }
            } else if (entities != null && entities.size() > 0) {
                if (comps != null && comps.size() > 0) {
                    for (ISnapinWidget snap : this.comps) {
                        snap.setContext(context);
                        snap.refresh();
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * The name argument is not used; the rest goes to initialize, then the view refreshes
     * according to the type-change flag it set.
     */
    public void refresh(List<BeanEntity> entities, String name, Long domainId, IWebContext webContext) {
        initialize(entities, domainId, webContext);
        refresh();
    }

    @Override
    public boolean rendersForm() {
        return true;
    }

    @Override
    public String getELName() {
        return ACCESSOR;
    }

    @Override
    public Filter getFilter() {
        return null;
    }

    public void onNavigation(NavigationEvent e) {
        // A home click yields the summary stored by homeLabel; any other item yields the summary
        // that addNavigation stored as its id.
        BeanSummary summary = (BeanSummary) (e.isHome() ? e.getHomeContextValue() : e.getSelection().getId());
        if (summary != null) {
            try {
                IAuthentication auth = provider.getAuthentication(domainId);
                IDSIService service = ServiceFactory.get(IDSIService.class, auth);
                // The entity is looked up by type and oid. Passing nulls to refresh keeps the
                // current domain and web context, so the existing context is updated rather than
                // replaced.
                BeanEntity be = service.getEntityByID(summary.getEntityType(), null, summary.getOid());
                refresh(Lists.newArrayList(be), null, null, null);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    @Override
    public void updateView() {
        // Same as refresh(): rebuilds or refreshes according to the last initialize call.
        this.refresh();
    }

}
