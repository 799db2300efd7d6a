package com.obviro.netview.app.core.domain;

import java.util.concurrent.TimeUnit;

import javax.faces.context.FacesContext;

/**
 * Contract for pushing renders to one user's view, keyed by user id, either at once or after a
 * delay.
 */
public interface IPortalUserPush {
	
	boolean hasUserView(long userId);
	
	FacesContext contextForUser(long userId);
	
	boolean requestRender(long userId);
	
	boolean renderLater(long userId, long delay, TimeUnit unit);
	
}
