/*
 * Answers portal push requests for a user id by finding that user's global PushWorker; a null
 * worker means the user has no active view.
 */
package com.obviro.netview.app.core.support;

import com.obviro.netview.app.core.domain.IPortalUserPush;
import com.obviro.netview.controllers.PushWorker;

import java.util.concurrent.TimeUnit;

import javax.faces.context.FacesContext;

public class UserPushImpl implements IPortalUserPush {
	
	@Override
	public FacesContext contextForUser(long userId) {
		PushWorker pw = PushWorker.getGlobalInstance(userId);
		if(pw!=null)
			return pw.getState().getFacesContext();
		else
			return null;
	}

	@Override
	public boolean hasUserView(long userId) {
		return PushWorker.getGlobalInstance(userId)!=null;
	}

	@Override
	public boolean renderLater(long userId, long time, TimeUnit unit) {
		// Always returns false and schedules nothing.
		return false;
	}

	@Override
	public boolean requestRender(long userId) {
		PushWorker pw = PushWorker.getGlobalInstance(userId);
		if(pw!=null){
			// Renders the user's portlet at once; the method returns true only when a worker was
			// found.
			pw.renderPortlet();
			return true;
		}else
			return false;
	}

}
