/*
 * Static helpers that read the current FacesContext to tell portlet requests from servlet
 * requests, classify the view as maximized or normal portlet, application or mobile, resolve
 * portlet names, ids, namespace, session and server address, and build EL value and method
 * expressions. Per-request data such as the web context and the widget flag lives in the request
 * map, so it ends with the request. The only shared state is the static portlet-environment flag,
 * which the first successful isPortletEnvironment call sets. assignStateToCurrent binds a
 * PersistentFacesState's context to the calling thread, and releaseState releases both the context
 * and the state.
 */
package com.obviro.web.component.util;

import com.obviro.common.collections.Tuples;
import com.obviro.netview.app.Portlets;
import com.obviro.netview.common.AppViewState;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.controllers.PermissionManager;
import com.obviro.nva.AdapterFactory;
import com.obviro.nva.portal.log.Log;
import com.obviro.nva.portal.log.LogFactory;
import com.obviro.nvcore.el.MethodValueExpression;
import com.obviro.nvcore.el.ValueExpressionHolder;
import com.obviro.nvsi.inventory.context.IWebContext;
import com.obviro.web.component.common.PermissionBundle;
import com.icesoft.faces.context.BridgeFacesContext;
import com.icesoft.faces.context.effects.JavascriptContext;
import com.icesoft.faces.webapp.xmlhttp.PersistentFacesState;

import java.util.Map;

import javax.el.MethodExpression;
import javax.el.ValueExpression;
import javax.faces.component.EditableValueHolder;
import javax.faces.component.UIComponent;
import javax.faces.component.UIForm;
import javax.faces.component.UIViewRoot;
import javax.faces.context.ExternalContext;
import javax.faces.context.FacesContext;
import javax.faces.el.MethodBinding;
import javax.faces.event.MethodExpressionActionListener;
import javax.faces.event.MethodExpressionValueChangeListener;
import javax.faces.event.ValueChangeEvent;
import javax.portlet.PortletConfig;
import javax.portlet.PortletRequest;
import javax.portlet.PortletSession;
import javax.portlet.WindowState;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringEscapeUtils;

@SuppressWarnings("unchecked")
public class ContextUtil {

    /**
     * Null until isPortletEnvironment first succeeds, then fixed for every later call.
     */
    private static Boolean portletEnvironment = null;
    private static final String QUERY_STR = "javax.servlet.include.query_string";
    private static final String P_NAMESPACE = "com.icesoft.faces.NAMESPACE"; 
    
    private static final String REQUEST_CONTEXT = "REQ_CONTEXT_OBJ"; 
    private static final Log log = LogFactory.getLog(ContextUtil.class);

	/**
	 * Outside a portlet this always returns true. In a portlet, a modeMinimized request parameter
	 * gives false and a missing window state gives true; otherwise the result is true only for
	 * MAXIMIZED, and any error is logged and yields true.
	 */
	public static boolean isPortletMaximized() {
		if (isPortletEnvironment()) {
			FacesContext fc = FacesContext.getCurrentInstance();
			ExternalContext ec = fc.getExternalContext();
			Object request = ec.getRequest();
			WindowState winState = null;
			try {
				if (ec.getRequestParameterMap().containsKey("modeMinimized")){
					return false;
				}
				if (request != null && request instanceof PortletRequest) {
					winState = ((PortletRequest) request).getWindowState();
				}
				if (winState == null) return true;
				return winState.equals(WindowState.MAXIMIZED);
			} catch (Throwable t) {
				log.error(t.getMessage());
			}
			return true;
		}
		return true;
	}
    
	/**
	 * Whether a popup hosted in the given container needs a form of its own: when the container
	 * sits in a view, a form is needed exactly when no form encloses it (a form inside a form is
	 * not submitted, a popup outside any form submits nothing). A container not yet placed in a view
	 * follows the view state: maximized portlet and application views need one.
	 */
	public static boolean popupNeedsForm(UIComponent container) {
		if (container != null && container.getParent() != null) {
			for (UIComponent c = container.getParent(); c != null; c = c.getParent()) {
				if (c instanceof UIForm) {
					return false;
				}
			}
			return true;
		}
		AppViewState viewState = getViewState();
		return viewState == AppViewState.PORTLET_MAXIMIZED || viewState == AppViewState.APPLICATION;
	}

	/**
	 * The checks run in a fixed order. An nvp or modeMinimized parameter forces PORTLET_NORMAL
	 * before any window state is read. Next, a portlet window state chooses maximized or normal,
	 * and a servlet request whose lowercased user-agent header contains the tested token gives
	 * MOBILE. Everything else, including errors inside the try, gives APPLICATION.
	 */
	public static AppViewState getViewState() {
		FacesContext fc = FacesContext.getCurrentInstance();
		ExternalContext ec = fc.getExternalContext();
		Object request = ec.getRequest();
		WindowState winState = null;
		boolean requestForBase = ec.getRequestParameterMap().containsKey("nvp");
		if (requestForBase || ec.getRequestParameterMap().containsKey("modeMinimized")){
			return AppViewState.PORTLET_NORMAL; 
		}
		try {			
			if (request != null && request instanceof PortletRequest) {
				winState = ((PortletRequest) request).getWindowState();
			}

			if (winState != null) {
				return winState.equals(WindowState.MAXIMIZED) ? AppViewState.PORTLET_MAXIMIZED : AppViewState.PORTLET_NORMAL;
			}
			else if (request != null && request instanceof HttpServletRequest) {
				String agent = ((HttpServletRequest) request).getHeader("user-agent");
				if (agent != null && agent.toLowerCase().indexOf("iphone") > -1) {
					return AppViewState.MOBILE;
				}
			}
		} catch (Throwable t) {
			log.error(t.getMessage());
		}
		return AppViewState.APPLICATION;
	}

	/**
	 * Null outside a portlet environment, without a FacesContext, or when the request is not a
	 * PortletRequest.
	 */
	public static PortletRequest getPortletRequest() {
		if (isPortletEnvironment()) {
			FacesContext fc = FacesContext.getCurrentInstance();
			if (fc != null) {
				ExternalContext ec = fc.getExternalContext();
				Object request = ec.getRequest();		
				if (request != null && request instanceof PortletRequest) {
					return (PortletRequest) request;
				}	
			}
		}
		return null;
	}	
	
	/**
	 * Prefers the portlet request and falls back to the servlet request; null when neither exists,
	 * e.g. on a thread with no FacesContext.
	 */
	public static Tuples.T2<String,Integer> getServerNamePort(){
		PortletRequest req = getPortletRequest();
		if (req != null){
			return Tuples.t(req.getServerName(), req.getServerPort());
		}
		// Outside a portal the faces request is the servlet's.
		FacesContext fc = FacesContext.getCurrentInstance();
		Object request = fc != null ? fc.getExternalContext().getRequest() : null;
		if (request instanceof HttpServletRequest) {
			return Tuples.t(((HttpServletRequest) request).getServerName(), ((HttpServletRequest) request).getServerPort());
		}
		return null;
	}
	    
    /**
     * getSession(false) never creates a session, so this returns null until one exists.
     */
    public static PortletSession getPortletSession() {    	
    	if (isPortletEnvironment()) {
			FacesContext fc = FacesContext.getCurrentInstance();
			if (fc != null) {
				ExternalContext ec = fc.getExternalContext();
				Object sessObj = ec.getSession(false);
				if (sessObj != null) {
					if (sessObj instanceof PortletSession) {
						return (PortletSession) sessObj;
					}
				}
			}
        }    	
    	return null;
    }	
    
    public static String getPortletName(){
    	if (isPortletEnvironment()){
    	    FacesContext fc = FacesContext.getCurrentInstance();
    	    // The portlet config is read from the request attribute javax.portlet.config.
    	    PortletConfig portletConfig = (PortletConfig) fc.getExternalContext().getRequestMap().get("javax.portlet.config");
    	    // A portlet request without that attribute yields null.
    	    if (portletConfig != null){
    	    	return portletConfig.getPortletName();
    	    }
    	} else {
    	    // Outside a portlet, the portlet whose page the stand-alone portal shows, by its resolved
    	    // id (<portlet name>_WAR_netview); none on a page of no portlet.
    	    String portlet = AdapterFactory.getStandAlonePortal().getPagePortlet(getPortletVK());
    	    // E.g. 17_WAR_netview gives 17, which getPortletId then parses to 17; the cut is at
    	    // the first underscore, and a value without _WAR_, or null, gives null.
    	    if (portlet != null && portlet.contains("_WAR_")){
    	    	return portlet.substring(0, portlet.indexOf('_'));
    	    }
    	}
    	return null;
    }

    /**
     * A null portlet name gives false, because the constant's value is the receiver of equals.
     */
    public static boolean isDetailsView(){
    	return Portlets.DETAILS.value().equals(getPortletName());
    }
    
    /**
     * Get portlet id that is used in page arrangement
     * @return int portlet id. returns -1 if cannot parse the portlet name to get id
     */
    public static int getPortletId(){
    	// Integer.parseInt throws on a null or non-numeric name, and every Throwable is swallowed,
    	// so those cases return -1.
    	try {
    		return Integer.parseInt(getPortletName());
    	} catch (Throwable t){}
    	return -1;
    }

    /**
     * True when a non-null widget request attribute exists; a missing FacesContext or any other
     * error gives false.
     */
    public static boolean isViewInWidgetPopup(){
    	try {
	    	return FacesContext.getCurrentInstance().getExternalContext().getRequestMap().get("widget")!=null;
    	} catch (Throwable e){}
    	return Boolean.FALSE;
    }
    
    /**
     * Stores Boolean.TRUE under widget or removes the key, so isViewInWidgetPopup sees the flag
     * for the rest of the request; errors are ignored.
     */
    public static void setViewInWidgetPopup(boolean isWidget){
    	try {
    		final Map<String, Object> rm = FacesContext.getCurrentInstance().getExternalContext().getRequestMap();
    		if (isWidget)
	    		rm.put("widget", isWidget);
	    	else {
	    		rm.remove("widget");
	    	}
    	} catch (Throwable e){}
    }
    
    /**
     * Returns the request attribute under P_NAMESPACE as a string; null without a FacesContext or
     * without the attribute.
     */
    public static String getPortletNamespace(){
    	final Map<String, Object>  req = getRequestMap();
		if (req != null && req.containsKey(P_NAMESPACE)){
			return String.valueOf(req.get(P_NAMESPACE));
		}
		return null;
    }

    /**
     * The title is escaped for JavaScript because it sits inside single quotes in the generated
     * call, where a title like it's would otherwise end the string early; without a namespace
     * nothing is queued.
     */
    public static void setTemporaryPortletTitle(String title){
    	String namespace = getPortletNamespace();
    	if (namespace != null)
    		JavascriptContext.addJavascriptCall(FacesContext.getCurrentInstance(), String.format("Dorado.changePortletTitle('%s','%s');", namespace, StringEscapeUtils.escapeJavaScript(title)));
    }    
    
    /**
     * A NoClassDefFoundError, raised when the portlet API classes are absent, caches false. Other
     * failures, such as a missing FacesContext, propagate and leave the flag unset, so a later
     * call tries again.
     */
    public static boolean isPortletEnvironment() {
        if (portletEnvironment == null) {
            try {
            	portletEnvironment = new Boolean(
            			FacesContext.getCurrentInstance().getExternalContext().getRequest() instanceof PortletRequest);
            } catch (NoClassDefFoundError e) {
            	portletEnvironment = Boolean.FALSE;
            }
        }
        return portletEnvironment;
    }    
    
	/**
	 * Takes vc from the include query-string attribute, else the id request parameter, else the
	 * first request parameter name, and also writes it under et in the request parameter map. Any
	 * Throwable, such as NoSuchElementException from a request without parameters, returns null.
	 */
	public static String getPortletVK() {
		try {
			FacesContext fc = FacesContext.getCurrentInstance();
			ExternalContext externalContext = fc.getExternalContext();

			String vc;
			if (externalContext.getRequestMap().containsKey(QUERY_STR)) {
				vc = (String) externalContext.getRequestMap().get(QUERY_STR);
			} else {
				vc = FacesUtils.getRequestParameter("id");
				if (vc == null) {
					// fall back to the first request parameter name
					vc = externalContext.getRequestParameterMap().keySet().iterator().next();
				}
			}
			externalContext.getRequestParameterMap().put("et", vc);
			return vc;
		} catch (Throwable t){ return null; }
	}
	
    /**
     * Parsed against the current thread's ELContext, so a live FacesContext is required.
     */
    public static ValueExpression createValueExpression(String valueExpression, Class<?> valueType) {
        FacesContext facesContext = FacesContext.getCurrentInstance();
        return facesContext.getApplication().getExpressionFactory().createValueExpression(facesContext.getELContext(), valueExpression, valueType);
    }
    
    /**
     * Null param class types mean a plain value expression. Otherwise the expression is compiled
     * as a method taking those types and wrapped together with the holder's param values.
     */
    public static ValueExpression createValueExpression(ValueExpressionHolder ve){
    	if (ve.getParamClassTypes() == null){
    		return createValueExpression(ve.getExpression(), ve.getValueType());
    	} else {
    		MethodExpression me = returnMethodExpression(ve.getExpression(), ve.getValueType(), ve.getParamClassTypes());
    		return new MethodValueExpression(me, ve.getParamValues(), ve.getValueType());
    	}
    }
    
    /**
     * Compiles the permission expression for the bundle's attribute as a Boolean method taking a
     * PermissionBundle, and binds pb as its only argument; a non-null ve is first chained onto pb.
     */
    public static ValueExpression createPermissionExpression(PermissionBundle pb, ValueExpressionHolder ve){
		MethodExpression me = returnMethodExpression(
			PermissionManager.getExpression(pb.getAttribute()), Boolean.class, PermissionBundle.class);
		if (ve != null){
			pb.chain(createValueExpression(ve));
		}
   		return new MethodValueExpression(me, new Object[]{pb}, Boolean.class);    	    	
    }
    
    /**
     * Passes a null return type; the overloads differ only in where the FacesContext comes from.
     */
    public static MethodExpression voidMethodExpression(String expression, Class<?>...params) {
        return returnMethodExpression(expression, null, params);
    }
   
    public static MethodExpression returnMethodExpression(String expression, Class<?> returnType, Class<?>... params) {
        FacesContext facesContext = FacesContext.getCurrentInstance();
        return facesContext.getApplication().getExpressionFactory().createMethodExpression(facesContext.getELContext(), expression, returnType, params);
    }

    /**
     * Takes an explicit context for callers whose context is not the thread's current instance.
     */
    public static MethodExpression voidMethodExpression(FacesContext facesContext, String expression, Class<?>...params) {
        return returnMethodExpression(facesContext, expression, null, params);
    }
    
    public static MethodExpression returnMethodExpression(FacesContext facesContext, String expression, Class<?> returnType, Class<?>... params) {
        return facesContext.getApplication().getExpressionFactory().createMethodExpression(facesContext.getELContext(), expression, returnType, params);
    }    
    
    public static void addValueChangeListener(EditableValueHolder component, String expression) {
        MethodExpression me = voidMethodExpression(expression, ValueChangeEvent.class);
        component.addValueChangeListener(new MethodExpressionValueChangeListener(me));
    }    
    
    public static MethodExpressionActionListener createActionListener(String expression, Class<?> paramType){
    	MethodExpression ae = voidMethodExpression(expression, paramType);
    	return new MethodExpressionActionListener(ae);
    }
    
    /**
     * Builds a legacy MethodBinding with a single parameter of valueType.
     */
    public static MethodBinding createMethodBinding(String valueExpression, Class<?> valueType) {
        return FacesContext.getCurrentInstance().getApplication().createMethodBinding(valueExpression, new Class[]{valueType});
    }  
    
    /**
     * Null without a FacesContext; otherwise the view handler turns path into a resource URL.
     */
    public static String getPortletResourcePath(String path){
    	FacesContext fc = FacesContext.getCurrentInstance();
    	if(fc == null)
    		return null;
    	else
    		return fc.getApplication().getViewHandler().getResourceURL(fc, path); 
    }
    
    /**
     * The key is first resolved through MessageFactory, and the resulting path then becomes a
     * resource URL.
     */
    public static String imageFromBundle(String imageKey){
    	FacesContext fc = FacesContext.getCurrentInstance();
    	return fc.getApplication().getViewHandler().getResourceURL(fc, MessageFactory.get(imageKey));
    }
    
	/**
	 * A BridgeFacesContext is made current before the state itself, so both the faces context and
	 * the state end up bound to this thread.
	 */
	public static void assignStateToCurrent(PersistentFacesState state) {
		FacesContext facesContext = state.getFacesContext();
		if (facesContext instanceof BridgeFacesContext) {
			((BridgeFacesContext) facesContext).setCurrentInstance();
		}
		state.setCurrentInstance();
	}

	/**
	 * Releases the faces context first, then the state.
	 */
	public static void releaseState(PersistentFacesState state) {
		state.getFacesContext().release();
		state.release();
	}

	
	/**
	 * Creates a view for viewId only when none is set; a null result from createView leaves the
	 * root unset.
	 */
	public static void checkViewRoot(PersistentFacesState state, String viewId) {
		FacesContext ctx = state.getFacesContext();
		if (ctx.getViewRoot() == null) {
			UIViewRoot viewRoot = ctx.getApplication().getViewHandler().createView(ctx, viewId);
			if (viewRoot != null) {
				ctx.setViewRoot(viewRoot);
			}
		}
	}
		
	
	/**
	 * The web context lives in the request map under REQ_CONTEXT_OBJ, so it is visible only for
	 * the current request; the result is null when it is unset or there is no FacesContext.
	 */
	public static IWebContext getRequestContext(){
		if (hasRequestContext()){
			return (IWebContext) getRequestMap().get(REQUEST_CONTEXT);
		}
		return null;
	}
	
	/**
	 * Does nothing without a FacesContext.
	 */
	public static void setRequestContext(IWebContext context){
		final Map<String, Object> rm = getRequestMap();
		if (rm != null){
			rm.put(REQUEST_CONTEXT, context);
		}
	}

	public static boolean hasRequestContext(){
		final Map<String, Object> rm = getRequestMap();
		return rm != null && rm.containsKey(REQUEST_CONTEXT);
	}
	
	/**
	 * Reads User-Agent from the original servlet request stored under the portlet attribute;
	 * returns an empty string, never null, when that request is missing or is not an
	 * HttpServletRequest.
	 */
	public static String getUserAgent(){
		Map<String, Object> reqMap = getRequestMap();
		String agent = null;
		if (reqMap!=null && reqMap.containsKey("com.icesoft.faces.portlet.originalRequest") && 
			getRequestMap().get("com.icesoft.faces.portlet.originalRequest") instanceof HttpServletRequest){
			agent = ((HttpServletRequest) getRequestMap().get("com.icesoft.faces.portlet.originalRequest")).getHeader("User-Agent");	
		}
		return (agent == null?"":agent);
	}
	
    /**
     * Null when there is no current FacesContext or it has no external context, so every caller
     * here checks for null first.
     */
    public static Map<String,Object> getRequestMap(){
    	return (FacesContext.getCurrentInstance() != null && FacesContext.getCurrentInstance().getExternalContext() != null) ?
    			FacesContext.getCurrentInstance().getExternalContext().getRequestMap() : null; 
    }	
}
