/*
 * Holds one room's latest canvas data and its command queue; the setters can replace either of
 * them.
 */
package com.obviro.netview.social.conference;

import java.util.List;

/**
 * The New Canvas Session object
 * 
 *
 */
public interface ICanvasSession {

	public static final String ROOMPREFIX = "canvas_room_";

	public String getCanvasData();

	public void setCanvasData(String canvasData);

	public List<String> getCanvasQueue();

	public void setCanvasQueue(List<String> queue);
}
