/*
 * Hosts the MIB browser as a split view: a MIB tree navigation pane on one side and tabbed info,
 * results or selection panels on the other, with the layout chosen by how the view was created.
 * The static create methods register a new instance and put it in one of three modes: plain
 * browsing, a context launch bound to a device OID or SNMP auth, or a selection launch that hands
 * chosen OIDs to an IMibSelectionRequester. initDataModel makes sure MIBs are loaded and opens a
 * context session. The pane builders wire the info, results and selection panels as listeners on
 * the tree panel; buildMibInfoPane relies on mibNavView and defaultAuth set by buildMibNavPane, so
 * the nav pane must be built first. Tab changes and the settings panel's invokeAction callback
 * keep the results visibility, popup flag and device auth in step.
 */
package com.obviro.netview.ui.component.rc.mibbrowser;

import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.common.view.AbstractNavigationView;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.core.Notify;
import com.obviro.netview.ui.component.editor.IActionController;
import com.obviro.netview.ui.component.editor.IEditorStateController;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nvcore.config.popup.IPopupPanel;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvsi.mib.IMibService;
import com.obviro.nvsi.mib.model.MibServiceParams;
import com.obviro.nvsi.mib.model.SnmpDeviceAuth;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.builders.core.SimplePopupBuilder;
import com.obviro.web.component.builders.core.TabBuilder;
import com.obviro.web.component.builders.core.TabSetBuilder;
import com.obviro.web.component.layout.tabset.TabChangeEvent;
import com.obviro.web.component.util.EL;

import javax.faces.component.UIComponent;

import org.apache.commons.lang.StringUtils;

/**
 * The main view for MIB Browser functionality.
 */
public class MibBrowser extends AbstractNavigationView implements IMibBrowserController,
        IActionController<SnmpDeviceAuth> {

    ///// Constants /////

    /** The CONTROLLER constant. */
    static final String       CONTROLLER      = "mibBrowser";

    /**
     * Message category prefix for every label and loading text this view fetches through msg.get.
     */
    static final String       VIEW_MSG_CAT    = "view.mibbrowser";

    ///// Data members /////

    private IMessages              msg;
    private MibNavigationView      mibNavView;
    private MibInfoPanel           mibInfoPanel;
    private DeviceResultsPanel     resultsPanel;
    private IPopupPanel<?, ?>      popup;
    private IMibService            service;

    /**
     * Auth of the device being browsed; set by the auth-based create methods and replaced whenever
     * the settings panel reports an ADD or UPDATE.
     */
    private SnmpDeviceAuth             deviceAuth;
    /**
     * At most one of these is set, because initView and initViewContext test the requester before
     * the device and use else-if; with neither set the view is a plain browser.
     */
    private boolean                    contextLaunch, selectionLaunch;
    private IMibSelectionRequester     selectionRequestor;
    private IActionController<SnmpDeviceAuth> authChangeListener;
    private String                     launchMibOwner, launchMibName;
    private SnmpDeviceAuth             defaultAuth;

    /**
     * Exposed through isResultsPanelVisible; it tracks whether the results tab is the one shown,
     * flipped by infoTabChanged.
     */
    private boolean resultsPanelVisible;
    private boolean devicePanelVisible;
    private String  deviceOid;
    private String  deviceIp;
    private boolean showDeviceSelectionPanel;
    private IMibResultsSelectionListener resultsSelectionListener;
    /**
     * Popup that holds the SNMP settings panel in device-selection mode; it stays null in every
     * other mode.
     */
    private SimplePopupBuilder popupPanel;
    private boolean             popupVisible;
    /**
     * Guards the one-time automatic opening of the settings popup on the first visit to the device
     * tab.
     */
    private boolean             deviceTabInitiated;

    ///// Constructors /////

    /** Constructor */
    public MibBrowser() {
    }

    @Override
    public String getELName() {
        // The same name is used to register the instance and to build every EL binding in this
        // class, so the two must match.
        return CONTROLLER;
    }

    public static MibBrowser create() {
        MibBrowser view = ComponentRegistry.register(CONTROLLER, new MibBrowser());
        // No requester and no auth, so neither launch flag is set and the devicePanelVisible
        // argument is ignored.
        view.initView(null, null, null, null, true);
        return view;
    }

    public static MibBrowser create(String deviceOid, String deviceIp) {
        MibBrowser view = ComponentRegistry.register(CONTROLLER, new MibBrowser());
        // Sets contextLaunch only when deviceOid is non-null; devicePanelVisible stays false, so
        // the nav pane shows the bare tree without settings tabs.
        view.initViewContext(null, null, deviceOid, deviceIp, null);
        return view;
    }

    public static MibBrowser create(SnmpDeviceAuth deviceAuth) {
        MibBrowser view = ComponentRegistry.register(CONTROLLER, new MibBrowser());
        // Passing true for devicePanelVisible keeps the nav and settings tabs even though this is
        // a context launch; a null auth falls back to the plain browser.
        view.initView(null, null, deviceAuth, null, true);
        return view;
    }

    public static MibBrowser create(String mibOwner, String mibName, SnmpDeviceAuth deviceAuth) {
        MibBrowser view = ComponentRegistry.register(CONTROLLER, new MibBrowser());
        // Opens straight onto the given MIB's tree with no settings tabs, provided deviceAuth is
        // non-null; otherwise the owner and name are dropped.
        view.initView(mibOwner, mibName, deviceAuth, null, false);
        return view;
    }

    public static MibBrowser create(IMibSelectionRequester selectionRequester) {
        return create(selectionRequester, false, null);
    }

    public static MibBrowser create(IMibSelectionRequester selectionRequester,
                                    boolean showDeviceSelectionPanel, IMibResultsSelectionListener listener) {
        MibBrowser view = ComponentRegistry.register(CONTROLLER, new MibBrowser());
        // With this flag false, the first switch to the device results tab opens the SNMP settings
        // popup.
        view.deviceTabInitiated = false;
        view.setShowDeviceSelectionPanel(showDeviceSelectionPanel);
        view.setResultsSelectionListener(listener);
        view.initView(null, null, null, selectionRequester, false);
        return view;
    }

    public void setAuthChangeListener(IActionController<SnmpDeviceAuth> listener) {
        this.authChangeListener = listener;
    }

    public void setResultsSelectionListener(IMibResultsSelectionListener listener) {
        this.resultsSelectionListener = listener;
    }

    ///// Implement abstract methods and initialize view /////

    private void initView(String mibOwner, String mibName, SnmpDeviceAuth deviceAuth, IMibSelectionRequester selectionRequestor, boolean devicePanelVisible) {
        this.msg = MessageFactory.loadByType("MibBrowser");
        if (selectionRequestor != null) {
            this.selectionRequestor = selectionRequestor;
            this.selectionLaunch = true;
        } else if (deviceAuth != null) {
            this.deviceAuth = deviceAuth;
            this.contextLaunch = true;
            this.launchMibOwner = mibOwner;
            this.launchMibName = mibName;
            this.devicePanelVisible = devicePanelVisible;
        }
        this.service = getService();

    }

    /**
     * Same as initView, but keyed on a device OID instead of auth; the IP is kept for the results
     * panel and tree context.
     */
    private void initViewContext(String mibOwner, String mibName, String deviceOid, String contextIp, IMibSelectionRequester selectionRequestor) {
        this.msg = MessageFactory.loadByType("MibBrowser");
        if (selectionRequestor != null) {
            this.selectionRequestor = selectionRequestor;
            this.selectionLaunch = true;
        } else if (deviceOid != null) {
            this.deviceOid = deviceOid;
            this.contextLaunch = true;
            this.launchMibOwner = mibOwner;
            this.launchMibName = mibName;
            this.deviceIp = contextIp;
        }
        this.service = getService();
    }

    @Override
    public void initDataModel() {
        // Loading is attempted only when the service reports no MIBs; a failure is reported to the
        // user and the view still builds.
        if (!service.isMibsLoaded()) {
            // MIBs should be loaded.. show a message
            MibServiceParams status = service.initMibService();
            if (!status.isSuccess()) {
                Notify.getInstance().error(msg.fetch("popup.mibbrowser.title"),
                        "MIBs were not loaded by the MIB service.");
            }
        }

        // When launched for a device, start a context MIB session for it.
        if (contextLaunch) {
            // A device OID takes precedence over auth when both are present; only
            // create(deviceOid, deviceIp) sets the OID.
            if (StringUtils.isNotEmpty(deviceOid)) {
                if (!service.startContextSession(deviceOid)) {
                    Notify.getInstance().error(msg.fetch("popup.mibbrowser.title"),
                            "Could not create context MIB session for selected device.");
                }
            } else if (deviceAuth != null) {
                if (!service.startContextSessionForAuth(deviceAuth)) {
                    Notify.getInstance().error(msg.fetch("popup.mibbrowser.title"),
                            "Could not create context MIB session for selected device.");
                }
            }
        }

    }

    @Override
    public String getLoadingText() {
        return msg.get(VIEW_MSG_CAT, "loading");
    }

    @Override
    public void setPopupReference(IPopupPanel<?, ?> popup) {
        this.popup = popup;
    }

    @Override
    protected UIComponent getNavPaneComponent() {
        return buildMibNavPane();
    }

    @Override
    protected UIComponent getEditPaneComponent() {
        return buildMibInfoPane();
    }

    @Override
    protected int getSplitterPosition() {
        return 30;
    }

    ///// Functional methods /////

    public void onTabChange(TabChangeEvent e) {

    }

    private UIComponent buildMibNavPane() {
        // Reached by the OID launch, the owner/name/auth launch and every selection launch, since
        // none of these set devicePanelVisible; the launch MIB owner and name are null unless the
        // owner/name/auth create method was used.
        if ((!devicePanelVisible) && (contextLaunch || selectionLaunch)) { // No MIB & Settings tabs for mib selection
            mibNavView = MibNavigationView.create(launchMibOwner, launchMibName, deviceAuth);
            return mibNavView.getComponent();
        }
        TabSetBuilder tabSet = Component.tabset().tabsTop().immediate(false).selected(0).retain();
        mibNavView = MibNavigationView.create();

        TabBuilder builder = Component.tab().label(msg.get(VIEW_MSG_CAT, "navpane.tab1")).add(mibNavView.getComponent());
        tabSet.add(builder);

        // Without a device, a default auth on port 161 with community "public" is built and kept
        // in defaultAuth for the results panel.
        if (deviceAuth == null) {
            defaultAuth = new SnmpDeviceAuth(null, 161, "public", 1, 20, 2);
            // Passing this as controller makes edits in the settings panel come back through
            // invokeAction.
            builder = Component.tab().label(msg.get(VIEW_MSG_CAT, "navpane.tab2")).add(MibSettingsPanel.create(defaultAuth, this).getComponent());
            tabSet.add(builder);
        }
        else {
            builder = Component.tab().label(msg.get(VIEW_MSG_CAT, "navpane.tab2")).add(MibSettingsPanel.create(deviceAuth, this).getComponent());
            tabSet.add(builder);
            tabSet.selected(1); //focus on settings

            // onTabChange has an empty body, so tab switches in this tabset change no state here.
            tabSet.tabChangeListener(EL.get(getELName(), "onTabChange"));
        }
        return Component.panel().styleCSS("padding:5px;").add(tabSet).build();
    }

    private UIComponent buildMibInfoPane() {

        // Tab order differs per mode, and infoTabChanged depends on it: selection with device
        // panel is 0 = selection, 1 = results; context launch is 0 = results, 1 = info; otherwise
        // 0 = info, 1 = results.
        if (selectionLaunch) {
            MibSelectionPanel selectionPanel = MibSelectionPanel.create(selectionRequestor, this);
            if (mibNavView != null) {
                mibNavView.getMibTreePanel().addListener(selectionPanel);
            }
            mibNavView.getMibTreePanel().setPopupPanel(popup);
            if (showDeviceSelectionPanel) {
                // The popup's rendered attribute is bound to popupVisible, so setPopupVisible
                // shows or hides it on the next render.
                popupPanel = Component.simplePopup("mibBrowserPopPanId").ve("rendered", EL.get(getELName(), "popupVisible"), Boolean.class);
                // defaultAuth is only assigned in buildMibNavPane's tabbed branch, which selection
                // launches skip, so the results panel starts with no auth until invokeAction
                // passes one via setDeviceAuth.
                resultsPanel = DeviceResultsPanel.create(defaultAuth, this);
                resultsPanel.setSelectMode(true);
                resultsPanel.setSelectionListener(resultsSelectionListener);
                TabSetBuilder tabSet = Component.tabset().tabsTop().immediate(false).selected(0).retain();
                TabBuilder builder = Component.tab().label(msg.get(VIEW_MSG_CAT, "infopane.tab3")).add(selectionPanel.getComponent());
                tabSet.add(builder);
                builder = Component.tab().label(msg.get(VIEW_MSG_CAT, "infopane.tab2")).add(resultsPanel.getComponent());
                tabSet.add(builder);
                tabSet.tabChangeListener(getAttributeEL("infoTabChanged"));
                if (mibNavView != null) {
                    mibNavView.getMibTreePanel().addListener(resultsPanel);
                }
                return Component.panel().add(tabSet).add(popupPanel).build();
            }
            else {
                return selectionPanel.getComponent();
            }
        }
        else {
            TabSetBuilder tabSet = Component.tabset().tabsTop().immediate(false).selected(0).retain();
            if (contextLaunch) {
                resultsPanel = DeviceResultsPanel.create(this, deviceIp);
                TabBuilder builder = Component.tab().label(msg.get(VIEW_MSG_CAT, "infopane.tab2")).add(resultsPanel.getComponent());
                tabSet.add(builder);
                mibInfoPanel = MibInfoPanel.create();
                builder = Component.tab().label(msg.get(VIEW_MSG_CAT, "infopane.tab1")).add(mibInfoPanel.getComponent());
                tabSet.add(builder);

                // Results is tab 0 and selected, so it counts as visible from the start.
                resultsPanelVisible = true;
            }
            else {
                mibInfoPanel = MibInfoPanel.create();
                TabBuilder builder = Component.tab().label(msg.get(VIEW_MSG_CAT, "infopane.tab1")).add(mibInfoPanel.getComponent());
                tabSet.add(builder);
                resultsPanel = DeviceResultsPanel.create(defaultAuth, this);
                builder = Component.tab().label(msg.get(VIEW_MSG_CAT, "infopane.tab2")).add(resultsPanel.getComponent());
                tabSet.add(builder);
            }
            if (mibNavView != null) {
                mibNavView.getMibTreePanel().addListener(mibInfoPanel);
                mibNavView.getMibTreePanel().addListener(resultsPanel);

                mibNavView.getMibTreePanel().setPopupPanel(popup);
                if (deviceIp != null) {
                    // Passes the context device IP from create(deviceOid, deviceIp) on to the tree
                    // panel.
                    mibNavView.getMibTreePanel().setContextIp(deviceIp);
                }
                // Launch owner and name are only non-null after create(mibOwner, mibName,
                // deviceAuth), so only that path opens a MIB tree directly.
                if (contextLaunch && launchMibOwner != null && launchMibName != null) {
                    mibNavView.displayMibTree(launchMibOwner, launchMibName);
                }
            }

            tabSet.tabChangeListener(getAttributeEL("infoTabChanged"));
            return Component.panel().styleCSS("padding:5px; ").add(tabSet).build();
        }
    }

    ///// Internal helper methods /////

    /** Retrieves service instance. */
    private IMibService getService() {
        // Lazily fetched and cached, so initView and initViewContext share one instance.
        if (service == null) {
            service = ServiceFactory.get(IMibService.class);
        }
        return service;
    }

    public String getAttributeEL(String attribute) {
        return EL.get(getELName(),attribute);
    }

    public void infoTabChanged(TabChangeEvent e) {
        // Device-selection mode has only two tabs and results is tab 1; the return keeps the
        // general index mapping below from applying.
        if (this.showDeviceSelectionPanel) {
            if (e.getNewTabIndex() == 1) {
                if (!deviceTabInitiated) {
                    deviceTabInitiated = true;
                    // Opens the settings popup so the user supplies SNMP auth before the first
                    // query; later visits skip this until setDeviceTabInitiated(false).
                    updateAuthSettings();
                }
                this.resultsPanelVisible = true;
                // initiate is called on every switch to the results tab, not just the first, so
                // each visit re-runs the panel.
                resultsPanel.initiate(); //force call
            }
            else {
                this.resultsPanelVisible = false;
            }
            return;
        }
        // Example: in a context launch, selecting tab 0 (results) sets visible and calls initiate,
        // while tab 1 (info) hides it; in a plain launch the mapping is reversed.
        switch (e.getNewTabIndex()) {
            case 0:
                if (contextLaunch) {
                    this.resultsPanelVisible = true;
                    resultsPanel.initiate(); //force call
                }
                else {
                    this.resultsPanelVisible = false;
                }
                break;
            case 1:
                if (contextLaunch) {
                    this.resultsPanelVisible = false;
                }
                else {
                    this.resultsPanelVisible = true;
                    resultsPanel.initiate(); //force call
                }
                break;
        }
    }

    @Override
    public void setState(STATE state) {
        if (mibNavView != null) {
            mibNavView.setNavDisabled(state == STATE.DISABLED);
        }
    }

    @Override
    public boolean isResultsPanelVisible() {
        return resultsPanelVisible;
    }

    @Override
    public void updateAuthSettings() {
        // Falls back to an empty-host default auth when no device auth was given.
        SnmpDeviceAuth auth = deviceAuth;

        if (auth == null) {
            auth = new SnmpDeviceAuth("", 161, "public", 0, 20, 2);
        }

        MibSettingsPanel settingsPanel = MibSettingsPanel.create(auth, this);
        settingsPanel.setModifyAllowed(true);
        // Uses popupPanel, which only the device-selection branch of buildMibInfoPane creates, so
        // this is only callable after that build in that mode.
        popupPanel.header(null, null, "SNMP Settings");
        popupPanel.draggable(true);
        popupPanel.body(settingsPanel.getComponent());
        setPopupVisible(true);
    }

    @Override
    public void close() {
        if (popup != null) {
            popup.close();
        }
    }

    /**
     * Callback from the settings panels created with this as controller; any action, including one
     * other than ADD or UPDATE, ends by hiding the settings popup.
     */
    @Override
    public void invokeAction(ACTION action, SnmpDeviceAuth model) {
        if (action == ACTION.ADD || action == ACTION.UPDATE) {
            deviceAuth = model;
            // Starts a fresh context session with the new auth before forwarding it, so later tree
            // queries use the updated credentials.
            service.startContextSessionForAuth(this.deviceAuth);

            if (authChangeListener != null) {
                authChangeListener.invokeAction(action, model);
            }

            // Read before the popup is hidden below; a visible popup means the change came from
            // the device-selection flow, so the results panel gets the new auth and is re-run.
            if (isPopupVisible()) {
                this.resultsPanel.setDeviceAuth(this.deviceAuth);
                this.resultsPanel.initiate();
            }
        }
        setPopupVisible(false);
    }

    @Override
    public String validateAction(ACTION action, SnmpDeviceAuth model) {
        // Returns null for every action and model.
        return null;
    }

    public boolean isShowDeviceSelectionPanel() {
        return showDeviceSelectionPanel;
    }

    public void setShowDeviceSelectionPanel(boolean showDeviceSelectionPanel) {
        this.showDeviceSelectionPanel = showDeviceSelectionPanel;
    }

    public boolean isPopupVisible() {
        return popupVisible;
    }

    public void setPopupVisible(boolean popupVisible) {
        this.popupVisible = popupVisible;
    }

    public void setDeviceTabInitiated(boolean flag) {
	    // Resetting to false makes the next switch to the device tab open the settings popup
	    // again.
	    this.deviceTabInitiated = flag;
    }
}
