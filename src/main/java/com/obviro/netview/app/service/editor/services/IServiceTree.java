/*
 * Holds the component id used in the tree's EL bindings and the service status message category.
 */
package com.obviro.netview.app.service.editor.services;

public interface IServiceTree {
	
	static final String CID = "servTreeId";
	
	static final String SERVICE_STATUS_CAT = "service.status";
}
