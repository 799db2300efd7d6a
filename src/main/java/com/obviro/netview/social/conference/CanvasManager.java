/*
 * Links one user's view to the shared canvas session of a room. initialize prefixes the room id
 * with the canvas room prefix, joins that render group, and fetches or creates the session through
 * the injected controller. The canvas component reads and writes its data through this object, and
 * each write re-renders the group.
 */
package com.obviro.netview.social.conference;

import com.obviro.common.binder.Factory;
import com.obviro.common.binder.Inject;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nva.portlet.IPortletUser;
import com.icesoft.faces.async.render.SessionRenderer;

public class CanvasManager {

	public static final String CID = "CanvasManager";

	private IPortletUser user;

	private String groupId;

	ICanvasSession canvasSession;

	@Inject
	ICanvasController cc;

	void initialize(String groupId) {
		ComponentRegistry.register(CID, this);
		user = Factory.getInstance(IPortletUser.class);
		// The prefixed key matches AbstractConference.roomKey, so when the room empties, this same
		// session is the one cleared.
		this.groupId = CanvasController.ROOMPREFIX + groupId;
		SessionRenderer.addCurrentSession(this.groupId);
		canvasSession = cc.getSession(this.groupId);
	}

	// create a CanvasManager for this room
	public static CanvasManager create(String groupId) {
		CanvasManager cm = Factory.getInstance(CanvasManager.class);
		cm.initialize(groupId);
		return cm;
	}

	public String getData() {
		String data = null;
		try {
			data = canvasSession.getCanvasData();
		} catch (NullPointerException npe) {
			System.err.println("Cannot find CanvasController in application map");
		}
		return data;
	}

	public void setData(String data) {
		// Empty input keeps the old data, but the group is still re-rendered.
		if (data != null && data.length() > 0) {
			canvasSession.setCanvasData(data);
		}
		SessionRenderer.render(groupId);
	}
}
