/*
 * Wraps a service in a dynamic proxy whose calls each schedule one delayed run through
 * ScheduleHandler, sharing this scheduler's ScheduledItem. call(Class) first fetches the instance
 * from ServiceFactory.
 */
package com.obviro.netview.service.schedule;

import com.obviro.netview.service.IServiceCallback;
import com.obviro.netview.service.ServiceFactory;

import java.lang.reflect.Proxy;

public class Scheduler extends AbstractScheduler {

	ScheduledItem schedule;
	public Scheduler(IServiceCallback callback, ScheduledItem schedule) {
		super(callback);
		this.schedule =  schedule;
	}
	 
	 public <T> T call(T service)
	 {
		 return getProxy(service);
	 }
	 
	 public <T> T call(Class<T> service)
	 {
		 return getProxy(ServiceFactory.get(service));
	 }
	 
	 private <T> T getProxy(Object service)
	 {
		 // Only interfaces declared directly by the service's own class are proxied.
		 return (T)Proxy.newProxyInstance(service.getClass().getClassLoader(), service.getClass().getInterfaces(), 
				 new ScheduleHandler(service, callback,  schedule, this));
	 }
 
}
