/*
 * Each proxied call schedules one delayed run of the real service method, with the same arguments,
 * on the shared scheduled pool. The run wraps the result or thrown cause in a ServiceEvent, queues
 * it to the scheduler's worker and also returns the result.
 */
package com.obviro.netview.service.schedule;

import com.obviro.netview.controllers.NVThreadService;
import com.obviro.netview.service.IServiceCallback;
import com.obviro.netview.service.async.AsyncCallable;
import com.obviro.netview.service.async.ServiceEvent;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.util.concurrent.Callable;

/**
 * Turns each proxied call into one delayed run; the proxy method returns null (a primitive's zero)
 * right away. equals, hashCode and toString answer for the proxy itself and schedule nothing.
 */
public class ScheduleHandler implements InvocationHandler {
	
	IServiceCallback callback;
	Object service;
	ScheduledItem schedule;
	AbstractScheduler scheduler;
	
	 
	public ScheduleHandler(Object service, IServiceCallback callback,  ScheduledItem schedule, AbstractScheduler scheduler)
	{
		this.callback = callback;
		this.service = service;
		this.schedule = schedule;
		this.scheduler = scheduler;
	}
	
	@Override
	public Object invoke(Object proxy, final Method method, final Object[] args)
			throws Throwable {
		
		if (method.getDeclaringClass() == Object.class)
			return "equals".equals(method.getName()) ? proxy == args[0] : method.invoke(this, args);
		Callable<Object> task = new AsyncCallable<Object>() {
			@Override
			public Object processCall() throws Exception {
				  ServiceEvent event = new ServiceEvent(service, method);
				  try {
				   event.setResult(method.invoke(service, args));
				   
				  }
				  catch (Throwable e) {
					e.printStackTrace();
					event.setCause(e);
				   
				  }
				  // Placed after the try/catch, so an event is queued whether the call succeeded
				  // or failed.
				  scheduler.getWorker().addToQueue(scheduler, event, true);	
				  return event.getResult();
			}
		};
		
		// The future is stored on the shared ScheduledItem, so a later call through any proxy
		// built on it replaces the one reachable there. A null unit makes schedule throw.
		schedule.setFuture( NVThreadService.getScheduledThreadPool().schedule(task,schedule.getDelay(), schedule.getUnits()));
		Class<?> type = method.getReturnType();
		return type.isPrimitive() && type != void.class ? Array.get(Array.newInstance(type, 1), 0) : null;
			
	}

}
