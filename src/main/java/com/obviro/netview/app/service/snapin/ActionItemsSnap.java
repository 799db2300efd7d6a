/*
 * Shows action items in two paginated tabs: one for items whose subject is any selected entity,
 * the other for open items owned by the current user. The constructor finds the current user's
 * login once by matching user ids among the domain's portal users. create builds both tables and
 * the tab set, and refresh reloads each table through the inventory service with a filter built
 * from the handler's selection. setContext marks the snap-in as a details view, which makes create
 * load data at once.
 */
package com.obviro.netview.app.service.snapin;

import com.obviro.common.binder.Factory;
import com.obviro.netview.common.NVContext;
import com.obviro.netview.common.function.EntityFunctions;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.controllers.NVManager;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.rc.snapin.generic.AbstractSnapinWidget;
import com.obviro.netview.ui.composite.table.builder.EntityTableBuilder;
import com.obviro.netview.ui.composite.table.skins.SkinType;
import com.obviro.nva.auth.IAuthProvider;
import com.obviro.nva.portlet.IAuthPortletUser;
import com.obviro.nva.portlet.IPortletUser;
import com.obviro.nvcore.config.manager.IDataSourceHandler;
import com.obviro.nvcore.function.Functions;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvsi.inventory.actionitem.ActionItemStatus;
import com.obviro.nvsi.inventory.context.IWebContext;
import com.obviro.nvsi.inventory.dsi.IDSIService;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.beans.BeanInfo;
import com.obviro.transport.filter.Filter;
import com.obviro.transport.filter.FilterConcatOperator;
import com.obviro.transport.filter.FilterCriteriaGroup;
import com.obviro.transport.filter.FilterOperator;
import com.obviro.transport.filter.FilterReferenceCriteria;
import com.obviro.transport.filter.FilterValueCriteria;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.builders.core.TabBuilder;
import com.obviro.web.component.builders.core.TabSetBuilder;
import com.obviro.web.component.util.ContextUtil;
import com.google.common.collect.Sets;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.faces.component.UIComponent;

/**
 * A snappin for listing service profile action items.
 */
public class ActionItemsSnap
        extends AbstractSnapinWidget
{

    public static final String MSG_CAT = "snapin.actionitems";

    public static final String SNAP_ID = "actionItemsSnapID";

    BeanInfo entityType;

    IMessages msg;

    IDataSourceHandler<List<BeanEntity>> handler;

    String accessor;

    /**
     * Set by setContext; when true, create calls refresh so the tables are filled on the first
     * build.
     */
    boolean isDetails;

    PanelBuilder root;

    EntityTableBuilder tableService;

    EntityTableBuilder tableUser;

    TabSetBuilder tabSet;

    /**
     * Login found in the constructor; it stays null if no domain user's id matches the current
     * portlet user's id.
     */
    private String currentUserId;

    private IDSIService service;

    /**
     * Asks the auth provider for every user of the current instance's domain and stops at the
     * first one whose id equals the current portlet user's id.
     */
    ActionItemsSnap() {
        IAuthProvider provider = Factory.getInstance(IAuthProvider.class);
        List<IAuthPortletUser> portalUsers =
                provider.getUsersForDomain(NVContext.getCurrent().getInstanceId());

        IPortletUser currentUser = Factory.getInstance(IPortletUser.class);
        for (IAuthPortletUser portletUser : portalUsers) {
            if (portletUser.getUserId() == currentUser.getUserId()) {
                currentUserId = portletUser.getRedcellLogin();
                break;
            }
        }

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getTitle() {
        return msg.get(MSG_CAT, "title");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void refresh() {
        // Both tables are queried only when the selection is non-empty, and each query returns at
        // most 1000 entities. The user tab also waits for a selection, although its filter ignores
        // which entities are selected. Otherwise both data models are set to null, which empties
        // the tables.
        if (handler.getCurrentSelection() != null && handler.getCurrentSelection().size() > 0) {
            tableService.dataModel(getService().getEntitiesFromFilter(1000,
                    getFilterFromSelection(false)).getResults());

            tableUser.dataModel(getService().getEntitiesFromFilter(1000,
                    getFilterFromSelection(true)).getResults());
        }
        else {
            tableService.dataModel(null);
            tableUser.dataModel(null);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public UIComponent create(String accessor, BeanInfo entityType,
            IDataSourceHandler<List<BeanEntity>> handler) {
        this.accessor = accessor;
        this.handler = handler;
        // The passed entityType is ignored; both tables are built from the RC-ActionItem bean
        // info.
        this.msg = MessageFactory.loadByType("RC-ActionItem");
        root = Component.panel();

        // A portlet id of 23 selects the borderless default skin, and any other id uses
        // SIMPLE_CLEAN; both tables show four rows per page.
        tableService =
                Component.table()
                        .entity("svcActionItemsTable", "RC-ActionItem",
                                NVManager.getInstance().getBeanInfo("RC-ActionItem"))
                        .style(ContextUtil.getPortletId() == 23 ? SkinType.DEFAULT_NOBORDER
                                : SkinType.SIMPLE_CLEAN).paginated(4);
        tableService.column("RC-ActionItem_ID").column("RC-ActionItem_Owner")
                .column("RC-ActionItem_Status").column("RC-ActionItem_Title");

        tableUser =
                Component.table()
                        .entity("userActionItemsTable", "RC-ActionItem",
                                NVManager.getInstance().getBeanInfo("RC-ActionItem"))
                        .style(ContextUtil.getPortletId() == 23 ? SkinType.DEFAULT_NOBORDER
                                : SkinType.SIMPLE_CLEAN).paginated(4);
        // The user table leaves out the owner column, because its filter already fixes the owner
        // to the current user, and shows the completion date instead.
        tableUser.column("RC-ActionItem_ID").column("RC-ActionItem_Status")
                .column("RC-ActionItem_Title").column("RC-ActionItem_CompleteByDate");

        tabSet = Component.tabset();
        // The tab set starts on index 0, which is the service tab because it is added first below.
        tabSet.tabsTop().immediate(false).selected(0).retain();

        TabBuilder tab =
                Component.tab().label(msg.get(MSG_CAT, "tab.service")).add(tableService);
        tabSet.add(tab);
        tab = Component.tab().label(msg.get(MSG_CAT, "tab.user")).add(tableUser);
        tabSet.add(tab);

        root.add(tabSet);

        // Outside a details view, the tables stay empty until refresh runs.
        if (isDetails) {
            refresh();
        }

        return root.build();
    }

    /**
     * Return filter from the list of currently selected entity set on the table.
     * 
     * @param userView true for the current user's open action items, false for the selected entities' items
     * @return the filter, or null if nothing is selected
     */
    protected Filter getFilterFromSelection(boolean userView) {

        // Assumes a non-null selection; refresh checks for null before it calls this. For the user
        // view, the selection only decides whether a filter is returned. Otherwise each selected
        // entity is mapped to its OID, so two selected rows give a two-element OID list.
        if (handler.getCurrentSelection().size() > 0) {
            if (userView) {
                return getFilterUserActionItemOids(currentUserId);
            }
            else {
                return getFilterServiceActionItemOids(Functions.foreach(
                        handler.getCurrentSelection(), EntityFunctions.toOid()));
            }
        }
        return null;
    }

    /**
     * Return a filter to retrieve <code>RC-ActionItem</code> action items for the given entity OIDs.
     * 
     * @param oids
     * @return
     */
    Filter getFilterServiceActionItemOids(List<String> oids) {
        // A single reference criterion on RC-ActionItem_SubjectOID matches any OID in the set;
        // duplicate OIDs from the selection collapse into one entry.
        Filter f = new Filter("RC-ActionItem");
        f.setFilterCriteria(new FilterReferenceCriteria("RC-ActionItem",
                NVManager.getInstance().getBeanInfo("RC-ActionItem")
                        .getAttribute("RC-ActionItem_SubjectOID"), FilterOperator.EQUAL,
                new HashSet<String>(oids)));
        return f;
    }

    /**
     * Return a filter to retrieve open <code>RC-ActionItem</code> action items for a particular user
     * 
     * @param ownerName
     * @return
     */
    Filter getFilterUserActionItemOids(String ownerName) {
        Set<String> set = Sets.newHashSet();
        set.add(ownerName);

        Filter f = new Filter("RC-ActionItem");

        // The AND group matches an item only when its owner equals ownerName and its status equals
        // the OPEN status value.
        FilterCriteriaGroup filterGroup = new FilterCriteriaGroup(FilterConcatOperator.AND);

        filterGroup.addFilter(new FilterValueCriteria(NVManager.getInstance()
                .getBeanInfo("RC-ActionItem").getAttribute("RC-ActionItem_Owner"),
                FilterOperator.EQUAL, ownerName));
        filterGroup.addFilter(new FilterValueCriteria(NVManager.getInstance()
                .getBeanInfo("RC-ActionItem").getAttribute("RC-ActionItem_Status"),
                FilterOperator.EQUAL, ActionItemStatus.OPEN.value()));

        f.setFilterCriteria(filterGroup);

        return f;
    }

    /**
     * Looked up from ServiceFactory on first use and cached for later calls.
     */
    protected IDSIService getService() {
        if (service == null) {
            service = ServiceFactory.get(IDSIService.class);
        }
        return service;
    }

    /**
     * Calling this before create makes create do the initial refresh.
     */
    @Override
    public void setContext(IWebContext context) {
        super.setContext(context);
        isDetails = true;
    }

}
