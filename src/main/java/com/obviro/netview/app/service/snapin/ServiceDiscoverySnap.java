/*
 * Embeds a portlet table of service discovery groups, capped at 200 entries, with a search toolbar
 * under it. create sets up a PortletManager and wraps its view in a panel. The search panel's
 * visibility is bound through EL to isSearchRendered. That flag is recomputed after each refresh
 * or data-model refresh, since this class registers itself as the table's refresh listener. The
 * isSearching flag keeps search visible while a search is active.
 */
package com.obviro.netview.app.service.snapin;

import com.obviro.netview.app.core.PortletManager;
import com.obviro.netview.common.function.EntityFunctions;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.pagination.ISearchListener;
import com.obviro.netview.ui.component.rc.snapin.generic.AbstractSnapinWidget;
import com.obviro.netview.ui.composite.table.TableToolbar;
import com.obviro.netview.ui.composite.table.listeners.TableRefreshListener;
import com.obviro.netview.ui.composite.table.skins.SkinType;
import com.obviro.nvcore.config.manager.IDataSourceHandler;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.beans.BeanInfo;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.style.domain.ValueType;
import com.obviro.web.component.util.ContextUtil;
import com.obviro.web.component.util.EL;

import java.util.List;

import javax.faces.component.UIComponent;

public class ServiceDiscoverySnap extends AbstractSnapinWidget implements ISearchListener, TableRefreshListener {

    public static final String SNAP_ID = "svcDiscGroupsId";

    private static final String MSG_CAT = "snapin.servicediscovery.group";
    private PortletManager pm;
    private IMessages msg = MessageFactory.load("localization.services_messages");
    private String entityTypeName;
    private PanelBuilder root;
    /**
     * Set by searchAction and cleared by searchClearAction, so the search box stays shown while
     * results are filtered, even when they fit on one page.
     */
    boolean isSearching;
    /**
     * True when the data holds more rows than one page: for example, 30 rows at 20 per page gives
     * true and 15 gives false.
     */
    boolean isSearchRendered;

    static final int MAX_ITEMS = 200;

    @Override
    public UIComponent create(String accessor, BeanInfo entityType, IDataSourceHandler<List<BeanEntity>> handler) {
        try {

            pm = new PortletManager("SC-ServiceDiscoveryGroup");
            // The contained, form and context flags are set before initialize, and the entry limit
            // is set before initDataModel, so the first data load already uses them.
            pm.setContainedMode(true);
            pm.setHideOptions(true);
            pm.setParentHasForm(true);
            pm.setIgnoreContextUpdates(true);
            pm.initialize(accessor);
            pm.setMaxEntries(MAX_ITEMS);
            pm.initDataModel();
            // Portlet 23 gets the borderless default skin; every other portlet gets the simple
            // clean skin.
            pm.setSkinType(ContextUtil.getPortletId() == 23 ? SkinType.DEFAULT_NOBORDER : SkinType.SIMPLE_CLEAN);
            entityTypeName = entityType.getEntityType();

            if (pm.getDataModel() != null) {
                isSearchRendered = pm.getDataModel() != null && pm.getDataModel().size() > pm.getItemsPerPage();
            }

            this.root = Component.panel().add(Component.panel().id("svcDiscoveryGroupTbl").style().width(100, ValueType.PERCENT).end().add(pm.getView())).retain();


            // The toolbar id is derived from the entity type name with a TS prefix, and this snap
            // receives its search and clear actions.
            TableToolbar tb = TableToolbar.create(EntityFunctions.uniqueId().prefix("TS").apply(entityTypeName)).isSearchLink(true).addSearch(this);

            // The panel's rendered value resolves through the accessor's searchRendered property,
            // backed by isSearchRendered below.
            root.add((Component.panel().ve("rendered", EL.get(accessor, "searchRendered"), Boolean.class).styleClass("pnlDetailsEntityTabSrch")).add(Component.panel().styleCSS("margin-left:5px;").add(tb.getComponent())));
            pm.registerRefreshListener(this);
            return root.build();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public String getTitle() {
        return msg.get(MSG_CAT, "title");
    }

    @Override
    public void refresh() {
        if (pm != null) {
            pm.refreshDataModel();
            isSearchRendered = pm.getDataModel() != null && pm.getDataModel().size() > pm.getItemsPerPage();
        }
    }

    /**
     * Either condition is enough to show the search panel.
     */
    public boolean isSearchRendered() {
        return this.isSearchRendered || this.isSearching;
    }

    @Override
    public void refreshDataModel() {
        updateView();
    }

    private void updateView() {
        isSearchRendered = pm.getDataModel() != null && pm.getDataModel().size() > pm.getItemsPerPage();
    }

    @Override
    public void searchAction(String search) {
        if (pm != null) {
            pm.searchAction(search);
        }
        this.isSearching = true;
    }


    @Override
    public void searchClearAction() {
        if (pm != null) {
            pm.searchClearAction();
        }
        this.isSearching = false;
    }

}
