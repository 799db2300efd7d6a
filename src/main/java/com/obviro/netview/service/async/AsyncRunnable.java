/*
 * Runs execute with the captured FacesContext installed, then clears it and calls render in every
 * case; throwables from either phase are printed instead of leaving the thread.
 */
package com.obviro.netview.service.async;

public abstract class AsyncRunnable extends AsyncService{

   
    public void run() { 
        try{
            setContext();
            execute();
        }catch(Throwable t){
            t.printStackTrace();
        }finally {
            try{
                removeContext();
                // Reached even when execute failed.
                render();
                
            }catch(Throwable t){
                System.out.println("AsyncRunnable: REPORT THIS TO MARTIN......");
                 t.printStackTrace();
                
            }
            
        }
        
    }
    
    public abstract void render();
    
}
