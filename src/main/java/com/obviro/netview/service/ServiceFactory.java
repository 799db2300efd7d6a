/*
 * Builds remote service proxies through NetViewProxyFactory, configured with the caller's
 * credentials, this web server's host and port, the SSL flag, the session id and domain ids. The
 * public get methods resolve an IAuthentication from the argument, the portlet context or the
 * request's messageDomainId entry. They pass it to the private getService, which first throws
 * AuthException when ServerMonitor reports the server down. System services skip user credentials
 * and target a domain's default address. Impersonation and the message domain travel between calls
 * through request-scoped maps, so they last only for the current request.
 */
package com.obviro.netview.service;

import com.obviro.common.binder.Factory;
import com.obviro.netview.common.NVContext;
import com.obviro.netview.common.exceptions.AuthException;
import com.obviro.netview.controllers.NVManager;
import com.obviro.netview.service.tunnel.ServiceTunnelServlet;
import com.obviro.nva.AdapterFactory;
import com.obviro.nva.auth.IAuthProvider;
import com.obviro.nva.auth.IAuthentication;
import com.obviro.nva.portal.log.Log;
import com.obviro.nva.portal.log.LogFactory;
import com.obviro.nva.portlet.IPortletUser;
import com.obviro.nvsi.factory.NetViewProxy;
import com.obviro.nvsi.factory.NetViewProxyFactory;
import com.obviro.nvsi.inventory.context.IWebContext;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.web.component.util.ContextUtil;

import java.lang.reflect.Proxy;
import java.util.Map;

import javax.faces.context.FacesContext;
import javax.portlet.PortletRequest;

public class ServiceFactory
{
  public static final Log log = LogFactory.getLog(ServiceFactory.class);
	
	public static final String MESSAGE_DOMAIN_KEY = "messageDomainId";
	public static final int CONNECT_TIMEOUT = AdapterFactory.getProperties().getAsInt("rc.ctimeout", 10000);
	public static final int READ_TIMEOUT = AdapterFactory.getProperties().getAsInt("rc.rtimeout", 28000);
	private static final String IMPERSONATED_DOMAIN = "impersonatedDomain";
	
	private static ServiceFactory instance = new ServiceFactory();

	private IAuthProvider provider;
	
	private ServiceFactory() 
	{
		provider = Factory.getInstance(IAuthProvider.class);
	}

	public static String getRemoteHost()
	{
		return ServiceTunnelServlet.remoteURL(false);
	}
	
	public static String getRemoteHost(long domainId)
	{
		return ServiceTunnelServlet.remoteURL(domainId);
	}
	
	public static <T> T get(Class<T> service)
	{
		return instance.getService(service);
	}
	
	/**
	 * A null auth falls back to resolving the authentication from the current context.
	 */
	public static <T> T get(Class<T> service, IAuthentication auth)
	{
	  if (auth == null)
	    return get (service);
	  else
	    return instance.getService(service, -1, auth);
	}
	
	/**
	 * External callers have no portlet context, so the proxy is built without the user IP and with
	 * both domain ids set to 0.
	 */
	public static <T> T getForExternalService(Class<T> service, IAuthentication auth)
	{
	  if (auth == null)
	    return get (service);
	  else
	    return instance.getService(service, -1, auth , true);
	}
	
	private <T> T getService(Class<T> service)
	{
		if (! ServerMonitor.isRunning()) 
		{
		  throw new AuthException("Application server is currently not responding or is not fully initialized");
		}
		
		IAuthentication authentication;
      
      //Without a domain on the context, the domain must come from the request
      if (!NVContext.getCurrent().hasDomainSet())
      {
        Map<String,Object> reqMap = ContextUtil.getRequestMap();
        
        //Look up the 'messageDomainId' key on the request
        if (reqMap != null && reqMap.containsKey(MESSAGE_DOMAIN_KEY))
        {
        	// The request value must be a Long; any other type there fails the cast.
        	authentication = provider.getAuthentication((Long)reqMap.get (MESSAGE_DOMAIN_KEY));
        }
        else
        {
          throw new AuthException("No domain has been set for this portlet.", AuthException.Type.MULTI_AUTH_NOT_SET);
        }
        
      }
      else
      {
        // resetDomain is called before the instance id is read, so the lookup sees the reset
        // state.
        NVContext.getCurrent().resetDomain();
        authentication = provider.getAuthentication(NVContext.getCurrent().getInstanceId());
      }
		
		// A provider lookup that finds nothing ends here with NO_AUTHENTICATION rather than
		// building a proxy with no credentials.
		if (authentication == null) 
		{
			throw new AuthException("No valid authentication was found", AuthException.Type.NO_AUTHENTICATION);
		}
		
		return getService (service, -1, authentication);
	}
	
	private <T> T getService(Class<T> service, int pid, IAuthentication auth)
	{
	  return getService (service, pid, auth, false);
	}
	
	@SuppressWarnings("unchecked")
	private <T> T getService(Class<T> service, int pid, IAuthentication auth, boolean isExternalService)
	{
		if (! ServerMonitor.isRunning()) 
		{
			throw new AuthException("Application server is currently not responding or not is fully initialized");
		}
		
		// A new factory is made per call, so every returned proxy carries its own settings; the
		// context key starts null and update sets it later.
		NetViewProxyFactory factory = new NetViewProxyFactory();
		factory.setUser(auth.getUser());
		factory.setPassword(auth.getPassword());
		factory.setRemoteIP(getServerHostAndPort());
		factory.setRemoteSecure(ServiceFactory.isSecure());
		factory.setSessionId(NVManager.getSessionId());
		
		if (!isExternalService) { //If it's external, no NVContext is available
			final NVContext context = NVContext.getCurrent();
			if (context != null && context.getUserIPAddress() != null) { 
				factory.setUserIP(context.getUserIPAddress());
			}
		}
		
		// set remote user id
		factory.setUserId(auth.getUserId());
		// A primary group that cannot be found yields null here.
		factory.setPrimaryDomainId(isExternalService ? (Long) 0L : getPrimaryDomainId(auth.getUserId())); 	// GET THE PRIMARY GROUP FROM THE PORTLET SYSTEM
		factory.setDomainId(isExternalService ? 0 : getDomainId());
		factory.setInstanceId(auth.getInstanceId());
		factory.setConnectTimeout(CONNECT_TIMEOUT);
		factory.setHessian2Reply(true);
		factory.setHessian2Request(true);
		factory.setContext(null);
		  
		try 
		{			
			// Creation failures are logged and the method returns null, so callers must check for
			// null.
			return (T) factory.create(service, auth.getDefaultServer());
		}
		catch (Exception e) 
		{
		  log.error("Error retrieving service: " + service.getName(), e);
		}
		
		return null;
	}

	/**
	 * @return Gets the primary domain Id from the portal user directly, or null if
	 * the user is not found or the lookup fails.
	 * 
	 */
	private static Long getPrimaryDomainId(long userId)
	{
	  try
	  {
  		// Any exception or error from the portal lookup is logged only at debug level and reported
  		// as null.
  		IPortletUser user = AdapterFactory.getPortal().getUser (userId);
  		if (user == null)
  			return null;
  		else
  			return (Long) user.getPrimaryGroupId();
	  }
	  catch (Throwable t)
	  {
      log.debug(t.getMessage(), t);
	    return null;
	  }
	}
	
	public static void impersonateDomain(BeanEntity entity)
	{
		// Entities with a domain id of 0 or below leave impersonation unchanged.
		if (entity.getDomainId() > 0)
		{
			impersonateDomain (entity.getDomainId());
		}
	}
	
	public static void impersonateDomain(long domainId)
	{
		try
		{
			if (NVManager.getDomainId() == 0) //Only domain 0 may impersonate another domain
			{
				// The id lives in the faces request map, so it applies only to the current
				// request; with no faces context the exception is swallowed and nothing changes.
				FacesContext.getCurrentInstance().getExternalContext().getRequestMap().put (IMPERSONATED_DOMAIN,  domainId);
			}
		}
		catch (Throwable e)
		{
			
		}
	}
	
	public static void clearDomainImpersonation()
	{
		try 
		{
			FacesContext.getCurrentInstance().getExternalContext().getRequestMap().remove (IMPERSONATED_DOMAIN);
		}
		catch (Throwable e)
		{
			
		}
	}
	
	private static long getDomainId()
	{
		// A nonzero domain from NVManager wins, and only domain 0 consults impersonation:
		// NVManager 0 with an impersonated 42 returns 42, while NVManager 7 returns 7 regardless.
		long domainId = NVManager.getDomainId();
		
		if (domainId != 0)
		{
			return domainId;
		}
		
		try
		{
			Long id = (Long)FacesContext.getCurrentInstance().getExternalContext().getRequestMap().get (IMPERSONATED_DOMAIN);
			
			if (id == null)
			{
				return domainId;
			}
			else
			{
				return id.longValue();
			}
		}
		catch (Throwable e)
		{
			return domainId;
		}
	}
	
	public static String getServerHostAndPort()
	{
		String remote = AdapterFactory.getProperties().getComputerAddress();
		int port = getServerPort();
		if (log.isDebugEnabled())
		{
			log.debug("Server Address: " + remote + ", Server Port: " + port + ", Secure SSL: " + ServiceFactory.isSecure());
		}
		// Yields host:port, or just the port as text when no computer address is configured, e.g.
		// "8080".
		return remote != null ? remote + ":" + port : port + "";
	}

  public static int getServerPort()
  {
	  int port = AdapterFactory.getProperties().getServerPort();
	  // A configured port of -1 falls back to the synergy.http.port system property, default 8080.
	  if(port == -1) { // if not found, use the system property
		  port = Integer.getInteger("synergy.http.port", 8080);
	  }
	  return port;
  }

	public static boolean isSecure() 
	{
    if (Boolean.getBoolean("synergy.https"))
    {
	    PortletRequest req = ContextUtil.getPortletRequest();
	    // With HTTPS enabled, a portlet request decides directly; without one, any port other than
	    // the plain HTTP port counts as secure, e.g. 8443 against the default 8080 gives true.
	    return ((req != null) ? req.isSecure() : (getServerPort() != Integer.getInteger("synergy.http.port", 8080))) ? Boolean.TRUE : Boolean.FALSE;
	  }
	  else
	  {
      return Boolean.FALSE;
	  }
	}
	
	static <T> T getSystemService(long domainId, Class<T> service)
	{
		return instance.getSystemServiceInternal(domainId, service, null);
	}
	
	static <T> T getSystemService(long domainId, Class<T> service, String defaultAddress)
	{
		return instance.getSystemServiceInternal(domainId, service, defaultAddress);
	}
	
	@SuppressWarnings("unchecked")
	private <T> T getSystemServiceInternal(long domainId, Class<T> service, String defaultAddress)
	{
		if (! ServerMonitor.isRunning())
		{
			throw new AuthException("Application server is currently not responding or is not fully initialized");
		}
		
		NetViewProxyFactory factory = new NetViewProxyFactory();
		factory.setRemoteIP(getServerHostAndPort());
		factory.setRemoteSecure(ServiceFactory.isSecure());
		factory.setConnectTimeout(CONNECT_TIMEOUT);
		// Unlike user proxies, system proxies also get a read timeout, default 28000 ms.
		factory.setReadTimeout(READ_TIMEOUT);
		factory.setHessian2Reply(true);
		factory.setHessian2Request(true);
		factory.setContext(null);
		  
		try 
		{
			// An explicit address overrides the domain's default address; otherwise the provider
			// must find the domain, or the resulting exception is logged and null returned.
			return (T) factory.create(service, defaultAddress != null ? defaultAddress : provider.getDomain(domainId).getDefaultAddress());
		}
		catch (Exception e) 
		{
		  log.error("Error retrieving system service: " + service.getName(), e);
		}
		
		return null;
	}
	
  public static <T> T  updateContext  (T service, IWebContext context)
  {
    if (instance == null)
      instance = new ServiceFactory(); 
    
    return instance.update (service, context);
  }

  @SuppressWarnings("unchecked")
  public <T> T update (T service, IWebContext context)
  {
    if (context != null)
    { 
      // The service must be a JDK proxy whose handler is a NetViewProxy, or these calls throw.
      NetViewProxy proxy  = (NetViewProxy) Proxy.getInvocationHandler (service);
      //If the context targets a different domain than the proxy,
      //  a new service must be created for that domain
      if (context.getDomainId() != proxy.getFactory().getInstanceId())
      {
        // The first implemented interface is taken as the service type, so the proxy must list the
        // service interface first.
        Class<T> serviceClass =  (Class<T>) service.getClass().getInterfaces()[0];
        service = getService (serviceClass, ContextUtil.getPortletId() , provider.getAuthentication(context.getDomainId()));
        proxy = (NetViewProxy) Proxy.getInvocationHandler (service);
      }
      
      proxy.getFactory().setContext(context.getContextKey());
    
      // The proxy's domain is stored under messageDomainId, so later lookups in this request that
      // have no context domain resolve to it.
      this.addDomainToRequest(proxy.getFactory().getInstanceId());
      return service; 
    }
    else
    {
      Class<T> serviceClass =  (Class<T>) service.getClass().getInterfaces()[0];
      // Without a context, a fresh proxy is built for the current NVContext instance.
      return get(serviceClass, provider.getAuthentication(NVContext.getCurrent().getInstanceId()));
    } 
  }
  
  public static Long getDomainFromRequest()
  {
    Map<String,Object> req = ContextUtil.getRequestMap();
    
    if (req != null)
    {
      // The value is cast to Long, so it must have been stored as one, as addDomainToRequest does.
      return (Long) req.get(MESSAGE_DOMAIN_KEY);
    }
    
    return null;
  }
 
  public static void addDomainToRequest(Long domainId)
  {
    if (domainId != null)
    {
      Map<String,Object> req = ContextUtil.getRequestMap();
      if (req != null)
      {
        req.put(MESSAGE_DOMAIN_KEY, domainId);
      }
    }
  }
  
  
}
