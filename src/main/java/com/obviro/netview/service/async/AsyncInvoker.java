/*
 * Hands out proxies that run service calls asynchronously. Each call overload resolves the
 * service, either the given instance or the one ServiceFactory returns for a class. It wraps that
 * service in a proxy backed by an AsyncHandler holding the callback, the optional user object and
 * this invoker's PushWorker.
 */
package com.obviro.netview.service.async;

import com.obviro.netview.controllers.PushWorker;
import com.obviro.netview.service.IServiceCallback;
import com.obviro.netview.service.ServiceFactory;

import java.lang.reflect.Proxy;

public class AsyncInvoker {

    
    /**
     * Fetched once when the invoker is created and shared by every proxy it builds.
     */
    PushWorker worker= PushWorker.getInstance();
    
    public <T> T call(T service,IServiceCallback callback){
        return getProxy(service,callback,null);
    }
    
    public <T> T call(Class<T> service,IServiceCallback callback){
        return getProxy(ServiceFactory.get(service),callback,null);
    } 

    public <T> T call(T service,IServiceCallback callback, Object userObject){
        return getProxy(service,callback,userObject);
    }
    
    public <T> T call(Class<T> service,IServiceCallback callback,Object userObject){
        return getProxy(ServiceFactory.get(service),callback,userObject);
    } 
    
    
    
    
    @SuppressWarnings("unchecked")
    private <T> T getProxy(Object service,IServiceCallback callback,Object userObject){
        
        // The proxy implements only the interfaces the service's class declares directly, so using
        // it as any other type fails with a ClassCastException at the caller.
        T obj = (T)Proxy.newProxyInstance(service.getClass().getClassLoader(), service.getClass().getInterfaces(),
                new AsyncHandler(service,callback,userObject,worker));
        
        
        return obj;
    }

}
