/*
 * Sets up a portal's pages and portlet states at startup, as an action runner whose run method
 * picks between a full build and a lighter repeat check. Each run fetches a Branding adapter by
 * the subclass's id and reapplies system defaults and portlet enable flags. If an import has
 * happened before and the run is not a revert to defaults, it only checks the login page, layout
 * conversion, details page, virtual host and organization portlets. Otherwise it builds common
 * settings and then calls the subclass's brandProduct. The protected page builders share the
 * branding and localeUtil fields, so they work only after run has assigned them.
 */
package com.obviro.netview.common.branding;

import com.obviro.common.binder.Factory;
import com.obviro.common.domain.IUnitOfWork;
import com.obviro.netview.app.Portlets;
import com.obviro.netview.app.core.domain.ContextMode;
import com.obviro.netview.common.EntityTablePreferences;
import com.obviro.nva.AdapterFactory;
import com.obviro.nva.branding.Branding;
import com.obviro.nva.branding.model.ColumnPos;
import com.obviro.nva.portal.PortalProps;
import com.obviro.nva.portal.PortalService;
import com.obviro.nva.portal.model.Layout;
import com.obviro.nva.portlet.IPortletIdentifier;
import com.obviro.nvcore.app.ActionRunnerType;
import com.obviro.nvcore.app.IActionRunner;
import com.obviro.synergy.dm.common.IDataRevisionService;
import com.obviro.web.component.util.LocaleUtil;
import com.google.common.collect.Maps;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import release.Development;

import static com.obviro.netview.app.Portlets.*;
import static com.obviro.nva.branding.LiferayPortlets.AMAZON_RANKINS;
import static com.obviro.nva.branding.LiferayPortlets.DATA_LISTS;
import static com.obviro.nva.branding.LiferayPortlets.HELLO_VELOCITY;
import static com.obviro.nva.branding.LiferayPortlets.HELLO_WORLD;
import static com.obviro.nva.branding.LiferayPortlets.LANGUAGE;
import static com.obviro.nva.branding.LiferayPortlets.LICENSE_MANAGER;
import static com.obviro.nva.branding.LiferayPortlets.MOBILE_DEVICE_RULES;
import static com.obviro.nva.branding.LiferayPortlets.MOBILE_DEVICE_RULES2;
import static com.obviro.nva.branding.LiferayPortlets.PLUGIN_INSTALL;
import static com.obviro.nva.branding.LiferayPortlets.SHOPPING;
import static com.obviro.nva.branding.LiferayPortlets.SIGN_IN;
import static com.obviro.nva.branding.LiferayPortlets.SITES_ADMIN;
import static com.obviro.nva.branding.LiferayPortlets.SITE_MAP;
import static com.obviro.nva.branding.LiferayPortlets.SITE_MEMBER_ADMIN;
import static com.obviro.nva.branding.LiferayPortlets.SITE_TEMPLATES;
import static com.obviro.nva.branding.LiferayPortlets.SOFTWARE_CATALOG;
import static com.obviro.nva.branding.LiferayPortlets.TRANSLATOR;
import static com.obviro.nva.branding.LiferayPortlets.UPDATE_MANAGER;
import static com.obviro.nva.branding.model.ColumnPos.ONE;
import static com.obviro.nva.branding.model.ColumnPos.TWO;
import static com.obviro.nva.branding.model.LayoutType.COLUMNS_1_2_1;
import static com.obviro.nva.branding.model.LayoutType.COLUMNS_2_i;
import static com.obviro.nva.branding.model.LayoutType.COLUMNS_2_ii;
import static com.obviro.nva.branding.model.LayoutType.COLUMNS_2_iii;
import static com.obviro.nva.branding.model.LayoutType.COLUMNS_3;
import static com.obviro.nva.branding.model.LayoutType.COLUMN_1;

/**
 * Subclasses supply the branding id and the product-specific build; everything else, including the
 * page builders below, is shared and overridable.
 */
public abstract class AbstractBranding implements IActionRunner {
    /**
     * Holds the same revision name that checkConversion passes as a literal to the revision
     * service.
     */
    static final String CONVERT_KEY = "layoutPrivateCnv";
    private static final Log LOG = LogFactory.getLog(AbstractBranding.class);

    /**
     * Assigned in run from AdapterFactory using getBrandingId; every helper here writes pages and
     * portlet states through it, so it is null until run starts.
     */
    protected Branding branding;
    /**
     * Set at the start of run from LocaleUtil.getInstance; page builders call getLocalizedNames on
     * it to get the per-locale names they pass with each page or portlet title.
     */
    protected LocaleUtil localeUtil;

    /**
     * Key passed to AdapterFactory.getBranding at the start of run; it is also read again for the
     * final debug message.
     */
    protected abstract String getBrandingId();

    /**
     * Called only on a first run or a revert, after removeUselessPortlets and updateCommon; if it
     * throws an Exception, run logs it, skips updateBrandingRun and returns false.
     */
    protected abstract void brandProduct() throws Exception;

    /**
     * Returns false only when the first-run branch throws an Exception; errors in the repeat
     * branch are logged and still give true. Example: an earlier import with type
     * REVERT_TO_DEFAULTS takes the full-build branch, as does any type when no import is recorded.
     */
    @Override
    public boolean run(ActionRunnerType type) {
        LOG.info("Running abstract branding: " + type);
        // Both fields are assigned before any builder can run, since brandProduct and the helpers
        // read them.
        this.localeUtil = LocaleUtil.getInstance();
        branding = AdapterFactory.getBranding(getBrandingId());
        // Runs on every call, before the branch is chosen, so both startup paths seed the terms of
        // use when required.
        branding.checkAndSeedTermsOfUseIfRequired();
        branding.setActionRunnerType(type);

        // These four steps run on both branches, ahead of the import check, so portlet enable
        // states are reapplied on every startup.
        disableSystemDefaults();
        disablePortlets();
        disableBrokenPortlets();
        disableEnableMediationPortlet();
        if (LOG.isDebugEnabled()) LOG.debug("calling hasImportedPreviously");
        // Example: a recorded import with type REVERT_TO_DEFAULTS fails the second test and falls
        // through to the full build; with no recorded import the type does not matter.
        if (branding.hasImportedPreviously() && type != ActionRunnerType.REVERT_TO_DEFAULTS) {
            // already branded
            checkLogin();
            if (LOG.isDebugEnabled()) LOG.debug("out of checkLogin");
            // Everything after checkLogin shares one Throwable handler; a throw from
            // processOnEveryStartup skips removeUselessPortlets, the virtual host update and the
            // organization portlet update for this run.
            try {
                checkConversion();
                processOnEveryStartup();
                removeUselessPortlets();

                // Properties are read once and used for both the virtual host check and the
                // organizations flag.
                PortalProps.IPortalProps props = AdapterFactory.getProperties();
                // On this path the virtual host is updated only when the properties report one is
                // set; the first-run path calls updateVirtualHost unconditionally through
                // updateCommon.
                if (props.isVirtualHostSet()) {
                    updateVirtualHost();
                }
                // The three site administration portlets are enabled when organizations are
                // enabled and disabled otherwise; this is only done on the repeat path.
                branding.updateStateForPortlets(props.isOrganizationsEnabled(),
                                                SITES_ADMIN, SITE_MEMBER_ADMIN, SITE_TEMPLATES);
            } catch (Throwable t) {
                // Logged and not rethrown, so run still returns true after a failed repeat check.
                LOG.error("Error creating branding", t);
            }
        } else {

            if (LOG.isDebugEnabled()) LOG.debug("initializing branding");
            // Only Exception is caught here; an Error thrown while building leaves run by
            // propagation rather than by returning false.
            try {
                // A revert wipes the existing branding before the same build a first run does.
                if (type == ActionRunnerType.REVERT_TO_DEFAULTS) {
                    branding.removeEverything();
                }

                // Called on both paths, so the listed portlets are turned off whether or not the
                // portal was branded before.
                removeUselessPortlets();

                // First branding run
                updateCommon();

                // Runs after the common community name, logo and virtual host settings have been
                // applied.
                brandProduct();
                // Reached only when every earlier step in this try succeeded, so a failed build
                // never calls updateBrandingRun.
                branding.updateBrandingRun();
            } catch (Exception e) {
                LOG.error("Exception branding product", e);
                // The caller sees false only for a failed first build or revert.
                return false;
            }
        }
        if (LOG.isDebugEnabled()) LOG.debug("Leaving Abstract Branding branding id = " + getBrandingId());

        // Also reached after a logged failure in the repeat branch.
        return true;

    }

    /**
     * Hook reached only from the repeat branch of run, after checkConversion; subclasses that
     * override it should keep the details page call or make it themselves.
     */
    protected void processOnEveryStartup() {
        // Note: This method is called on every startup so please try to limit work
        // in this method to only checking state. Any work done here should be idempotent.

        // Make sure the users details branding page is created
        createDetailsBranding();
    }

    /**
     * Consults the data revision service for revision 1 of the layout conversion; when it is not
     * current, converts layouts to public and private, saves revision 1 and commits the unit of
     * work. All failures are logged and swallowed, so run never sees them.
     */
    protected void checkConversion() {
        try {
            if (LOG.isDebugEnabled()) LOG.debug("checking conversion");
            IDataRevisionService rs = Factory.getInstance(IDataRevisionService.class);
            // The key and number here must match the saveRevision call below, or the conversion
            // would repeat on every startup.
            if (!rs.isCurrent("layoutPrivateCnv", 1)) {

                if (LOG.isDebugEnabled()) LOG.debug("converting version");
                // If this throws, saveRevision and commit are skipped and the next startup repeats
                // the check.
                branding.convertLayoutToPublicPrivate(true);

                // Saved only after the conversion returned, so a half-done conversion is not
                // marked current.
                rs.saveRevision("layoutPrivateCnv", 1);

                // The unit of work comes from Factory and is committed after the revision save, so
                // the saved revision is part of what commit covers.
                IUnitOfWork unitOfWork = Factory.getInstance(IUnitOfWork.class);
                unitOfWork.commit();

            } else {
                if (LOG.isDebugEnabled()) LOG.debug("revision is up to date");
            }

        } catch (Throwable t) {
            // Swallowed here, so run continues with processOnEveryStartup even when conversion
            // fails.
            LOG.error("Error", t);
        }
    }


    /**
     * disable portlets that have problems
     */
    protected void disableBrokenPortlets() {
        // Runs on both branches before the import check, so DATA_LISTS stays off after every
        // startup.
        branding.updateStateForPortlets(false, DATA_LISTS);
    }

    /**
     * remove portlets that are useless
     */
    protected void removeUselessPortlets() {
        // Called from both branches of run.
        if (LOG.isDebugEnabled()) LOG.debug("removing useless portlets");

        // One call with false turns off all eleven listed portlets.
        branding.updateStateForPortlets(false,
                                        HELLO_VELOCITY,
                                        AMAZON_RANKINS,
                                        SHOPPING,
                                        MOBILE_DEVICE_RULES,
                                        MOBILE_DEVICE_RULES2,
                                        PLUGIN_INSTALL,
                                        LICENSE_MANAGER,
                                        HELLO_WORLD,
                                        SOFTWARE_CATALOG,
                                        UPDATE_MANAGER,
                                        TRANSLATOR
        );
    }

    /**
     * disable portlets
     */
    protected void disablePortlets() {

        // A null or empty disabledPortlets array skips both calls below, including the one for
        // PWE3_SERVICES.
        if (Development.disabledPortlets != null && Development.disabledPortlets.length > 0) {
            // The listed portlets are enabled when development mode is on or the
            // development.testsuite system property is "true", and disabled otherwise. Example:
            // isEnabled false and the property unset gives false, so every listed portlet is
            // turned off.
            branding.updateStateForPortlets(Development.isEnabled || Boolean.getBoolean("development.testsuite"),
                                            Development.disabledPortlets);
            // Inside this block PWE3_SERVICES is turned off whatever the development settings are.
            branding.updateStateForPortlets(false, Portlets.PWE3_SERVICES);
        }

    }

    /**
     * Disable or enable the mediation portlet depending on property setting.
     */
    protected void disableEnableMediationPortlet() {

        // Reads medserver.support as a boolean, defaulting to Development.isEnabled when it is not
        // set, and enables or disables the mediation portlet to match.
        try {
            // Example: with the property absent and development mode off, medSupport is false and
            // the mediation portlet is disabled.
            boolean medSupport = AdapterFactory.getProperties().getAsBoolean("medserver.support", Development.isEnabled);
            branding.updateStateForPortlets(medSupport, Portlets.MEDIATION);
        } catch (Throwable e) {
            // don't care
        }
    }

    /**
     * Creates the user details branding.
     */
    protected void createDetailsBranding() {
        // Reached from processOnEveryStartup on each repeat startup.
        if (LOG.isDebugEnabled()) LOG.debug("creating details branding");
        // Delegates to a DefaultDetailsBranding instance obtained from Factory.
        Factory.getInstance(DefaultDetailsBranding.class).createDetailsBranding();
    }

    /**
     * Builds the default home page at /home with three portlets in column ONE and two in column
     * TWO; any failure is logged as a warning and not passed to the caller.
     */
    protected void homePage() throws Exception {

        try {
            String defaultName = "Home";
            String id = "home";
            // Uses getDefaultHomePage and addPortletNoDuplicate, where the other builders use
            // addPageLayout and addPortlet; names come from the navigation messages bundle with
            // Home as fallback.
            branding.getDefaultHomePage(defaultName,
                                        localeUtil.getLocalizedNames("localization.navigation_messages", id, defaultName))
                    .friendlyURL("/home")
                    .layoutType(COLUMNS_2_iii)
                    .addPortletNoDuplicate(ONE, GETTING_STARTED)
                    .addPortletNoDuplicate(ONE, ALARMS)
                    .addPortletNoDuplicate(ONE, MANAGED_RESOURCES)
                    .addPortletNoDuplicate(TWO, QUICK_NAVIGATION)
                    .addPortletNoDuplicate(TWO, SEARCH_BY_IP_OR_MAC_ADDRESS)
                    .commit();

        } catch (Throwable t) {
            LOG.warn("Error building home page", t);
        }
    }

    /**
     * Joins the catalina.base system property and each argument with the platform file separator.
     * Example: base /srv/app and arguments conf, x.xml give /srv/app/conf/x.xml on a Unix system;
     * no arguments give the base alone.
     */
    protected String buildPathFromBase(String... args) {
        StringBuilder sb = new StringBuilder();
        // If the property is unset, StringBuilder.append of a null String writes the text null.
        sb.append(System.getProperty("catalina.base"));
        for (String p : args) {
            sb.append(File.separator);
            sb.append(p);
        }
        return sb.toString();
    }

    /**
     * Called only from the repeat branch of run; creates the login page when the adapter reports
     * none, logging rather than propagating any failure.
     */
    protected void checkLogin() {
        if (LOG.isDebugEnabled()) LOG.debug("checkLogin");
        // A page found here skips createLoginPage entirely.
        if (!branding.hasLoginPage()) {
            if (LOG.isDebugEnabled()) LOG.debug("no login page found");
            try {
                if (LOG.isDebugEnabled()) LOG.debug("calling createLoginPage");
                // createLoginPage checks hasLoginPage again itself, so it can also be called on
                // its own.
                createLoginPage();
            } catch (Throwable t) {
                LOG.error("Error", t);
            }
        } else {
            LOG.debug("brandingHasLoginPage returned true");
        }
        if (LOG.isDebugEnabled()) LOG.debug("Leaving checkLogin");
    }

    /**
     * Adds a single-column login page at /login with the SIGN_IN portlet, only when hasLoginPage
     * reports none; otherwise it just logs.
     */
    protected void createLoginPage() throws Exception {
        LOG.info("Creating login page");
        if (!branding.hasLoginPage()) {
            LOG.info("Adding login page");
            String defaultName = "Login";
            String id = "login";
            // Passes false for the third argument where every other page builder here passes true;
            // hidden is applied on the builder after the portlet is added and before commit.
            branding.addPageLayout(defaultName,
                                   localeUtil.getLocalizedNames("localization.navigation_messages", id, defaultName),
                                   false, "/login", COLUMN_1)
                    .addPortlet(ColumnPos.ONE, SIGN_IN).hidden(Boolean.TRUE).commit();
        } else {
            LOG.info("login page already exists");
        }

    }

    /**
     * Runs on every startup before the import check, so both settings are reapplied each time.
     */
    protected void disableSystemDefaults() {

        // Both calls go through the portal service from AdapterFactory rather than through the
        // branding adapter.
        PortalService ps = AdapterFactory.getPortal();
        // stop creation of new account
        ps.setAnonymousAccountCreation(false);

        // disable application menu by default
        ps.setApplicationMenuPortlets(new IPortletIdentifier[0]);

    }

    /**
     * Called only on a first run or revert, before brandProduct. Example: a null previous branding
     * id, or one without the substring RCSynergy, renames the default community and deletes the
     * portal logo; an id containing it skips both.
     */
    protected void updateCommon() {
        try {
            // The null test comes first, so indexOf is never called on a null id.
            if (branding.getPreviousBrandingId() == null ||
                branding.getPreviousBrandingId().indexOf("RCSynergy") == -1) {
                branding.updateDefaultCommunityName("RC Synergy");
                branding.deletePortalLogo();
            }

            // Runs whatever the previous branding id was.
            updateVirtualHost();
        } catch (Throwable t) {
            // Failures are printed to standard error rather than logged, and run still goes on to
            // brandProduct.
            t.printStackTrace();
        }
    }

    /**
     * Uses the configured computer address as the virtual host; a null address does nothing and
     * any failure from the adapter is ignored.
     */
    protected void updateVirtualHost() {
        // define the virtual host we need from the configured computer address
        String ipAddress = AdapterFactory.getProperties().getComputerAddress();
        // Without a configured address the existing virtual host is left unchanged.
        if (ipAddress != null) {
            try {
                branding.updateVirtualHost(ipAddress);
            } catch (Throwable t) {
                // just going to do our best here.
            }
        }

    }

    //
    // Different page builders
    //

    protected void configManagementPage() throws Exception {

        // Builds the Configuration Management top page at /cfm/cfgmgmt and a Compliance child
        // under it; prefsResource carries localized titles, a column list and a filter for the
        // managed resources portlet.
        Map<String, Object> prefsResource = Maps.newHashMap();
        String defaultName = "Managed Resources";
        // The key for the portlet title is the portlet id plus .cfg_mgmt, looked up in the portlet
        // messages bundle with the default name as fallback.
        String id = Portlets.MANAGED_RESOURCES.getPortletId() + ".cfg_mgmt";
        addTitlePreferences(prefsResource, defaultName,
                            localeUtil.getLocalizedNames("localization.portlet_messages", id, defaultName));
        // Stored as a String array under the key built from C, so the six column ids are kept in
        // this order.
        String[] cols = {"RedCell.Config.EquipmentManager_HealthStatus",
                         "RedCell.Config.EquipmentManager_Name",
                         "RedCell.Config.EquipmentManager_FirmwareVersion",
                         "RedCell.Config.EquipmentManager_LastBackup",
                         "RedCell.Config.EquipmentManager_NextBackup",
                         "RedCell.Config.EquipmentManager_NextDeploy"};
        // keyFor is always called with false in this class; the same keys are reused by the other
        // builders.
        prefsResource.put(EntityTablePreferences.keyFor("C", false), cols);
        prefsResource.put(EntityTablePreferences.keyFor("DF", false),
                          "com.obviro.redcell.inventory.base.InvFilterData::CfgManagedResource");

        // Sets the configuration files portlet to listen mode with EquipmentManager under the
        // ET2L4 key; configurationPage builds the same page but adds CONFIGURATION_FILES without
        // these preferences.
        Map<String, Object> prefsConfig = Maps.newHashMap();
        prefsConfig.put(EntityTablePreferences.keyFor("CM", false), ContextMode.LISTEN.value());
        prefsConfig.put(EntityTablePreferences.keyFor("ET2L4", false), "EquipmentManager");

        defaultName = "Configuration Management";
        id = "configmanagement";
        // The committed layout is kept as the parent for the Compliance child page below.
        Layout cm =
                branding.addPageLayout(defaultName, localeUtil.getLocalizedNames("localization.navigation_messages", id, defaultName),
                                       true,
                                       "/cfm/cfgmgmt",
                                       COLUMNS_2_iii)
                        .addPortlet(ColumnPos.ONE, MANAGED_RESOURCES, prefsResource)
                        .addPortlet(ColumnPos.TWO, CONFIGURATION_FILES, prefsConfig)
                        .addPortlet(ColumnPos.ONE, CONFIGURATION_ALARMS)
                        .addPortlet(ColumnPos.TWO, IMAGE_REPOSITORY)
                        .addPortlet(ColumnPos.ONE, CONFIGURATION_MANAGEMENT_SCHEDULE)
                        .addPortlet(ColumnPos.TWO, FILE_SERVERS)
                        .commit();

        // Each compliance portlet gets its own map so titles and filters do not mix between the
        // four instances.
        Map<String, Object> prefsCompSchedule = Maps.newHashMap();
        defaultName = "Compliance Schedules";
        id = Portlets.SCHEDULES.getPortletId() + ".compliance.schedules";
        addTitlePreferences(prefsCompSchedule, defaultName,
                            localeUtil.getLocalizedNames("localization.portlet_messages", id, defaultName));
        prefsCompSchedule.put(EntityTablePreferences.keyFor("DF", false),
                              "com.obviro.redcell.inventory.base.InvFilterData::ProscanSchedules");

        Map<String, Object> prefsCompAlarm = Maps.newHashMap();
        defaultName = "Compliance Alarms";
        id = Portlets.ALARMS.getPortletId() + ".compliance.alarms";
        addTitlePreferences(prefsCompAlarm, defaultName,
                            localeUtil.getLocalizedNames("localization.portlet_messages", id, defaultName));
        prefsCompAlarm.put(EntityTablePreferences.keyFor("DF", false),
                           "com.obviro.redcell.inventory.base.InvFilterData::ProscanAlarm");

        Map<String, Object> prefsCompGroup = Maps.newHashMap();
        defaultName = "Compliance Policy Groups";
        id = Portlets.ACTION_GROUPS + ".compliance.groups";
        addTitlePreferences(prefsCompGroup, defaultName,
                            localeUtil.getLocalizedNames("localization.portlet_messages", id, defaultName));
        prefsCompGroup.put(EntityTablePreferences.keyFor("DF", false),
                           "com.obviro.redcell.inventory.base.InvFilterData::ProscanPolicyGroup");

        Map<String, Object> prefsProscan = Maps.newHashMap();
        defaultName = "Compliance Policies / Proscan";
        id = Portlets.COMPLIANCE_POLICIES + ".compliance.proscan";
        addTitlePreferences(prefsProscan, defaultName,
                            localeUtil.getLocalizedNames("localization.portlet_messages", id, defaultName));
        // The child uses friendly URL /cfm/compliance, the same URL compliancePage uses for its
        // top-level Compliance page.
        defaultName = "Compliance";
        id = "compliance";
        // Four portlets go on the child page: action groups and compliance policies with schedules
        // in column ONE, alarms in column TWO.
        branding.addChildPageLayout(cm, defaultName,
                                    localeUtil.getLocalizedNames("localization.navigation_messages", id, defaultName), true,
                                    "/cfm/compliance",
                                    COLUMNS_2_iii)
                .addPortlet(ColumnPos.ONE, ACTION_GROUPS, prefsCompGroup)
                .addPortlet(ColumnPos.TWO, ALARMS, prefsCompAlarm)
                .addPortlet(ColumnPos.ONE, COMPLIANCE_POLICIES, prefsProscan)
                .addPortlet(ColumnPos.ONE, SCHEDULES, prefsCompSchedule)
                .commit();


    }

    /**
     * Builds the Resources page at /cm/resources with a Discover child at /cm/discovery; the
     * managed resources table gets eight columns and a MIPP value of 12.
     */
    protected void resourcesPage() throws Exception {

        Map<String, Object> prefs = Maps.newHashMap();
        String[] cols = {"RedCell.Config.EquipmentManager_HealthStatus",
                         "RedCell.Config.EquipmentManager_Name",
                         "RedCell.Config.EquipmentManager_IPAddress",
                         "RedCell.Config.EquipmentManager_Vendor",
                         "RedCell.Config.EquipmentManager_Model",
                         "RedCell.Config.EquipmentManager_AdministrativeState",
                         "TA_Exporter_Registered",
                         "EM_EquipmentAlarm_AlarmSeverity"};
        prefs.put(EntityTablePreferences.keyFor("C", false), cols);
        prefs.put(EntityTablePreferences.keyFor("MIPP", false), "12");
        // Interfaces listen for an EquipmentManager context, as the configuration files portlet
        // does in configManagementPage.
        Map<String, Object> ifPrefs = Maps.newHashMap();
        ifPrefs.put(EntityTablePreferences.keyFor("CM", false), ContextMode.LISTEN.value());
        ifPrefs.put(EntityTablePreferences.keyFor("ET2L4", false), "EquipmentManager");
        // The page uses COLUMNS_2_iii, with managed resources and connected devices in column ONE
        // and the remaining four portlets in column TWO.
        String defaultName = "Resources";
        String id = "resources";
        Layout cm = branding.addPageLayout(defaultName, localeUtil.getLocalizedNames("localization.navigation_messages", id, defaultName),
                                           true,
                                           "/cm/resources",
                                           COLUMNS_2_iii)
                             .addPortlet(ColumnPos.ONE, MANAGED_RESOURCES, prefs)
                             .addPortlet(ColumnPos.TWO, PORTS)
                             .addPortlet(ColumnPos.TWO, INTERFACES, ifPrefs)
                             .addPortlet(ColumnPos.ONE, CONNECTED_DEVICES)
                             .addPortlet(ColumnPos.TWO, SEARCH_BY_IP_OR_MAC_ADDRESS)
                             .addPortlet(TWO, new IPortletIdentifier() {
                                 // This inline identifier gives the same values as
                                 // createPortletIdentifier called with Network Tools, 8801 and
                                 // NETTOOLS.
                                 public boolean isInstance() {
                                     return true;
                                 }

                                 public String getTitle() {
                                     return "Network Tools";
                                 }

                                 // Follows the id, underscore, name, _WAR_netview pattern that
                                 // createPortletIdentifier builds.
                                 public String getResolvedId() {
                                     return "8801_NETTOOLS_WAR_netview";
                                 }

                                 public String getPortletId() {
                                     return "8801";
                                 }
                             })
                             .commit();

        // pages under the resource management

        Map<String, Object> discoverPrefs = Maps.newHashMap();
        // The Discover child gives its discovery profiles portlet a MIPP value of 10;
        // AUTHENTICATIONS gets no preferences.
        discoverPrefs.put(EntityTablePreferences.keyFor("MIPP", false), "10");

        // discoveryPage builds a separate top-level Discover page at /discovery with the same two
        // portlets and no preferences.
        defaultName = "Discover";
        id = "discover";
        // Nested under the Resources layout returned by the commit above.
        branding.addChildPageLayout(cm, defaultName,
                                    localeUtil.getLocalizedNames("localization.navigation_messages", id, defaultName), true,
                                    "/cm/discovery",
                                    COLUMN_1)
                .addPortlet(ColumnPos.ONE, DISCOVERY_PROFILES, discoverPrefs)
                .addPortlet(ColumnPos.ONE, AUTHENTICATIONS)
                .commit();
        // end Discovery


    }

    /**
     * Builds the Performance page at /pm/performance with two children: Monitor Dashboard at
     * /pm/dash and Dashboard Management at /pm/dashmgmt.
     */
    protected void performancePage() throws Exception {

        // Main monitor page
        String defaultName = "Performance";
        // The message key for the page name; the default name above is the fallback.
        String id = "performance";
        // Twelve Top N portlets are placed round-robin over columns ONE, TWO and THREE, four each.
        // The isTopLevel flag is true for CPU, memory, ping and the two VRF packet loss portlets,
        // and false for the port based ones.
        Layout pm =
                branding.addPageLayout(defaultName, localeUtil.getLocalizedNames("localization.navigation_messages", id, defaultName),
                                       true,
                                       "/pm/performance",
                                       COLUMNS_3)
                        .addPortlet(ColumnPos.ONE, TOP_CPU_UTILIZATION, getTopNPrefs("com.obviro.broadscope.dsi.EqPerf_CpuUtilPct", true))
                        .addPortlet(ColumnPos.TWO, TOP_MEMORY_UTILIZATION, getTopNPrefs("com.obviro.broadscope.dsi.EqPerf_MemUtilPct", true))
                        .addPortlet(ColumnPos.THREE, TOP_PING_RESPONSE_SLOWEST,
                                    getTopNPrefs("com.obviro.broadscope.dsi.EqPerf_PingRTT", true))
                        .addPortlet(ColumnPos.ONE, TOP_INTERFACE_BANDWIDTH,
                                    getTopNPrefs("com.obviro.broadscope.dsi.PortPerf_BWUtilPct", false))
                        .addPortlet(ColumnPos.TWO, TOP_BANDWIDTH_RECEIVED_BPS,
                                    getTopNPrefs("com.obviro.broadscope.dsi.PortPerf_BWRecvBPS", false))
                        .addPortlet(ColumnPos.THREE, TOP_BANDWIDTH_TRANSMITTED_BPS,
                                    getTopNPrefs("com.obviro.broadscope.dsi.PortPerf_BWXmitBPS", false))
                        .addPortlet(ColumnPos.ONE, TOP_PACKET_LOSS,
                                    getTopNPrefs("com.obviro.broadscope.dsi.PortPerf_PktLossPct", false))
                        .addPortlet(ColumnPos.TWO, TOP_INGRESS_PACKET_LOSS,
                                    getTopNPrefs("com.obviro.broadscope.dsi.VRF_PacketLossDS", true))
                        .addPortlet(ColumnPos.THREE, TOP_EGRESS_PACKET_LOSS,
                                    getTopNPrefs("com.obviro.broadscope.dsi.VRF_PacketLossSD", true))
                        .addPortlet(ColumnPos.ONE, TOP_INTERFACE_ERRORS,
                                    getTopNPrefs("com.obviro.broadscope.dsi.PortPerf_Errors", false))
                        .addPortlet(ColumnPos.TWO, TOP_INPUT_ERRORS,
                                    getTopNPrefs("com.obviro.broadscope.dsi.PortPerf_InErrors", false))
                        .addPortlet(ColumnPos.THREE, TOP_OUTPUT_ERRORS,
                                    getTopNPrefs("com.obviro.broadscope.dsi.PortPerf_OutErrors", false))
                        .commit();

        // The dashboard portlet gets view.locator DefNetworkDashboard plus localized titles;
        // networkManagementPage builds the same preferences.
        Map<String, Object> dashboardPrefs = Maps.newHashMap();
        dashboardPrefs.put("view.locator", "DefNetworkDashboard");
        defaultName = "Network Status Dashboard";
        // The title key is the dashboard portlet id plus .network_status_dashboard.
        id = Portlets.PERFORMANCE_DASHBOARD.getPortletId() + ".network_status_dashboard";
        addTitlePreferences(dashboardPrefs, defaultName,
                            localeUtil.getLocalizedNames("localization.portlet_messages", id, defaultName));
        defaultName = "Monitor Dashboard";
        id = "monitordashboard";
        // Both children hang off the Performance layout committed above.
        branding.addChildPageLayout(pm, defaultName,
                                    localeUtil.getLocalizedNames("localization.navigation_messages", id, defaultName), true,
                                    "/pm/dash", COLUMN_1)
                .addPortlet(ColumnPos.ONE, PERFORMANCE_DASHBOARD, dashboardPrefs)
                .commit();

        // dashboard management
        defaultName = "Dashboard Management";
        id = "dashboards";
        // The dashboard views portlet gets a MIPP value of 15.
        Map<String, Object> dashPrefs = Maps.newHashMap();
        dashPrefs.put(EntityTablePreferences.keyFor("MIPP", false), "15");
        branding.addChildPageLayout(pm, defaultName,
                                    localeUtil.getLocalizedNames("localization.navigation_messages", id, defaultName), true,
                                    "/pm/dashmgmt", COLUMN_1)
                .addPortlet(ColumnPos.ONE, DASHBOARD_VIEWS, dashPrefs)
                .commit();

    }

    /**
     * Adds a Top N child at /pm/topn under a parent the caller supplies; performancePage does not
     * call it.
     */
    protected void performanceTopN(Layout pm) throws Exception {
        String defaultName = "Top N";
        // Ten portlets alternate between columns ONE and TWO with no preferences, including disk
        // utilization and problem nodes, which are not on the Performance page.
        String id = "topn";
        branding.addChildPageLayout(pm, defaultName,
                                    localeUtil.getLocalizedNames("localization.navigation_messages", id, defaultName), true,
                                    "/pm/topn",
                                    COLUMNS_2_i)
                .addPortlet(ColumnPos.ONE, TOP_PING_RESPONSE_SLOWEST)
                .addPortlet(ColumnPos.TWO, TOP_INTERFACE_BANDWIDTH)
                .addPortlet(ColumnPos.ONE, TOP_INTERFACE_ERRORS)
                .addPortlet(ColumnPos.TWO, TOP_CPU_UTILIZATION)
                .addPortlet(ColumnPos.ONE, TOP_MEMORY_UTILIZATION)
                .addPortlet(ColumnPos.TWO, TOP_DISK_UTILIZATION)
                .addPortlet(ColumnPos.ONE, TOP_BANDWIDTH_RECEIVED_BPS)
                .addPortlet(ColumnPos.TWO, TOP_BANDWIDTH_TRANSMITTED_BPS)
                .addPortlet(ColumnPos.ONE, TOP_PACKET_LOSS)
                .addPortlet(ColumnPos.TWO, TOP_PROBLEM_NODES)
                .commit();

    }

    /**
     * Builds the Alarms / Events page at /am/alarms and a Hierarchical View child at /am/mgmt.
     */
    protected void alarmsPage() throws Exception {

        // Main alarm page
        String defaultName = "Alarms / Events";
        String id = "alarms";
        Layout alarms = branding.addPageLayout(defaultName,
                                               localeUtil.getLocalizedNames("localization.navigation_messages", id, defaultName),
                                               true,
                                               "/am/alarms",
                                               COLUMN_1)
                                .addPortlet(ColumnPos.ONE, ALARMS)
                                .addPortlet(ColumnPos.ONE, EVENT_HISTORY)
                                .commit();

        // topologyPage builds a similar child with key topologymgmtview at /topology/mgmt, with
        // SYSTEM_TOPOLOGY where this page has HIERARCHICAL_VIEW_MANAGER.
        defaultName = "Hierarchical View";
        id = "hierarchicalview";
        // These preferences apply only to the ALARMS portlet on the child page: listen mode for
        // Container, Alarms.ContextDisabled false and EM_COUNTS_NOCHART true, all as strings.
        Map<String, Object> prefs = Maps.newHashMap();
        prefs.put(EntityTablePreferences.keyFor("CM", false), ContextMode.LISTEN.value());
        prefs.put(EntityTablePreferences.keyFor("ET2L4", false), "Container");
        prefs.put(EntityTablePreferences.keyFor("Alarms.ContextDisabled", false), "false");
        prefs.put(EntityTablePreferences.keyFor("EM_COUNTS_NOCHART", false), "true");
        branding.addChildPageLayout(alarms, defaultName,
                                    localeUtil.getLocalizedNames("localization.navigation_messages", id, defaultName), true,
                                    "/am/mgmt",
                                    COLUMNS_2_ii)
                .addPortlet(ColumnPos.ONE, HIERARCHICAL_VIEW)
                .addPortlet(ColumnPos.TWO, ALARMS, prefs)
                .addPortlet(ColumnPos.ONE, HIERARCHICAL_VIEW_MANAGER)
                .commit();

    }

    /**
     * Single-column Reports page at /reports holding reports and report templates.
     */
    protected void reportsPage() throws Exception {

        // Main reports page
        String defaultName = "Reports";
        String id = "reports";
        branding.addPageLayout(defaultName,
                               localeUtil.getLocalizedNames("localization.navigation_messages", id, defaultName),
                               true,
                               "/reports",
                               COLUMN_1)
                .addPortlet(ColumnPos.ONE, REPORTS)
                .addPortlet(ColumnPos.ONE, REPORT_TEMPLATES)
                .commit();

    }

    /**
     * networkViewPage and topologyPage both use friendly URL /topology for their top-level page.
     */
    protected void networkViewPage() throws Exception {

        // Main network view page
        String defaultName = "Network View";
        String id = "networkview";
        branding.addPageLayout(defaultName,
                               localeUtil.getLocalizedNames("localization.navigation_messages", id, defaultName),
                               true,
                               "/topology",
                               COLUMN_1)
                .addPortlet(ColumnPos.ONE, SYSTEM_TOPOLOGY)
                .commit();

    }

    /**
     * Builds the Services page at /services and three children: Customers, Allocation and Action
     * Items.
     */
    protected void servicesPage() throws Exception {

        // Both names are reassigned before each use; each portlet and page takes the latest
        // values.
        String defaultName = null;
        String id = null;
        // The three SERVICES maps differ only in localized title and filter; the top-level one
        // also sets MI to 200.
        Map<String, Object> prefsVPN = Maps.newHashMap();
        defaultName = "VPN Services";
        id = Portlets.SERVICES.getPortletId() + ".vpn_services";
        addTitlePreferences(prefsVPN, defaultName,
                            localeUtil.getLocalizedNames("localization.portlet_messages", id, defaultName));
        prefsVPN.put(EntityTablePreferences.keyFor("DF", false),
                     "com.obviro.redcell.inventory.base.InvFilterData::1TkT7-zs3G03-2v2.8448");
        Map<String, Object> prefsVRF = Maps.newHashMap();
        defaultName = "VRF Services";
        id = Portlets.SERVICES.getPortletId() + ".vrf_services";
        addTitlePreferences(prefsVRF, defaultName,
                            localeUtil.getLocalizedNames("localization.portlet_messages", id, defaultName));
        prefsVRF.put(EntityTablePreferences.keyFor("DF", false),
                     "com.obviro.redcell.inventory.base.InvFilterData::1TkT7-zs3G03-763.472");

        Map<String, Object> prefsTop = Maps.newHashMap();
        defaultName = "Top-Level Services";
        id = Portlets.SERVICES.getPortletId() + ".top_level_services";
        addTitlePreferences(prefsTop, defaultName,
                            localeUtil.getLocalizedNames("localization.portlet_messages", id, defaultName));
        prefsTop.put(EntityTablePreferences.keyFor("DF", false),
                     "com.obviro.redcell.inventory.base.InvFilterData::Ti2r7-J10G03-EzI.6");
        prefsTop.put(EntityTablePreferences.keyFor("MI", false), "200");

        defaultName = "Services";
        id = "services";
        // SERVICES is added three times: once in column ONE with prefsTop, twice in column TWO
        // with the VPN and VRF preferences, so each instance shows its own title and filter.
        Layout parent = branding.addPageLayout(defaultName,
                                               localeUtil.getLocalizedNames("localization.navigation_messages", id, defaultName),
                                               true,
                                               "/services",
                                               COLUMNS_2_i)
                                .addPortlet(ColumnPos.ONE, SERVICES, prefsTop)
                                .addPortlet(ColumnPos.ONE, SERVICE_TEMPLATES)
                                .addPortlet(ColumnPos.TWO, SERVICES, prefsVPN)
                                .addPortlet(ColumnPos.TWO, SERVICES, prefsVRF)
                                .commit();

        // The same map instance is passed to customers, managed resources and work orders; ports
        // gets no preferences.
        Map<String, Object> cprefs = Maps.newHashMap();
        cprefs.put(EntityTablePreferences.keyFor("MIPP", false), "10");
        defaultName = "Customers";
        id = "customers";
        branding.addChildPageLayout(parent, defaultName,
                                    localeUtil.getLocalizedNames("localization.navigation_messages", id, defaultName), true,
                                    "/services/ctu",
                                    COLUMNS_2_i)
                .addPortlet(ColumnPos.ONE, CUSTOMERS, cprefs)
                .addPortlet(ColumnPos.TWO, MANAGED_RESOURCES, cprefs)
                .addPortlet(ColumnPos.ONE, WORK_ORDERS, cprefs)
                .addPortlet(ColumnPos.TWO, PORTS)
                .commit();

        // Allocation gives pools and subnets a MIPP value of 10 from one shared map.
        Map<String, Object> prefs = Maps.newHashMap();
        prefs.put(EntityTablePreferences.keyFor("MIPP", false), "10");
        defaultName = "Allocation";
        id = "allocation";
        branding.addChildPageLayout(parent, defaultName,
                                    localeUtil.getLocalizedNames("localization.navigation_messages", id, defaultName), true,
                                    "/services/alloc",
                                    COLUMN_1)
                .addPortlet(ColumnPos.ONE, POOLS, prefs)
                .addPortlet(ColumnPos.ONE, SUBNETS, prefs)
                .commit();

        // Two ACTION_ITEMS instances share a page; only this first one has MyItemsPref set to
        // true.
        Map<String, Object> myActionItemsPrefs = Maps.newHashMap();
        myActionItemsPrefs.put(EntityTablePreferences.keyFor("MIPP", false), "10");
        defaultName = "My Action Items";
        id = Portlets.ACTION_ITEMS.getPortletId() + ".my_action_items";
        addTitlePreferences(myActionItemsPrefs, defaultName,
                            localeUtil.getLocalizedNames("localization.portlet_messages", id, defaultName));
        myActionItemsPrefs.put("MyItemsPref", "true");
        Map<String, Object> actionItemsPrefs = Maps.newHashMap();
        defaultName = "Action Items";
        id = Portlets.ACTION_ITEMS.getPortletId() + ".action_items";
        addTitlePreferences(actionItemsPrefs, defaultName,
                            localeUtil.getLocalizedNames("localization.portlet_messages", id, defaultName));
        actionItemsPrefs.put(EntityTablePreferences.keyFor("MIPP", false), "10");
        // The page name reuses Action Items but looks it up under the navigation key actionitems,
        // not the portlet title key.
        defaultName = "Action Items";
        id = "actionitems";
        branding.addChildPageLayout(parent, defaultName,
                                    localeUtil.getLocalizedNames("localization.navigation_messages", id, defaultName), true,
                                    "/services/actions",
                                    COLUMN_1)
                .addPortlet(ColumnPos.ONE, ACTION_ITEMS, myActionItemsPrefs)
                .addPortlet(ColumnPos.ONE, ACTION_ITEMS, actionItemsPrefs)
                .commit();

    }

    /**
     * Standalone Discover page at /discovery with discovery profiles and authentications in a
     * single column.
     */
    protected void discoveryPage() throws Exception {

        // Main discovery page
        String defaultName = "Discover";
        String id = "discover";
        branding.addPageLayout(defaultName,
                               localeUtil.getLocalizedNames("localization.navigation_messages", id, defaultName),
                               true,
                               "/discovery",
                               COLUMN_1)
                .addPortlet(ColumnPos.ONE, DISCOVERY_PROFILES)
                .addPortlet(ColumnPos.ONE, AUTHENTICATIONS)
                .commit();

    }

    /**
     * Builds the Settings page at /settings/settings and seven children: Audit, Alarm Definitions,
     * Groups & Locations, Monitor Management, Schedules, Server Configuration and Site Map.
     */
    protected void adminPage() throws Exception {
        // The language portlet takes a String-valued map: displayStyle 1 and the concatenated
        // language codes from localeUtil.
        Map<String, String> languagePreferences = new HashMap<String, String>();
        languagePreferences.put("displayStyle", "1");
        languagePreferences.put("languageIds", localeUtil.getConcatenatedLangCodeString());

        String defaultName = "Settings";
        String id = "settings";
        Layout admin = branding.addPageLayout(defaultName,
                                              localeUtil.getLocalizedNames("localization.navigation_messages", id, defaultName),
                                              true,
                                              "/settings/settings",
                                              COLUMNS_2_ii)
                               .addPortlet(ColumnPos.ONE, APPLICATION_CONFIGURATION_SETTINGS)
                               .addPortlet(ColumnPos.TWO, COMMON_SETUP_TASKS)
                               .addPortlet(ColumnPos.ONE, LANGUAGE, languagePreferences)
                               .addPortlet(ColumnPos.TWO, AUTHENTICATIONS)
                               .commit();

        // This map, with MIPP 15, is reused for both the Audit trail and Schedules portlets.
        Map<String, Object> prefs = Maps.newHashMap();
        prefs.put(EntityTablePreferences.keyFor("MIPP", false), "15");
        defaultName = "Audit";
        id = "audit";
        branding.addChildPageLayout(admin, defaultName,
                                    localeUtil.getLocalizedNames("localization.navigation_messages", id, defaultName), true,
                                    "/settings/audit",
                                    COLUMN_1)
                .addPortlet(ColumnPos.ONE, AUDIT_TRAIL, prefs)
                .commit();

        // The Alarm Definitions child is the only one using COLUMNS_1_2_1, with both portlets in
        // column ONE.
        defaultName = "Alarm Definitions";
        id = "alarmdefinitions";
        branding.addChildPageLayout(admin, defaultName,
                                    localeUtil.getLocalizedNames("localization.navigation_messages", id, defaultName), true,
                                    "/settings/defrules",
                                    COLUMNS_1_2_1)
                .addPortlet(ColumnPos.ONE, EVENT_DEFINITIONS)
                .addPortlet(ColumnPos.ONE, VARIABLE_BINDING_DEFINITIONS)
                .commit();

        defaultName = "Groups & Locations";
        id = "groupslocations";
        branding.addChildPageLayout(admin, defaultName,
                                    localeUtil.getLocalizedNames("localization.navigation_messages", id, defaultName), true,
                                    "/settings/group_loc",
                                    COLUMNS_2_i)
                .addPortlet(ColumnPos.ONE, MANAGED_RESOURCE_GROUPS)
                .addPortlet(ColumnPos.TWO, LOCATIONS)
                .addPortlet(ColumnPos.ONE, VENDORS)
                .addPortlet(ColumnPos.TWO, CONTACTS)
                .commit();

        // Monitor Management uses its own map with the same MIPP value as the Audit map.
        defaultName = "Monitor Management";
        id = "monitors";
        Map<String, Object> monitorPrefs = Maps.newHashMap();
        monitorPrefs.put(EntityTablePreferences.keyFor("MIPP", false), "15");
        branding.addChildPageLayout(admin, defaultName,
                                    localeUtil.getLocalizedNames("localization.navigation_messages", id, defaultName), true,
                                    "/settings/monitors",
                                    COLUMN_1)
                .addPortlet(ColumnPos.ONE, RESOURCE_MONITORS, monitorPrefs)
                .commit();

        // Schedules reuses the Audit page's prefs map rather than a fresh one.
        defaultName = "Schedules";
        id = "schedules";
        branding.addChildPageLayout(admin, defaultName,
                                    localeUtil.getLocalizedNames("localization.navigation_messages", id, defaultName), true,
                                    "/settings/schedules",
                                    COLUMN_1)
                .addPortlet(ColumnPos.ONE, SCHEDULES, prefs)
                .commit();

        defaultName = "Server Configuration";
        id = "serverconf";
        branding.addChildPageLayout(admin, defaultName,
                                    localeUtil.getLocalizedNames("localization.navigation_messages", id, defaultName), true,
                                    "/settings/server",
                                    COLUMN_1)
                .addPortlet(ColumnPos.ONE, APPLICATION_SERVER_STATISTICS)
                .commit();

        defaultName = "Site Map";
        id = "sitemap";
        // SITE_MAP comes from the statically imported portlet constants rather than the
        // application's own portlet set.
        branding.addChildPageLayout(admin, defaultName,
                                    localeUtil.getLocalizedNames("localization.navigation_messages", id, defaultName), true,
                                    "/settings/sitemap",
                                    COLUMN_1)
                .addPortlet(ColumnPos.ONE, SITE_MAP)
                .commit();


    }

    /**
     * Builds a page at /navtoportlet with four portlets in one column, using the addPageLayout
     * overload with a trailing true, which only this method and tutorialPages pass.
     */
    protected void navigateToPortletHiddenPage() throws Exception {
        // Hidden navigate-to-portlet page
        String defaultName = "Navigate to Portlet";
        String id = "navigatetoportlet";
        branding.addPageLayout(defaultName,
                               localeUtil.getLocalizedNames("localization.navigation_messages", id, defaultName),
                               true,
                               "/navtoportlet",
                               COLUMN_1, true)
                .addPortlet(ColumnPos.ONE, EVENT_HISTORY)
                .addPortlet(ColumnPos.ONE, ALARMS)
                .addPortlet(ColumnPos.ONE, TRAFFIC_FLOW_ENDPOINTS)
                .addPortlet(ColumnPos.ONE, TRAFFIC_FLOW_EXPORTERS_BY_MANAGED_EQUIPMENT)
                .commit();
    }

    /**
     * Builds four tutorial pages, each with the TUTORIAL portlet on top of one working portlet:
     * /authtutorial1, /disctutorial2, /tfaregtutorial3 and /performancetutorial.
     */
    protected void tutorialPages() throws Exception {
        String defaultName = "Authentication Tutorial";
        String id = "step1auth";
        // One map is reused for all four pages; each page is committed before the map is cleared
        // and refilled for the next.
        Map<String, String> entityType = Maps.newHashMap();

        entityType.put("tutorialEntityType", "auth.tutorial.settings");
        branding.addPageLayout(defaultName,
                               localeUtil.getLocalizedNames("localization.navigation_messages", id, defaultName),
                               true,
                               "/authtutorial1",
                               COLUMN_1, true)
                .addPortlet(ColumnPos.ONE, TUTORIAL, entityType)
                .addPortlet(ColumnPos.ONE, AUTHENTICATIONS)
                .commit();


        defaultName = "Discovery Tutorial";
        id = "step2disc";
        // Clearing first leaves tutorialEntityType as the only entry for each page.
        entityType.clear();
        entityType.put("tutorialEntityType", "discover.tutorial.settings");
        branding.addPageLayout(defaultName,
                               localeUtil.getLocalizedNames("localization.navigation_messages", id, defaultName),
                               true,
                               "/disctutorial2",
                               COLUMN_1, true)
                .addPortlet(ColumnPos.ONE, TUTORIAL, entityType)
                .addPortlet(ColumnPos.ONE, DISCOVERY_PROFILES)
                .commit();

        defaultName = "TFA Registration Tutorial";
        id = "step3tfareg";
        entityType.clear();
        entityType.put("tutorialEntityType", "tfa.reg.tutorial.settings");
        branding.addPageLayout(defaultName,
                               localeUtil.getLocalizedNames("localization.navigation_messages", id, defaultName),
                               true,
                               "/tfaregtutorial3",
                               COLUMN_1, true)
                .addPortlet(ColumnPos.ONE, TUTORIAL, entityType)
                .addPortlet(ColumnPos.ONE, MANAGED_RESOURCES)
                .commit();

        defaultName = "Performance Tutorial";
        id = "step4perf";
        entityType.clear();
        entityType.put("tutorialEntityType", "performance.tutorial.settings");
        branding.addPageLayout(defaultName,
                               localeUtil.getLocalizedNames("localization.navigation_messages", id, defaultName),
                               true,
                               "/performancetutorial",
                               COLUMN_1, true)
                .addPortlet(ColumnPos.ONE, TUTORIAL, entityType)
                .addPortlet(ColumnPos.ONE, MONITORS_TUTORIAL)
                .commit();

    }

    //
    // Helpers
    //

    protected void addTitlePreferences(Map<String, Object> prefsMap,
                                       String defaultTitle,
                                       Map<Locale, String> localizedTitles) {
        // Fills prefsMap with one portletSetupTitle key per localized title, then the en_US
        // default and the custom title flag.
        Locale locale = null;
        String name = null;
        String portletSetupTitleKey = null;

        // A null map skips the loop, leaving only the en_US default. Because the en_US entry is
        // written after the loop, a localized en_US title is always replaced by defaultTitle.
        if (localizedTitles != null) {
            for (Map.Entry<Locale, String> entry : localizedTitles.entrySet()) {
                locale = entry.getKey();
                name = entry.getValue();
                // Example: Locale fr_FR gives portletSetupTitle_fr_FR; a locale with no country,
                // such as de, gives portletSetupTitle_de_ with an empty country part.
                portletSetupTitleKey = String.format("portletSetupTitle_%s_%s", locale.getLanguage(), locale.getCountry());
                prefsMap.put(portletSetupTitleKey, name);
            }
        }

        //Default one
        prefsMap.put("portletSetupTitle_en_US", defaultTitle);

        // Stored as the string true, like every other value this helper writes.
        prefsMap.put("portletSetupUseCustomTitle", "true");
    }

    /**
     * Builds the Network Management page at /nm with the network dashboard and two children,
     * Network View at /nm/topology and Traffic Flow at /nm/trafficflow; any Exception is printed
     * instead of passed on.
     */
    protected void networkManagementPage() throws Exception {
        try {
            // Reassigned before each lookup; starts as null only to be declared ahead of the first
            // use.
            String id = null;
            // Same dashboard preferences as the Monitor Dashboard child in performancePage.
            Map<String, Object> dashboardPrefs = Maps.newHashMap();
            dashboardPrefs.put("view.locator", "DefNetworkDashboard");
            String defaultName = "Network Status Dashboard";
            id = Portlets.PERFORMANCE_DASHBOARD.getPortletId() + ".network_status_dashboard";
            addTitlePreferences(dashboardPrefs, defaultName,
                                localeUtil.getLocalizedNames("localization.portlet_messages", id, defaultName));

            defaultName = "Network Management";
            id = "networkmanagement";
            // The layout stays local to this method; naperformancePage takes its parent as a
            // parameter instead.
            Layout na = branding.addPageLayout(defaultName,
                                               localeUtil.getLocalizedNames("localization.navigation_messages", id, defaultName),
                                               true,
                                               "/nm",
                                               COLUMN_1)
                                .addPortlet(ColumnPos.ONE, PERFORMANCE_DASHBOARD, dashboardPrefs)
                                .commit();
            defaultName = "Network View";
            id = "networkview";
            // Network View here adds LINKS below SYSTEM_TOPOLOGY, unlike networkViewPage and
            // topologyPage.
            branding.addChildPageLayout(na, defaultName,
                                        localeUtil.getLocalizedNames("localization.navigation_messages", id, defaultName), true,
                                        "/nm/topology",
                                        COLUMN_1)
                    .addPortlet(ColumnPos.ONE, SYSTEM_TOPOLOGY)
                    .addPortlet(ColumnPos.ONE, LINKS)
                    .commit();

            defaultName = "Traffic Flow";
            id = "trafficflow";
            // Nine traffic flow portlets alternate between columns ONE and TWO, the same set and
            // order trafficPage uses.
            branding.addChildPageLayout(na, defaultName,
                                        localeUtil.getLocalizedNames("localization.navigation_messages", id, defaultName), true,
                                        "/nm/trafficflow", COLUMNS_2_i)
                    .addPortlet(ColumnPos.ONE, TRAFFIC_FLOW_APPLICATIONS)
                    .addPortlet(ColumnPos.TWO, TRAFFIC_FLOW_ENDPOINTS)
                    .addPortlet(ColumnPos.ONE, TRAFFIC_FLOW_EXPORTERS_BY_SUBCOMPONENT)
                    .addPortlet(ColumnPos.TWO, TRAFFIC_FLOW_EXPORTERS_BY_MANAGED_EQUIPMENT)
                    .addPortlet(ColumnPos.ONE, TRAFFIC_FLOW_CONVERSATIONS)
                    .addPortlet(ColumnPos.TWO, TRAFFIC_FLOW_PROTOCOLS)
                    .addPortlet(ColumnPos.ONE, TRAFFIC_FLOW_SENDERS)
                    .addPortlet(ColumnPos.TWO, TRAFFIC_FLOW_RECEIVERS)
                    .addPortlet(ColumnPos.ONE, TRAFFIC_FLOW_AUTONOMOUS_SYSTEMS)
                    .commit();
        } catch (Exception e) {
            // Printed to standard output and standard error rather than the class logger.
            System.out.println("KIT Exception :");
            e.printStackTrace();
        }
    }

    /**
     * Adds a Performance Summary child at /nm/pm/performance under the supplied parent, with the
     * same twelve Top N portlets and preferences as performancePage's top page.
     */
    protected void naperformancePage(Layout na) throws Exception {
        // Performance summary page
        String defaultName = "Performance Summary";
        // The name is looked up under performanceassessment, with Performance Summary as fallback.
        String id = "performanceassessment";
        branding.addChildPageLayout(na, defaultName,
                                    localeUtil.getLocalizedNames("localization.navigation_messages", id, defaultName), true,
                                    "/nm/pm/performance",
                                    COLUMNS_3)
                .addPortlet(ColumnPos.ONE, TOP_CPU_UTILIZATION, getTopNPrefs("com.obviro.broadscope.dsi.EqPerf_CpuUtilPct", true))
                .addPortlet(ColumnPos.TWO, TOP_MEMORY_UTILIZATION, getTopNPrefs("com.obviro.broadscope.dsi.EqPerf_MemUtilPct", true))
                .addPortlet(ColumnPos.THREE, TOP_PING_RESPONSE_SLOWEST,
                            getTopNPrefs("com.obviro.broadscope.dsi.EqPerf_PingRTT", true))
                .addPortlet(ColumnPos.ONE, TOP_INTERFACE_BANDWIDTH,
                            getTopNPrefs("com.obviro.broadscope.dsi.PortPerf_BWUtilPct", false))
                .addPortlet(ColumnPos.TWO, TOP_BANDWIDTH_RECEIVED_BPS,
                            getTopNPrefs("com.obviro.broadscope.dsi.PortPerf_BWRecvBPS", false))
                .addPortlet(ColumnPos.THREE, TOP_BANDWIDTH_TRANSMITTED_BPS,
                            getTopNPrefs("com.obviro.broadscope.dsi.PortPerf_BWXmitBPS", false))
                .addPortlet(ColumnPos.ONE, TOP_PACKET_LOSS,
                            getTopNPrefs("com.obviro.broadscope.dsi.PortPerf_PktLossPct", false))
                .addPortlet(ColumnPos.TWO, TOP_INGRESS_PACKET_LOSS,
                            getTopNPrefs("com.obviro.broadscope.dsi.VRF_PacketLossDS", true))
                .addPortlet(ColumnPos.THREE, TOP_EGRESS_PACKET_LOSS,
                            getTopNPrefs("com.obviro.broadscope.dsi.VRF_PacketLossSD", true))
                .addPortlet(ColumnPos.ONE, TOP_INTERFACE_ERRORS,
                            getTopNPrefs("com.obviro.broadscope.dsi.PortPerf_Errors", false))
                .addPortlet(ColumnPos.TWO, TOP_INPUT_ERRORS,
                            getTopNPrefs("com.obviro.broadscope.dsi.PortPerf_InErrors", false))
                .addPortlet(ColumnPos.THREE, TOP_OUTPUT_ERRORS,
                            getTopNPrefs("com.obviro.broadscope.dsi.PortPerf_OutErrors", false))
                .commit();
    }

    /**
     * Single page at /am/automation with actions and automation rules in column ONE, event history
     * and action groups in column TWO.
     */
    protected void automationPage() throws Exception {

        // Main automation page
        String defaultName = "Automation / Actions";
        String id = "automation";
        branding.addPageLayout(defaultName,
                               localeUtil.getLocalizedNames("localization.navigation_messages", id, defaultName),
                               true,
                               "/am/automation",
                               COLUMNS_2_iii)
                .addPortlet(ColumnPos.ONE, ACTIONS)
                .addPortlet(ColumnPos.TWO, EVENT_HISTORY)
                .addPortlet(ColumnPos.ONE, AUTOMATION_AND_EVENT_PROCESSING_RULES)
                .addPortlet(ColumnPos.TWO, ACTION_GROUPS)
                .commit();

    }

    /**
     * Builds only the top-level Configuration Management page, matching configManagementPage's
     * parent page except that CONFIGURATION_FILES gets no preferences and there is no Compliance
     * child.
     */
    protected void configurationPage() throws Exception {

        Map<String, Object> prefsResource = Maps.newHashMap();
        String defaultName = "Managed Resources";
        // Same title key as configManagementPage, so both show the same localized title.
        String id = Portlets.MANAGED_RESOURCES.getPortletId() + ".cfg_mgmt";
        addTitlePreferences(prefsResource, defaultName,
                            localeUtil.getLocalizedNames("localization.portlet_messages", id, defaultName));
        String[] cols = {"RedCell.Config.EquipmentManager_HealthStatus",
                         "RedCell.Config.EquipmentManager_Name",
                         "RedCell.Config.EquipmentManager_FirmwareVersion",
                         "RedCell.Config.EquipmentManager_LastBackup",
                         "RedCell.Config.EquipmentManager_NextBackup",
                         "RedCell.Config.EquipmentManager_NextDeploy"};
        prefsResource.put(EntityTablePreferences.keyFor("C", false), cols);
        prefsResource.put(EntityTablePreferences.keyFor("DF", false),
                          "com.obviro.redcell.inventory.base.InvFilterData::CfgManagedResource");

        // Same friendly URL, /cfm/cfgmgmt, as configManagementPage's parent page.
        defaultName = "Configuration Management";
        id = "configmanagement";
        branding.addPageLayout(defaultName,
                               localeUtil.getLocalizedNames("localization.navigation_messages", id, defaultName),
                               true,
                               "/cfm/cfgmgmt",
                               COLUMNS_2_iii)
                .addPortlet(ColumnPos.ONE, MANAGED_RESOURCES, prefsResource)
                .addPortlet(ColumnPos.TWO, CONFIGURATION_FILES)
                .addPortlet(ColumnPos.ONE, CONFIGURATION_ALARMS)
                .addPortlet(ColumnPos.TWO, IMAGE_REPOSITORY)
                .addPortlet(ColumnPos.ONE, CONFIGURATION_MANAGEMENT_SCHEDULE)
                .addPortlet(ColumnPos.TWO, FILE_SERVERS)
                .commit();

    }

    /**
     * Builds a top-level Compliance page at /cfm/compliance with five portlets; unlike the child
     * in configManagementPage it has remediation actions and compliance event history, and no
     * action groups.
     */
    protected void compliancePage() throws Exception {
        Map<String, Object> prefsCompSchedule = Maps.newHashMap();
        String defaultName = "Compliance Schedules";
        String id = Portlets.SCHEDULES.getPortletId() + ".compliance.schedules";
        addTitlePreferences(prefsCompSchedule, defaultName,
                            localeUtil.getLocalizedNames("localization.portlet_messages", id, defaultName));
        prefsCompSchedule.put(EntityTablePreferences.keyFor("DF", false),
                              "com.obviro.redcell.inventory.base.InvFilterData::ProscanSchedules");

        Map<String, Object> prefsCompAlarm = Maps.newHashMap();
        defaultName = "Compliance Alarms";
        id = Portlets.ALARMS.getPortletId() + ".compliance.alarms";
        addTitlePreferences(prefsCompAlarm, defaultName,
                            localeUtil.getLocalizedNames("localization.portlet_messages", id, defaultName));
        prefsCompAlarm.put(EntityTablePreferences.keyFor("DF", false),
                           "com.obviro.redcell.inventory.base.InvFilterData::ProscanAlarm");

        // The remediation actions portlet gets only localized titles, no filter.
        Map<String, Object> prefsActions = Maps.newHashMap();
        defaultName = "Compliance Remediation Actions";
        id = Portlets.ACTIONS + ".compliance.remediation.actions";
        addTitlePreferences(prefsActions, defaultName,
                            localeUtil.getLocalizedNames("localization.portlet_messages", id, defaultName));

        // Compliance event history uses the ComplianceEventHistory filter, which no other page
        // here sets.
        Map<String, Object> prefsEventHistory = Maps.newHashMap();
        defaultName = "Compliance Event History";
        id = Portlets.EVENT_HISTORY + ".compliance.eventhistory";
        addTitlePreferences(prefsEventHistory, defaultName,
                            localeUtil.getLocalizedNames("localization.portlet_messages", id, defaultName));
        prefsEventHistory.put(EntityTablePreferences.keyFor("DF", false),
                              "com.obviro.redcell.inventory.base.InvFilterData::ComplianceEventHistory");

        // Like the actions map, the proscan map gets titles only.
        Map<String, Object> prefsProscan = Maps.newHashMap();
        defaultName = "Compliance Policies / Proscan";
        id = Portlets.COMPLIANCE_POLICIES + ".compliance.proscan";
        addTitlePreferences(prefsProscan, defaultName,
                            localeUtil.getLocalizedNames("localization.portlet_messages", id, defaultName));

        defaultName = "Compliance";
        id = "compliance";
        // Two portlets go in column ONE and three in column TWO, with alarms and schedules stacked
        // in TWO.
        branding.addPageLayout(defaultName,
                               localeUtil.getLocalizedNames("localization.navigation_messages", id, defaultName),
                               true,
                               "/cfm/compliance",
                               COLUMNS_2_iii)
                .addPortlet(ColumnPos.ONE, COMPLIANCE_POLICIES, prefsProscan)
                .addPortlet(ColumnPos.TWO, ACTIONS, prefsActions)
                .addPortlet(ColumnPos.ONE, EVENT_HISTORY, prefsEventHistory)
                .addPortlet(ColumnPos.TWO, ALARMS, prefsCompAlarm)
                .addPortlet(ColumnPos.TWO, SCHEDULES, prefsCompSchedule)
                .commit();

    }

    /**
     * Builds the Topology page at /topology and a Hierarchical View child at /topology/mgmt.
     */
    protected void topologyPage() throws Exception {

        // Main topology page
        String defaultName = "Topology";
        String id = "topology";
        Layout topology = branding.addPageLayout(defaultName,
                                                 localeUtil.getLocalizedNames("localization.navigation_messages", id, defaultName),
                                                 true,
                                                 "/topology",
                                                 COLUMN_1)
                                  .addPortlet(ColumnPos.ONE, SYSTEM_TOPOLOGY)
                                  .commit();

        // The alarm preferences match those in alarmsPage's Hierarchical View child.
        defaultName = "Hierarchical View";
        id = "topologymgmtview";
        Map<String, Object> prefs = Maps.newHashMap();
        prefs.put(EntityTablePreferences.keyFor("CM", false), ContextMode.LISTEN.value());
        prefs.put(EntityTablePreferences.keyFor("ET2L4", false), "Container");
        prefs.put(EntityTablePreferences.keyFor("Alarms.ContextDisabled", false), "false");
        prefs.put(EntityTablePreferences.keyFor("EM_COUNTS_NOCHART", false), "true");
        // SYSTEM_TOPOLOGY appears both on the parent page and in column TWO of this child.
        branding.addChildPageLayout(topology, defaultName,
                                    localeUtil.getLocalizedNames("localization.navigation_messages", id, defaultName),
                                    true,
                                    "/topology/mgmt",
                                    COLUMNS_2_ii)
                .addPortlet(ColumnPos.ONE, HIERARCHICAL_VIEW)
                .addPortlet(ColumnPos.TWO, ALARMS, prefs)
                .addPortlet(ColumnPos.TWO, SYSTEM_TOPOLOGY)
                .commit();

    }

    /**
     * Top-level Traffic Flow page at /trafficflow with the nine traffic portlets; failures are
     * printed rather than logged or rethrown.
     */
    protected void trafficPage() throws Exception {
        try {
            // Main traffic page
            String defaultName = "Traffic Flow";
            String id = "trafficflow";
            branding.addPageLayout(defaultName,
                                   localeUtil.getLocalizedNames("localization.navigation_messages", id, defaultName),
                                   true,
                                   "/trafficflow",
                                   COLUMNS_2_i)
                    .addPortlet(ColumnPos.ONE, TRAFFIC_FLOW_APPLICATIONS)
                    .addPortlet(ColumnPos.TWO, TRAFFIC_FLOW_ENDPOINTS)
                    .addPortlet(ColumnPos.ONE, TRAFFIC_FLOW_EXPORTERS_BY_SUBCOMPONENT)
                    .addPortlet(ColumnPos.TWO, TRAFFIC_FLOW_EXPORTERS_BY_MANAGED_EQUIPMENT)
                    .addPortlet(ColumnPos.ONE, TRAFFIC_FLOW_CONVERSATIONS)
                    .addPortlet(ColumnPos.TWO, TRAFFIC_FLOW_PROTOCOLS)
                    .addPortlet(ColumnPos.ONE, TRAFFIC_FLOW_SENDERS)
                    .addPortlet(ColumnPos.TWO, TRAFFIC_FLOW_RECEIVERS)
                    .addPortlet(ColumnPos.ONE, TRAFFIC_FLOW_AUTONOMOUS_SYSTEMS)
                    .commit();
        } catch (Exception e) {
            // Matches the handling in networkManagementPage.
            System.out.println("KIT Exception :");
            e.printStackTrace();
        }
    }

    /**
     * Returns a new map of three string values. Example: EqPerf_CpuUtilPct with true gives
     * topItems 5, attribute EqPerf_CpuUtilPct with its full prefix, and isTopLevel true.
     */
    protected Map<String, Comparable<?>> getTopNPrefs(String attrName, boolean isTopLevel) {
        Map<String, Comparable<?>> topNPrefs = Maps.newHashMap();
        // Every Top N portlet built here shows five items; there is no parameter to change it.
        topNPrefs.put("topItems", "5");
        topNPrefs.put("attribute", attrName);
        // Stored as the string true or false, not a Boolean object.
        topNPrefs.put("isTopLevel", new Boolean(isTopLevel).toString());
        return topNPrefs;
    }

    /**
     * Builds an identifier that reports itself as an instance, with the given title and id.
     * Example: title Tools, id 9000 and name ABC give getPortletId 9000 and getResolvedId
     * 9000_ABC_WAR_netview.
     */
    protected IPortletIdentifier createPortletIdentifier(final String title, final String portletID, final String war) {

        return new IPortletIdentifier() {
            public boolean isInstance() {
                return true;
            }

            /* (non-Javadoc)
             * @see com.obviro.nva.portlet.IPortletIdentifier#getTitle()
             */
            public String getTitle() {
                return title;
            }

            /* (non-Javadoc)
             * @see com.obviro.nva.portlet.IPortletIdentifier#getResolvedId()
             */
            public String getResolvedId() {
                // Computed on each call from the captured final parameters; a null war yields the
                // text null inside the id.
                return portletID + "_" + war + "_WAR_netview";
            }

            /* (non-Javadoc)
             * @see com.obviro.nva.portlet.IPortletIdentifier#getPortletId()
             */
            public String getPortletId() {
                // Returns the bare id, without the name or suffix that getResolvedId adds.
                return portletID;
            }
        };
    }
}
