package com.obviro.netview.common;

import com.obviro.netview.controllers.NVManager;
import com.obviro.nvcore.config.annotations.Controller;
import com.obviro.nvcore.registry.Registry;
import com.obviro.nvcore.registry.RegistryType;
import com.obviro.web.component.util.ContextUtil;
import com.google.common.collect.Maps;
import com.icesoft.faces.async.render.SessionRenderer;
import com.icesoft.faces.context.DisposableBean;

import java.io.Serializable;
import java.util.Map;

import javax.portlet.PortletSession;

/**
 * The Coordinator class should be used by those classes (cpnt) that act as a mediator between several sibling components.
 * <p>
 * Features of this class: <br>
 * <ul>
 * <li> The stored attributes are shared between portlet instances. This is key for synchronization between different components, 
 * or plugdb4es running in different browser windows.
 * 
 * <li> It provides easy access to the instance of the Coordinator. Subclasses are annotated with @Controller to get the instance (Controller annotation)
 * </ul>
 */
public abstract class Coordinator implements DisposableBean, Serializable{

	/**
	 * Fixed serial version so serialized sessions stay readable while the field layout is
	 * unchanged.
	 */
	private static final long serialVersionUID = -665181044426048025L;
	
	/**
	 * Backing map used only outside a portlet environment; created lazily on first read or write.
	 */
	private Map<String,Object> attrStorage;
	
	/**
	 * Stays null until the first setAttribute call, which registers the session with the render
	 * group once.
	 */
	private String renderGroup;	
	
	private String accessRenderGroup;
	
	private String renderKey;
	
	/**
	 * The renderKey is appended to the session id to form the render group name, so coordinators
	 * sharing a key share one group.
	 */
	protected Coordinator(String renderKey)
	{	
		this.renderKey = renderKey;
	}
	
	/**
	 * When false, attributes are visible only while this coordinator's render group is registered
	 * as ad hoc, and dispose removes that entry.
	 */
	protected abstract boolean isApplicationContext();
	
	
	@SuppressWarnings("unchecked")
	protected  <V> V getAttribute(String name)
	{	
		// A non-application coordinator that has never called setAttribute (or has been disposed)
		// reads as empty, even if the portlet session holds a value.
		if( !isApplicationContext() && !Registry.isRegistered(RegistryType.ADHOC, getRenderGroup()) )
			return null;
		
		// In a portlet, values live in application scope under a class-qualified name, so every
		// portlet instance of the same session sees them.
		if( ContextUtil.isPortletEnvironment() )
		    return (V) ContextUtil.getPortletSession().getAttribute(getUniqueName(name),PortletSession.APPLICATION_SCOPE);			
		else
			return getInternalAttribute(name);
	}
	
	protected void setAttribute(String name, Object val)
	{		
		// First write only: join the render group and, for non-application contexts, mark it
		// registered so getAttribute starts returning values.
		if( renderGroup == null )
		{
			renderGroup = getRenderGroup();
			SessionRenderer.addCurrentSession(renderGroup);
			if( !isApplicationContext() )
				Registry.register(RegistryType.ADHOC, renderGroup, Boolean.TRUE);
		}
		
		if( ContextUtil.isPortletEnvironment() )
		    ContextUtil.getPortletSession().setAttribute(getUniqueName(name), val, PortletSession.APPLICATION_SCOPE);		
		else
			setInternalAttribute(name, val);
		
		// Every write pushes a render to all sessions in the group, including writes of null.
		SessionRenderer.render(renderGroup);
	}
	
	/**
	 * Unlike getAttribute, this skips the registry check, so it can report true while getAttribute
	 * returns null.
	 */
	protected boolean containsAttribute(String name)
	{	
		Object val = null;
		if( ContextUtil.isPortletEnvironment() )
		    val = ContextUtil.getPortletSession().getAttribute(getUniqueName(name),PortletSession.APPLICATION_SCOPE);
		else
			val = getInternalAttribute(name);
		
		return val != null;
	}
	
	
	/**
	 * Only the ad hoc registry entry is removed; stored attributes and render group membership are
	 * kept.
	 */
	public void dispose() throws Exception {
		if( !isApplicationContext() )
			Registry.removeAdHoc(getRenderGroup());		
	}
	
	
	/**
	 * Returns null when the class lacks the Controller annotation, so callers must check the
	 * result.
	 */
	@SuppressWarnings("unchecked")
	static protected <T extends Coordinator> T getInstance(Class<T> clazz)
	{	
		Controller controller = clazz.getAnnotation(Controller.class);
		if( controller != null )
		{
			return AppFactory.getController(clazz);
		}
			
		
		return null;
	}
	
	/**
	 * Cached on first call, so the session id is fixed at that point for the life of this
	 * instance.
	 */
	private String getRenderGroup()
	{
		if( accessRenderGroup == null )
		{
			accessRenderGroup = NVManager.getSessionId() + "_" + renderKey;
		}
		
		return accessRenderGroup;
	}
	
	/**
	 * Example: attribute "sel" on class a.B is stored as "a.B_sel", which keeps subclasses apart.
	 */
	private String getUniqueName(String name)
	{	
		return String.format("%s_%s", this.getClass().getName(), name);
	}
	
	
	@SuppressWarnings("unchecked")
	private <V> V getInternalAttribute(String name)
	{
		// A read that finds no map creates an empty one and returns null.
		if( attrStorage == null )
		{
			attrStorage = Maps.newHashMap();
			return null;
		}
		
		return (V)attrStorage.get(name);
	}
	
	private void setInternalAttribute(String name, Object val)
	{
		if( attrStorage == null )
		{
			attrStorage = Maps.newHashMap();
		}
		
		attrStorage.put(name, val);
	}
}
