package com.obviro.netview.common;

import com.obviro.common.binder.Factory;
import com.obviro.netview.controllers.NVManager;
import com.obviro.nva.auth.IAuthProvider;
import com.obviro.nva.auth.IAuthentication;
import com.obviro.nva.portlet.IPortletUser;
import com.obviro.web.component.util.ContextUtil;
import com.sun.faces.config.ConfigurationException;

import java.io.Serializable;
import java.util.Map;

/**
 * This POJO class maintains the key elements of the current context.
 */
public class NVContext implements Serializable {

	private static final long serialVersionUID = 4066337569542205653L;
	/**
	 * The request-map key under which the current context is stored, one per request.
	 */
	private static final String KEY = "NVCONTEXT-SCOPE";
	IAuthProvider provider;

	Long instanceId;
	Preferences prefs;
	String sessionId;
	int portletId;
	long userId;
	String userIP;
	final int hashCode;

	/**
	 * @param portletId origin portlet id
	 * @param userId portlet user id
	 * @param sessionId current session
	 */
	public NVContext(int portletId, long userId, String sessionId) {
		this(portletId, userId, null, sessionId);
	}

	/**
	 * @param portletId origin portlet id
	 * @param userId portlet user id
	 * @param userIP last login IP of the user
	 * @param sessionId current session
	 */
	public NVContext(int portletId, long userId, String userIP, String sessionId) {
		this.userId = userId;
		this.portletId = portletId;
		this.sessionId = sessionId;		
		this.userIP = userIP;
		// This loads the preferences and looks up the provider, then takes instanceId from the
		// user's portlet domain when it is still unset.
		initProvider();
		// The hash is computed after initProvider so it includes the instanceId that resolveDomain
		// may have filled in; hashCode() recomputes it from the current fields.
		this.hashCode = generateHashCode();
	}
	
	/**
	 * Helper constructor used when IPortletUser object is available
	 * 
	 * @param portletId origin portlet id
	 * @param user portlet user
	 * @param sessionId current session
	 */
	public NVContext(int portletId, IPortletUser user, String sessionId) {
		this.userId = user.getUserId();
		this.portletId = portletId; 
		this.sessionId = sessionId;
		this.userIP = user.getLastLoginIP();
		initProvider();
		this.hashCode = generateHashCode();
	}
	
	public static NVContext getCurrent() {
				
		return getFromScope();
	}
	public static boolean hasCurrent() {

		Map<String,Object> reqMap = ContextUtil.getRequestMap();

		if (reqMap != null) {
			return reqMap.containsKey(KEY);
		}
		return false;
	}
	public static void setContext(NVContext context) {
		if (context == null) {
			throw new IllegalArgumentException("context cannot be null");
		}
		setScope(context);
	}

	public long getUserId() {
		return userId;
	}
	
	public String getUserIPAddress(){
		return userIP;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public long getInstanceId() {
		return this.instanceId;
	}
	
	public void setInstanceId(long instanceId) {
		this.instanceId = instanceId;
	}

	public int getPortletId() {
		return portletId;
	}

	public void setPortletId(int portletId) {
		this.portletId = portletId;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}	
	
	/**
	 * Is the instance in a session configured with authentication capable
	 * instances
	 * @return
	 */
	public boolean hasAuthentication(){
		// A userId of -1 or below means no specific user, so the provider is asked without one.
		if(userId > -1){
			return provider.hasAuthentication(userId);
		}else{
			return provider.hasAuthentication();
		}
	}

	/**
	 * Does this session contain multiple instances where this user has access
	 * @return
	 */
	public boolean isMultiDomain(){
		if(userId > -1){
			return provider.isMultiDomain(userId);
		}else{
			return provider.isMultiDomain();
		}
	}
	
	public IAuthentication getAuthentication(){	
		
		return provider.getAuthentication(instanceId);
	}
	/**
	 * If there is more than one instance available rather than choosing the default it 
	 * will be marked as -1 and can be used as a hint to display the domain selection screens.
	 * @return true if the configured instance is not empty or if no sessions or more
	 * than one session is available, false if one instance is available and you want to 
	 * use that as the default domain.
	 */
	public boolean hasDomainSet() {
		
		Boolean retval = Boolean.TRUE;
		// An instanceId of -1 means no domain has been chosen yet.
		if(instanceId > -1){
			retval = Boolean.TRUE;
		}else{
			// When exactly one instance is accessible, it becomes the context's domain and is
			// stored as the default in the preferences, so the result is still true.
			if(hasAuthentication() && !isMultiDomain()){
				IAuthentication auth = provider.getAuthentication().get(0);
				instanceId = auth.getInstanceId();
				prefs.setDefaultDomain(auth.getInstanceId());
				retval = Boolean.TRUE;
			}else{
				retval = Boolean.FALSE;
			}
		}
		
		return retval;
	}
	
	/**
	 * Validate the domain this context has set will be available and resolve
	 * if necessary
	 * @param validateViewDomain true validate and resolve false to not clear whilst keeping signature. 
	 * @return 
	 */
	public boolean hasDomainSet(boolean validateViewDomain) {
		
		// When validating, an instanceId the provider no longer knows is cleared to -1 here and in
		// the preferences, then resolved again through hasDomainSet().
		if(validateViewDomain){ 
			//test if the instanceid set is available
			if(instanceId > -1 && provider.getAuthentication(instanceId) == null){
				//clear the instanceId as it is invalid
				prefs.setDefaultDomain(-1l);
				instanceId = -1l;
				return hasDomainSet(); 
			}
		} 
		return hasDomainSet();
		        
	}
	
	
	public void resetDomain() {
		
		// This only adopts the first authentication when the user has access to a single instance;
		// with several, instanceId is left unchanged.
		if(hasAuthentication() && !isMultiDomain() && provider != null && provider.getAuthentication()!=null){
			IAuthentication auth = provider.getAuthentication().get(0);
			this.instanceId = auth.getInstanceId();
			// The preference is written only when it differs from the resolved instance.
			if(prefs.getPortletDomain()!=instanceId){
				prefs.setDefaultDomain(auth.getInstanceId());
			}
		}
		
		
	}
	
	
	private void initProvider() {

		final Preferences prefs=Preferences.getInstance();
		this.prefs=prefs;
		// The provider is looked up at most once per object; if the factory throws, the trace is
		// printed and the provider stays null.
		if(provider==null){
			try {
				provider = Factory.getInstance(IAuthProvider.class);
			} catch (ConfigurationException e) {
				
				e.printStackTrace();
			}
		}
		resolveDomain();
	} 
	
	/**
	 * Synchronized on the class, so concurrent calls store the context one at a time.
	 */
	private static synchronized void setScope(NVContext context) {

		Map<String,Object> reqMap = ContextUtil.getRequestMap();

		if (reqMap != null) {
			reqMap.put(KEY, context);
		}
	}
	private static NVContext getFromScope() {
		
				
		Map<String,Object> reqMap = ContextUtil.getRequestMap();
		
		if (reqMap != null) {
			// The first access in a request builds a context from the current portlet user and
			// stores it, so later calls in the same request get the same object.
			if (reqMap.containsKey(KEY)) {

				return (NVContext) reqMap.get(KEY);
			}
			else {	
				// create context
				final IPortletUser user= Factory.getInstance(IPortletUser.class);
				// TODO could this possibility cause multiple threads to potentially create multiple NVContexts
				NVContext context = new NVContext(ContextUtil.getPortletId(), user.getUserId(), user.getLastLoginIP(),NVManager.getSessionId()); 
				setContext(context);
				return context;				
				
			}
		}
		else {
			// Without a request map there is no context, and callers receive null.
			return null;
		}
	}

	private void resolveDomain(){
		//if we do not have a domain set try to resolve to the default domain
		if(instanceId==null || instanceId==-1){
				instanceId = prefs.getPortletDomain(userId);
			
		}
	}
	@Override
	public String toString() {
		return "NVContext [domainId=" + instanceId + ", portletId="
				+ portletId + ", sessionId=" + sessionId + ", userId=" + userId
				+ "]";
	}

	private int generateHashCode() {
		final int prime = 31;
		int result = 1;

		// This combines the same four fields that equals compares, each multiplied in with 31.
		result = prime * result + ((instanceId == null) ? 0 : instanceId.hashCode());
		result = prime * result + portletId;
		result = prime * result + ((sessionId == null) ? 0 : sessionId.hashCode());
		// This folds the high 32 bits of the long into the low 32 bits, so user ids that differ
		// only above bit 31 still hash differently.
		result = prime * result + (int) (userId ^ (userId >>> 32));

		return result;
	}

	@Override
	public int hashCode() {	

		return generateHashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (obj == null) return false;
		// Subclasses never equal an NVContext because the runtime classes must match exactly.
		if (getClass() != obj.getClass()) return false;
		NVContext other = (NVContext) obj;
		if (instanceId == null) {
			if (other.instanceId != null) return false;
		} else if (!instanceId.equals(other.instanceId)) return false;
		if (portletId != other.portletId) return false;
		if (sessionId == null) {
			if (other.sessionId != null) return false;
		} else if (!sessionId.equals(other.sessionId)) return false;
		if (userId != other.userId) return false;
		return true;
	}
}
