package com.obviro.netview.service;

import java.lang.reflect.Method;

/**
 * Describes the outcome of a call delivered to an IServiceCallback. Check isSuccess() before using
 * getResult(); on failure getCause() carries the exception. getResult() and getUserObject() are
 * unchecked generic casts to the caller's type.
 */
public interface IServiceEvent {
	/**
	 * @return The object on which the operation was called from
	 * (This is the service returned from ServiceFactory.get() or ServiceExecutor.runAsync())
	 */
	public Object getSource();
	
	/**
	 * @return The method invoked on the target service
	 */
	public Method getMethod();
	
	/**
	 * @return The value returned by the target service
	 */
	public <T> T getResult();
	
	/**
	 * If fail, then this will contain the cause of the exception
	 */
	public Throwable getCause();
	
	/**
	 * @return True if the operation was successful, false otherwise.
	 */
	public boolean isSuccess();
	
	/**
	 * @return Returns whatever object the user injected into the invoke
	 * method.  This is an optional parameter on asynchronous calls
	 * so can return null
	 * 
	 */
	public <T> T getUserObject();
}
