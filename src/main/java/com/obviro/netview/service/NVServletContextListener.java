package com.obviro.netview.service;

import com.obviro.netview.service.socketrelay.RelayServer;
import com.obviro.nva.portal.log.Log;
import com.obviro.nva.portal.log.LogFactory;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

/**
 * Servlet Context Listener to do stuff like launch Relay Server upon load
 * and shut it down upon unloading of servlet
 * 
 */
public class NVServletContextListener implements ServletContextListener
{
  private static final Log LOG = LogFactory.getLog(NVServletContextListener.class);
  
  /**
   * Static, so one relay and one thread are shared per class loader, not per context.
   */
  private static Thread serverThread;
  private static RelayServer relay;
  
  public void contextInitialized(ServletContextEvent event)
  {
    // The relay is created once and reused if the context is initialized again.
    if (relay == null)
    {
      relay = new RelayServer();
    }
    
    try 
    {
      // The relay runs on its own thread so a blocking start() does not hold up webapp startup.
      serverThread = new Thread("RelayServer--RelayServer--RelayServer--RelayServer"){
    	  
    	  @Override
          public void run()
    		{
    			
    			try 
    		    {
    		      relay.start();
    		    } 
    		    catch (Exception ioe) 
    		    {
    		      // A failure inside the thread is printed only; "RelayServer Is Ready" has
    		      // already been logged by then.
    		      ioe.printStackTrace();
    		    }
    		}
    	  
      };
      
      
      
      // Daemon, so this thread alone cannot keep the JVM alive.
      serverThread.setDaemon(true);
      serverThread.start();
      
      LOG.info("RelayServer Is Ready");
    }
    catch (Exception e) 
    {
      LOG.error("Error. RelayServer Is Not Running");
    }
  }

  /**
   * Stops the relay, then interrupts its thread.
   */
  public void contextDestroyed(ServletContextEvent event)
  {        
    try 
    {
      if (relay != null)
      {
        relay.shutdown();
      }
      
      //Interrupting is best effort; it at least breaks a sleeping thread out with an InterruptedException
      	serverThread.interrupt();
      	
      	// Clearing the field lets a later contextInitialized start a fresh thread.
      	serverThread = null;
      
      LOG.info("RelayServer has been shutdown");
    }
    catch(Exception e) 
    {
      LOG.error("Errorshutting down relay server");
      e.printStackTrace();
    } 
    
    
  }
}
