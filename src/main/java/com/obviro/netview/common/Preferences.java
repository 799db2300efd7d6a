/*
 * Wraps the PortletPreferences of the current portlet request, or of the portal adapter when there
 * is no request, and forwards most calls to it unchanged. On top it keeps a per-user default
 * domain under a key built from the user id: getPortletDomain reads it with a request-attribute
 * fallback, and setDefaultDomain writes and stores it, then moves NVContext to that domain.
 */
package com.obviro.netview.common;

import com.obviro.common.binder.Factory;
import com.obviro.nva.AdapterFactory;
import com.obviro.nva.portlet.IPortletUser;
import com.obviro.web.component.util.ContextUtil;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Map;

import javax.faces.context.FacesContext;
import javax.portlet.PortletPreferences;
import javax.portlet.PortletRequest;
import javax.portlet.ReadOnlyException;
import javax.portlet.ValidatorException;

public class Preferences {  
	 /**
	  * The stored key is this prefix plus the user id, so user 42 gets default.domain-42.
	  */
	 static final String DOMAIN_PREF_KEY=  "default.domain-";

    PortletPreferences prefs;

    private Preferences(PortletPreferences prefs) {
        this.prefs = prefs;
    }

    /**
     * This method returns null when the portlet request has no preferences. Without a portlet
     * request (no portal) the preferences are the portal adapter's for the current portlet and user.
     */
    public static Preferences getInstance() {
        PortletRequest req = ContextUtil.getPortletRequest();
        if (req != null) {
            PortletPreferences prefs = req.getPreferences();
            if (prefs != null) {
                return new Preferences(prefs);
            }
            return null;
        }
        return new Preferences(AdapterFactory.getPortletPreferences(ContextUtil.getPortletVK()));
    }

    public String[] getValues(String key, String[] def) {
        return prefs.getValues(key, def);
    }

    public Map<String, String[]> getMap() {
        return prefs.getMap();
    }

    public String getValue(String key, String def) {
        return prefs.getValue(key, def);
    }
    
    public boolean hasValue(String key) {
        return prefs.getValue(key, null)!= null;
    }
    
    public void setValue(String key, String value) throws ReadOnlyException {
        prefs.setValue(key, value);
    }

    public Enumeration<String> getNames() {
        return prefs.getNames();
    }

    public boolean isReadOnly(String key) {
        return prefs.isReadOnly(key);
    }

    public void reset(String key) throws ReadOnlyException {
        prefs.reset(key);
    }

    public void store() throws ValidatorException, IOException {
        prefs.store();
    }
    
    public long getPortletDomain() {
    	return getPortletDomain(null);
    }
    /**
     * Lookup order: the user's stored value when it is 0 or more, then the messageDomainId request
     * attribute, then -1; a null userId means the current user, and a stored non-numeric value
     * makes Long.parseLong throw.
     */
    public long getPortletDomain(Long userId) {
    	
    	String key = getDomainKey(userId);
    	if (prefs != null && key!= null ){
    		long domainId = Long.parseLong(prefs.getValue(key, "-1"));
    		if (domainId >-1){
    			return domainId;
    		}
    	}
    	
    	FacesContext context = FacesContext.getCurrentInstance();
		if (context != null && (context.getExternalContext().getRequestMap().containsKey("messageDomainId") )){
			return (Long) context.getExternalContext().getRequestMap().get("messageDomainId");
		}
    	return -1;
    }
    

	public void setDefaultDomain(long domainId) {
		String key = getDomainKey(null);
		
		if (prefs != null && key!= null ){
    		try {
				prefs.setValue(key, String.valueOf(domainId));
				prefs.store();
			} catch (Exception e) {
				e.printStackTrace();
			} finally{
				// This runs even when storing failed, so the context can switch to a domain that
				// was not persisted; it is skipped entirely when no key could be built.
				if (domainId != NVContext.getCurrent().getInstanceId()){
				NVContext.getCurrent().setInstanceId(domainId);				
				}				
			}
		}
		
	}
	
	public static String getDomainKey (Long userId){
		long id = userId==null?getUserId():userId;
		// Negative ids yield null, which makes both domain methods skip the preference.
		if (id > -1){
			return DOMAIN_PREF_KEY + id;
		}
		return null;
		
	}


	private static long getUserId() {
		IPortletUser user =  Factory.getInstance(IPortletUser.class);
		return user.getUserId();
	}
	
}
