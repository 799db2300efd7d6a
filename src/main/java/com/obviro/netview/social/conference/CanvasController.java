package com.obviro.netview.social.conference;

import com.obviro.nva.portal.log.Log;
import com.obviro.nva.portal.log.LogFactory;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.faces.context.ExternalContext;
import javax.faces.context.FacesContext;

/**
 * Application-wide store of canvas sessions, keyed by ROOMPREFIX plus the room id, e.g.
 * "canvas_room_7".
 */
public class CanvasController implements ICanvasController {

	public static final String CID = "CanvasController";
	public static final String ROOMPREFIX = "canvas_room_";

	// <cid, canvasdata + queue>
	Map<String, CanvasSession> rooms = new ConcurrentHashMap<String, CanvasSession>();

	private static final Log LOG = LogFactory.getLog(CanvasController.class);

	/**
	 * Set the internal instructional queue for this room
	 * 
	 * @param canvasQueue
	 * @param groupId
	 */
	public void setCanvasQueue(List<String> canvasQueue, String groupId) {
		((CanvasSession) getSession(groupId)).canvasQueue = canvasQueue;
	}

	/**
	 * Check whether the room exists (canvas session is created)
	 * 
	 * @param groupId
	 * @return
	 */
	public boolean hasRoom(String groupId) {
		// A concurrent map lets sessions from many users read and write rooms at once.
		return rooms.containsKey(groupId);
	}

	/**
	 * Create a new Canvas controller if it doesn't already exist
	 * 
	 * @return
	 */
	public static synchronized CanvasController getInstance() {
		ExternalContext ec = FacesContext.getCurrentInstance()
				.getExternalContext();
		Map<String, Object> appmap = ec.getApplicationMap();
		// Synchronized, so two first requests at the same time share the one controller.
		if (!appmap.containsKey(CID)) {
			CanvasController cc = new CanvasController();
			// share the controller through the application map
			appmap.put(CID, cc);
			return cc;
		} else {
			return (CanvasController) appmap.get(CID);
		}
	}

	/**
	 * Return the currently managed session. If the session does not exist in
	 * our rooms map, it will be created
	 * 
	 * @param groupId
	 *            the room to reference
	 * @return the current session
	 */
	@Override
	public ICanvasSession getSession(String groupId) {
		// Creates the session on first access; callers at the same time share the one session.
		synchronized (rooms) {
			if (hasRoom(groupId)) {
				return rooms.get(groupId);
			} else {
				CanvasSession session = new CanvasSession();
				rooms.put(groupId, session);
				return session;
			}
		}
	}

	/*
	 * Remove all canvas resources that are associated with this roomId
	 */
	@Override
	public void removeSession(String groupId) {
		if (hasRoom(groupId)) {
			// The queue is cleared before removal, so anyone still holding it sees it empty.
			rooms.get(groupId).getCanvasQueue().clear();
			rooms.remove(groupId);
			if (LOG.isDebugEnabled()) {
				LOG.debug("Session: " + groupId + " was removed.");
			}
		}
	}
}
