package com.obviro.netview.controllers;

import com.caucho.hessian.client.HessianRuntimeException;
import com.obviro.common.binder.Factory;
import com.obviro.netview.app.core.EntityManager;
import com.obviro.netview.app.core.RedcellConfigurationPortlet;
import com.obviro.netview.common.AppFactory;
import com.obviro.netview.common.NVContext;
import com.obviro.netview.common.exceptions.AuthException;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.controllers.support.NVPortletRunner;
import com.obviro.netview.controllers.support.PortletUtil;
import com.obviro.netview.registry.StandAloneLoader;
import com.obviro.netview.service.ServerMonitor;
import com.obviro.netview.ui.builder.Component;
import com.obviro.nva.portal.log.Log;
import com.obviro.nva.portal.log.LogFactory;
import com.obviro.nva.portlet.IPortletUser;
import com.obviro.nvcore.app.IPortletView;
import com.obviro.nvcore.config.Scope;
import com.obviro.nvcore.config.annotations.Controller;
import com.obviro.nvcore.config.manager.columns.ColumnDescriptor;
import com.obviro.nvcore.registry.Registry;
import com.obviro.nvcore.registry.RegistryType;
import com.obviro.nvcore.registry.contexts.ViewContext;
import com.obviro.nvsi.transport.FunctionalPerm;
import com.obviro.transport.beans.BeanInfo;
import com.obviro.web.component.style.domain.Corner;
import com.obviro.web.component.util.ContextUtil;
import com.obviro.web.component.util.EL;
import com.obviro.web.component.util.JavaScriptUtil;
import com.icesoft.faces.component.ext.HtmlPanelGroup;
import com.icesoft.faces.context.DisposableBean;

import java.io.Serializable;
import java.net.ConnectException;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Dispatches the portlet view depending on the current view state.
 */
@Controller(name = "nvportlet", scope = Scope.REQUEST, startup = false)
public class NVPortletDispatcher implements DisposableBean, Serializable {

    private static final long serialVersionUID = 2584987922842785446L;

    private static final Log LOG = LogFactory.getLog(NVPortletDispatcher.class);

    /**
     * Message key prefix for the signed-out notice; getSignedInPanel appends "icon" and "title" to
     * it.
     */
    private static final String CAT_SI = "portlet.signedin.";

    // connection failure count shared by all dispatcher instances
    private static AtomicInteger failures = new AtomicInteger(0);

    /**
     * Built once per request-scoped instance; the getters only build it while it is still null, so
     * later calls return the cached panel.
     */
    HtmlPanelGroup rootPanel;
    /**
     * Set only in the PORTLET_NORMAL branch of getView; dispose releases it, and stays null for
     * every other view state.
     */
    NVPortletRunner portlet;

    /**
     * Sets the root view panel.
     * 
     * @param panelGroup
     */
    public void setView(HtmlPanelGroup panelGroup) {
        try {
            this.rootPanel = panelGroup;
        } catch (Throwable t) {
            LOG.error(t);
        }
    }

    /**
     * reset failures to zero
     */
    public static void resetFailures() {
        failures.set(0);
    }

    public void setControl(HtmlPanelGroup panelGroup) {
        try {
            this.rootPanel = panelGroup;
        } catch (Throwable t) {
            LOG.error(t);
        }
    }

    /**
     * Lazily builds the summary control. An execute-denied permission shows the no-permission
     * panel, and any failure leaves an empty panel, so the page never gets null.
     */
    public HtmlPanelGroup getControl() {
        if (this.rootPanel == null) {
            initJS();
            String vk = ContextUtil.getPortletVK();
            try {
                // The permission check comes before the registry lookup so a denied user never
                // triggers initialize or initDataModel.
                if (PermissionManager.hasEntityPermission(vk)) {
                    FunctionalPerm perm = PermissionManager.getEntityPermission(vk);
                    if ((perm != null) && (perm.hasExecute() == false)) {
                        this.rootPanel = Component.panel().add(NVPortletRunner.getNoPermissionPanel()).build();
                        return this.rootPanel;
                    }
                }
                IPortletView ip = Registry.getPortletSummary(vk);

                // initialize must run before initDataModel, and both before getView, or the view
                // is built without its data.
                ip.initialize("nvportlet");
                ip.initDataModel();

                this.rootPanel = Component.panel().add(ip.getView()).build();

            } catch (Throwable t) {
                // Caught as Throwable so that one broken portlet cannot fail the whole page
                // render.
                t.printStackTrace();
                this.rootPanel = Component.panel().build();
            }

        }
        return this.rootPanel;
    }

    /**
     * Returns the panel matching the current view state. A signed-out user gets a sign-in notice,
     * and errors are turned into an error panel rather than thrown.
     */
    public HtmlPanelGroup getView() {
        // don't need to recreate on every callback, only create the view the first time it's called
        if (this.rootPanel == null) {
            try {
                // show sign in message if the user is not signed in
                if (isSignedIn() == false) {
                    // The sign-in panel is cached in rootPanel, so signing in later in the same
                    // request still shows it.
                    return getSignedInPanel();
                }

                String vk = ContextUtil.getPortletVK();

                // portlets restricted to the global site are not shown in other domains
                if ((NVManager.getDomainId() != 0L) && Registry.isGlobalSiteOnly(vk)) {
                    this.rootPanel = Component.panel().add(NVPortletRunner.getPortletGlobalSiteOnlyPanel()).build();
                    return this.rootPanel;
                }

                // Redcell Configuration is where credentials are added (the other portlets' no-auth
                // panel links to it): its own screen asks only that the user be signed in
                if (RedcellConfigurationPortlet.PV_KEY.equals(vk)) {
                    this.rootPanel = Component.panel().add(Registry.getPortletSummary(vk).getView()).build();
                    return this.rootPanel;
                }

                switch (ContextUtil.getViewState()) {
                    case PORTLET_MAXIMIZED:
                    case APPLICATION: {
                        // as the portlet runner does for the normal view: the view needs the
                        // portlet's domain, and a single domain becomes it
                        if (!NVContext.getCurrent().hasDomainSet()) {
                            throw new AuthException("No domain has been set for this portlet.", AuthException.Type.MULTI_AUTH_NOT_SET);
                        }

                        if (PermissionManager.hasEntityPermission(vk)) {
                            FunctionalPerm perm = PermissionManager.getEntityPermission(vk);
                            if ((perm != null) && (perm.hasExecute() == false)) {
                                this.rootPanel = Component.panel().add(NVPortletRunner.getNoPermissionPanel()).build();
                                // The break leaves the switch with the no-permission panel as the
                                // result and skips building the detail view.
                                break;
                            }
                        }

                        if (Registry.hasPortletDetail(vk)) {
                            IPortletView ip = PortletUtil.getPortletDetailView(vk);
                            ip.initialize(null);
                            ip.initDataModel();

                            this.rootPanel = Component.panel().add(ip.getView()).build();
                        } else if (Registry.hasPortletSummary(vk)
                                && (!hasEntityColumns(vk) || Registry.getRegisteredDescriptors(RegistryType.SNAPIN_DEFINITION, vk).isEmpty())) {
                            // a portlet view that is no entity table (settings, control panels,
                            // setup pages), or whose entity type has no snap-ins of its own, has
                            // nothing to maximize: its normal view is shown, with its own table
                            // and actions (File Servers, Mediation)
                            initJS();
                            IPortletView ip = PortletUtil.getPortletSummaryView(vk);
                            this.portlet = NVPortletRunner.getInstance(EL.chain("nvportlet", "portlet"), ip, vk);
                            this.rootPanel = portlet.getRootView();
                        } else {
                            // if the portlet has no detail view fall back to the entity manager's maximized view
                            EntityManager em = (EntityManager) AppFactory.getController("entityManager");
                            this.rootPanel = Component.panel().add(em.getMaximized()).build();
                        }
                        break;
                    }
                    case PORTLET_NORMAL: {
                        initJS();

                        IPortletView ip = PortletUtil.getPortletSummaryView(vk);

                        this.portlet = NVPortletRunner.getInstance(EL.chain("nvportlet", "portlet"), ip, vk);
                        this.rootPanel = portlet.getRootView();
                        break;
                    }
				// Other view states leave rootPanel null, so it is returned as null and rebuilt on
				// the next call.
				default:
					break;
                }

                return this.rootPanel;

            } catch (AuthException e) {
                return getErrorView(e.getMessage());
            } catch (Throwable e) {
                String message = null;

                Throwable t = e;
                // Hessian wraps transport errors, so the cause is unwrapped to detect a refused
                // connection.
                if (t instanceof HessianRuntimeException && t.getCause() != null) {
                    t = t.getCause();
                }

                if (t instanceof ConnectException) {
                    // Connection failures are counted toward server monitoring and are not logged,
                    // so an unreachable server does not flood the log.
                    incrementFailure();
                    message = t.getMessage();
                } else {
                    // When the exception has no message, the user sees the configured default
                    // server name instead of an empty error.
                    message = (t.getMessage() == null || t.getMessage().length() <= 0) ? "Error communicating with Application server: " + NVContext.getCurrent().getAuthentication().getDefaultServer() : t.getMessage();
                    LOG.error(message, t);
                }

                return getErrorView(message);
            }
        }
        // return the root view that is to be displayed
        return this.rootPanel;
    }

    /**
     * Increment number of failures, starting server monitoring if failure count goes above 5
     */
    public static void incrementFailure() {
        // when the failure count goes from 5 to 6
        // then start monitoring ...
        if (failures.getAndIncrement() == 5) {
            if (!ServerMonitor.isRunning()) {
                System.out.println("Starting monitoring....");
                ServerMonitor.startMonitoring(StandAloneLoader.getServerIP());
            }
        }
    }

    /**
     * Formats the error for display in the UI.
     * @param message
     * @return the error panel
     */
    public static HtmlPanelGroup getErrorView(String message) {
        // A null message skips the rewriting and shows an empty text cell. Matching is
        // case-insensitive on substrings.
        if (message != null) {
            if (message.toLowerCase().indexOf("connection refused") > -1) {
                message = "Communication to the Application Server was refused.<BR>&nbsp;&nbsp;Is the server currently running?";
            } else if (message.toLowerCase().indexOf("hessianproxy cannot connect") > -1) {
                message = "Invalid response from server.<BR><BR>Possible errors are: <BR>- IIS or another server is running on the same port.<BR>- Service/Component is not installed.";
            }
        }

        // The text is rendered as HTML so the <BR> and &nbsp; in the rewritten messages display as
        // markup.
        return Component.panel().style().margin(Corner.LEFT, 5).end()
                .add(Component.grid().cols(2)
                        .add(Component.image().imagePath(MessageFactory.get("portlet.loading.icon.error")))
                        .add(Component.text().styleCSS("margin-left:5px; font-weight:bold;").html(true).value(message))
                ).build();
    }

    public static HtmlPanelGroup getProductNotFoundError() {
        return getErrorView("The product for this portlet appears to be out of date or is not installed on the current Application Server");
    }

    public NVPortletRunner getPortlet() {
        return this.portlet;
    }

    private boolean isSignedIn() {
        IPortletUser user = Factory.getInstance(IPortletUser.class);
        if (user != null && user.isSignedIn()) {
            // Signing in also installs the per-request NVContext and current user id; later calls
            // such as getErrorView depend on that context.
            NVContext.setContext(new NVContext(ContextUtil.getPortletId(), user.getUserId(), user.getLastLoginIP(), NVManager.getSessionId()));
            NVManager.setCurrentUserID(user.getUserId());
            return true;
        }
        return false;
    }

    private HtmlPanelGroup getSignedInPanel() {
        this.rootPanel = Component.panel().style().margin(Corner.LEFT, 5).end()
                .add(Component.grid().cols(2)
                        .add(Component.image().imagePath(MessageFactory.get(CAT_SI + "icon")))
                        .add(Component.label().style().margin(Corner.LEFT, 5).end().value(MessageFactory.get(CAT_SI + "title")))
                ).build();

        return this.rootPanel;
    }

    /**
     * True when the registry gives the view key, as an entity type, columns for the entity table,
     * and the server describes an entity type of that name (with attributes).
     */
    private static boolean hasEntityColumns(String vk) {
        List<ColumnDescriptor> generic = Registry.getColumnsAppGeneric(vk);
        if (Registry.getColumns(vk, ViewContext.FULL) == null && (generic == null || generic.isEmpty())) {
            return false;
        }
        BeanInfo info = NVManager.beanInfo(vk);
        return info != null && info.getAttributes() != null && !info.getAttributes().isEmpty();
    }

    private void initJS() {
        Component.chart().loadResources();
        JavaScriptUtil.includeNetviewCore();
    }

    /**
     * Releases only the runner created for the PORTLET_NORMAL view; other states own nothing to
     * dispose.
     */
    public void dispose() throws Exception {
        if (this.portlet != null) {
            this.portlet.dispose();
        }
    }
}
