/*
 * Hosts a pluggable view chosen by a binding name and delegates data loading and rendering to it;
 * the name comes from the request or, failing that, from the portlet preferences. The constructor
 * reads request parameters and may load a target entity. initialize then resolves the named view,
 * passes it that entity or the request parameters, and stores its help marker. initDataModel and
 * getView forward to the view, and getView shows a fixed message when none resolved.
 */
package com.obviro.netview.app.core;

import com.obviro.common.binder.ConfigurationException;
import com.obviro.common.binder.Factory;
import com.obviro.netview.app.core.domain.IDropinPortletNoEntityView;
import com.obviro.netview.app.core.domain.IDropinPortletView;
import com.obviro.netview.common.NVContext;
import com.obviro.netview.common.Preferences;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nva.AdapterFactory;
import com.obviro.nva.auth.IAuthProvider;
import com.obviro.nva.auth.IAuthentication;
import com.obviro.nvcore.app.IPortletView;
import com.obviro.nvcore.config.portlet.PreferenceHook;
import com.obviro.nvsi.inventory.dsi.IDSIService;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.web.component.util.ContextUtil;
import com.obviro.web.component.util.EL;
import com.obviro.web.component.util.PARAM;

import java.util.List;

import javax.faces.component.UIComponent;

public class TermDropinPortlet implements IPortletView {
    public static final String PV_KEY = "TermDropinPortlet";
    public static final String PREF_BINDING_KEY = "binding";

    protected IDropinPortletView dropin;
    String binding;

    boolean isRedirect;
    
    BeanEntity entity;
    
    /**
     * A binding in the request marks this as a redirect. The entity is fetched only when domain,
     * oid and eType are all present, using that domain's authentication; a failure is printed and
     * leaves entity null.
     */
    public TermDropinPortlet() {
    	PARAM p = PARAM.getInstance();
    	binding = p.value(PREF_BINDING_KEY); 
    	if(binding != null) {
    		isRedirect = Boolean.TRUE.booleanValue();
        	
    		String oid = p.value("oid");
    		String entityType = p.value("eType");
    		long domainId = p.valueAsLong("domain");
    		if(domainId > -1 && oid != null && entityType != null) {
    			try {
    				entity = ServiceFactory.get(IDSIService.class, 
    				       AdapterFactory.getAuthProvider().getAuthentication(domainId))
    						.getEntityByID(entityType, null, oid);
    			} catch(Throwable t) {
    				t.printStackTrace();
    			}
    			
    		}
    	}
    }

    @Override
    public void initialize(String providerKey) throws Exception {
        // Registered so that EL paths under TermDropinPortlet, such as its dropIn, resolve to this
        // instance.
        ComponentRegistry.register(PV_KEY, this);
        // Any failure leaves dropin as it stood, silently for a ConfigurationException and with a
        // printed trace otherwise, so getView can fall back to the no-content message.
        try {
        	if(binding == null) {
        		// The preference is read only when the request supplied no binding.
        		binding = Preferences.getInstance().getValue(PREF_BINDING_KEY, (String)null);
        	}
            if(binding != null) {
                dropin = Factory.getNamedInstance(IDropinPortletView.class, binding);
                // A view that needs no entity gets the request parameters when no entity was
                // loaded; every other case passes the entity, which may be null.
                if(entity == null && dropin instanceof IDropinPortletNoEntityView) {
                	((IDropinPortletNoEntityView) dropin).initialize(EL.chain(PV_KEY, "dropIn"), PARAM.getInstance());
                } else {
                    dropin.initialize(EL.chain(PV_KEY, "dropIn"), entity);
                }
            }
            if(dropin != null) {
                Preferences.getInstance().setValue("helpMax", dropin.getHelpMarker());
            }
        } catch(ConfigurationException ce) {
            //intentionally ignored
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }
    
    @Override
    public void initDataModel() {
        if(dropin != null) {
        	dropin.initDataModel();
        }
    }

    public IDropinPortletView getDropIn() {
        return dropin;
    }

    @Override
    public UIComponent getView() {
        if (dropin != null) {
            String title = dropin.getPortletTitle();
            // The view's title replaces the portlet title, or an empty string does when the view
            // has no title.
            ContextUtil.setTemporaryPortletTitle(title != null ? title : "");
            return dropin.getView();
        } else {
            return Component.text().h4().value("No content was found for this Portlet.").build();
        }
    }

    @Override
    public boolean supportsMultiDomain() {
    	// When no domain is set yet, the first authentication's instance becomes the current and
    	// default domain; with no authentications, nothing is bound and true is still returned.
    	if( ! NVContext.getCurrent().hasDomainSet(true) ) {
            bindDomain();
        }
        return true;
    }

    @Override
    public PreferenceHook getPreferences() {
        return null;
    }

    private void bindDomain() {
        try {
            IAuthProvider provider = AdapterFactory.getAuthProvider();
            List<IAuthentication> auths = provider.getAuthentication();
            if(auths != null && auths.size() > 0) {
                long domainId = auths.get(0).getInstanceId();
                NVContext.getCurrent().setInstanceId(domainId);
                Preferences.getInstance().setDefaultDomain(domainId);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

	@Override
	public boolean isAsyncPreferred() {
		return false;
	}

}
