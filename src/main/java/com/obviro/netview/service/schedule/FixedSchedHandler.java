/*
 * Each proxied call schedules a repeating run on the shared scheduled pool. Every run calls the
 * real service method with the same arguments and wraps the result or thrown cause in a
 * ServiceEvent. It then queues that event to the scheduler's worker with the scheduler as broker.
 */
package com.obviro.netview.service.schedule;

import com.obviro.netview.controllers.NVThreadService;
import com.obviro.netview.service.IServiceCallback;
import com.obviro.netview.service.async.AsyncService;
import com.obviro.netview.service.async.ServiceEvent;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Turns each proxied call into a repeating task; the proxy method itself returns null (a primitive's
 * zero), so non-void methods give their caller nothing. equals, hashCode and toString answer for the
 * proxy itself and schedule nothing.
 */
public class FixedSchedHandler implements InvocationHandler {
	
	IServiceCallback callback;
	Object service;
	FixedScheduledItem schedule;
	AbstractScheduler scheduler;
	
	 
	public FixedSchedHandler(Object service, IServiceCallback callback,  FixedScheduledItem schedule, AbstractScheduler scheduler)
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
		// With an initial delay of zero, a run can start before scheduleAtFixedRate returns, so
		// the task reads its own future through this reference. It records a failure in a flag
		// that is checked after scheduling.
		final AtomicReference<ScheduledFuture<?>> ownFuture = new AtomicReference<ScheduledFuture<?>>();
		final AtomicBoolean failed = new AtomicBoolean(false);
		AsyncService task = new AsyncService(true) { 
			 
			@Override
			protected void execute() {
				ServiceEvent event = new ServiceEvent(service, method);
				try {
					event.setResult(method.invoke(service, args));
				}
				catch (Throwable e) {
					e.printStackTrace();
					event.setCause(e);
					// With cancelOnException set, a failure stops later runs; cancel(false) lets
					// the current run finish, and finally still queues this failed event.
					if (schedule.isCancelOnException()) {
						failed.set(true);
						ScheduledFuture<?> own = ownFuture.get();
						if (own != null)
							own.cancel(false);
					}
					  
				}
				finally {
					scheduler.getWorker().addToQueue(scheduler, event, true);	
				}
			}
		};
		
		// execute catches every Throwable, so runs repeat until cancelled; each call overwrites
		// the future kept on the shared item.
		ScheduledFuture<?> future = NVThreadService.getScheduledThreadPool().scheduleAtFixedRate(task, schedule.getInitialDelay(), schedule.getPeriod(), schedule.getUnits());
		ownFuture.set(future);
		schedule.setFuture( future);
		if (failed.get())
			future.cancel(false);
		Class<?> type = method.getReturnType();
		// The one-element primitive array yields a boxed zero, for example 0 for int and false for
		// boolean, because a proxy returning null for a primitive type throws
		// NullPointerException.
		return type.isPrimitive() && type != void.class ? Array.get(Array.newInstance(type, 1), 0) : null;
			
	}

}
