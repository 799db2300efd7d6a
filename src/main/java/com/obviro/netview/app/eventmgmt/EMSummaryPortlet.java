/*
 * Backs a portal view that summarizes open alarms as counts per severity, drawn either as a 3D
 * doughnut chart or as count panels, above an alarm list run by the nested PortletManagerAlarms.
 * Counts come in one of two ways, depending on whether the context listener is disabled or the
 * page has no container: pulled from the event service on init and on context changes, or pushed
 * by AlarmChangeController through onAlarmChange. Clicking a chart slice narrows the list's filter
 * to that severity. The settings drop-in edits pending copies of the chart, context and sound
 * options; onSettingsApplied commits them to preferences and redraws, and onSettingsCancelled
 * discards them. initialize must run before the view methods, because it loads preferences and
 * creates the manager they all use.
 */
package com.obviro.netview.app.eventmgmt;

import com.obviro.assure.domain.vo.AlarmCounts;
import com.obviro.assure.domain.vo.SeverityType;
import com.obviro.netview.app.core.NVHelpUtil;
import com.obviro.netview.app.core.PortletManager;
import com.obviro.netview.app.core.cpanel.settings.panels.StateChangeMonitoringSettings;
import com.obviro.netview.app.core.domain.IChildContextChangeListener;
import com.obviro.netview.app.core.domain.IManagedSettingsExtension;
import com.obviro.netview.app.core.sort.BeanEntityComparator;
import com.obviro.netview.app.eventmgmt.component.NotificationPanel;
import com.obviro.netview.common.Preferences;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.controllers.AlarmChangeController;
import com.obviro.netview.controllers.NVManager;
import com.obviro.netview.controllers.support.IAlarmChangeListener;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.service.schedule.ScheduledItem;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nva.portal.log.Log;
import com.obviro.nva.portal.log.Logger;
import com.obviro.nvcore.app.IPortletView;
import com.obviro.nvcore.config.manager.views.MGRViewDescriptor;
import com.obviro.nvcore.config.portlet.PreferenceHook;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvcore.registry.Registry;
import com.obviro.nvcore.registry.RegistryType;
import com.obviro.nvsi.alarms.IEventService;
import com.obviro.nvsi.inventory.context.IWebContext;
import com.obviro.nvsi.inventory.dsi.IDSIService;
import com.obviro.transport.beans.AttributeInfo;
import com.obviro.transport.beans.BeanDateAttribute;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.beans.BeanInfo;
import com.obviro.transport.filter.Filter;
import com.obviro.transport.filter.FilterConcatOperator;
import com.obviro.transport.filter.FilterCriteriaGroup;
import com.obviro.transport.filter.FilterOperator;
import com.obviro.transport.filter.FilterValueCriteria;
import com.obviro.web.component.bars.BarGroup;
import com.obviro.web.component.builders.chart3d.Pie3DBuilder;
import com.obviro.web.component.builders.core.FormLayoutBuilder;
import com.obviro.web.component.builders.core.ImageBuilder;
import com.obviro.web.component.builders.core.PanelBarBuilder;
import com.obviro.web.component.chart.events.ItemSelectEvent;
import com.obviro.web.component.ifw.html.HtmlPanelGroup;
import com.obviro.web.component.input.ButtonImageType;
import com.obviro.web.component.style.WebColor;
import com.obviro.web.component.style.domain.Corner;
import com.obviro.web.component.style.domain.Cursor;
import com.obviro.web.component.style.domain.ValueType;
import com.obviro.web.component.util.ContextUtil;
import com.obviro.web.component.util.EL;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.icesoft.faces.async.render.Renderable;
import com.icesoft.faces.context.DisposableBean;
import com.icesoft.faces.context.effects.JavascriptContext;
import com.icesoft.faces.webapp.xmlhttp.PersistentFacesState;
import com.icesoft.faces.webapp.xmlhttp.RenderingException;

import java.text.Format;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.event.ActionEvent;

import org.apache.commons.collections.CollectionUtils;

/**
 * <p>Creates the Chart view.</p>
 *
 */
public class EMSummaryPortlet
    implements IPortletView, IChildContextChangeListener, IManagedSettingsExtension, IAlarmChangeListener,
    DisposableBean, Renderable
{

    private static Log LOG = Logger.getLogger(EMSummaryPortlet.class);

    /**
     * Severity code meaning no slice is selected. getDescription and getImage treat it as the
     * all-alarms state, and resetAction restores it.
     */
    private static final int SEVERITY_TOTAL = 7;
    /**
     * Keyed by the same localized severity messages that processCounts writes into each count's
     * label, so each slice color is matched by its label.
     */
    private Map<String, WebColor> CHART_COLORS = null; // initialized in getChartColors()
    /**
     * The single %s takes the sound file; the extra timestamp that getAudioMarkup also passes is
     * ignored by String.format.
     */
    private static final String SOUND_FORMAT =
        "<embed src='/netview/support/audio/audioplay.swf?file=%s&auto=yes&sendstop=no&repeat=1&buttondir=/netview/support/audio/player&bgcolor=0xffffff&mode=playstop' quality=high width='1' height='1' align='' TYPE='application/x-shockwave-flash' pluginspage='http://www.macromedia.com/go/getflashplayer'>";

    /**
     * Alternate embed markup, chosen when the user-agent check in getAudioMarkup matches. %d
     * receives the current time, so every emitted string differs from the last.
     */
    private static final String SOUND_FORMAT_CHROME =
        "<embed src='%s' hidden=true type='audio/mpeg' autostart=true loop=false title='nocache %d'>";

    private static String TOP_BORDER = "border-top:1px solid #666;";

    /**
     * PREF_CHART and PREF_COUNTS_BAR are preference keys holding "true" or "false" strings. All
     * three constants also serve as the item values of the chartType radio in getDropIn.
     */
    public static final String PREF_CHART = "EM_CHART_VISIBLE";
    public static final String PREF_COUNTS_BAR = "EM_COUNTS_VISIBLE";
    public static final String PREF_CHART_NONE = "EM_COUNTS_NOCHART";
   
    /**
     * When true, counts arrive by push from AlarmChangeController instead of following the page's
     * context.
     */
    public static final String PREF_DISABLE_CONTEXT = "Alarms.ContextDisabled";

    private static final String MSGCAT_CHART = "alarm.chart.options";
    private static final String MSGCAT_SOUND = "alarm.sound.options";
    /**
     * Style class of the hidden timestamp label; the script installed by redrawView locates the
     * label by this class.
     */
    private static final String ELEMENT_CLASS_LASTUPDATED_TIMESTAMP = "EMAlarm_lastUpdatedTimestampMS";
    
    // Used to determine when it is time to force a refresh of the alarms list. Note that this is a multiplier
    // such that the actual auto refresh rate of the alarm list is the StateChangeMonitoringSettings.getSettings().getAlarms(),
    // then actual force refresh is that value * this factor.
    private static final long FORCE_REFRESH_MULTIPLIER = 6;

    /**
     * EL base name given to initialize; every value binding below is built as an expression on it.
     */
    String accessor;
    /**
     * Severity of the selected slice, or SEVERITY_TOTAL when no slice is selected.
     */
    int severity;
    /**
     * Bound to the chart through getModel. It is only ever cleared and refilled in place, never
     * reassigned, so the binding always sees the same list.
     */
    List<AlarmCounts> model = Lists.newArrayList();
    PortletManagerAlarms pm;
    BeanInfo entity;
    IEventService service;
    IDSIService dsi;
    /**
     * Set by processCounts, either from the TOTAL entry or as the sum of the other entries.
     */
    long totalAlarms;
    /**
     * Index into model of the clicked slice, or -1 when none; clicking the same index again resets
     * the selection.
     */
    int currentIndex = -1;
    ScheduledItem schedule;
    /**
     * Rebuilt on every redraw; resetAction resets and refreshes it.
     */
    Pie3DBuilder chart;
    HtmlPanelGroup root;
    /**
     * Committed chart visibility. The matching Pending field holds the value being edited in
     * settings.
     */
    boolean isChartVisible = Boolean.TRUE; 
    private boolean countsVisible = Boolean.FALSE;
    private boolean countsVisiblePending = Boolean.FALSE;
    private Date lastUpdate;

    boolean isChartVisiblePending = Boolean.TRUE; // this is the in progress setting
    /**
     * Session id captured in loadPrefs. Unregister calls pass it, so removal uses the session that
     * was current at load time.
     */
    String session;
    boolean isGlobalSite;
    IMessages msg;
    /**
     * One-shot flag, set by onAlarmChange or onSoundSample and consumed by getAudioMarkup.
     */
    private boolean shouldSoundPlay;
    /**
     * Committed sound settings. audibleModelPending is a copy edited while the settings drop-in is
     * open, and getAudibleModel prefers it when it is non-null.
     */
    private AudibleAlarmPrefs audibleModel;
    private AudibleAlarmPrefs audibleModelPending;
    /**
     * Browser check, computed lazily the first time sound markup is emitted and cached afterwards.
     */
    private Boolean isChrome;
    /**
     * Committed and pending forms of the context-disabled preference. The pending form is bound to
     * the settings checkbox.
     */
    private boolean disableAlarmContextListener;
    private boolean disableAlarmContextListenerPending;

    int counter = 0;
    /**
     * Created only when a user add-on view is registered; onAlarmChange passes it the raw pushed
     * counts.
     */
    private NotificationPanel np;

    /**
     * Value of the settings radio. loadPrefs derives it from the committed flags, and
     * onSettingsApplied maps it back to them.
     */
    private String chartType = PREF_CHART;
    // true when chart is not rendered
    private boolean filterRendered;

    /**
     * Faces state captured in initialize and returned from getState for server-initiated
     * rendering.
     */
    private PersistentFacesState pfs;

    /**
     * Must run before any other call. Preferences are loaded before the manager is created,
     * because disableAlarmContextListener decides which way counts arrive: either the manager
     * forwards context changes here, or this object registers for pushed counts.
     */
    public void initialize(String accessor) throws Exception
    {
        this.accessor = accessor;
        msg = MessageFactory.load("localization.eventservices");
        lastUpdate = new Date();
        // This is an indicator by which it can be determined if the current logged in user is a
        // /gview/admin/locations user. In other words, this indicator indicates whether or not
        // the user is "global", such that the user can get a count for all of the alarms across
        // all domains.
        isGlobalSite = NVManager.getDomainId() == 0;
        // Registered under a fixed id so that other components can look this instance up.
        ComponentRegistry.register("mseDropInCid", this);
        severity = SEVERITY_TOTAL;
        service = ServiceFactory.get(IEventService.class);
        pfs = PersistentFacesState.getInstance();
        
        loadPrefs();
        pm = new PortletManagerAlarms("EM_Alarm", this);
        pm.initialize(accessor);
        pm.setParentHasForm(true);
        // Context mode: the manager calls contextChanged whenever the page context changes.
        if (disableAlarmContextListener == false) {
            pm.setContextChangeListener(this);
        }else {
            // Push mode: the manager ignores context, this object listens to
            // AlarmChangeController, and the services are given a null context.
            pm.disableContext(true);
            if (LOG.isDebugEnabled()) {
                LOG.debug("initialize disableAlarmContextListener true registering AlarmChangeController session = "
                        + NVManager.getSessionId());
            }
            AlarmChangeController.register(this);
            if (service != null) {
                service = ServiceFactory.updateContext(service, null);
            }
            if (dsi != null) {
                dsi = ServiceFactory.updateContext(dsi, null);
            }
        }
        // Attribute metadata for EM_Alarm, used later to build severity filters and the
        // opened-time comparator.
        entity = NVManager.getInstance().getBeanInfo("EM_Alarm");
        // With no container on the page nothing supplies context, so pushed counts are the only
        // source of updates.
        if (pm.hasContainerOnPage() == false) {
            if (LOG.isDebugEnabled()) {
                LOG.debug("initialize no container on page registering AlarmChangeController session = "
                        + NVManager.getSessionId());
            }
            AlarmChangeController.register(this);
        }
    }

    /**
     * Reads the committed settings, copies them into the pending fields, and derives chartType and
     * filterRendered from them.
     */
    private void loadPrefs() 
    {
        Preferences prefs = Preferences.getInstance();
        audibleModel = new AudibleAlarmPrefs(prefs).initialize();
        disableAlarmContextListener = Boolean.parseBoolean(prefs.getValue(PREF_DISABLE_CONTEXT, "false"));
        disableAlarmContextListenerPending = disableAlarmContextListener;
        // A missing key defaults to showing the chart.
        isChartVisible = Boolean.parseBoolean(prefs.getValue(PREF_CHART, "true"));
        // read the old pref key
        if (prefs.getMap().containsKey("DFMIN_KEY")) 
        {
            // The DFMIN_KEY entries matter only when PREF_CHART has never been stored; in that
            // case a matching filter entry hides the chart.
            String prefChart = prefs.getValue(PREF_CHART, null);
            if (prefChart == null) {
                String[] dfFilters = prefs.getMap().get("DFMIN_KEY");
                
                for (int i = 0; i < dfFilters.length; i++) 
                {
                    if (dfFilters[i]
                        .equals("com.obviro.redcell.inventory.base.InvFilterData::ProscanAlarm"))
                    {
                        isChartVisible = false;
                        break;
                    }
                }
            }
            
        }
        boolean overrideCountsNochart = false;
        
        // A first value of "true" under this key forces both the chart and the counts off,
        // overriding the stored flags.
        if (prefs.getMap().containsKey("EM_COUNTS_NOCHARTMIN_KEY"))
        {
            String[] vals = (prefs.getMap().get("EM_COUNTS_NOCHARTMIN_KEY"));
            
            if (vals != null && vals.length > 0 && vals[0].equals("true"))
            {
                overrideCountsNochart = true;
            }
        }
        
        if (overrideCountsNochart == true)
        {
            countsVisible = false;
            isChartVisible = false;
        }
        else 
        {
            countsVisible = Boolean.parseBoolean(prefs.getValue(PREF_COUNTS_BAR, "false"));
        }

        // copy over the prefs to the pending ones to start off with...
        isChartVisiblePending = isChartVisible;
        countsVisiblePending = countsVisible;

        session = NVManager.getSessionId();
        
        // chartType is chosen with the chart first, then counts, then none, and filterRendered is
        // false only in the chart case. Example: chart false and counts true give PREF_COUNTS_BAR
        // with filterRendered true.
        filterRendered = Boolean.TRUE;
        
        if (isChartVisible == true)
        {
            chartType = PREF_CHART;
            filterRendered = Boolean.FALSE;
        }
        else if (countsVisible == true)
        {
            chartType = PREF_COUNTS_BAR;
        }
        else 
        {
            chartType = PREF_CHART_NONE;
        }
    }
    
    /**
     * Writes the three committed flags as strings and stores them. Any Throwable is printed and
     * not rethrown, so the in-memory state stays changed either way.
     */
    private void storePrefs()
    {
        Preferences prefs = Preferences.getInstance();

        
        try {
            prefs.setValue(EMSummaryPortlet.PREF_CHART, isChartVisible + "");
            prefs.setValue(EMSummaryPortlet.PREF_DISABLE_CONTEXT, disableAlarmContextListener + "");
            prefs.setValue(EMSummaryPortlet.PREF_COUNTS_BAR, countsVisible + "");
            prefs.store();
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Loads the alarm list first, then pulls counts only in push mode; in context mode, counts
     * come from contextChanged instead.
     */
    public void initDataModel()
    {
        if (LOG.isDebugEnabled()) {
            LOG.debug("<initDataModel>Entering");
        }
        pm.initDataModel();
        if (pm.hasContainerOnPage() == false || disableAlarmContextListener)
        {
            model.clear();
            if (LOG.isDebugEnabled()) {
                LOG.debug("<initDataModel>about to process alarm counts");
            }
            // processCounts also sets totalAlarms as a side effect.
            model.addAll(processCounts(service.getAlarmCounts(true, false)));
        }
        if (LOG.isDebugEnabled()) {
            LOG.debug("<initDataModel>Exiting");
        }
    }

    /**
     * The first call builds the outer panel and, in push mode, registers for alarm changes. Later
     * calls clear the panel's children, and both paths then rebuild the content through
     * redrawView.
     */
    public UIComponent getView()
    {
        
        if (root == null)
        {
            if (disableAlarmContextListener || (pm.hasContainerOnPage() == false)) {
                if (LOG.isDebugEnabled()) {
                    LOG.debug("getView registering AlarmChangeController session = " + NVManager.getSessionId());
                }
                AlarmChangeController.register(this);

            }
            root = (HtmlPanelGroup) Component.panel().build();
        }
        else {
            root.getChildren().clear();
        }
        redrawView();
        return root;
    }
    
    /**
     * Builds a fresh inner panel (the local root shadows the field) and appends it to the outer
     * panel. Callers must therefore clear the outer children first, as getView and
     * onSettingsApplied do.
     */
    private void redrawView()
    {
        chart = buildChart();
       
        HtmlPanelGroup root = (HtmlPanelGroup) Component.panel().build();
        root.setStyleClass("portletOuterBrd");

        
        // add sound markup
        if (disableAlarmContextListener || (pm.hasContainerOnPage() == false))
        {
            root.getChildren()
                .add(
                    Component.panel().id("sound_change")
                        .styleCSS("display:none;height:0px;width:0px;")
                        .add(Component.text().html().ve("value", EL.get(accessor, "audioMarkup"),
                            String.class)).build());
        }

        if (chart != null)
        {
            boolean isVerbose = Registry.isPortletThemeToolBarVerbose();
            UIComponent helpComp = isVerbose ? NVHelpUtil.helpLinkComponent(Boolean.TRUE) : NVHelpUtil.helpButtonComponent(Boolean.TRUE);
            UIComponent tb = null;
            // The whole toolbar depends on the help component: when there is none, tb stays null.
            if (helpComp != null)
            {
                // The right-hand group shows the last-update text, the hidden millisecond
                // timestamp and the auto-refresh icon only in push mode. The toolbar itself is
                // hidden in simple mode.
                tb = Component.panelBar().styleClass("portletPanelBar").itemGroup().add(helpComp).divider(isVerbose).add(pm.getSettingsLink()).add(pm.getRefreshButton(isVerbose)).end().itemGroup().orientation(BarGroup.Orientation.RIGHT)
                    //Last updated timestamp
                    .add(disableAlarmContextListener || (pm.hasContainerOnPage() == false),
                        Component.label()
                                    .styleCSS("margin-right:4px;")
                                    .color(WebColor.BLACK)
                                    .ve("value", EL.get(accessor, "lastUpdate"),
                                        String.class).build()
                            ).add(disableAlarmContextListener || (pm.hasContainerOnPage() == false),
                                    Component.label()
                                    .styleCSS("visibility: hidden; display: none;")
                                    .styleClass(ELEMENT_CLASS_LASTUPDATED_TIMESTAMP)
                                    .ve("value", EL.get(accessor, "lastUpdateTimestampMS"),
                                        String.class).build()
                                            )
                    // auto-refresh icon
                    .add(disableAlarmContextListener || (pm.hasContainerOnPage() == false), pm.getAutoRefreshIcon())
                    .addAll(pm.getPortletModeIcons()).end().ve("rendered", EL.not(accessor, "simpleMode"), Boolean.class).build();
            }
            // Options stay visible while the row fetch view is built, are hidden while the list
            // view is built below, and are then restored.
            pm.setHideOptions(false);
            // alt pullrowcount
            UIComponent altTb = pm.getRowFetchView(root, disableAlarmContextListener || (pm.hasContainerOnPage() == false));
            if (altTb != null)
            {
                // This alternate bar renders only in simple mode, the opposite of the toolbar.
                altTb.setValueExpression("rendered", ContextUtil.createValueExpression(EL.get(accessor, "simpleMode"), Boolean.class));
            }
            
            UIComponent userDropIn = getTopUserComponent(); 
            root.getChildren().add(
               Component.form().id("emspChrtFrm")
               .add(tb)
                  .add(altTb)
                  // Header - "Showing <severity icon> <severity> Alarms, <number> out of <total>"
                  .add(Component.panel()
                      .style().widthPercent(100).end()
                      .add(Component.panel()
                      .ve("rendered", EL.not(accessor, "simpleMode"), Boolean.class)
                      .add(Component.label()
                             .color(WebColor.BLACK).value(msg.get("showing") + " "))
                      .add(Component.image().vertAlignMiddle()
                             .ve("value", EL.get(accessor, "image"), String.class)
                             .style().margin(new int[]{0, 2, 4}).end())
                      .add(Component.text().styleClass("iceOutLnk")
                             .ve("value", EL.get(accessor, "description"), String.class).styleCSS("line-height: 200%;"))
                      .add(Component.link().id("reset").action(EL.get(accessor, "resetAction"))
                             .style().padding(new int[]{0, 0, 0, 4}).end()
                             .ve("rendered", EL.get(accessor, "showReset"), Boolean.class)
                             .add(Component.label().color(WebColor.BLACK)
                                    .value(msg.get("reset")).style().cursor(Cursor.POINTER).end())))
                      .add(Component.panel()
                             .ve("rendered", EL.get(accessor, "countMode"), Boolean.class)
                             .add(userDropIn)))
                             
                  // Actual chart
                  .add(Component.panel().id("chrtDiv")
                      .style().width(100, ValueType.PERCENT).end()
                      .ve("rendered", EL.not(accessor, "simpleMode"), Boolean.class)
                      .add(chart)
                  ).build());
            // The list view is added after, and outside, the emspChrtFrm form, so the manager is
            // told that its parent has no form.
            pm.setParentHasForm(false);
            pm.setHideOptions(true);
            root.getChildren().add(pm.getView());
            pm.setHideOptions(false);
        }
        else
        {
            root.getChildren().add(pm.getRowFetchView(null, disableAlarmContextListener || (pm.hasContainerOnPage() == false)));
            root.getChildren().add(pm.getView());
        }
        this.root.getChildren().add(root);
        // Display tool bar hint
        if (NVManager.portalHintsEnabled())
        {
            this.root.getChildren().add(Component.text()
                .styleCSS("margin-left: 15px; color: #696969;")
                .value(MessageFactory.get("portlet.context.hint")).build());
        }
        // Installs a repeating client check that receives the timestamp label class, the wait and
        // the server's current time. Each redraw issues this call again.
        long forceRefreshWaitMS = getForceRefreshWaitMS();
        FacesContext context = FacesContext.getCurrentInstance();
        JavascriptContext.addJavascriptCall(context,
        "setInterval(function() {Dorado.checkForRecentUpdates('" + ELEMENT_CLASS_LASTUPDATED_TIMESTAMP
                        +"', " + forceRefreshWaitMS + ", " + System.currentTimeMillis() + ")}, " + forceRefreshWaitMS + ");");
        
    }

    /**
     * Returns a NotificationPanel component only when a user add-on descriptor is registered for
     * the alarm entity type; the descriptor is otherwise used only in the error log. On an
     * exception it logs and returns null.
     */
    private UIComponent getTopUserComponent() {
            MGRViewDescriptor descriptor = (MGRViewDescriptor)Registry.getValue(
                    RegistryType.MANAGER_FULL_USER_ADDON, entity.getEntityType());
            if (descriptor != null)
                try {
                    this.np = new NotificationPanel();
                     return this.np.getComponent();
                } catch (Exception e) {
                    LOG.error("Error creating user defined view: " + descriptor.getId());
                    return null;
                }
        
        return null;
    }

    /**
     * Emits embed markup once per trigger: shouldSoundPlay is cleared, so the next evaluation
     * returns an empty string. Because it reads getAudibleModel, a sample played while settings
     * are open uses the sound being edited.
     */
    public String getAudioMarkup()
    {
        if (shouldSoundPlay == true && getAudibleModel().isSoundEnabled())
        {
            if (isChrome == null)
            {
                isChrome = ContextUtil.getUserAgent().contains("Chrome");
            }

            shouldSoundPlay = false;
            String sound =
                String.format(isChrome ? SOUND_FORMAT_CHROME : SOUND_FORMAT, getAudibleModel()
                    .getSoundFile(), System.currentTimeMillis());
            return sound;
        }
        return "";
    }
    
    // Two modes, 'simple', and 'complex'
    // Simple mode == count panels,
    // Complex mode == chart, count panels, page for calling dropin, description
    public boolean isSimpleMode()
    {
        // Simple whenever there are no counts or the chart is off, whatever the value of
        // countsVisible.
        return (CollectionUtils.isEmpty(model) || (isChartVisible == false));
    }
    
    public boolean isCountMode()
    {
        return countsVisible;
    }
    
    public String getBorder()
    {
        // No border when there are no counts.
        if (CollectionUtils.isEmpty(model))
            return null;
        return TOP_BORDER;
    }

    public String getImage()
    {
        // Icon path by severity; in the unselected state SEVERITY_TOTAL, 7, is filled into the
        // pattern.
        return String.format("/images/events/event-%d.gif", severity);
    }

    /**
     * Returns to the unselected state, then resets the chart and the list filter. event may be
     * null, as it is when chartItemClicked calls this.
     */
    public void resetAction(ActionEvent event)
    {
        severity = SEVERITY_TOTAL;
        currentIndex = -1;
        if (chart != null)
        {
            chart.reset();
            chart.forceRefresh();
        }
        pm.resetFilter();
    }

    @SuppressWarnings("static-method")
    public boolean isShowReset() {
        // Always false, so the reset link bound to this never renders.
        return Boolean.FALSE;
    }

    /**
     * In the total state, uses the graphTotal message with totalAlarms. Otherwise it reports the
     * count at currentIndex against the total, e.g. 4 out of 10, falling back to 0 when
     * currentIndex is past the end of model.
     */
    public String getDescription()
    {
        if (severity == SEVERITY_TOTAL)
            return msg.fetch("graphTotal", new String[]{ totalAlarms + "" });

        long count = model.size() > currentIndex ? model.get(currentIndex).getCount() : 0;
        return msg.get(severity + "") + " Alarms, " + count + " out of " + totalAlarms;

    }

    /**
     * Doughnut bound to model through EL, taking each slice's label from label and its size from
     * count. Zero slices are left out, and clicks go to chartItemClicked.
     */
    protected Pie3DBuilder buildChart()
    {
        return Component.chart().doughnut3D("alarmCountsCht").categoryField("label").height(200).formatString("#label : #yvalue (#percentage)")
                .floatLeft().radius(30).animation(false).enableLegend(Corner.RIGHT).legendValues(true)
                .balloonStyle(WebColor.BLACK, WebColor.WHITE).excludeZeroPies(true).labelStyle().hideDataLabels().end()
                .dataField("count").ve("value", EL.get(accessor, "model"), List.class)
                .itemClickListener(EL.get(accessor, "chartItemClicked")).colors(getChartColors());
    }

    /**
     * Built lazily because the keys come from msg, which initialize loads.
     */
    private Map<String, WebColor> getChartColors() {
        if (CHART_COLORS == null) {
            CHART_COLORS = Maps.newHashMap();
            CHART_COLORS.put(msg.get(SeverityType.CRITICAL.value() + ""), WebColor.RED);
            CHART_COLORS.put(msg.get(SeverityType.MAJOR.value() + ""), WebColor.RSS_ORANGE);
            CHART_COLORS.put(msg.get(SeverityType.MINOR.value() + ""), WebColor.YELLOW);
            CHART_COLORS.put(msg.get(SeverityType.WARNING.value() + ""), WebColor.ALARM_WARNING);
            CHART_COLORS.put(msg.get(SeverityType.INDETERMINATE.value() + ""), WebColor.MAGENTA);
            CHART_COLORS.put(msg.get(SeverityType.INFORMATIONAL.value() + ""), WebColor.ALARM_INFO);
        }
        return CHART_COLORS;
    }

    public List<AlarmCounts> getModel()
    {
        return model;
    }

    /**
     * Ignores indexes past the end of model. Clicking the selected slice again resets. Otherwise
     * it selects the slice and replaces the list filter with Alarm_State equal 1 and
     * Alarm_Severity equal the slice's severity, keeping the current sort. Example: clicking index
     * 0 whose severity is 5 filters on severity 5.
     */
    public void chartItemClicked(ItemSelectEvent event)
    {
        if (model != null && model.size() > event.getItemIndex())
        {

            if (event.getItemIndex() == currentIndex)
            {
                resetAction(null);
                return;
            }

            AlarmCounts ac = model.get(event.getItemIndex());
            currentIndex = event.getItemIndex();
            severity = ac.getSeverity();
            Filter filter = new Filter("EM_Alarm", "com.obviro.assure.alarm.Alarm_OpenedDateTime", false);
            filter.setOrderDescending(pm.getFilter().isOrderDescending());
            filter.setOrderBy(pm.getFilter().getOrderBy());
            FilterCriteriaGroup group = new FilterCriteriaGroup(FilterConcatOperator.AND);
            group.addFilter(
                    new FilterValueCriteria(entity.getAttributes().get("com.obviro.assure.alarm.Alarm_State"),
                            FilterOperator.EQUAL, Integer.valueOf(1)));
            group.addFilter(
                    new FilterValueCriteria(entity.getAttributes().get("com.obviro.assure.alarm.Alarm_Severity"),
                            FilterOperator.EQUAL, Integer.valueOf(severity)));
            filter.setFilterCriteria(group);
            pm.updateFilter(filter);
        }

    }

    public List<AlarmCounts> getAlarmCounts(boolean unique, boolean ems)
    {
        return processCounts(service.getAlarmCounts(unique, ems));
    }

    /**
     * Mutates and returns the given list. A TOTAL entry, if present, is removed and becomes
     * totalAlarms; otherwise the counts are summed, so 3 and 2 give 5. Each entry is then labeled
     * with the message for its severity number. A null input gives an empty list and a total of 0.
     */
    private List<AlarmCounts> processCounts(List<AlarmCounts> counts)
    {
        if (LOG.isDebugEnabled()) {
            LOG.debug("<Entering>processCounts");
        }
        totalAlarms = 0L;
        if (counts != null)
        {
            int idx = counts.indexOf(AlarmCounts.resolve(SeverityType.TOTAL));
            if (idx > -1)
            {
                totalAlarms = counts.remove(idx).getCount();
            }
            else
            {
                for (AlarmCounts ac : counts)
                    totalAlarms += ac.getCount();
            }
            for (AlarmCounts c : counts)
                c.setLabel(msg.get(c.getSeverity() + ""));
            return counts;
        }
        return Lists.newArrayList();
    }

    public boolean supportsMultiDomain()
    {
        return false;
    }

    public PreferenceHook getPreferences()
    {
        return null;
    }

    /**
     * Ignored in push mode. A null context empties the counts. Only a context with no sender type
     * re-scopes the service and reloads the counts; any other context leaves the model as it was.
     */
    public void contextChanged(IWebContext context)
    {
        if (LOG.isDebugEnabled()) {
            LOG.debug("context changed");
        }
        if (disableAlarmContextListener)
        {
            return;
        }
        if (context == null)
        {
            model.clear();
            return;
        }
        if (context.getSenderType() == null)
        {
            service = ServiceFactory.updateContext(service, context);
            model.clear();
            List<AlarmCounts> c = getAlarmCounts(true, false);
            if (c != null)
            {
                model.addAll(c);
            }
        }
        return;
    }

    public boolean isFilterRendered() 
    {
        return filterRendered;
    }

    /**
     * Returns the pending value, so the settings binding shows the in-progress choice; rendering
     * logic reads the committed field instead.
     */
    public boolean isChartVisible()
    {
        return this.isChartVisiblePending;
    }

    public void setChartVisible(boolean isChartVisiblePending)
    {
        
        // Only the pending value changes; onSettingsApplied commits it.
        if (this.isChartVisiblePending != isChartVisiblePending)
        {
            this.isChartVisiblePending = isChartVisiblePending;
        }
    }
    
    /**
     * Settings bindings go through this, so edits land on the pending copy while it exists.
     */
    public AudibleAlarmPrefs getAudibleModel()
    {
        if (audibleModelPending != null)
            return audibleModelPending;
        return audibleModel;
    }

    /**
     * Reads the committed model, so the toolbar sound icon does not change until settings are
     * applied.
     */
    public boolean isSoundIconRendered()
    {
        if (audibleModel != null)
        {
            return audibleModel.isSoundEnabled();
        }
        return Boolean.FALSE;
    }
    
    @Override
    public UIComponent getDropIn()
    {
        shouldSoundPlay = false;
        audibleModelPending = audibleModel.copy();

        // @formatter:off
        FormLayoutBuilder chartSection = Component.formLayout()
                .localization(msg, MSGCAT_CHART)
                .section(msg.get(MSGCAT_CHART, "title"))
                .hideHints(true)
                .column().widthPercent(100)
                    .addField(Component.radioSelect("chartType")
                        .partialSubmit(true)
                        .immediate(true)
                        .ve("value", EL.get(accessor, "chartType"), String.class)
                        .addItem(PREF_CHART, msg.get(MSGCAT_CHART, "chartEnCb"))
                        .addItem(PREF_COUNTS_BAR, msg.get(MSGCAT_CHART, "countsEnCb"))
                        .addItem(PREF_CHART_NONE, msg.get(MSGCAT_CHART, "countsNone")))
                    .addField(pm.hasContainerOnPage(),
                        Component.checkbox("ctxDisable")
                            .ve("value", EL.get(accessor, "disableAlarmContextListenerPending"), Boolean.class)
                            .partialSubmit(true))
                    .end()
                ;
        // @formatter:on

        // @formatter:off
        FormLayoutBuilder soundSection = Component.formLayout()
                .localization(msg, MSGCAT_SOUND)
                .section(msg.get(MSGCAT_SOUND, "title"))
                .hideHints(true)
                .column().widthPercent(100)
                    .addField(
                            Component.checkbox("soundEnabledCB")
                            .partialSubmit(true)
                            .ve("value", EL.get(accessor, "audibleModel.soundEnabled"), Boolean.class)
                        )
                    .addField(
                            Component.composite("soundSelect",
                                    Component.panel()
                                        .styleCSS("margin-top:-6px;")
                            .add(Component.comboSelection("sndCmbo")
                                    .addItems(audibleModelPending.getAvailableItems())
                                    .autoSort()
                                    .partialSubmit(true)
                                    .ve("disabled", EL.not(accessor, "audibleModel.soundEnabled"), Boolean.class)
                                    .ve("value", EL.get(accessor, "audibleModel.soundFile"), String.class))
                            .add(Component.button()
                                        .image(ButtonImageType.CIRCLE_TRIANGLE_R, msg.get(MSGCAT_SOUND, "playSelected"))
                                        .ve("disabled", EL.not(accessor, "audibleModel.soundEnabled"), Boolean.class)
                                        .actionListener(EL.get(accessor, "onSoundSample"))
                                        )
                                    ))
                    .end()
                ;
        // @formatter:on

        return Component.panel().add(chartSection)
                .add((disableAlarmContextListener || (pm.hasContainerOnPage() == false)), soundSection)
                .add(Component.panel()
                        .add(Component.text().style().color(WebColor.RED)
                                .end().value(msg.get(MSGCAT_CHART, "ctxDisable.desc"))))
                .build();
    }
    
    /**
     * The next render of getAudioMarkup emits the currently selected pending sound.
     */
    public void onSoundSample(ActionEvent e)
    {
        shouldSoundPlay = true;
    }
    
    /**
     * Commits the pending settings and, if anything changed, stores preferences and redraws. The
     * sound model is committed first, and the result of its applyToPreferences seeds the updated
     * flag.
     */
    public void onSettingsApplied()
    {
        audibleModel = audibleModelPending;
        audibleModelPending = null;
        
        boolean updated = audibleModel.applyToPreferences();
        // The context toggle is honored only when the page has a container; it switches between
        // push registration and context listening.
        if (pm.hasContainerOnPage())
        {
            if (disableAlarmContextListenerPending) {
                pm.disableContext(true);
                if (LOG.isDebugEnabled()) {
                    LOG.debug("onSettingsapplied registering AlarmChangeController session = "
                            + NVManager.getSessionId());
                }
                AlarmChangeController.register(this);
                if (service != null) {
                    service = ServiceFactory.updateContext(service, null);
                }
                if (dsi != null) {
                    dsi = ServiceFactory.updateContext(dsi, null);
                }
            }
            else 
            {
                pm.setContextChangeListener(this);
                pm.disableContext(false);
                if (LOG.isDebugEnabled()) {
                    LOG.debug("onSettingsApplied unregistering AlarmChangeController session = " + session
                            + " NVManager session = " + NVManager.getSessionId());
                }
                AlarmChangeController.unregister(session, this);
                
            }
        }
        // Maps the radio value back to the pending flags. A null value or PREF_CHART_NONE turns
        // both the chart and the counts off.
        if (chartType != null && !chartType.equals(PREF_CHART_NONE))
        {        
            if (chartType.equals(PREF_CHART))
            {
                isChartVisiblePending = true;
                countsVisiblePending = false;
            }
            else if (chartType.equals(PREF_COUNTS_BAR))
            {
                isChartVisiblePending = false;
                countsVisiblePending = true;
            }
        }
        else
        {
            isChartVisiblePending = false;
            countsVisiblePending = false;
        }

        if (isChartVisiblePending != isChartVisible)
        {
            isChartVisible = isChartVisiblePending;
            updated = true;
        }
        if (pm.hasContainerOnPage() && (disableAlarmContextListenerPending != disableAlarmContextListener)) {
            disableAlarmContextListener = disableAlarmContextListenerPending;
            updated = true;
        }
        if (countsVisiblePending != countsVisible)
        {
            countsVisible = countsVisiblePending;
            updated = true;
        } 

        // The outer children are cleared before redrawView appends the new content.
        if (updated){
            storePrefs();
            root.getChildren().clear();
            redrawView();
        }
    }

    /**
     * Discards pending edits by copying the committed values back. The context flag is reverted
     * only when there is a container, matching when it is applied.
     */
    public void onSettingsCancelled()
    {
        audibleModelPending = null; // Revert to set model.
        isChartVisiblePending = isChartVisible;
        if (pm.hasContainerOnPage()) {
            disableAlarmContextListenerPending = disableAlarmContextListener;
        }
        countsVisiblePending = countsVisible;
    }

    public void dispose()
        throws Exception
    {
        if (LOG.isDebugEnabled()) {
            LOG.debug("dispose unregistering AlarmChangeController session = " + session + " NVManager session = "
                    + NVManager.getSessionId());
        }
        // Uses the session captured in loadPrefs, the same one used when onSettingsApplied
        // unregisters.
        AlarmChangeController.unregister(session, this);  
    }
    
    /**
     * Push callback. It stamps the update time, refreshes the counts and the notification panel,
     * and reloads the list. In push mode with sound enabled and no settings open, it also decides
     * whether to queue the sound.
     */
    public void onAlarmChange(List<AlarmCounts> alarmCounts)
    {
        if (LOG.isDebugEnabled()) {
            LOG.debug("onAlarmChange");
        }
        
        setLastUpdate(new Date());
        
        if (alarmCounts != null) 
        {
            try  {
                model.clear();
                if (np != null) {
                    np.refresh(alarmCounts);
                }
                 // Global users take the pushed counts directly; other users ignore them and query
                 // the service again.
                 if (isGlobalSite)
                 {
                     model.addAll(processCounts(alarmCounts));
                 }
                 else 
                 {
                     model.addAll(processCounts(service.getAlarmCounts(true, false)));
                 }
             } catch (Throwable t) {
                 t.printStackTrace();
             }

            if (pm == null) {
                LOG.error("onAlarmChange alarm portlet manager is null");
                return;
            }
            // Reloads the list and returns without any sound decision when sound cannot play:
            // context mode with a container, settings open, or sound off.
            if ((disableAlarmContextListener == false && pm.hasContainerOnPage()) || audibleModelPending !=
                null ||
                (audibleModel.isSoundEnabled() == false))
            {
                if (LOG.isDebugEnabled()) {
                    LOG.debug("<onAlarmChange>about to execute - pm.initDataModel();");
                }
                pm.initDataModel(); // TODO: what if this is disabled?
                if (LOG.isDebugEnabled()) {
                    LOG.debug("<onAlarmChange>done executing - pm.initDataModel();");
                }
            }
            else
            {   
                 // Copies the list before and after the reload, sorts both by opened time with the
                 // same comparator, and queues the sound when the first current alarm opened later
                 // than the first previous one. Going from empty to non-empty also plays; going
                 // from non-empty to empty does not.
                 List<BeanEntity> previous = Lists.newArrayList(pm.getCurrentDataModel());
                 pm.initDataModel(); // TODO: what if this is disabled?
                 List<BeanEntity> current = Lists.newArrayList(pm.getCurrentDataModel());
                 
                 if (CollectionUtils.isNotEmpty(previous) && CollectionUtils.isNotEmpty(current))
                 {
                     BeanEntityComparator compare =
                         new BeanEntityComparator(
                                 "com.obviro.assure.alarm.Alarm_OpenedDateTime", true, entity);
                     Collections.sort(previous, compare);
                     Collections.sort(current, compare);
                     
                     Date previousOpened =
                         (Date) previous.get(0).getTypedValue(
                                 "com.obviro.assure.alarm.Alarm_OpenedDateTime");
                     Date currentOpened =
                         (Date) current.get(0).getTypedValue(
                                 "com.obviro.assure.alarm.Alarm_OpenedDateTime");
                     shouldSoundPlay = currentOpened.getTime() > previousOpened.getTime();
                 }
                 else if (CollectionUtils.isEmpty(previous) && CollectionUtils.isNotEmpty(current))
                 {
                     shouldSoundPlay = true;
                 }
             }
             
        }
        if (LOG.isDebugEnabled()) {
            LOG.debug("<onAlarmChange>Exiting");
        }
    }

    public String getLastUpdate()
    {
        // lastUpdate is initialized at page init so it should never be null.
        if (lastUpdate != null)
        {
            // Formats with the shared date-time format and prefixes the localized label.
            String updString = ((Format)BeanDateAttribute.FORMAT_DATETIME.get()).format(lastUpdate);
            return msg.get("lastUpdate")+ " " + updString;
        }
        return "";
    }

    public void setLastUpdate(Date update)
    {
        lastUpdate = update;
    }

    public String getLastUpdateTimestampMS()
    {
        if (lastUpdate != null)
        {
            // Millisecond value that the client script reads through the hidden label.
            String updString = Long.toString(lastUpdate.getTime());
            return updString;
        }
        return "";
    }
    
    public long getForceRefreshWaitMS()
    {
        // Treats the alarm setting as seconds: a setting of 30 gives 30 × 1000 × 6 = 180000 ms.
        return StateChangeMonitoringSettings.getSettings().getAlarms() * 1000L * FORCE_REFRESH_MULTIPLIER;
    }

    @Override
    public boolean isAsyncPreferred()
    {
        return false;
    }

    public boolean isDisableAlarmContextListener() {
        return disableAlarmContextListener;
    }

    public void setDisableAlarmContextListener(boolean disableAlarmContextListener) {
        this.disableAlarmContextListener = disableAlarmContextListener;
    }

    public boolean isDisableAlarmContextListenerPending() {
        return disableAlarmContextListenerPending;
    }

    public void setDisableAlarmContextListenerPending(boolean disableAlarmContextListenerPending) {
        this.disableAlarmContextListenerPending = disableAlarmContextListenerPending;
    }

    public boolean isCountsVisible()
    {
        return countsVisible;
    }

    public void setCountsVisible(boolean countsVisible)
    {
        this.countsVisible = countsVisible;
    }

    public boolean isCountsVisiblePending()
    {
        
        return countsVisiblePending;
    }

    public void setCountsVisiblePending(boolean countsVisiblePending)
    {
        
        if (this.countsVisiblePending != countsVisiblePending)
        {
            this.countsVisiblePending = countsVisiblePending;
        }
    }

    public String getChartType()
    {
        return chartType;
    }

    /**
     * Called by the radio binding on partial submit, so filterRendered changes at once, while the
     * visibility flags wait for onSettingsApplied.
     */
    public void setChartType(String chartType)
    {
        this.chartType = chartType;
        if (this.chartType != null && this.chartType.equals(PREF_CHART))
            filterRendered = Boolean.FALSE;
        else
            filterRendered = Boolean.TRUE;
    }

    /**
     * Alarm-list manager that adds the sound icon and the push-mode timestamp to its toolbar,
     * reading the owning portlet's fields directly.
     */
    static class PortletManagerAlarms
        extends PortletManager
    {
        private EMSummaryPortlet portlet;
        ImageBuilder image;
        
        public PortletManagerAlarms(String entityId, EMSummaryPortlet portlet)
        {
            super(entityId);
            this.portlet = portlet;
        }

        @Override
        protected List<UIComponent> getPortletModeIcons()
        {
            // Returns null in context mode with a container, or when there is no sound model.
            // Otherwise it returns one sound icon whose visibility follows isSoundIconRendered.
            if (portlet.disableAlarmContextListener == false && hasContainerOnPage() || portlet.audibleModel == null)
                return null;
                
            image = Component.image().vertAlignMiddle()
                .imagePath("/images/application/sound-on.png")
                .alt(portlet.msg.get(MSGCAT_SOUND, "enabled"))
                .styleCSS("margin-left:4px;")
                .ve("rendered", EL.get(portlet.accessor, "soundIconRendered"), Boolean.class)
                .retain();

            return Lists.newArrayList(image.<UIComponent>build());
        }
        
        
        /**
         * Adds the right-hand group only when there is a context view, auto-refresh or an icon to
         * show. Its timestamp labels carry the same class as those in redrawView, so the client
         * script finds either.
         */
        @Override
        protected void addRefreshItemGroup(PanelBarBuilder pb, boolean contextDriven,
                boolean isAutoRefreshEnabled)
        {
            List<UIComponent> modeIcons = getPortletModeIcons(); 
            if (contextDriven || isAutoRefreshEnabled || CollectionUtils.isNotEmpty(modeIcons))
            {
                pb.itemGroup()
                    .orientation(BarGroup.Orientation.RIGHT)
                    .add(contextDriven ? getCurrentContextView() : null)
                .add(isAutoRefreshEnabled,
                        Component.label()
                        .styleCSS("margin-right:4px;")
                            .color(WebColor.BLACK)
                            .ve("value", EL.get(this.portlet.accessor, "lastUpdate"),
                                String.class).build()
                        ).add(isAutoRefreshEnabled,
                                Component.label()
                                .styleCSS("visibility: hidden; display: none;")
                                .styleClass(ELEMENT_CLASS_LASTUPDATED_TIMESTAMP)
                                .ve("value", EL.get(this.portlet.accessor, "lastUpdateTimestampMS"),
                                    String.class).build()
                        )
                    // auto-refresh icon
                    .add(isAutoRefreshEnabled ?  getAutoRefreshIcon(): null)
                    .addAll(modeIcons)
                    .end();
            }
        }

        /**
         * Sets both the ignore and the disable flags, then refreshes so the list reflects the new
         * mode. Refresh errors are printed and not rethrown.
         */
        public void disableContext(boolean disableContext) {
            this.setIgnoreContextUpdates(disableContext);
            this.setDisableContext(disableContext);
            try {
                refreshDataModel();
            } catch (Throwable th) {
                th.printStackTrace();
            }
        }

        @Override
        public void dispose() throws Exception
        {
            LOG.debug("PortletManagerAlarms dispose");
            super.dispose();
        }

    }

    /**
     * Renderable callback: returns the state captured in initialize so pushed renders target this
     * view.
     */
    @Override
    public PersistentFacesState getState() {
        return pfs;
    }
     
    @Override
    public void renderingException(RenderingException exception) {
        LOG.error("Rendering exception: ", exception);
    }
}
