/*
 * Request-scoped controller for entity table views built on AbstractEntityManager. The constructor
 * registers state-change support for the entity type when that is supported. When the request
 * parameter modeMaxWithCtx is true, it also overrides the context with the oid. Given domain, oid,
 * eType and an existing service, it then creates and saves a web context for the current portlet
 * and rebinds the DSI service to it. The context menu is built on first request through a
 * MenuManager. Export and state-change calls reuse the parent's attributes and export model, and
 * owner state is computed once and cached in bits.
 */
package com.obviro.netview.app.core;

import com.obviro.common.pattern.BitFlags;
import com.obviro.netview.app.core.domain.AbstractEntityManager;
import com.obviro.netview.app.core.menu.MenuManager;
import com.obviro.netview.common.EntityStateChangeManager;
import com.obviro.netview.common.IEntityStateChangeProvider;
import com.obviro.netview.common.NVContext;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.nva.AdapterFactory;
import com.obviro.nvcore.config.Scope;
import com.obviro.nvcore.config.annotations.Controller;
import com.obviro.nvsi.inventory.context.IContextService;
import com.obviro.nvsi.inventory.context.IWebContext;
import com.obviro.nvsi.inventory.dsi.IDSIService;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.web.component.ifw.menupopup.MenuPopup;
import com.obviro.web.component.util.PARAM;

import java.util.List;

@Controller(name = "entityManager", scope = Scope.REQUEST, startup = false)
public class EntityManager extends AbstractEntityManager implements IEntityStateChangeProvider {		
	
	private MenuManager<List<BeanEntity>> menuManager;
	MenuPopup contextMenu;
	EntityStateChangeManager stateChange;
	IContextService ctxService;
	/**
	 * Bit field of this class; bits 6 and 7 hold the owner flags.
	 */
	protected int settings;
	private static final int IS_OWNER = 1 << 6;
	private static final int IS_PREFS_INIT = 1 << 7;
	
	
	public EntityManager()
		{		
		super(null);
		
		// Registration happens only when entity is non-null after parent construction.
		if (EntityStateChangeManager.isPortletStateChangeSupported() && entity != null)
			{
			EntityStateChangeManager.create(this, entity.getEntityType());
			}
		
		PARAM params = PARAM.getInstance();
		String forceMax = params.value("modeMaxWithCtx");

		// parseBoolean is true only for "true", ignoring case.
		if (forceMax != null && Boolean.parseBoolean(forceMax)) {
			
			String oid = params.value("oid");
			String entityType = params.value("eType");
			long domainID = params.valueAsLong("domain");
		
			// The context override is set even when the lookup below is skipped.
			setContextOverride(true);
			setContextOverrideValue(oid);
			
			if (LOG.isDebugEnabled()) {
				LOG.debug("forceMax = " + forceMax+" domainID = "+domainID+" oid = "+oid+" entityType = "+entityType);				
			}
			// Context creation also needs a service already present from parent construction.
			if (domainID > -1 && oid != null && entityType != null && service != null) {
				try {
					// The context service is fetched only when first needed.
					if (ctxService == null)
						ctxService = ServiceFactory.get(IContextService.class);
					if (LOG.isDebugEnabled()) {
						LOG.debug("NVContext current portlet id = "+NVContext.getCurrent().getPortletId());
					}
					// The context is keyed by the current portlet id as a string.
					IWebContext wc = ctxService.createContext(entityType, oid, String.valueOf(NVContext.getCurrent().getPortletId()));
					wc.setDomainId(domainID);
					ctxService.updateContext(wc);
					getService();
					// The service is replaced by one bound to the new context. If an earlier step
					// throws, service keeps its previous value and the error is logged only at
					// debug level.
					service = ServiceFactory.updateContext(service, wc);
				} catch (Throwable t) {
					if (LOG.isDebugEnabled()) {						
						LOG.debug("error", t);
					}
				}
			}
		}	
		}

	@Override
	public String getControllerName() 
		{
		return "entityManager";
		}
	
	@Override
	public MenuPopup getContextMenu()
		{
 		// The menu is built once per controller. MenuManager is created under the context path
 		// plus ".menuManager" and reads entity, so entity must be set by then.
 		if ( contextMenu == null )
			{
			 if (menuManager == null)
					menuManager = new MenuManager<List<BeanEntity>> (getContextPath()+".menuManager", 
				            entity.getEntityType(), this, getPopupController());

			contextMenu = menuManager.buildManagerPopup();
			}
		
		return contextMenu;
		}
	
	public MenuManager<List<BeanEntity>> getMenuManager()
		{
		return menuManager;
		}

	@Override
	public boolean rendersForm()
		{
		return Boolean.TRUE;
		}

	@Override
	public String getExportDocumentTitle()
		{
		// Uses the entity's description when present, otherwise its type.
		return entity.getDescription() != null ? entity.getDescription() : entity.getEntityType();
		}

	@Override
	public List<String> getStateChangeAttributes()
		{
		return attributes;
		}

	@Override
	public List<BeanEntity> getCurrentDataModel()
		{
		return getExportModel();
		}
	
	@Override
	public IDSIService getService()	{
		return service;
	}
	
	protected boolean isTrue(int setting) {
		return BitFlags.isSet(settings, setting);
	}
	
	@Override
	public boolean isOwner() {
		// Ownership is computed on the first call from portlet ownership or admin rights, then
		// read from the cached bit.
		if (!isTrue(IS_PREFS_INIT)) {
			set(true, IS_PREFS_INIT);
			set(AdapterFactory.getPortlet().isOwner() || AdapterFactory.getUser().isAdmin(), IS_OWNER);
		}
		return isTrue(IS_OWNER);
	}
	
	protected void set(boolean expression, int setting) {
		settings = BitFlags.set(expression, settings, setting);
	}

	@Override
	public String[] getSupportedBroadcasters() {
		return null;
	}
	}
