/*
 * Declares one dispose callback that may throw any exception.
 */
package com.obviro.netview.controllers.support;

public interface ViewDisposedListener {

	public void dispose() throws Exception;
	
}
