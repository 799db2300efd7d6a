/*
 * Shows container locations as markers on a map portlet, working in one of two modes chosen in
 * initialize. When a hierarchical view portlet shares the page, the map waits for Container
 * context changes and loads the coordinates of the selected hierarchy; otherwise it loads every
 * coordinate with state once through the coordinate service. refreshMarkers turns the current
 * coordinates into an entity-keyed marker model plus a marker-id lookup, and the click, tooltip
 * and search handlers all read these. A scheduled async poll (onAsyncExecute, then renderView)
 * refreshes marker severities and schedules itself again. Selecting a marker publishes a Container
 * context carrying the marker's entity type and id.
 */
package com.obviro.netview.app.location;

import com.obviro.netview.app.Portlets;
import com.obviro.netview.app.core.NVHelpUtil;
import com.obviro.netview.app.core.cpanel.settings.panels.StateChangeMonitoringSettings;
import com.obviro.netview.common.NVContext;
import com.obviro.netview.common.function.EntityFunctions;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.controllers.NVManager;
import com.obviro.netview.controllers.NVThreadService;
import com.obviro.netview.controllers.PermissionManager;
import com.obviro.netview.messaging.ListenerFactory;
import com.obviro.netview.messaging.common.ContextChangePublisher;
import com.obviro.netview.messaging.common.IContextChangeListener;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.service.async.AsyncWrapper;
import com.obviro.netview.service.async.IAsyncView;
import com.obviro.netview.service.async.ViewBroker;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.core.Notify;
import com.obviro.netview.ui.component.editor.IActionController;
import com.obviro.netview.ui.component.pagination.ISearchListener;
import com.obviro.netview.ui.component.popup.PopupController;
import com.obviro.netview.ui.component.popup.panels.GenericPopup;
import com.obviro.netview.ui.component.rc.tooltip.EntityToolTipInfo;
import com.obviro.netview.ui.component.tooltip.ITTDataSource;
import com.obviro.netview.ui.composite.table.TableToolbar;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nva.AdapterFactory;
import com.obviro.nva.portal.log.Log;
import com.obviro.nva.portal.log.Logger;
import com.obviro.nvcore.app.IPortletView;
import com.obviro.nvcore.config.manager.columns.ColumnDescriptor;
import com.obviro.nvcore.config.portlet.PreferenceHook;
import com.obviro.nvcore.function.Functions;
import com.obviro.nvcore.function.IFunction;
import com.obviro.nvcore.registry.Registry;
import com.obviro.nvcore.registry.contexts.ViewContext;
import com.obviro.nvsi.container.IContainerTreeService;
import com.obviro.nvsi.inventory.context.IContextService;
import com.obviro.nvsi.inventory.context.IWebContext;
import com.obviro.nvsi.inventory.dsi.IDSIService;
import com.obviro.nvsi.transport.FunctionalPerm;
import com.obviro.redcell.interfaces.common.coordinate.ICoordinateService;
import com.obviro.redcell.interfaces.common.coordinate.dto.ContainerLocation;
import com.obviro.transport.beans.BeanDateAttribute;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.beans.BeanInfo;
import com.obviro.web.component.bars.BarGroup;
import com.obviro.web.component.input.ButtonImageType;
import com.obviro.web.component.maps.UIMap;
import com.obviro.web.component.maps.events.MarkerClickEvent;
import com.obviro.web.component.maps.vo.MapMarker;
import com.obviro.web.component.maps.vo.MarkerPinStyle;
import com.obviro.web.component.style.WebColor;
import com.obviro.web.component.util.ContextUtil;
import com.obviro.web.component.util.EL;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.text.Format;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.event.ActionEvent;

import org.apache.commons.collections.CollectionUtils;

/**
 * The toolbar actions, the marker click listener and the last-update label all bind through EL.get
 * with CID, the same key under which initialize registers this instance, so initialize must run
 * before the view is used.
 */
public class MapContextPortlet implements IPortletView,
        IContextChangeListener, ITTDataSource<EntityToolTipInfo>,
        ISearchListener, IActionController<MapMarker>,
        IAsyncView<AsyncWrapper<List<ContainerLocation>>> {
    /**
     * Key passed when registering for context changes in getView.
     */
    public static final String PV_KEY = "MapContext";

    static Log         LOG = Logger.getLogger(MapContextPortlet.class);
    
    /**
     * True when the hierarchical view portlet is on the current page; it selects the
     * context-driven mode over loading all coordinates through service.
     */
    boolean                   hasContainer;
    /**
     * Latest coordinates, replaced by initDataModel, by onContextChange and by renderView whenever
     * a poll returns a non-empty list.
     */
    List<ContainerLocation>   coords;
    /**
     * Set only in standalone mode (hasContainer false), where initDataModel and onAsyncExecute use
     * it.
     */
    ICoordinateService        service;
    /**
     * Markers keyed by entity id, rebuilt by refreshMarkers and changed in place by renderView
     * when severities move.
     */
    Map<String, MapMarker>    model;
    /**
     * Maps a numeric marker id back to the entity id that keys model, so clicks and tooltips can
     * find their marker.
     */
    Map<Integer, String>      clickReference;

    /**
     * Registered lazily on the first broadcast and then reused, with its type and id overwritten
     * on each selection.
     */
    IWebContext               webContext;
    IContextService           ctxService;
    PopupController           pc;
    /**
     * Future of the first poll from onContextChange or of the latest error retry; once it is
     * non-null, onContextChange schedules nothing more. The success path in renderView schedules
     * without storing its future here.
     */
    ScheduledFuture<?>        schedule;
    /**
     * Set together with cid by onContextChange; onAsyncExecute polls only when both are non-null.
     */
    IContainerTreeService     cts;
    Integer cid;
    
    /**
     * Built anew on each getView call; the handlers below act on whichever map was built last.
     */
    UIMap map;
    /**
     * From READ permission on EM:ConfigureAlarms; it controls whether markers carry real
     * severities, whether context changes start polling, and whether the update label shows.
     */
    boolean showSeverity;
    /**
     * Becomes true once a poll has been scheduled or rendered, and from then on lets
     * isShowUpdateLabel return true.
     */
    boolean showLastUpdate;
    
    /**
     * Poll interval in seconds.
     */
    private long pollTime;
    private Date lastUpdate;
    private String updateLabel;
    
    final static String CID = "MapContextCntrl";

    /**
     * Builds a marker from name, coordinates and severity only, unlike refreshMarkers, which also
     * sets the marker id and entity fields and zeroes the severity when showSeverity is false.
     */
    public static IFunction<ContainerLocation, MapMarker> toMarkers = new IFunction<ContainerLocation, MapMarker>() {
        @Override
        public MapMarker apply(ContainerLocation c) {
            return new MapMarker(c.getDisplayName(), c.getLatitude(),
                    c.getLongitude(), c.getSeverity());
        }
    };
    
    @Override
    public void initialize(String accessor) throws Exception {
        ComponentRegistry.register(CID, this);
        hasContainer = AdapterFactory
                .getPortal()
                .isPortletOnCurrentPage(Portlets.HIERARCHICAL_VIEW.getPortletId());
    
        // The map poll interval comes from the state-change monitoring settings; a value of zero
        // or less is replaced by 60 seconds below.
        pollTime = StateChangeMonitoringSettings.getSettings().getMaps();
        lastUpdate = new Date();
        showSeverity = PermissionManager.hasPermission("EM:ConfigureAlarms", FunctionalPerm.Permission.READ);      
        
        if (pollTime <= 0)
            pollTime = 60;
        
        // Only standalone mode reads coordinates through ICoordinateService; container mode gets
        // its service per context change.
        if (!hasContainer) {
            service = ServiceFactory.get(ICoordinateService.class);
        }
        updateLabel = MessageFactory.get("mapcontext.lastUpdate");
    }

    @Override
    public void initDataModel() {
        // In container mode coords stays null until the first context change, which steers getView
        // to its label-bar layout.
        if (!hasContainer) {
            coords = service.findAllWithState();
        }
    }
    
    @Override
    public UIComponent getView() {
        // The map is created and given its saved preferences before any branch, so every layout
        // returned below uses those settings.
        map = (UIMap)Component.map().asPortalPreferred("mcontGoogleId")
                .markerClustering(Boolean.TRUE).build();
        MapContextSettings.applyPreferencesToMap(map);
        
        // Container mode only registers for context changes and then falls through to the layouts
        // below, which depend on whether coords is still empty.
        if (hasContainer) {
            ListenerFactory.getInstance().registerContextChange(this,
                    PV_KEY, -1L);
        } else if (CollectionUtils.isNotEmpty(coords)) {
            // Loads the markers before the toolbar is built, so the map already shows them when
            // the view first renders.
            refreshMarkers();
            
            boolean isVerbose=Registry.isPortletThemeToolBarVerbose();
            UIComponent helpComp=isVerbose?NVHelpUtil.helpLinkComponent(Boolean.TRUE) : NVHelpUtil.helpButtonComponent(Boolean.TRUE);            
            // The settings control is added only for the portlet owner or an admin.
            boolean isOwner=AdapterFactory.getPortlet().isOwner() || AdapterFactory
                    .getUser()
                    .isAdmin();
            
            UIComponent tb = Component
                    .panelBar()
                    .styleClass("portletPanelBar")
                    .itemGroup()                    
                    /* HELP & Settings */
                    .add(helpComp)
                    .divider(helpComp!=null && isVerbose)
                    .add(isOwner, !isVerbose?
                    Component
                        .button().image(ButtonImageType.WRENCH, MessageFactory.get("mapcontext.settings"))
                        .actionListener(EL.get(CID, "onSettings"))
                        .build():
                    Component
                        .link()
                        .action(EL.get(CID, "onSettings"))
                        .add(Component
                                .text()
                                .styleClass("tbarTxt")
                                .value(MessageFactory.get("mapcontext.settings")))
                        .build())
                        .divider(isOwner)
                   /* Marker Style and Clustering */
                   .add(Component
                           .link()
                           .action(EL.get(CID, "onMarkerChange"))
                           .add(Component.image().styleClass("toolbarimgTxt")
                                   .imagePath("/images/application/marker.png")
                                   .alt(MessageFactory.get("mapcontext.toggleMarker")))
                                   .build())
                   .add(Component
                          .link()
                          .action(EL.get(CID, "onClusterChange"))
                          .add(Component.image().styleClass("toolbarimgTxt")
                                  .imagePath("/images/maps/c_blue32.png")
                                  .styleCSS("width:16px;")
                       .alt(MessageFactory.get("mapcontext.toggleClustering")))
                       .build())
                       .divider()
                       /* Search */
                        .add(TableToolbar.create("mapCntxTTB"+System.currentTimeMillis())
                                .addSearch(this)
                                .isSearchLink(Boolean.TRUE, MessageFactory.get("mapcontext.search"))
                                .getComponent(null, "tabSearchSumDiv2"))
                        .end().build();
            
            // pc is created only on this path, and onSettings and multi-result searches display
            // their popups through it.
            pc = PopupController.create("mapcntPC", null);
            
            return Component
                    .panel()
                         .sizePercent(100, 100)
                         .add(Component
                                 .panel()
                                 .add(Component
                                         .form()
                                         .add(pc.getComponent())
                                         .add(tb)))
                         .add(Component
                                 .panel()
                                 .styleClass("clearfix")
                                 .styleCSS("overflow:hidden;")
                                 .add(Component
                                         .form()
                                         .id("mapFrm")
                                         .add(map)
                                         ))
                                         
                    .build();
        }

        // Reached in container mode before coordinates arrive, and in standalone mode when no
        // coordinates exist; shows a right-aligned last-update label above the map.
        if (CollectionUtils.isEmpty(coords)) {
            UIComponent tb = null;
            tb = Component
                    .panelBar()
                    .styleClass("portletPanelBar")
                    .itemGroup()
                    .orientation(BarGroup.Orientation.RIGHT)
                    /* Last Update Indicator */
                    .add(Component
                            .label()
                            .styleCSS("margin-right:4px;")
                            .color(WebColor.BLACK)
                            .ve("rendered", EL.get(CID, "showUpdateLabel"), Boolean.class)
                            .ve("value", EL.get(CID, "lastUpdate"), String.class)
                            .build())
                     .end().build();
            
            return Component
                    .panel()
                         .sizePercent(100, 100)
                         .add(Component
                                 .panel()
                                 .add(Component
                                         .form()
                                         .add(tb)
                                         .add(map)))
                    .build();
        }

        // Reached only in container mode when coords is already non-empty, for example when the
        // view is rebuilt after a context change.
        return Component.form().add(map).build();
    }

    public boolean isShowUpdateLabel() {
        // The label appears only after polling has started and only for users who may see
        // severities.
        return showLastUpdate && showSeverity;
    }
    
    public void onClusterChange(ActionEvent e) {
        map.setClustering(!map.isClustering());
    }

    public void onMarkerChange(ActionEvent e) {
        // Flips between DEFAULT and ALERT pins; any style other than DEFAULT becomes DEFAULT.
        MarkerPinStyle pinStyle = map.getMarkerStyle();
        if (pinStyle == MarkerPinStyle.DEFAULT)
            pinStyle = MarkerPinStyle.ALERT;
        else
            pinStyle = MarkerPinStyle.DEFAULT;

        map.setMarkerStyle(pinStyle);
    }

    /**
     * Rebuilds model and clickReference from scratch on each call, so markers from a previously
     * selected container do not carry over. When coords is null or empty the map is cleared but
     * model and clickReference keep their previous contents.
     */
    void refreshMarkers() {
    	if (LOG.isDebugEnabled()) {
    		LOG.debug("MapContextPortlet refreshMarkers coords = " + coords + " showSeverity = " + showSeverity);
    	}
    	
        if (CollectionUtils.isNotEmpty(coords)) {            
        	model = Maps.newHashMap();
            clickReference = Maps.newHashMap();
            int id = 0;
            
            for (ContainerLocation coord : coords) {
                // The id is the number of coordinates placed so far, so every coordinate gets its
                // own id 0, 1, 2 and so on. A repeated entity id replaces its earlier marker
                // without growing the map. For A, B, A the ids are 0, 1, 2 and the model holds two
                // markers; the next coordinate gets id 3.
                id = clickReference.size();
                // Without the alarm permission every marker gets severity 0.
                int sev = (showSeverity ? coord.getSeverity() : 0);
                
                if (LOG.isDebugEnabled()) {
                	LOG.debug("entity id = " + coord.getEntityId() + " severity = " + sev);
                }
                
                model.put(coord.getEntityId(), new MapMarker(id, coord.getDisplayName(), coord
                        .getEntityId(), coord.getEntityType(),
                        coord.getLatitude(), coord.getLongitude(), sev));
                // Because marker ids outlive replaced markers, for A, B, A both id 0 and id 2
                // resolve through the entity id to the second A marker.
                clickReference.put(id, coord.getEntityId());
            }

            // Clicks on markers reach onMarkerClick carrying the marker id assigned above.
            map.setMarkerClickListener(ContextUtil.voidMethodExpression(
                    EL.get(CID, "onMarkerClick"), MarkerClickEvent.class));
            map.setValue(model.values());
        } else {
        	map.setValue(Collections.emptyList());
        }
    }

    /**
     * Redraws from the coordinates already held, without fetching new ones.
     */
    public void onRefresh(ActionEvent event) {
        refreshMarkers();
    }

    public void onSettings(ActionEvent event) {
        // The settings popup is built around the live map, so changes there act on the map
        // currently shown.
        pc.display(new GenericPopup(MessageFactory.get("mapcontext.settings"),
                null, MapContextSettings.create(map)));
    }

    public void onMarkerClick(MarkerClickEvent event) {
        // Clicks whose id is not in clickReference are ignored.
        if (clickReference.containsKey(event.getId())) {
            broadcastContext(model.get(clickReference.get(event.getId())));
        }
    }

    /**
     * On first use it looks up the context service and registers a Container context named by the
     * portlet id, with the domain set to the instance id. Each call then overwrites the entity
     * type and id, pushes the update to the context service and publishes the change for the
     * current user and instance.
     */
    private void broadcastContext(MapMarker marker) {
        if (ctxService == null) {
            ctxService = ServiceFactory.get(IContextService.class);
        }
        if (webContext == null) {
            webContext = ServiceFactory.get(IContextService.class)
                    .registerContext("Container",
                            String.valueOf(NVContext.getCurrent().getPortletId()));
                            webContext.setDomainId(NVContext.getCurrent().getInstanceId());
        }
        webContext.setEntityType(marker.getEntityType());
        webContext.setId(marker.getEntityId());
        ctxService.updateContext(webContext);

        ContextChangePublisher.getInstance().publish(webContext,
                NVContext.getCurrent().getUserId(),
                NVContext.getCurrent().getInstanceId());
    }

    @Override
    public boolean supportsMultiDomain() {
        return Boolean.TRUE;
    }

    @Override
    public PreferenceHook getPreferences() {
        return null;
    }

    // context update call back
    @Override
    public void onContextChange(IWebContext context) {
        // Contexts for any entity type other than Container are ignored.
        if (!"Container".equals(context.getEntityType()))
            return;
        
        // The container id is the number after the first "::", so "X::42" gives 42. Without "::",
        // indexOf returns -1 and parsing starts at index 1; text that is not a number throws
        // NumberFormatException.
        cid = Integer.valueOf(context.getId().substring(context.getId().indexOf("::")+2));
        // The tree service is bound to the authentication for the context's domain; the poll
        // reuses it for later fetches.
        cts = ServiceFactory.get(IContainerTreeService.class, AdapterFactory.getAuthProvider().getAuthentication(context.getDomainId()));
        coords = cts.findCoordsForContainerHierarchy(cid);

        refreshMarkers();
        
        if (LOG.isDebugEnabled() && schedule != null) {
        	LOG.debug("onContextChange futures = " + schedule);
        }
        
        // Polling is started at most once in this method, on the first container selection, and
        // only for users who may see severities.
        if (schedule == null && showSeverity) {
        	if (LOG.isDebugEnabled()) {
            	LOG.debug("onContextChange schedule is null scheduling polling");
            }
            
        	schedule = NVThreadService.getScheduledThreadPool().schedule(
                    ViewBroker.get(this, createWrapper()).getRunnable(),
                    pollTime, TimeUnit.SECONDS);
        	
        	showLastUpdate = true;
        }
    }
    
    @Override
    public EntityToolTipInfo getToolTipValue(String componentId,
            Object contextValue) {
        // When no value is passed in, the marker id is taken from the cntxValue request parameter.
        if (contextValue == null) {
            contextValue = FacesContext.getCurrentInstance()
                    .getExternalContext().getRequestParameterMap()
                    .get("cntxValue");
        }

        // the context value is the marker id, the model is keyed by entity id
        MapMarker marker = model.get(clickReference.get(Integer.parseInt(contextValue + "")));

        // Equipment managers get a one-line tooltip showing only their IP address attribute.
        if ("EquipmentManager".equals(marker.getEntityType())) {
            BeanEntity entity = ServiceFactory.get(IDSIService.class)
                    .getEntityByID(marker.getEntityType(),
                            Lists.newArrayList("RedCell.Config.EquipmentManager_IPAddress"),
                            marker.getEntityId());
            return new EntityToolTipInfo(marker.getEntityType(),
                    "RedCell.Config.EquipmentManager_IPAddress",
                    entity.getValue("RedCell.Config.EquipmentManager_IPAddress"));
        }

        // Attributes are chosen from the entity type's summary columns, then its generic
        // application columns, and finally from every attribute in its bean info. The method
        // returns null when no bean info exists or the entity is not found.
        List<ColumnDescriptor> cols = Registry.getColumns(
                marker.getEntityType(), ViewContext.SUMMARY);

        if (CollectionUtils.isEmpty(cols))
            cols = Registry.getColumnsAppGeneric(marker.getEntityType());

        List<String> attributes = null;
        if (CollectionUtils.isNotEmpty(cols))
            attributes = Functions.foreach(cols, EntityFunctions.COLUMN_TO_ATTRNAME);

        BeanInfo bi = NVManager.getInstance().getBeanInfo(
                marker.getEntityType());

        if (bi != null) {
            if (attributes == null)
                attributes = Lists.newArrayList(bi.getAttributes().keySet());

            BeanEntity entity = ServiceFactory.get(IDSIService.class)
                    .getEntityByID(marker.getEntityType(), attributes,
                            marker.getEntityId());

            if (entity != null) {
                return new EntityToolTipInfo(bi, entity, marker.getTitle(),
                        EntityToolTipInfo.HeaderStyle.BLUE);
            }
        }

        return null;
    }

    @Override
    public void searchAction(String search) {
        // Does nothing until a model exists. Titles match case-insensitively by substring, so
        // "core" finds "Core-East" and "Backcore".
        if (model != null && !model.isEmpty()) {
            List<MapMarker> results = null;
            for (MapMarker mm : model.values()) {
                if (mm.getTitle() != null
                        && mm.getTitle().toLowerCase()
                                .contains(search.toLowerCase())) {
                    if (results == null)
                        results = Lists.newArrayList();
                    results.add(mm);
                }
            }

            // No match raises an error notification, several matches open a chooser popup with
            // this portlet as its controller, and exactly one match fits the map to it and
            // broadcasts it.
            if (CollectionUtils.isEmpty(results)) {
                Notify.getInstance().error(
                        MessageFactory.get("mapcontext.search.noResults")
                                + ": " + search);
            } else if (results.size() > 1) {
                pc.display(new GenericPopup(MessageFactory
                        .get("mapcontext.search.results"), null, MarkerChooser
                        .create(results, this)));
            } else {
                map.updateBounds(results);
                broadcastContext(results.get(0));
            }
        }
    }

    @Override
    public void searchClearAction() {

    }
    
    @Override
    public void invokeAction(ACTION action, MapMarker model) {
    	if (LOG.isDebugEnabled()) {
    		LOG.debug("invokeAction model = " + model);
    	}
    	
        if (model != null) {
            map.updateBounds(Lists.newArrayList(model));
            broadcastContext(model);
        }
    }

    @Override
    public String validateAction(ACTION action, MapMarker model) {
        // Returns null for every action and marker.
        return null;
    }

    @Override
    public void onAsyncExecute(AsyncWrapper<List<ContainerLocation>> wrapper) {
        try {
            if (hasContainer) {
                if (cts != null && cid != null) {
                	if (LOG.isDebugEnabled()) {
                		LOG.debug("calling findCoordsForContainerHierarchy cid = " + cid);
                	}

                	wrapper.setUserObject(cts.findCoordsForContainerHierarchy(cid));
                }
            } else
                wrapper.setUserObject(service.findAllWithState());
            
        } catch (Throwable t) {
        	t.printStackTrace();
            wrapper.setThrowable(t);
        }
    }
    
    private AsyncWrapper<List<ContainerLocation>> createWrapper() {
        // Each poll gets a fresh wrapper whose user object starts as null.
        return AsyncWrapper.<List<ContainerLocation>> create((List<ContainerLocation>)null);
    }
    
    @Override
    public void renderView(AsyncWrapper<List<ContainerLocation>> obj) {
    	// The timestamp is set before the error check, so the update label advances on failed
    	// polls too.
    	setLastUpdate(new Date());
    	
        // A failed poll is retried after pollTime and stores the new future in schedule; it
        // returns before the coordinate handling and the rescheduling below.
        if (obj.hasError()) {
        	if (LOG.isDebugEnabled()) {
            	LOG.debug("renderView obj hasError scheduling polling futures = " + schedule);
            }
        	schedule = NVThreadService.getScheduledThreadPool().schedule(
                    ViewBroker.get(this, createWrapper()).getRunnable(),
                    pollTime, TimeUnit.SECONDS);
        	
        	showLastUpdate = true;
            return;
        }

        // A null or empty result keeps the previous coordinates and markers.
        if (CollectionUtils.isNotEmpty(obj.getUserObject())) {
            coords = obj.getUserObject();

            // With markers already present, only the severities of entities already on the map
            // change; new entities are not added and missing ones stay. If A is shown with
            // severity 2 and the poll returns A at 5 and a new B, A becomes 5 and B is not drawn.
            // The polled severity is written without the showSeverity check that refreshMarkers
            // applies.
            if (model != null && !model.isEmpty()) {
                for (ContainerLocation cl : coords) {

                    if (model.containsKey(cl.getEntityId())) {
                        MapMarker mm = model.get(cl.getEntityId());
                        if (mm.getSeverity() != cl.getSeverity()) {
                            mm.setSeverity(cl.getSeverity());
                        }
                    }
                }
            } else
                refreshMarkers();

        }
        
        if (LOG.isDebugEnabled()) {
        	LOG.debug("renderView scheduling poll polltime = " + pollTime + " futures = " + schedule);
        }

        // Each rendered poll schedules the next one pollTime seconds later.
        NVThreadService.getScheduledThreadPool().schedule(
                ViewBroker.get(this, createWrapper()).getRunnable(),
                pollTime, TimeUnit.SECONDS);
        
        showLastUpdate = true;
    }

    @Override
    public boolean isAsyncPreferred() {
        return true;
    }
    
    public String getLastUpdate() {
        // Returns the label text followed by a space and the formatted date-time, or an empty
        // string when no date is set; initialize sets a date at start.
        if(lastUpdate != null) {
            String updString = ((Format) BeanDateAttribute.FORMAT_DATETIME.get()).format(lastUpdate);
            
            if(LOG.isDebugEnabled()) {
                LOG.debug("getLastUpdate returning: " + updString);
            }
            
            return updateLabel + ' ' + updString;
        } else
            return "";
    }
    
    public void setLastUpdate(Date update) {
        lastUpdate = update;
        
        if(LOG.isDebugEnabled()) {
            LOG.debug("setLastUpdate date = " + lastUpdate);
        }
    }

}
