/*
 * Hosts a pluggable view chosen by a binding name. The constructor reads request parameters; a
 * binding parameter, together with oid, eType and domain, loads an entity through the DSI service
 * for that domain's authentication. initialize falls back to the stored binding preference,
 * creates the named IDropinPortletView, initializes it and records its help marker. getView and
 * initDataModel delegate to the drop-in when one exists, and getView otherwise shows a fallback
 * message. supportsMultiDomain also binds the first authenticated domain when the context has
 * none.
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

public class DropinPortlet implements IPortletView {

	public static final String PV_KEY = "DropinPortlet";
	public static final String PREF_BINDING_KEY = "binding";
	
	protected IDropinPortletView dropin;
	String binding;
	boolean isRedirect;
	BeanEntity entity;	
	
	public DropinPortlet() {
		PARAM p = PARAM.getInstance();
		binding = p.value(PREF_BINDING_KEY);
		
		if ( binding != null) {			
			isRedirect = Boolean.TRUE;			
			String oid = p.value("oid");
			String entityType = p.value("eType");
			long domainId = p.valueAsLong("domain");	
			
			// The lookup runs only with a non-negative domain and both oid and eType present.
			// Failures are printed and leave entity null.
			if (domainId > -1 && oid != null && entityType != null) {
				try {
					entity = ServiceFactory.get(IDSIService.class,
									   AdapterFactory.getAuthProvider().getAuthentication(domainId)).getEntityByID(entityType, null, oid);
				} catch (Throwable t) {
					t.printStackTrace();
				}					
			}
		}		
	}
	
	@Override
	public void initialize(String accessor) throws Exception {
		// Registered first so that the EL chain PV_KEY.dropIn resolves to getDropIn on this
		// instance.
		ComponentRegistry.register(PV_KEY, this);
		try {
			
			// A binding from the request takes precedence over the stored preference.
			if (binding == null)			
				binding = Preferences.getInstance().getValue(PREF_BINDING_KEY, null);
			
			if (binding != null) {
				dropin = Factory.getNamedInstance(IDropinPortletView.class, binding);
				// The parameter-based initialize is used only when no entity was loaded and the
				// view implements the no-entity interface. Otherwise initialize receives entity,
				// which may be null.
				if (entity == null && dropin instanceof IDropinPortletNoEntityView) {
					((IDropinPortletNoEntityView)dropin).initialize(EL.chain(PV_KEY, "dropIn"), PARAM.getInstance());
				} else {
					dropin.initialize(EL.chain(PV_KEY, "dropIn"), entity);
				}
			}
			
			// A ConfigurationException is ignored. dropin keeps whatever was assigned before the
			// failure, which may leave it null so that getView shows the fallback text.
			if (dropin != null)
				Preferences.getInstance().setValue("helpMax", dropin.getHelpMarker());
		} 
		catch (ConfigurationException c) {
			// ignored
		}
		catch (Throwable t) {
			t.printStackTrace();
		}
	}

	@Override
	public void initDataModel() {
		if (dropin != null)
			dropin.initDataModel();
	}
	
	public IDropinPortletView getDropIn() {
		return dropin;
	}
	
	@Override
	public UIComponent getView() {
		
		if ( dropin != null) {			
			String title = dropin.getPortletTitle();
			// A null title becomes an empty temporary title.
			ContextUtil.setTemporaryPortletTitle((title != null ? title : ""));
			return dropin.getView();
		} else {
			return Component.text().h4().value("No content was found for this Portlet.").build();
		}
	}


	@Override
	public boolean supportsMultiDomain() {
		// Side effect: if no domain is set, the first authenticated domain is bound before true is
		// returned.
		if (!NVContext.getCurrent().hasDomainSet(true))
			bindDomain();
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
			if (auths != null && auths.size() > 0) {
				// The first authentication's instance id becomes both the current and the default
				// domain. A null or empty list changes nothing.
				long domainId = auths.get(0).getInstanceId();
				NVContext.getCurrent().setInstanceId(domainId);
				Preferences.getInstance().setDefaultDomain(domainId);
			}
		}
		catch (Throwable t) {
			t.printStackTrace();
		}
	}	

	@Override
	public boolean isAsyncPreferred() {
		return false;
	}



}
