/*
 * Base for schedulers that keep a service callback and a weak handle to the PushWorker instance.
 * Handlers queue each ServiceEvent to that worker with the scheduler as broker, and process passes
 * the event to the callback.
 */
package com.obviro.netview.service.schedule;

import com.obviro.netview.controllers.PushWorker;
import com.obviro.netview.controllers.support.AsyncBroker;
import com.obviro.netview.service.IServiceCallback;
import com.obviro.netview.service.async.ServiceEvent;

import java.lang.ref.WeakReference;

public abstract class AbstractScheduler implements AsyncBroker<ServiceEvent> {

	protected IServiceCallback callback;
	
	public AbstractScheduler(IServiceCallback callback)
	{
		this.callback = callback;
		
		worker = new WeakReference<PushWorker>(PushWorker.getInstance());
	} 
	WeakReference<PushWorker> worker;
	
	PushWorker getWorker()
	{
		return worker.get();
	}
	
	@Override
	public void process(ServiceEvent event) {
	    
		this.callback.serviceAction(event);
	}

}
