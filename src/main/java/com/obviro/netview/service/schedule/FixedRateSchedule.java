/*
 * Wraps a service in a dynamic proxy whose calls each start a fixed-rate repeating task through
 * FixedSchedHandler. Every handler it creates shares this scheduler's FixedScheduledItem.
 */
package com.obviro.netview.service.schedule;

import com.obviro.netview.service.IServiceCallback;
import com.obviro.netview.service.ServiceFactory;

import java.lang.reflect.Proxy;

public class FixedRateSchedule extends AbstractScheduler {

	FixedScheduledItem schedule;
	public FixedRateSchedule(IServiceCallback callback, FixedScheduledItem schedule) {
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
	 
	 /**
	  * The proxy implements only the interfaces the service's concrete class declares itself, not
	  * inherited ones, so T must be one of them or the unchecked cast throws.
	  */
	 private <T> T getProxy(Object service)
	 {
		 return (T)Proxy.newProxyInstance(service.getClass().getClassLoader(), service.getClass().getInterfaces(), 
				 new FixedSchedHandler(service, callback,  schedule, this));
	 }
 
}
