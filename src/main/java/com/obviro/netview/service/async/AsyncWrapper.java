/*
 * Holds a user object together with an optional throwable; hasError reports whether a throwable is
 * set.
 */
package com.obviro.netview.service.async;

public class AsyncWrapper<T> {

    
    T userObject;
    Throwable exception;
    
    /**
     * Package-private, so code outside this package builds instances through create.
     */
    AsyncWrapper(){}
    
    AsyncWrapper(T userObject){
        this.userObject = userObject;
    }
    
    public static <T> AsyncWrapper<T> create(T userObject){
        return new AsyncWrapper<T>(userObject);
    }
    
    public T getUserObject(){
        return userObject;
    }
    public void setUserObject(T userObject){
        this.userObject = userObject;
    }
    
    /**
     * setThrowable(null) makes this false again.
     */
    public boolean hasError(){
        return exception !=null;
    }
    
    public Throwable getThrowable(){
        return exception;
    }
    
    public void setThrowable(Throwable exception){
        this.exception = exception;
    }
}
