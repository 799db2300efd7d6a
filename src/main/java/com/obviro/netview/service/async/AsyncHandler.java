/*
 * Turns calls on a dynamic proxy into background work. invoke submits a task that calls the same
 * method on the real service, puts the result or the failure and the user object into a
 * ServiceEvent, and returns null at once. While the PushWorker is still reachable, the event goes
 * to its queue with this handler as broker, and process later hands it to the callback. Otherwise
 * the callback gets it directly on the background thread.
 */
package com.obviro.netview.service.async;

import com.obviro.netview.controllers.NVThreadService;
import com.obviro.netview.controllers.PushWorker;
import com.obviro.netview.controllers.support.AsyncBroker;
import com.obviro.netview.service.IServiceCallback;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

public class AsyncHandler implements InvocationHandler,AsyncBroker<ServiceEvent>{

    IServiceCallback callback;
    Object service;
    Object userObject;
    /**
     * Held weakly, so this handler does not keep the worker alive; once it is cleared, events go
     * straight to the callback.
     */
    WeakReference<PushWorker> worker;
    /**
     * Always this handler; inside the anonymous task, this would refer to the task, so parent is
     * what gets passed to the worker queue.
     */
    AsyncHandler parent;
    private AsyncHandler(PushWorker worker){
        this.worker = new WeakReference<PushWorker>(worker);
        parent = this;
    }
    
    public AsyncHandler(Object service, IServiceCallback callback,PushWorker worker){
        this(worker);
        this.callback = callback;
        this.service = service;
    }
    
    public AsyncHandler(Object service, IServiceCallback callback,Object userObject,PushWorker worker){
        this(worker);
        this.callback = callback;
        this.service = service;
        this.userObject = userObject;
    }
    
    public Object invoke(Object proxy, final Method method, final Object[] args) throws Throwable {
        
        // Submitted with ignoreContext true, so the task runs without installing a FacesContext;
        // the caller of the proxy gets null and sees the real result only through the
        // ServiceEvent.
        NVThreadService.asyncSubmit(new AsyncService(false) {
            
            protected void execute() {
                ServiceEvent event = new ServiceEvent(service,method);
                
                try{
                    // Reflection wraps an exception thrown by the service in an
                    // InvocationTargetException, so that wrapper is what ends up as the cause and
                    // makes the event unsuccessful.
                    event.setResult(method.invoke(service, args));
                }catch(Throwable e){
                    e.printStackTrace();
                    event.setCause(e);
                }finally {
                    event.setUserObject(userObject);
                }
                
                
                //if we provide a worker queue call back
                if(worker.get() !=null)
                    worker.get().addToQueue(parent,event,true);
                else if(callback !=null)
                    callback.serviceAction(event);
                
            }
        });
    

        return null;
    }







    /**
     * Called by the worker queue with an event queued by invoke; it is dropped when no callback
     * was given.
     */
    public void process(ServiceEvent work) {
        if(callback !=null)
            callback.serviceAction(work);
        
    }

}
