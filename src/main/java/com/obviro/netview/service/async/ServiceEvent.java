/*
 * Carries the outcome of one service call: the source object, the method, its result or failure,
 * and a user object. The event starts out successful and becomes unsuccessful once setCause
 * receives a non-null cause; the four-argument constructor stores a cause without touching
 * success.
 */
package com.obviro.netview.service.async;

import com.obviro.netview.service.IServiceEvent;

import java.lang.reflect.Method;

public class ServiceEvent implements IServiceEvent{
    
    
    Object source;
    Method method;
    Object result;
    Object userObject;
    Throwable cause;
    /**
     * Changed only by setCause with a non-null cause or by the package-private setSuccess.
     */
    boolean success  = true;   
    
    public ServiceEvent(Object source,Method method){
        this(source,method,null,null);
    }

    public ServiceEvent(Object source, Method method, Object result){
        this(source,method,result,null);
    }
    
    public ServiceEvent(Object source, Method method, Object result,Throwable cause) {
        this.source = source;
        this.method = method;
        this.result = result;
        this.cause = cause;
    }
    
    public Throwable getCause() {
        return cause;
    }
    public Method getMethod() {
        return method;
    }
    /**
     * Unchecked cast to whatever type the caller assigns it to; a mismatch shows up as a
     * ClassCastException at the caller, not here.
     */
    public <T> T getResult() {
        return (T)result;
    }
    public Object getSource() {
        return source;
    }
    public boolean isSuccess() {
        return success;
    }
    
    public <T> T getUserObject() {
        return (T) userObject;
    }
    
    public void setCause(Throwable cause) {
        this.cause = cause;
        // Passing null afterwards leaves success false.
        if(cause !=null)
            success =false;
    }
    public void setSource(Object source) {
        this.source = source;
    }
    public void setMethod(Method method) {
        this.method = method;
    }
    public void setResult(Object result) {
        this.result = result;
    }
    
    public void setUserObject(Object userObject){
        this.userObject = userObject;
    }

    /**
     * Package-private, so only code in this package can set the flag directly.
     */
    void setSuccess(boolean success) {
        this.success = success;
    }
    
  
}
