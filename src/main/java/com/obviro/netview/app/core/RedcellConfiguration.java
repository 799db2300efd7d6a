/*
 * Request-scoped controller named redcellPortlet that builds a three-tab configuration view:
 * credentials, system domains, and users and groups. Each tab holds a panel built from the
 * injected auth provider. Every EL expression in the view names redcellPortlet, so these bindings
 * resolve only while that controller name matches the annotation. Whether the credentials and
 * users tabs are enabled is worked out from the provider's domains, the credential panel's model
 * and the first authentication's permissions. Switching tabs and refresh calls reload the matching
 * panel models.
 */
package com.obviro.netview.app.core;

import com.obviro.common.binder.Inject;
import com.obviro.netview.app.core.support.RedcellCredPanel;
import com.obviro.netview.app.core.support.RedcellDomainPanel;
import com.obviro.netview.app.core.support.RedcellUserGroupPanel;
import com.obviro.netview.common.view.GenericPopupController;
import com.obviro.netview.controllers.PermissionManager;
import com.obviro.netview.ui.builder.Component;
import com.obviro.nva.auth.IAuthProvider;
import com.obviro.nva.auth.IAuthentication;
import com.obviro.nva.portlet.IPortletUser;
import com.obviro.nvcore.config.Scope;
import com.obviro.nvcore.config.annotations.Controller;
import com.obviro.nvcore.config.manager.IDataSourceHandler;
import com.obviro.nvcore.config.manager.columns.ColumnDescriptor;
import com.obviro.nvsi.transport.FunctionalPerm;
import com.obviro.transport.filter.Filter;
import com.obviro.web.component.builders.core.BasicBuilder;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.builders.core.TabBuilder;
import com.obviro.web.component.builders.core.TabSetBuilder;
import com.obviro.web.component.ifw.html.HtmlPanelGroup;
import com.obviro.web.component.layout.tabset.TabChangeEvent;
import com.obviro.web.component.util.EL;

import java.io.Serializable;
import java.util.List;

import javax.faces.component.UIComponent;

/**
 * startup = false with request scope; getView rebuilds the panels and tab set each time it runs.
 */
@Controller(scope = Scope.REQUEST, startup = false, name = "redcellPortlet")
public class RedcellConfiguration implements Serializable, IDataSourceHandler<Object> {

    private static final long serialVersionUID = 7593490204650610212L;

    public static final String PORTLET_ID = "24_WAR_netview";

    protected GenericPopupController<?> pc;

    protected HtmlPanelGroup root;

    RedcellDomainPanel domainPanel;

    RedcellCredPanel credPanel;

    RedcellUserGroupPanel userPanel;

    TabSetBuilder tabSet;

    @Inject
    IPortletUser user;

    @Inject
    IAuthProvider provider;

    public HtmlPanelGroup getView() {
        // When no user is injected or the user is signed out, only an error label is returned and
        // no panels or popup are created.
        if (user == null || !user.isSignedIn()) {
            return (HtmlPanelGroup) Component.panel()
                    .add(Component.label().error().value("Must be signed in to use this Portlet"))
                    .build();
        }

        domainPanel = RedcellDomainPanel.create(EL.chain("redcellPortlet", "domainPanel"),
                provider, this);
        credPanel = RedcellCredPanel.create(EL.chain("redcellPortlet", "credPanel"),
                provider, this);
        userPanel = RedcellUserGroupPanel.create(EL.chain("redcellPortlet", "userPanel"),
                provider, this);

        // If there are no system domains the credentials tab is disabled, so the domain tab, index
        // 1, is selected first. The disabled flags are EL bindings that are evaluated again on
        // each render.
        tabSet = Component.tabset().retain()
                .selected(isCredentialsDisabled() ? 1 : 0)
                .tabChangeListener(EL.get("redcellPortlet", "tabChanged"))
                .add(Component.tab()
                        .label("Redcell Credentials")
                        .ve("disabled", EL.get("redcellPortlet", "credentialsDisabled"),
                                Boolean.class)
                        .add(credPanel.getView()))
                .add(Component.tab()
                        .label("System Domain Settings")
                        .add(domainPanel.getView()))
                .add(Component.tab()
                        .label("User and Group Settings")
                        .ve("disabled", EL.get("redcellPortlet", "usersDisabled"),
                                Boolean.class)
                        .add(userPanel.getView()));

        root = (HtmlPanelGroup) (Component.panel()
                .style()
                .height(400)
                .end())
                .add(Component.form()
                        .add(getPopup())
                        .add(tabSet)).build();
        return root;
    }

    public void tabChanged(TabChangeEvent e) {
        // Indexes follow the order tabs are added above: 0 is credentials, 1 is domains and 2 is
        // users. Reordering the tabs means changing these cases to match.
        switch (e.getNewTabIndex()) {
        case 0:
            credPanel.refreshModel();
            break;
        case 1:
            domainPanel.refreshModel();
            break;
        case 2:
            userPanel.refreshModel();
            break;
        default:
            break;
        }
    }

    public RedcellCredPanel getCredPanel() {
        return credPanel;
    }

    public RedcellDomainPanel getDomainPanel() {
        return domainPanel;
    }

    public RedcellUserGroupPanel getUserPanel() {
        System.out.println("getUserPAnel..." + userPanel);
        return userPanel;
    }

    public boolean isCredentialsDisabled() {
        // Counts the system domains on every call. Zero domains turns the credentials tab off.
        int size = provider.getSystemDomains().size();
        return size == 0;
    }

    public boolean isUsersDisabled() {
        // Credentials count only once the credential panel exists and its model holds at least one
        // entry.
        boolean hasCreds = (credPanel != null && credPanel.getModel() != null &&
                credPanel.getModel().size() > 0);

        boolean hasPerms = false;
        if (hasCreds) {
            // Only the first authentication's permissions are checked. Holding either UserGroups
            // or ConfigureUsers is enough.
            List<FunctionalPerm> fPerms = PermissionManager.getPermissions(
                    provider.getAuthentication().get(0));
            if (fPerms.contains(FunctionalPerm.get("RCCore:UserGroups")) ||
                    fPerms.contains(FunctionalPerm.get("RCCore:ConfigureUsers"))) {
                hasPerms = true;
            }
        }
        // The users tab is enabled only when both checks pass. With credentials but neither
        // permission, it stays disabled.
        return (!hasCreds || !hasPerms);
    }

    @SuppressWarnings("unchecked")
    public <T> GenericPopupController<T> getPopupController() {
        // Returns null until getPopup has created the controller. The unchecked cast lets callers
        // choose the popup's type.
        return (GenericPopupController<T>) pc;
    }

    public UIComponent getPopup() {
        if (pc == null) {
            // Created once and reused; later calls only return its component.
            pc = GenericPopupController.create("rcpup", this);
        }

        return pc.getComponent();
    }

    public void setView(HtmlPanelGroup root) {
        this.root = root;
    }

    @Override
    public List<ColumnDescriptor> getColumnDefinitions() {
        return null;
    }

    @Override
    public Object getCurrentSelection() {
        return null;
    }

    @Override
    public String getParentTypeKey() {
        return null;
    }

    @Override
    public void refresh() {
        // Only the user panel is reloaded, and only after getView has built it. updateView goes
        // through the same path.
        if (userPanel != null) {
            userPanel.refreshModel();
        }
    }

    @Override
    public boolean rendersForm() {
        // true matches getView, which wraps the popup and tabs in its own form.
        return true;
    }

    @Override
    public void updateView() {
        refresh();
    }

    @Override
    public Filter getFilter() {
        return null;
    }
}
