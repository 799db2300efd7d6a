/*
 * Base for background tasks that should see the FacesContext of the thread that created them. The
 * constructor captures the current context; run installs it on the executing thread, calls execute
 * and removes it again, unless ignoreContext was set.
 */
package com.obviro.netview.service.async;

import com.obviro.nvcore.util.FacesContextBuilder;

import javax.faces.context.FacesContext;

public abstract class AsyncService implements Runnable{

    FacesContext context;
    FacesContextBuilder fcb =null;
    boolean ignoreContext;
    String viewId;
    
    public AsyncService(){
        context = FacesContext.getCurrentInstance();
    }
    
    public AsyncService(boolean ignoreContext){
        this();
        this.ignoreContext = ignoreContext;
    }

    public void run() {
        
        try{
            if(!ignoreContext)
                setContext();
            execute();
        }finally {
            if(!ignoreContext)
                removeContext();
        }
            
    }
    
    
    protected void setContext(){
        //use the captured FacesContext's classloader as this thread's context classloader
        try{
            if(context !=null){
                // Only done when a context was captured; a failure here is printed and does not
                // stop the step below.
                Thread.currentThread().setContextClassLoader(context.getClass().getClassLoader());
            }
        }catch(Throwable t){
            t.printStackTrace();
        }
     
                         
            // Installs the context only if this thread has none, and fcb records that, so
            // removeContext clears only what setContext installed; with nothing captured, null is
            // installed.
            if(FacesContext.getCurrentInstance() == null){
           fcb = FacesContextBuilder.getInstance();   
            fcb.setThreadContext(context);
          }
        
    }
    
    protected void removeContext(){
        if(fcb !=null){
            fcb.setThreadContext(null);
            // Reset so that a second removeContext call does nothing.
            fcb = null;
        }
        
    }

    protected abstract void execute();
    

    


}
