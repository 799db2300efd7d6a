/*
 * Gives access to each room's canvas session by its group key, and removes that session when
 * asked.
 */
package com.obviro.netview.social.conference;

public interface ICanvasController {

	public static final String CID = "CanvasController";

	public ICanvasSession getSession(String groupId);

	public void removeSession(String groupId);
}
