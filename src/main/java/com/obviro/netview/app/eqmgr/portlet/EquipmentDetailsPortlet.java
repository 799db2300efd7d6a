/*
 * Shows equipment details in one of two modes picked by the oid and eType URL parameters. With
 * both present, the constructor fixes the domain, initialize fetches that one entity into model,
 * and getView renders it through DetailsViewManager. Without them, initialize registers this
 * object for context changes on each authenticated instance, getView builds an empty
 * EntitySummaryView, and each onContextChange reloads model for the context's entity type and
 * refreshes that view. getView reads state set by initialize, and onContextChange uses the view
 * that getView builds, so calls must run in that order.
 */
package com.obviro.netview.app.eqmgr.portlet;

import com.obviro.netview.common.NVContext;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.controllers.NVManager;
import com.obviro.netview.messaging.ListenerFactory;
import com.obviro.netview.messaging.common.IContextChangeListener;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.details.DetailsViewManager;
import com.obviro.netview.ui.component.rc.core.EntitySummaryView;
import com.obviro.nva.AdapterFactory;
import com.obviro.nva.auth.IAuthProvider;
import com.obviro.nva.auth.IAuthentication;
import com.obviro.nva.auth.ServerDomain;
import com.obviro.nvcore.app.IPortletView;
import com.obviro.nvcore.config.portlet.PreferenceHook;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvcore.registry.Registry;
import com.obviro.nvcore.registry.RegistryType;
import com.obviro.nvsi.inventory.context.IWebContext;
import com.obviro.nvsi.inventory.dsi.IDSIService;
import com.obviro.nvsi.transport.ReturnParams;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.beans.BeanSummary;
import com.obviro.web.component.builders.core.BasicBuilder;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.util.ContextUtil;
import com.obviro.web.component.util.PARAM;
import com.google.common.collect.Lists;

import java.util.List;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;

public class EquipmentDetailsPortlet implements IPortletView, IContextChangeListener {

	/**
	 * Serves as the form id prefix and the prefix of each context-change listener key.
	 */
	private static final String TABLE_ID = "eqDVSum";
	public static final String REG_OID_PREFIX = "oids_";
	public static final String REG_ETYPE_PREFIX = "eType_";
	int columns = 2;
	String accessor;
	IWebContext webContext; 
	long domainId;
	/**
	 * Holds the one fetched entity in URL mode, or the entities of the context's type in context
	 * mode.
	 */
	List<BeanEntity> model;
	PanelBuilder bRoot;
	EntitySummaryView eqSum;
	String oid;
	String entityType;
	IAuthProvider provider;
	IMessages msg;
	
	public EquipmentDetailsPortlet() {
		super();
		
		// check if we are passing in an id and we will then display its summary view
		PARAM params = PARAM.getInstance();
		oid = params.value("oid"); // url input param
		entityType = params.value("eType");
		String tabRequested = params.value("tab");
		
		// A tab of "general", or no tab at all, leaves the request map untouched.
		if (tabRequested != null && !tabRequested.equals("general")) {
			// store the requested tab in the request map
			FacesContext.getCurrentInstance().getExternalContext().getRequestMap().
				put("tab", tabRequested);
		}
		
		String widgetRequest = params.value("widget");
		
		// Any value of the widget parameter, even an empty one, marks the view as shown in a
		// widget popup.
		if (widgetRequest != null) {
			ContextUtil.setViewInWidgetPopup(true);
		}
		
		// Set Domain Id of details
		if (oid != null && entityType != null) { //load view from url params
			// Without a domain parameter the first system domain is used; with domain=5 the id is
			// 5.
			if (params.value("domain") == null)
				domainId = AdapterFactory.getAuthProvider().getSystemDomains().get(0).getDomainId();
			else
				domainId = params.valueAsLong("domain");
			
			// Later service calls in this request then resolve to this domain.
			NVContext.getCurrent().setInstanceId(domainId);
		}
		
		// portlet 23 uses a three-column layout
		if (NVContext.getCurrent().getPortletId() == 23) {
			columns = 3;
		}
		
		// msg has no initializer, so the messages are loaded on every construction.
		if (msg == null) {
			msg = MessageFactory.loadByType("EquipmentManager");
		}
	}

	@Override
	public UIComponent getView() {
		
		//create root panel table
		try {
			bRoot = Component.panel().sizePercent(100, 100).styleCSS("min-width:725px; min-height:600px").retain();
			BasicBuilder form = Component.form().id(TABLE_ID+"Form");
			// Without url parameters the summary view starts empty and context changes fill it.
			// Otherwise expects model to hold at least one entity; a null or empty model throws,
			// is printed, and the method returns null.
			if (oid == null || entityType == null) {
				eqSum = new EntitySummaryView(Lists.<BeanEntity>newArrayList(), domainId, columns);
				form.add(eqSum.getComponent());
			} else {
				form.add(DetailsViewManager.create(model.get(0),domainId).getComponent());
			}
			
			return bRoot.add(form).build();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return null;
	}

	@Override
	public void initialize(String inputArgs) throws Exception {
		accessor = inputArgs;
		provider = AdapterFactory.getAuthProvider();
		
		if (oid != null && entityType != null) { //load view from url params
			
			// A storage array is fetched under the EquipmentManager entity type.
			if (entityType.equals("STORAGE-StorageArray"))
				entityType = "EquipmentManager";
			
			BeanEntity host = null;
			
			// When the registry lists dependent columns, the fetch asks for the type's own
			// attribute names plus those columns; otherwise it passes null for the attributes.
			List<String> hostColumns = (List) Registry.getValue(RegistryType.COLUMN_DEPENDENCY, entityType);
			
			if (hostColumns != null && !hostColumns.isEmpty()) {
				List<String> hostAttrs = getService(domainId).getEntityAttributeNames(entityType);
				hostAttrs.addAll(hostColumns);
				host = getService(domainId).getEntityByID(entityType, hostAttrs, oid);
			} else {
				host = getService(domainId).getEntityByID(entityType, null, oid);
			}
			
			// If no entity comes back, model stays null and getView's model.get(0) throws, which
			// getView prints before returning null.
			if (host != null)
				model = Lists.newArrayList(host);
		} else {
			// One listener is registered per authentication, keyed by TABLE_ID plus its instance
			// id; instance 7 gives "eqDVSum7".
			domainId = NVContext.getCurrent().getInstanceId();
			List<IAuthentication> auths = provider.getAuthentication();
			
			for (IAuthentication auth : auths) {
				ListenerFactory.getInstance().registerContextChange(this, TABLE_ID + auth.getInstanceId(), auth.getInstanceId());
			}
		}
	}
	
	@Override
	public void initDataModel() {
		
		// Only runs once onContextChange has set webContext; before that, model is left as it is.
		if (webContext != null) {
			ReturnParams results = getService(webContext).getEntitiesFromType(1,
					webContext.getEntityType());
			
			// A failed fetch yields an empty list rather than null, so the refresh still gets a
			// list.
			if (results.isSuccess()) {
				model = results.getResults();
			} else {
				model = Lists.newArrayList();
			}
		}
	}
	
	@Override
	public PreferenceHook getPreferences() {
		return null;
	}
	
	/*
	 * update or create the context for our nv calls
	 */
	private void updateNVContext() {
		// Reuses the current context when there is one; otherwise it builds a context for this
		// portlet, user and session and installs it.
		NVContext nvContext = NVContext.getCurrent();
		
		if (nvContext != null) {
			nvContext.setInstanceId(domainId); // reset domain id			
		} else {
			nvContext = new NVContext(ContextUtil.getPortletId(), NVManager.getCurrentUserID(),
					NVManager.getSessionId());
			nvContext.setInstanceId(domainId);
			NVContext.setContext(nvContext);
		}
	}

	@Override
	public void onContextChange(IWebContext wc) {
		try {
			webContext = wc;
			// The domain id is set first because updateNVContext and initDataModel both depend on
			// it.
			domainId = webContext.getDomainId();
			
			// Inject domain id into NVContext
			updateNVContext();
			initDataModel();
			
			String name = null;
			
			// A name is looked up in the summary by the context id only when entities were found;
			// otherwise null is passed to refresh.
			if (model != null && model.size() > 0) {
				name = NVManager.getInstance().getSummary().get(webContext.getId()).getName();
			}
			
			// eqSum is built by getView; any exception here is printed and swallowed.
			eqSum.refresh (model, name, domainId, webContext);
		} catch (Exception e) { 
			e.printStackTrace(); 
		}
	}	

	private IDSIService getService(IWebContext context) {
		// The domain's service is fetched first and then replaced by the version updateContext
		// returns for this context.
		IDSIService domainService = getService(context.getDomainId().longValue());
		domainService = ServiceFactory.updateContext(domainService, context);
		return domainService;
	}
	
	private IDSIService getService(long domainId) {
		// The domain's authentication decides which service instance is returned.
		return ServiceFactory.get(IDSIService.class, provider.getAuthentication(domainId));
	}

	@Override
	public boolean isAsyncPreferred() {
		return true;
	}

	@Override
	public boolean supportsMultiDomain() {
		return true;
	}

}
