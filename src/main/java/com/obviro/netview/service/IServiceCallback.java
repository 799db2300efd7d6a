package com.obviro.netview.service;

/**
 * <pre>
 * Receives notification that a task has completed.
 *
 */
public interface IServiceCallback {
	/**
	 * Called when a asynchronous or scheduled task has completed on 
	 * the target service.
	 * <p>
	 * @param evt The event object containing the results if the operation was
	 * successful, otherwise the exception that caused it to fail and other
	 * helpful debug information
	 */
	public void serviceAction(IServiceEvent evt);
}
