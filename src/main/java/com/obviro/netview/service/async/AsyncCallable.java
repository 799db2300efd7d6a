/*
 * Runs a subclass's processCall as a Callable with the FacesContext of the creating thread made
 * current. The context is captured at construction; call installs it only when the running thread
 * has none and clears it afterwards, even when processCall throws.
 */
package com.obviro.netview.service.async;

import com.obviro.nvcore.util.FacesContextBuilder;

import java.util.concurrent.Callable;

import javax.faces.context.FacesContext;

public abstract class AsyncCallable<T> implements Callable<T> {

    /**
     * Captured when the object is built, so a callable created on a thread without a context
     * carries null.
     */
    FacesContext context =FacesContext.getCurrentInstance();

    @Override
    public T call() throws Exception {
        T ret =null;
        FacesContextBuilder fcb =null; 
        //if we are not on the main thread, we really need to lock in the contexts..
        if(FacesContext.getCurrentInstance()== null){
            fcb = FacesContextBuilder.getInstance();   
             fcb.setThreadContext(this.context);
        }
        
        try{
            ret = processCall();
        }catch(Exception e){
            throw e;
        }finally {
            // fcb is set only when this call installed the context, so a thread with its own
            // context keeps it.
            if(fcb !=null)
                fcb.setThreadContext(null);
              
        }
        
        return ret;
    }
    
    
    
    public abstract T processCall() throws Exception;
    

}
