/*
 * Shows release and version information for a signed-in user as a JSF panel that is rebuilt on
 * each request. getView picks the layout. With several authentication domains it makes one tab per
 * domain, each holding a release panel. With one domain it shows a single release panel, or, when
 * a branding version locator is registered, a tab set with product details, optional installed
 * extensions and tabs supplied by located drop-ins. getReleasePanel fills a grid with local build
 * values and, given a domain id, asks that domain's remote service for its package, bridge version
 * and component list. getInstalledExtensions stores the extension list in extModel, which
 * getDataModel hands back to the table's sorter.
 */
package com.obviro.netview.controllers;

import com.obviro.common.binder.Inject;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.common.view.BoolState;
import com.obviro.netview.common.view.columns.UserColumnFunctions;
import com.obviro.netview.controllers.support.IVersionDropin;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.composite.table.domain.ITableModelProvider;
import com.obviro.netview.ui.composite.table.domain.ReflectingBeanSorter;
import com.obviro.nva.auth.IAuthProvider;
import com.obviro.nva.auth.IAuthentication;
import com.obviro.nva.portlet.IPortletUser;
import com.obviro.nvcore.config.Scope;
import com.obviro.nvcore.config.annotations.Controller;
import com.obviro.nvcore.config.extensions.ExtensionData;
import com.obviro.nvcore.config.extensions.PortletExtensionUtil;
import com.obviro.nvcore.registry.Registry;
import com.obviro.nvcore.registry.RegistryType;
import com.obviro.nvcore.registry.locator.Locator;
import com.obviro.nvsi.core.IReleaseInfo;
import com.obviro.nvsi.core.model.ReleaseInfoDTO;
import com.obviro.web.component.builders.core.GridBuilder;
import com.obviro.web.component.builders.core.InputTextAreaBuilder;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.builders.core.PanelSectionBuilder;
import com.obviro.web.component.builders.core.TabSetBuilder;
import com.obviro.web.component.builders.core.TextBuilder;
import com.obviro.web.component.ifw.html.HtmlPanelGroup;

import java.util.Collections;
import java.util.List;
import java.util.jar.Attributes;
import java.util.jar.Manifest;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;

import release.ReleaseInfo;

/**
 * Registered as controller nvRelease in request scope and not created at startup, so root and
 * extModel belong to one request's instance.
 */
@Controller(name = "nvRelease", scope = Scope.REQUEST, startup = false)
public class NVReleaseInfo implements ITableModelProvider<ExtensionData> {
    public static final String PORTLET_ID = "29_WAR_netview";
    public static final String REGISTRY_COPYRIGHT = "NVR_Copyright";
    /**
     * ADHOC registry key; when registered, its value replaces the built-in product heading of the
     * section.
     */
    public static final String REGISTRY_PRODUCT = "NVR_Product";
    public static final String REGISTRY_DROPIN = "NVR_DropIn";
    public static final String REGISTRY_PRODUCT_NAME = "NVR_Product_Name";
    static final String MSGCAT = "showversions";
    /**
     * Holds the last built view, written by getView or by setView.
     */
    HtmlPanelGroup root;
    @Inject
    IAuthProvider provider;
    @Inject
    IPortletUser user;
    /**
     * Stays null until the extensions tab is built in this instance, so getDataModel returns null
     * before that.
     */
    private List<ExtensionData> extModel;

    /**
     * A missing or signed-out user gets only an error label, and the provider is never touched.
     * Otherwise any Throwable raised while reading domains or drop-ins is caught, and its message
     * is shown inside the section instead of failing the page.
     */
    public HtmlPanelGroup getView() {
        if (this.user == null || !this.user.isSignedIn()) {
            return (HtmlPanelGroup) Component.panel().add(Component.label().error().value("Must be signed in to use this Portlet")).build();
        }
        String product = "Redcell Synergy Platform";
        if (Registry.isRegistered(RegistryType.ADHOC, REGISTRY_PRODUCT)) {
            product = (String) Registry.getValue(RegistryType.ADHOC, REGISTRY_PRODUCT);
        }
        PanelSectionBuilder section = Component.panelSection().heading(product);
        try {
            // Each authentication becomes a tab labelled with its name, and each tab's release
            // panel queries that authentication's instance id.
            if (this.provider.isMultiDomain()) {
                TabSetBuilder tabset = Component.tabset();
                for (IAuthentication auth : this.provider.getAuthentication()) {
                    tabset.add(Component.tab().label(auth.getName()).add(getReleasePanel(auth.getInstanceId())));
                }
                section.add(tabset);
            } else {
                // Without any authentication the id is -1, which getReleasePanel treats as no
                // remote domain, so the remote query is skipped.
                long domId = this.provider.hasAuthentication() ? this.provider.getAuthentication().get(0).getInstanceId() : -1L;
                UIComponent releaseInfo = getReleasePanel(domId);
                // A registered "*" entry under the branding version locator switches the
                // single-domain layout from a bare panel to a tab set.
                if (!Registry.isRegistered(RegistryType.BRANDING_VERSION_LOCATOR, "*")) {
                    section.add(releaseInfo);
                } else {
                    TabSetBuilder tabset2 = Component.tabset();
                    tabset2.add(Component.tab().label(MessageFactory.get("showversions", "productdetails")).add(releaseInfo));
                    if (PortletExtensionUtil.isExtensionsRegistered()) {
                        tabset2.add(Component.tab().label(MessageFactory.get("showversions", "extensions")).add(getInstalledExtensions()));
                    }
                    // The registry value is cast to a locator of drop-in lists; every located
                    // drop-in adds one tab whose content is built from the authentication for
                    // domId.
                    Locator<List<IVersionDropin>> l = (Locator) Registry.getValue(RegistryType.BRANDING_VERSION_LOCATOR, "*");
                    List<IVersionDropin> located = l.locate();
                    for (IVersionDropin vd : located) {
                        tabset2.add(Component.tab().label(vd.getTabTitle()).add(vd.getTabContent(this.provider.getAuthentication(domId))));
                    }
                    section.add(tabset2);
                }
            }
        } catch (Throwable t) {
            // Content added before the failure stays in the section, and the message label is
            // appended after it.
            section.add(Component.label().value(t.getMessage()));
        }
        // The section is wrapped in a form inside an outer panel, and the result is kept in root
        // before it is returned.
        this.root = (HtmlPanelGroup) Component.panel().add(Component.form().add(section)).build();
        return this.root;
    }

    /**
     * Reloads the extension list on every call and builds a table bound to bean extInstTab, 10
     * rows per page, with name, version and a true/false icon for portlets. It sorts by name by
     * default, and because ReflectingBeanSorter is created from this provider, sorting reads the
     * list back through getDataModel.
     */
    private UIComponent getInstalledExtensions() {
        this.extModel = PortletExtensionUtil.getExtensionInfoModel();
        PanelBuilder panelBuilder = Component.panel().sizePercent(100, 100).add(Component.table().bean("extInstTab").paginated(10).column("name", MessageFactory.get("showversions", "extensionname")).column("version", MessageFactory.get("showversions", "extensionversion")).column("portlets", MessageFactory.get("showversions", "extensionportlet"), UserColumnFunctions.boolIconState(BoolState.TRUE_FALSE)).defaultSortColumn("name").sortProvider(ReflectingBeanSorter.create(this), 1).model(this.extModel));
        return panelBuilder.build();
    }

    /**
     * Builds a one-column grid whose first row is a two-column info grid, with the label column
     * 160 wide. The info grid holds label/value pairs for package, legal text, portal build and
     * local bridge version; remote rows are appended to it only when the remote query gets that
     * far.
     */
    private UIComponent getReleasePanel(long domainId) {
        GridBuilder grid = Component.grid().cols(1);
        GridBuilder infoGrid = Component.grid().colStyle().width(160).on(0).cols(2);
        String copyright = "Copyright 2015 Acme Corp.";
        if (Registry.isRegistered(RegistryType.ADHOC, REGISTRY_COPYRIGHT)) {
            copyright = (String) Registry.getValue(RegistryType.ADHOC, REGISTRY_COPYRIGHT);
        }
        // The builder is kept in a variable so the remote package description can replace the "NA"
        // placeholder after it has been added to the grid; a null description leaves "NA".
        TextBuilder packageText = Component.text().value("NA");
        grid.add(Component.panel().add(infoGrid.add(Component.label().value(MessageFactory.get("showversions", "package") + " ")).add(packageText).add(Component.label().value(MessageFactory.get("showversions", "legal") + " ")).add(Component.text().value(copyright)).add(Component.label().value(MessageFactory.get("showversions", "portalversion") + " ")).add(Component.text().value(ReleaseInfo.BUILD)).add(Component.label().value(MessageFactory.get("showversions", "bridgeapi") + " ")).add(Component.text().value(localBridgeRelease()))));
        // Ids of 0 and above count as a remote domain; -1 means no credentials.
        if (domainId > -1) {
            IAuthentication auth = this.provider.getAuthentication(domainId);
            grid.add(Component.label().value(MessageFactory.get("showversions", "componentversions") + " "));
            // A read-only 20-row text area is added before the query, so it appears even when the
            // query fails and then shows the error text.
            InputTextAreaBuilder text = Component.textarea().styleCSS("width:600px;background-color:white;font-size:1em;").readonly(true).rows(20);
            grid.add(text);
            try {
                // Any Throwable from the service lookup or the calls below, including a null
                // response or a null component list, ends in the fixed error text. Info rows added
                // before the failure stay.
                IReleaseInfo ri = ServiceFactory.get(IReleaseInfo.class, auth);
                ReleaseInfoDTO release = ri.getServerProducts();
                if (release.packageDescription != null) {
                    packageText.value(release.packageDescription);
                }
                // The remote bridge version is appended as a fifth info row after the four fixed
                // ones.
                infoGrid.add(Component.label().value(MessageFactory.get("showversions", "remotebridgeapi") + " ")).add(Component.text().value(release.bridgeVersion));
                // The local version row is added only when the manifest could be read; an empty
                // version still shows as "NA".
                String nvVersion = localNetviewRelease();
                if (nvVersion != null) {
                    infoGrid.add(Component.label().value(MessageFactory.get("showversions", "netviewversion") + " ")).add(Component.text().value(nvVersion));
                }
                List<String> versions = release.components;
                // Sorts the returned list in place, so for example ["b", "a"] is shown as "a" and
                // "b" on separate lines, each followed by a newline.
                Collections.sort(versions);
                StringBuilder sb = new StringBuilder();
                for (String v : versions) {
                    sb.append(v + "\n");
                }
                text.value(sb.toString());
            } catch (Throwable t) {
                text.value("Error Occurred: Remote server has an older version and doesn't support version queries. Please upgrade");
            }
        } else {
            grid.add(Component.label().value("No remote domain credentials configured.  Remote versions ignored."));
        }
        return Component.panel().add(grid).build();
    }

    /**
     * Reads the specification version from the package of IReleaseInfo, which normally comes from
     * its jar manifest. It appends that version to a fixed label, for example "7.5" gives the
     * label plus "7.5". A null version or any Throwable yields the label with a fixed placeholder
     * version instead.
     */
    private String localBridgeRelease() {
        try {
            String version = IReleaseInfo.class.getPackage().getSpecificationVersion();
            if (version == null) {
                return "NVSI (Web -> Redcell Bridge) 7.4.0.X";
            }
            return "NVSI (Web -> Redcell Bridge) " + version;
        } catch (Throwable t) {
            t.printStackTrace();
            return "NVSI (Web -> Redcell Bridge) 7.4.0.X";
        }
    }

    /**
     * Reads the web application's /META-INF/MANIFEST.MF through the current FacesContext. A
     * missing context, a missing resource or a read error is caught and gives null, so the caller
     * skips the row. A readable manifest with an empty or missing Specification-Version gives "NA"
     * instead.
     */
    private String localNetviewRelease() {
        String rv;
        try {
            Manifest manifest = new Manifest(FacesContext.getCurrentInstance().getExternalContext().getResourceAsStream("/META-INF/MANIFEST.MF"));
            Attributes version = manifest.getMainAttributes();
            if (version == null) {
                return null;
            }
            String rv2 = version.getValue("Specification-Version");
            if (rv2 == null || rv2.length() == 0) {
                rv = "NA";
            } else {
                rv = rv2;
            }
            return rv;
        } catch (Throwable t) {
            t.printStackTrace();
            return null;
        }
    }

    /**
     * Lets the page bind root; the next getView call rebuilds the view and overwrites it.
     */
    public void setView(HtmlPanelGroup root) {
        this.root = root;
    }

    /**
     * Returns the list loaded by the latest getInstalledExtensions call on this instance, or null
     * if none was made.
     */
    @Override
    public List<ExtensionData> getDataModel() {
        return this.extModel;
    }
}
