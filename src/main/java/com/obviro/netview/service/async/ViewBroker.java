/*
 * Runs an IAsyncView in two phases. ViewRunner calls onAsyncExecute on a background thread. Its
 * render step then queues this broker on the PushWorker, whose later process call invokes
 * renderView. Without a worker, renderView runs at once on the background thread. get builds the
 * broker and getRunnable builds the task to submit.
 */
package com.obviro.netview.service.async;

import com.obviro.netview.controllers.PushWorker;
import com.obviro.netview.controllers.support.AsyncBroker;
import com.obviro.nva.portal.log.Log;
import com.obviro.nva.portal.log.Logger;

public class ViewBroker<T> implements AsyncBroker<Boolean>{

    IAsyncView<T> view;
    
    T userObject;
    
    
    private ViewBroker(IAsyncView<T> view,T userObject){
        this.view = view;
        this.userObject =userObject;
    }
    
    
    
    public static <T> ViewBroker<T> get(IAsyncView<T> view,T userObject){
        return new ViewBroker<T>(view,userObject);
    }
    
    /**
     * Each call returns a new runner tied to this broker's view and user object.
     */
    public ViewRunner<T> getRunnable(){
        return new ViewRunner<T>(this);
    }
    
    
    
    /**
     * The Boolean payload is ignored; throwables from renderView are printed so they do not reach
     * the worker.
     */
    public void process(Boolean work) {
        //main thread callback
        try{
             view.renderView(userObject);
        }catch(Throwable t){
            t.printStackTrace();
        }
        
        
    }

   
    public static class ViewRunner<T> extends AsyncRunnable{
        
        private static final Log LOG = Logger.getLogger(ViewRunner.class);
        
        ViewBroker<T> caller;
        PushWorker worker;
        
        ViewRunner(ViewBroker<T> caller){
            this.caller = caller;
            // Taken when the runner is built; a null instance makes render call the view directly.
            worker = PushWorker.getInstance();

        }
        
          protected void execute() {
              caller.view.onAsyncExecute(caller.userObject);
          }
          
        @Override
         public void render() {
              if(LOG.isDebugEnabled())
                  LOG.debug("Render : worker = " + worker);
              try{
                  if(worker != null)
                      worker.addToQueue(caller,Boolean.TRUE);
                  else {
                      if(LOG.isDebugEnabled())
                          LOG.debug("ignore render view call..");
                      caller.view.renderView(caller.userObject);
                  }
                  
                
              }catch(Throwable t){
                  t.printStackTrace();
              }
              
          }
    }

}
