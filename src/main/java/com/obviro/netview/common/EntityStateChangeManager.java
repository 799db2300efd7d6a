/*
 * Polls a service on a timer for state changes of one entity type and copies the changed attribute
 * values into the data model a provider currently shows. It then pushes a render to the render
 * group named by the session id plus the entity type. The provider is held weakly. Polling stops
 * when the provider has been collected, when unregister removes its session id from the shared
 * open-session set, when rendering fails, or when dispose cancels the timer. lastPoll marks the
 * start of the last poll that returned changes, so each query asks for changes since then.
 */
package com.obviro.netview.common;

import com.obviro.netview.app.Portlets;
import com.obviro.netview.app.core.cpanel.settings.panels.StateChangeMonitoringSettings;
import com.obviro.netview.common.function.EntityFunctions;
import com.obviro.netview.controllers.NVManager;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nva.portal.log.Log;
import com.obviro.nva.portal.log.LogFactory;
import com.obviro.nvcore.function.Functions;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.web.component.util.ContextUtil;
import com.icesoft.faces.async.render.SessionRenderer;
import com.icesoft.faces.context.DisposableBean;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentSkipListSet;

import org.apache.commons.collections.CollectionUtils;

public class EntityStateChangeManager implements DisposableBean
{
	protected static final Log log = LogFactory.getLog(EntityStateChangeManager.class);

	/**
	 * Static and shared by every manager: scheduleRefresh adds the session id, and unregister
	 * removes it so that each timer for that session cancels itself on its next tick.
	 */
	private static final Set<String> openSessions = new ConcurrentSkipListSet<String>();

	long lastPoll;

	long pollStart;

	long lastRefresh = System.currentTimeMillis();

	long interval = 40;

	String entityType;

	String session;

	WeakReference<IEntityStateChangeProvider> providerRef;

	Timer timer;	

	private EntityStateChangeManager(IEntityStateChangeProvider provider, String entityType)
	{
		this.providerRef = new WeakReference<IEntityStateChangeProvider>(provider);
		this.entityType = entityType;
		this.lastPoll = System.currentTimeMillis();
		this.session = NVManager.getSessionId();

		SessionRenderer.addCurrentSession(this.session + entityType);		
		
		ComponentRegistry.register("EntityStateChange", this);
		
		// Replaces the field's initial 40 before scheduling. The value is in seconds; for example,
		// 30 gives a first run after 30000 ms and then one every 30000 ms.
		interval = StateChangeMonitoringSettings.getSettings().getResources();
		
		scheduleRefresh();
	}
	
	
	public static boolean isPortletStateChangeSupported()
	{
		return Portlets.MANAGED_RESOURCES.value().equals(ContextUtil.getPortletName());
	}
	
	public static EntityStateChangeManager create(IEntityStateChangeProvider provider, String entityType)
	{
		return new EntityStateChangeManager(provider, entityType);
	}

	private boolean update(List<BeanEntity> entities)
	{
		if( CollectionUtils.isNotEmpty(entities) )
		{
			// pollStart was taken before the service was queried, so moving lastPoll to it keeps
			// changes made during the query inside the next window; an empty result leaves
			// lastPoll unchanged.
			lastPoll = pollStart;

			final List<BeanEntity> model = providerRef.get().getCurrentDataModel();

			if( model != null )
			{				
				// Entities are matched by indexOf, so BeanEntity equality decides the match, and
				// only attributes the model entry already has are overwritten. Locking the list
				// keeps out other code synchronizing on the same list while values change.
				synchronized (model)
				{
					for( BeanEntity be : entities )
					{
						int idx = model.indexOf(be);
						if( idx > -1 )
						{
							BeanEntity update = model.get(idx);

							for( String attr : be.getAttributes().keySet() )
							{												
								// SET TYPE
								if( update.hasAttribute(attr) )
									update.getAttribute(attr).setTypedValue(be.getAttribute(attr).getTypedValue());							
							}
						}
					}
				}

				return Boolean.TRUE;
			}
		}

		return Boolean.FALSE;
	}

	@SuppressWarnings("serial")
	private void scheduleRefresh()
	{
		if( providerRef.get() != null )
		{
			openSessions.add(session);

			timer = new Timer();
			timer.schedule(new TimerTask() { 
				@Override
				public void run()
				{
					IEntityStateChangeProvider provider = providerRef.get();

					log.debug("EntityStateChangeManager sunning session: " + session + " provider ref hashcode: "
							+ (provider != null ? provider.hashCode() : null) + " open sessions: " + openSessions);

					boolean sessionAlive = openSessions.contains(session);

					if( provider == null || !sessionAlive )
					{
						this.cancelTask();
					}
					else
					{
						try
						{
							pollStart = System.currentTimeMillis();
							if( provider.getService().hasStateChanges(entityType, lastPoll) )
							{
								List<BeanEntity> items =
										provider.getService().findChangeEntities(entityType, Functions.foreach(provider.getCurrentDataModel(),EntityFunctions.toOid()),
												provider.getStateChangeAttributes(), lastPoll);

								if( update(items) )
								{
									try {
										SessionRenderer.render(session + entityType);
									}catch(Throwable t){
										t.printStackTrace();
										this.cancelTask();																	
									}					
								}
							}
						}
						catch( Exception e )
						{
							// RESCHEDULE
						}
					}															
				}

				// Stops both this task and its timer and drops the timer reference, so a later
				// dispose finds nothing left to cancel.
				private void cancelTask()
				{
					log.debug("EntityStateChangeManager cancelTask()");
					this.cancel();
					timer.cancel();
					timer = null;
				}				
				
			}, interval * 1000, interval * 1000);
		}
	}	
	
	public void dispose() throws Exception
	{
		log.debug("EntityStateChangeManager dispose()");
		if( timer != null )
			timer.cancel();

		timer = null;
	}

	public void finalize()
	{								
		log.debug("finalizing EntityStateChangeManager");			
		try {
			dispose();
		}catch(Exception e){
			//DO NOTHING	
		}			
	}

	public static void unregister(String sessionID)
	{					
		openSessions.remove(sessionID);
	}
}
