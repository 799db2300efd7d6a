/*
 * Servlet session listener that sets each new session's inactivity timeout from cached session
 * settings and, when a session ends, unregisters its id from EntityStateChangeManager and
 * AlarmChangeController. The settings are loaded on first use and replaced by
 * sessionSettingsUpdated.
 */
package com.obviro.netview.controllers;

import com.obviro.netview.app.core.cpanel.settings.panels.SessionSettings;
import com.obviro.netview.common.EntityStateChangeManager;
import com.obviro.nva.AdapterFactory;
import com.obviro.nva.portal.log.Log;
import com.obviro.nva.portal.log.LogFactory;

import javax.servlet.annotation.WebListener;
import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

@WebListener
public class SessionController implements HttpSessionListener 
{

	private static final Log LOG = LogFactory.getLog( SessionController.class );
	
	/**
	 * Static and shared by all sessions; null until the first sessionCreated or settings update.
	 */
	private static SessionSettings.SessionModel model;
	
	@Override 
    public void sessionCreated(HttpSessionEvent event) 
	{
		if( model == null )
			model = SessionSettings.getSettings();
		
		//when enabled, extend the session timeout on creation; otherwise keep the default
		if( model.isEnabled() )
		{
			// Timeout in minutes. For users holding the configured role, getNocSessionTimeout is
			// multiplied by 60 * 24 = 1440, so a value of 2 gives 2880 minutes.
			int timeout = model.getSessionTimeout();
			
			if( model.getNocRoleId() > 0 && AdapterFactory.getPortal().currentUserHasRole( model.getNocRoleId() ) )
				timeout = model.getNocSessionTimeout() * 60 * 24;
			
			if( LOG.isDebugEnabled() )
				LOG.debug( String.format( "Session Created: %s - extending time to %d minutes.", event.getSession().getId(), timeout ) );
	        
			// Converted to the seconds the servlet API expects; for example, 30 minutes becomes
			// 1800 seconds.
			event.getSession().setMaxInactiveInterval( 60 * timeout );
		}
		else if( LOG.isDebugEnabled() )
			LOG.debug( String.format( "Session Created: %s - preserving default time of %d minutes.", event.getSession().getId(), event.getSession().getMaxInactiveInterval() / 60 ) );
		
    }

    @Override 
    public void sessionDestroyed(HttpSessionEvent event) 
    {
    	final String sessionID = event.getSession().getId();
    	
    	if( LOG.isDebugEnabled() )
    		LOG.debug( "Session Destroyed: " + sessionID );
    	
    	EntityStateChangeManager.unregister( sessionID );
    	AlarmChangeController.unregister( sessionID );
    }

	public static void sessionSettingsUpdated( final SessionSettings.SessionModel model ) 
	{
		SessionController.model = model;
	}
}
