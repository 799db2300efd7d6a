package com.obviro.netview.social.conference;

import com.google.common.collect.Lists;

import java.util.List;

/**
 * Holds the canvas data and command queue of one room
 * 
 */
public class CanvasSession implements ICanvasSession {

	// store the latest canvas data
	private String canvasData;

	// storage obj to store canvas queue
	List<String> canvasQueue = Lists.newArrayList();

	/**
	 * Created only by CanvasController, which keeps one session per room key.
	 */
	CanvasSession() {
	}

	@Override
	public String getCanvasData() {
		return canvasData;
	}

	@Override
	public void setCanvasData(String canvasData) {
		this.canvasData = canvasData;
	}

	@Override
	public List<String> getCanvasQueue() {
		return canvasQueue;
	}

	/**
	 * Replaces the list itself; a caller holding the old list no longer sees updates.
	 */
	@Override
	public void setCanvasQueue(List<String> queue) {
		this.canvasQueue = queue;
	}
}
