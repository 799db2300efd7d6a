/*
 * Serves the views with portlet links built from the entity the user selected, and with cached
 * entity metadata and summaries. Link methods read the selection the request map holds under
 * SELCONTEXT (one entity) or SELCONTEXT_M (a list). They then return a plain portlet URL, a URL
 * carrying oid or oids, eType, domain and mpid, or a showPortlet script call that opens a
 * maximized window. Metadata comes from an EntityResolveMap created in the constructor, summaries
 * from a SummaryResolveMap created on first use, and static helpers read user, session and domain
 * data, caching the site map and hint flag in static fields.
 */
package com.obviro.netview.controllers;

import com.obviro.common.binder.Factory;
import com.obviro.common.pattern.IValueEnum;
import com.obviro.netview.app.Portlets;
import com.obviro.netview.common.NVContext;
import com.obviro.netview.common.function.EntityFunctions;
import com.obviro.netview.controllers.support.EntityResolveMap;
import com.obviro.netview.controllers.support.RedirectAsset;
import com.obviro.netview.controllers.support.SummaryResolveMap;
import com.obviro.nva.AdapterFactory;
import com.obviro.nva.portal.log.Log;
import com.obviro.nva.portal.log.LogFactory;
import com.obviro.nva.portal.model.Group;
import com.obviro.nva.portlet.IPortletUser;
import com.obviro.nva.portlet.ISystemPortlet;
import com.obviro.nvcore.config.Scope;
import com.obviro.nvcore.config.annotations.Controller;
import com.obviro.nvcore.config.extensions.PortletExtensionUtil;
import com.obviro.nvcore.function.Functions;
import com.obviro.synergy.dm.social.dto.EntityAsset;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.beans.BeanInfo;
import com.obviro.transport.beans.BeanSummary;
import com.obviro.transport.beans.IBeanInfoResolver;
import com.obviro.web.component.util.ContextUtil;
import com.obviro.web.component.util.PARAM;
import com.icesoft.faces.webapp.http.portlet.InterceptingPortletSession;

import java.io.Serializable;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.faces.context.FacesContext;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;

@Controller(name="nvManager", scope=Scope.APPLICATION, startup=true)
@SuppressWarnings("unchecked")
public class NVManager implements Serializable, IBeanInfoResolver {
    private static final long serialVersionUID = -6145840161829574496L;
    private static final Log log = LogFactory.getLog(NVManager.class);
    
    /**
     * Session map key under which setCurrentUserID stores the user ID and getCurrentUserID reads
     * it back.
     */
    private static final String CURRENT_USER_ID = "CURRENT_USER_ID";

    /** Indicates whether portal hints are shown in the portal or not */
    private static Boolean showPortalHints = null;

    public static final boolean JS_DEBUG = Boolean.FALSE;
    
    /**
     * Built in the constructor, so the getBeanInfo and refreshMeta methods use it without a null
     * check.
     */
    private EntityResolveMap entityMap;
    /**
     * Created on first use by whichever summary method runs first; every method that touches it
     * checks for null itself.
     */
    private SummaryResolveMap summaryMap;
    /**
     * Static, so the site map is shared by all instances; null until getDomainIdToSiteNameMap
     * loads it, and still null if that load fails.
     */
    private static Map<Long, String> domainMap = null;
    
    /** A list of portlet ids that will be navigated to maximized view when showing the details page */
    private static Set<Integer> portletsMaxNavigation = new HashSet<Integer>();
    static {
    	// Details portlet
    	portletsMaxNavigation.add(Integer.parseInt(Portlets.DETAILS.getPortletId()));
    	
    	// Event History portlet
    	portletsMaxNavigation.add(Integer.parseInt(Portlets.EVENT_HISTORY.getPortletId()));
    	
    	// Ids are stored as parsed integers so getPortletLink can test its numeric binding; an id
    	// that is not numeric would make class initialization fail with NumberFormatException.
    	portletsMaxNavigation.add(Integer.parseInt(Portlets.ALARMS.getPortletId()));
    }
    
    /** The base URL that specifies the action to navigate to a portlet in maximized mode */
    public static final String URL_NAVIGATE_TO_PORTLET = "/navtoportlet";

    /**
     * Creates the metadata map eagerly, while the summary map waits for its first use.
     */
    public NVManager() {
        log.info("Starting NetView Management Services...");
        entityMap = new EntityResolveMap();
    }
    
    /**
     * Picks one of four results for a numeric portlet id: a service editor URL, a plain URL when
     * nothing is selected, a showPortlet script for portlets in the maximized set, or otherwise a
     * URL carrying the selection through getPortletLinkURL. The binding is unboxed in the first
     * comparison, so a null binding throws NullPointerException.
     */
    public String getPortletLink(Integer binding) {
        BeanEntity beanEntityContext = null;
        List<BeanEntity> multiBeanEntityContext = null;
        
        // Bindings 2072 to 2075 inclusive are all served by the service editor portlet, with the
        // requested binding passed as mpid; the selection is not read on this path.
        if (binding >= 2072 && 
        	binding <= 2075) {
            return Factory.getInstance(ISystemPortlet.class).getPortletURL(Integer.parseInt(Portlets.SERVICE_EDITOR.getPortletId()),
                    new String[] {PARAM.create("mpid", binding), 
                    			  PARAM.create("nvp", Boolean.TRUE), 
                    			  PARAM.create("domain", NVContext.getCurrent().getInstanceId())});
        }
        // Only binding 60 reads the multi-entity selection and every other binding reads the
        // single one, so at most one of the two context variables is set.
        if (binding.intValue() == 60 )
        {
        	multiBeanEntityContext = getLinkedMultiMenuSelection();
        }
        else
        {
        	beanEntityContext = (BeanEntity) getLinkedMenuSelection();
        }

        // portlet 1075 is opened as portlet 75, the original id is kept as mask id
        int portletBinding = binding;
        if (binding == 1075) {
            binding = 75;
        }

        // No selection in the request, so the link carries only the domain parameter.
        if (beanEntityContext == null && multiBeanEntityContext == null) {
            return Factory.getInstance(ISystemPortlet.class).getPortletURL(binding, new String[] {PARAM.create("domain", NVContext.getCurrent().getInstanceId())});
        }
       	else if (NVManager.navigateToMaximizedView(binding))	{
		     // Set window parameter values
			String windowParams = PARAM.concatParams(PARAM.create("domain", NVContext.getCurrent().getInstanceId()),
		    										PARAM.create(beanEntityContext != null ? "oid" : "oids",
		    												 beanEntityContext != null ? beanEntityContext.getEntityID() : 
		    													 StringUtils.join(Functions.foreach(multiBeanEntityContext, EntityFunctions.<BeanEntity>toOid()), ",")),
		    										PARAM.create("eType", beanEntityContext != null ? beanEntityContext.getEntityType() : 
		    											multiBeanEntityContext.get(0).getEntityType()),
		    										PARAM.create("mpid", portletBinding));
		     
		     // Get a name for the window
		    String windowName = beanEntityContext != null ? beanEntityContext.getEntityID() : "";
		     
		     // Get the title of the window
		    String windowTitle = null;
		      
		     // Window display option read from the "details.reverse.key" property
		    boolean newWindow = AdapterFactory.getProperties().getAsBoolean("details.reverse.key", Boolean.FALSE);
		     
		    // binding is in the maximized set here, so it resolves to one of the portlets
		    // registered there, whose title starts the window title.
		    Portlets oldPortletEnum = IValueEnum.Resolver.resolve(Portlets.class, binding.toString());
		     
		    // set the initial portlet title
		    windowTitle = "'" + oldPortletEnum.getTitle();
		     
		    // Append object name to window title
		    BeanSummary bs = getSummary().get(beanEntityContext.getEntityID());
		    // Without a summary for the entity the title is just the portlet title.
		    if (bs != null)
		    {
		    	String objName = bs.getName();
		    	// Single quotes are removed before escaping because the title is emitted inside a
		    	// single-quoted script argument, e.g. Bob's Router becomes Bobs Router.
		    	String objNameWithScrubbedTick = objName.replace("'","");	
		    	windowTitle = windowTitle + " for " + StringEscapeUtils.escapeJavaScript(objNameWithScrubbedTick);
		    }
		    // The closing quote makes windowTitle a complete script string literal such as
		    // 'Details for Router1'.
		    windowTitle = windowTitle + "'";
		     		    
		    String portletURL = null;
		    String httpReferer = null;
		    // Details is opened with nvp=true and no referer, which is written into the script as
		    // the literal null; the other maximized portlets get modeMaxWithCtx=true and the
		    // quoted /navtoportlet referer.
		    if(oldPortletEnum == Portlets.DETAILS) {
		    	portletURL = "nvp="+Boolean.TRUE;
		    } else {
		    	portletURL = "modeMaxWithCtx=" + Boolean.TRUE;
		    	httpReferer = "'/navtoportlet'";
		    	if (oldPortletEnum == Portlets.EVENT_HISTORY) {
		    		// Event History also gets a return URL appended after an ampersand.
		    		portletURL = portletURL.concat("&_returnToFullPageURL=/group/root/cm/resources");
		    	}
		    }

		    // Script call that opens the portlet window
		    return "showPortlet(event,'" + windowParams + "','" + windowName + "'," + windowTitle + "," + binding + "," + newWindow + ",'" + portletURL + "'," + httpReferer + "); return false;";
        }
        
        // A selection exists but the portlet is not opened maximized, so a URL carrying the
        // selection is returned.
        return getPortletLinkURL(binding, beanEntityContext, multiBeanEntityContext, portletBinding);
    }
    
    /**
     * String-id variant. Ids containing _WAR_netview go to the numeric overload using the part
     * before the first underscore, e.g. 75_WAR_netview becomes 75; other ids keep their full
     * string for the URL.
     */
    public String getPortletLink(String portletId) {    	
        if( portletId.contains("_WAR_netview") )
        {
        	return getPortletLink(Integer.valueOf(portletId.split("_")[0]));
        }
        
        BeanEntity beanEntityContext = null;
        List<BeanEntity> multiBeanEntityContext= null;        
                
        // Visualizer portlets read the multi-entity selection, all others the single one.
        if (portletId.contains("_WAR_visualizerportlet"))
        {
        	multiBeanEntityContext = getLinkedMultiMenuSelection();
        }
        else
        {
        	beanEntityContext = (BeanEntity) getLinkedMenuSelection();        
        }

        // Parsed before the selection check, so an id whose prefix is not numeric throws
        // NumberFormatException even when no context is used.
        int portletBinding = Integer.valueOf(portletId.split("_")[0]);
        if (beanEntityContext == null && multiBeanEntityContext == null) {
            // No selection, so the URL for the portlet id carries no extra parameters.
            return Factory.getInstance(ISystemPortlet.class).getPortletURL(portletId);
        }
        
        return getPortletLinkURL(portletId, beanEntityContext, multiBeanEntityContext, portletBinding);
    }

    /**
     * Builds the drop-in link for the selected entity; a single selection must be present, since
     * its type is read before any branch.
     */
    public String getPortletDropIn(String binding) {
        BeanEntity beanEntityContext = (BeanEntity) getLinkedMenuSelection();        
        ISystemPortlet sp = Factory.getInstance(ISystemPortlet.class);
        
        String objectType = beanEntityContext.getEntityType();
        
        // TerminalPortlet gets a showPortlet script call for a fixed portlet number that always
        // opens a new window, with an empty portlet URL and a null referer; any other binding gets
        // a URL to a fixed portlet that receives the binding as a parameter.
        if (binding.equals("TerminalPortlet")) {
            // Set window parameter values
            String windowParams = PARAM.concatParams(PARAM.create("nvp", Boolean.TRUE),
                                                     PARAM.create("domain", NVContext.getCurrent().getInstanceId()),
                                                     PARAM.create("oid", beanEntityContext.getEntityID()),
                                                     PARAM.create("eType", objectType),
                                                     PARAM.create("binding",binding));

            // Get a name for the window
            String windowName = beanEntityContext.getEntityID();
            
            // Get the title of the window
            String windowTitle = "'Terminal";
            
            // Append object name to window title
            BeanSummary bs = getSummary().get(beanEntityContext.getEntityID());
            if (bs != null) {
              // The summary name is escaped for script use before it is placed inside the quoted
              // title.
              windowTitle = windowTitle + " for " + StringEscapeUtils.escapeJavaScript(bs.getName());
            }
            windowTitle = windowTitle + "'";

            return "showPortlet(event,'" + windowParams + "','" + windowName + "'," + windowTitle + "," + "88140" + "," + "true" + ",'',null); return false;";
        } else {
            return sp.getPortletURL(8838,
                                    new String[] {PARAM.create("nvp", Boolean.TRUE),
                                                  PARAM.create("domain", NVContext.getCurrent().getInstanceId()),
                                                  PARAM.create("oid", beanEntityContext.getEntityID()),
                                                  PARAM.create("eType", objectType),
                                                  PARAM.create("binding",binding)});
       }
    }

    /**
     * parser.oid and parser.entityType name attributes of the selected entity, not values: the
     * target oid is read from the first and the type from the second. Returns # when there is no
     * selection or the entity lacks the oid attribute.
     */
    public String getRedirectURL(RedirectAsset parser) {
        ISystemPortlet sp = Factory.getInstance(ISystemPortlet.class);
        BeanEntity beanEntityContext = (BeanEntity) getLinkedMenuSelection();
        
        if ((beanEntityContext != null) && beanEntityContext.hasAttribute(parser.oid)) {
            String oid = beanEntityContext.getValue(parser.oid);
            String eType = parser.entityType == null ? null : beanEntityContext.getValue(parser.entityType);
            // When no type attribute is configured or its value is null, the type comes from the
            // cached summary of the target oid, which must exist.
            if (eType == null ) {
                BeanSummary bs = getSummary().get(oid);
                eType = bs.getEntityType();
            }
            int binding = parser.portletId;
            // Same remap as getPortletLink: 1075 opens portlet 75 while mpid keeps 1075.
            if (binding == 1075) {
                binding = 75;
            }
            return sp.getPortletURL(binding, 
                                    new String[] {PARAM.create("nvp", Boolean.TRUE),
                                                  PARAM.create("domain", NVContext.getCurrent().getInstanceId()),
                                                  PARAM.create("oid", oid),
                                                  PARAM.create("eType", eType),
                                                  PARAM.create("mpid", parser.portletId)});
        }
        return "#";
    }

    /**
     * A single selection supplies oid; otherwise the list supplies oids as a comma-joined string,
     * e.g. oids=a,b,c, and eType comes from its first entity, so the list must be non-empty when
     * no single selection is given.
     */
    private String getPortletLinkURL(Integer binding, BeanEntity beanEntityContext, List<BeanEntity> multiBeanEntityContext, int portletBinding)
	{
		ISystemPortlet sp = Factory.getInstance(ISystemPortlet.class);
		String eType = beanEntityContext != null ? beanEntityContext.getEntityType() : multiBeanEntityContext.get(0).getEntityType();
		return sp.getPortletURL(binding.intValue(), 
								new String[] {PARAM.create("nvp", Boolean.TRUE),
											  PARAM.create("domain", NVContext.getCurrent().getInstanceId()),
											  PARAM.create(beanEntityContext != null ? "oid" : "oids",
													  	  beanEntityContext != null ? beanEntityContext.getEntityID() : 
													  		StringUtils.join(Functions.foreach(multiBeanEntityContext, EntityFunctions.<BeanEntity>toOid()), ",")),
											  PARAM.create("eType", eType),
											  PARAM.create("mpid", portletBinding)});
	}
	
	/**
	 * Same parameters as the numeric variant, but the portlet is addressed by its string id.
	 */
	private String getPortletLinkURL(String portletId, BeanEntity beanEntityContext, List<BeanEntity> multiBeanEntityContext, int portletBinding)
	{		
		ISystemPortlet sp = Factory.getInstance(ISystemPortlet.class);
		String eType = beanEntityContext != null ? beanEntityContext.getEntityType() : multiBeanEntityContext.get(0).getEntityType();
		return sp.getPortletURL(portletId, 
								new String[] {PARAM.create("nvp", Boolean.TRUE),
											  PARAM.create("domain", NVContext.getCurrent().getInstanceId()),
											  PARAM.create(beanEntityContext != null ? "oid" : "oids",
													  	  beanEntityContext != null ? beanEntityContext.getEntityID() : 
													  		StringUtils.join(Functions.foreach(multiBeanEntityContext, EntityFunctions.<BeanEntity>toOid()), ",")),
											  PARAM.create("eType", eType),
											  PARAM.create("mpid", portletBinding)});
	}

    /**
     * Static, so the request selection is not used; the asset supplies domain, type, sender (suid)
     * and oid. The printer remap writes into the passed asset, so the caller sees the changed
     * entity type afterwards.
     */
    public static String getAssetDetailsURL(EntityAsset asset) {
        ISystemPortlet sp = Factory.getInstance(ISystemPortlet.class);
        // printer assets are shown under the "EquipmentManager" entity type
        if("RC_Printer".equals(asset.getEntityType())) {
            asset.setEntityType("EquipmentManager");
    	}
        return sp.getPortletURL(23,
                                new String[] {PARAM.create("nvp", Boolean.TRUE),
                                              PARAM.create("domain", asset.getDomainId()),
                                              PARAM.create("eType", asset.getEntityType()),
                                              PARAM.create("suid", asset.getFromUserId()),
                                              PARAM.create("oid", asset.getEntityId())});
    }

    public boolean isPortletMaximized() {
        return ContextUtil.isPortletMaximized();
    }

    /**
     * Exposed as a Map so EL can index entity metadata by entity type.
     */
    public Map<String, BeanInfo> getEntityMap() {
        return entityMap;
    }
    
    public Map<String, BeanSummary> getSummary() {
        if(summaryMap == null)
            summaryMap = new SummaryResolveMap();
        return summaryMap;
    }

    /**
     * Summaries of one entity type within a domain, delegating to getByType with the refresh flag
     * as given.
     */
    public List<BeanSummary> getSummaries(String eType, long domId, boolean refresh) {
        if(summaryMap == null)
            summaryMap = new SummaryResolveMap();
        return summaryMap.getByType(eType, domId, refresh);
    }

    /**
     * Delegates to removeSummary so the summary map drops its entry for this oid.
     */
    public void refreshSummary(String oid) {
        if(summaryMap == null)
            summaryMap = new SummaryResolveMap();
        summaryMap.removeSummary(oid);
    }

    /**
     * Each oid goes through refreshSummary; a null list throws NullPointerException.
     */
    public void refreshSummaries(List<String> oidList) {
        if(summaryMap == null)
            summaryMap = new SummaryResolveMap();
        for(String oid : oidList) {
            refreshSummary(oid);
        }
    }

    public void refreshBeanSummaries(List<BeanEntity> beanEnts) {
        // Entities are mapped to their oids first, then refreshed as above.
        refreshSummaries(EntityFunctions.<String>toOid().each(beanEnts));
    }

    /**
     * Asks the summary map whether a list for this type and domain is held, without loading one.
     */
    public boolean isEntitySummariesCached(String entityType, long domainId) {
        if(summaryMap == null)
            summaryMap = new SummaryResolveMap();
        return summaryMap.containsEntitySummaryList(entityType, domainId);
    }

    public BeanInfo getBeanInfo(String eType) {
        return entityMap.get(eType);
    }

    public BeanInfo getBeanInfo(String eType, Long domId) {
        return entityMap.get(eType, domId);
    }

    public BeanInfo getBeanInfo(String eType, String... attrs) {
        return getBeanInfo(eType, Arrays.asList(attrs));
    }

    /**
     * A null attribute list falls back to the plain type lookup.
     */
    public BeanInfo getBeanInfo(String eType, List<String> attrs) {
        if(attrs == null)
            return getBeanInfo(eType);
        return entityMap.get(eType, attrs);
    }

    /**
     * Returns null when no instance is registered in the application map.
     */
    public static BeanInfo beanInfo(String entityType) {
        NVManager instance = getInstance();
        if(instance != null)
            return instance.getBeanInfo(entityType);
        return null;
    }

    public void refreshMeta(String entityType) {
        entityMap.refresh(entityType);
    }
    
    /**
     * Looks up the application map under nvManager, the name in this class's Controller
     * annotation; gives null if nothing is stored there.
     */
    public static NVManager getInstance() {
        return (NVManager)FacesContext.getCurrentInstance().getExternalContext().getApplicationMap().get("nvManager");
    }
    
    /**
     * Any failure, such as no current FacesContext, is swallowed and leaves the session value
     * unchanged.
     */
    public static void setCurrentUserID(long userID) {
        try {FacesContext.getCurrentInstance().getExternalContext().getSessionMap().put(CURRENT_USER_ID, userID);}
        catch(Throwable t) {}
    }
    
    /**
     * A missing or -1 cached value triggers a lookup through IPortletUser, whose result is stored
     * for later calls; any failure returns -1.
     */
    public static long getCurrentUserID() {
        try {
            Long id = (Long)FacesContext.getCurrentInstance().getExternalContext().getSessionMap().get(CURRENT_USER_ID);
            if(id == null || id == -1) {
                IPortletUser user = Factory.getInstance(IPortletUser.class);
                setCurrentUserID(user.getUserId());
                return user.getUserId();
            }
            return id;
        }
        catch (Throwable t) {
            return -1;
        }
    }
    
    /**
     * The cast is unchecked, so a value of the wrong type only fails at the caller's cast; an
     * absent entry yields null.
     */
    private <T> T getLinkedMenuSelection() {
        return (T)FacesContext.getCurrentInstance().getExternalContext().getRequestMap().get("SELCONTEXT");
    }
    
    private <T> List<T> getLinkedMultiMenuSelection() {
    	return (List<T>)FacesContext.getCurrentInstance().getExternalContext().getRequestMap().get("SELCONTEXT_M");
    }
    
    /**
     * Passes false to getSession so no session is created; returns null when none exists or on any
     * failure. Portlet environments are expected to hold an InterceptingPortletSession, others an
     * HttpSession.
     */
    public static String getSessionId() {
        try {
            if(ContextUtil.isPortletEnvironment()) {
                InterceptingPortletSession portletSession =
                        (InterceptingPortletSession)FacesContext.getCurrentInstance().getExternalContext().getSession(Boolean.FALSE);
                if(portletSession == null)
                    return null;
                return portletSession.getId();
            } 
            HttpSession httpSession =
                    (HttpSession)FacesContext.getCurrentInstance().getExternalContext().getSession(Boolean.FALSE);
            if(httpSession == null)
                return null;
            return httpSession.getId();
        } catch(Throwable t) {
            return null;
        }
    }
    
    /**
     * Retrieves the Domain ID of the current site group.
     * @return 0 for the global site, the group ID for a regular site, -1 otherwise.
     */
    public static long getDomainId() {
        // Stays -1 when there is no current group, the group is not a site, or it is the control
        // panel.
        long domain = -1;
        
        Group g = AdapterFactory.getPortal().getCurrentGroupForUser();
        if (g != null && g.isSite() && !g.isControlPanel()) {
            // global site case
            if (g.isGlobalSite()) {
                domain = 0L;        
            } else {
                // regular site
                domain = g.getGroupId();
            }
        }

        return domain;
    }
    
    /**
     * Returns a map of domain IDs to site names.
     * @return Map, null value if exception thrown
     */
    public static Map<Long, String> getDomainIdToSiteNameMap() {
        // Loaded only while still null, so a failed load leaves it null and the next call tries
        // again.
        try {
            if (domainMap == null) {
                domainMap = AdapterFactory.getPortal().getSiteIdToNameMap();
            }
        }            
        catch (Throwable t) {
            //if any error just do nothing and return null 
        }
        
        return domainMap;        
    }
    
    /**
     * Determines if MSP is enabled.
     * @return <code>true</code> if it is enabled
     */
    public static boolean isMSPEnabled() {
        return PortletExtensionUtil.isExtensionLoaded("SYNMSP");
    }
    
    /**
     * Returns the site name for the given domain ID
     * @return site name
     */
    public static String getSiteNameForDomainId(Long domainId) {
        // A null domainId is looked up as 0, which getDomainId uses for the global site; an id
        // absent from the map gives null, while an unavailable map gives an empty string.
        if( getDomainIdToSiteNameMap() != null ) {
            return getDomainIdToSiteNameMap().get(domainId == null ? 0 : domainId);
        }
        else {
            return "";
        }
    }
        
    /**
     * Refreshes the domain ID/site name map
     */
    public static void refreshDomainIdToSiteNameMap() {
        // Unlike the getter, this replaces the map unconditionally and lets failures from the
        // portal reach the caller.
        domainMap = AdapterFactory.getPortal().getSiteIdToNameMap();
    }
    
    /** Determines if the portlet should be navigated to maximize view when showing details page.
     * 
     * @param portletId The portlet ID
     * @return <code>true</code> if the portlet should be opened in maximized mode
     */
    public static boolean navigateToMaximizedView(Integer portletId) {
    	// portletId is compared as an Integer, so a null id simply gives false.
    	if (portletsMaxNavigation != null && portletsMaxNavigation.contains(portletId))  {
    		return true;
    	}

    	return false;
    }
    
    /**
     * Indicates whether portal hints are enabled or not.
     * @return <code>true</code> if portal hints are shown
     */
    public static boolean portalHintsEnabled() {
    	// Read once from the show.portal.hints property, defaulting to true, and kept for all
    	// later calls.
    	if (showPortalHints == null) {
    		showPortalHints = AdapterFactory.getProperties().getAsBoolean("show.portal.hints", Boolean.TRUE);
    	}
    	
    	return showPortalHints;
    }
}
