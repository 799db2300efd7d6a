/*
 * Builds the aging-policy control panel: a form holding a shared popup and two tabs, one for the
 * policies table and one for the repositories view. initialize must run before initDataModel and
 * getView, because it loads the message bundle and creates both child views. When no domain is set
 * yet, it also chooses the first system domain as the current one. The remaining portlet hooks
 * return constants or null.
 */
package com.obviro.netview.app.dap.view;

import com.obviro.common.binder.Inject;
import com.obviro.netview.common.NVContext;
import com.obviro.netview.common.Preferences;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.common.view.GenericPopupController;
import com.obviro.netview.ui.builder.Component;
import com.obviro.nva.auth.IAuthProvider;
import com.obviro.nva.auth.ServerDomain;
import com.obviro.nvcore.app.IPortletView;
import com.obviro.nvcore.config.manager.IDataSourceHandler;
import com.obviro.nvcore.config.manager.columns.ColumnDescriptor;
import com.obviro.nvcore.config.portlet.PreferenceHook;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.transport.filter.Filter;

import java.util.List;

import javax.faces.component.UIComponent;

public class DAPControlPanelView implements IPortletView, IDataSourceHandler<Object> {
    public static final String PV_KEY = "cp_dap";

    private DAPTable dap;
    private DAPRepositories repos;
    /**
     * Created on the first getPopup call. Until then getPopupController returns null.
     */
    private GenericPopupController<?> pc;
    private IMessages msg;

    /**
     * Injected auth provider. initialize uses it only when the current context has no domain.
     */
    @Inject
    IAuthProvider provider;

    @Override
    public void initialize(String accessor) throws Exception {
        // The first domain returned becomes both the context's instance id and the default domain
        // preference. A null or empty list leaves the domain unset.
        if (!NVContext.getCurrent().hasDomainSet()) {
            List<ServerDomain> domains = provider.getSystemDomains();
            if (domains != null && domains.size() > 0) {
                NVContext.getCurrent().setInstanceId(domains.get(0).getDomainId());
                Preferences.getInstance().setDefaultDomain(domains.get(0).getDomainId());
            }
        }
        msg = MessageFactory.load("localization.dap_messages");
        // Both child views receive this panel, which is their data source handler.
        dap = new DAPTable(true, this);
        repos = new DAPRepositories(this);
    }

    public UIComponent getPopup() {
        if (pc == null) {
            // Created once under the id "rcDapPup", then reused on every later call.
            pc = GenericPopupController.create("rcDapPup", this);
        }
        return pc.getComponent();
    }

    public <T> GenericPopupController<T> getPopupController() {
        // Unchecked cast, so the caller picks T. The stored controller is returned as is.
        return (GenericPopupController<T>) pc;
    }

    @Override
    public void initDataModel() {
        // Delegates to the policies table and then to the repositories view.
        dap.initDataModel();
        repos.initDataModel();
    }

    @Override
    public UIComponent getView() {
        // The popup sits inside the same form as the tabset. Tab labels come from the bundle
        // loaded in initialize.
        return Component.panel()
            .add(Component.form().add(getPopup())
                .add(Component.tabset().tabsTop()
                    .add(Component.tab().label(msg.fetch("dap.tab.agingpolicies")).add(dap.getComponent()))
                    .add(Component.tab().label(msg.fetch("dap.tab.repositories")).add(repos.getComponent()))))
            .build();
    }

    @Override
    public boolean supportsMultiDomain() {
        return false;
    }

    @Override
    public PreferenceHook getPreferences() {
        return null;
    }

    @Override
    public Filter getFilter() {
        return null;
    }

    @Override
    public void updateView() {
    }

    @Override
    public void refresh() {
    }

    @Override
    public Object getCurrentSelection() {
        return null;
    }

    @Override
    public boolean rendersForm() {
        // getView wraps its content in its own form, which is consistent with this returning true.
        return true;
    }

    @Override
    public List<ColumnDescriptor> getColumnDefinitions() {
        return null;
    }

    @Override
    public String getParentTypeKey() {
        return null;
    }

    @Override
    public boolean isAsyncPreferred() {
        return false;
    }
}
