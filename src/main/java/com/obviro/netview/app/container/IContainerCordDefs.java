/*
 * Constants naming the container coordinator controller, its render key and a context attribute.
 */
package com.obviro.netview.app.container;

public interface IContainerCordDefs {

	/**
	 * Default name for the controller.
	 */
	public static final String CONTROLLER_NAME = "containerCordinator";
	
	public static final String RENDER_KEY = "Container";
	
	public static final String ATTR_CONTEXT = "Context";
	
}
