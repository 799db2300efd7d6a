/*
 * Polls an application server's health URL on a timer and records each outcome in a shared stamped
 * status, which ServiceFactory consults through isRunning before building any proxy. The stamp
 * holds the HTTP response code, or 600 for a timeout, 601 for an I/O failure and 500 for anything
 * else. A 200 reply cancels the timer, so polling lasts only until the server first answers. The
 * eager singleton passes itself to ContextListener.registerShutdown, and its shutdown cancels the
 * timer and closes persistence and the service context.
 */
package com.obviro.netview.service;

import com.caucho.services.server.ServiceContext;
import com.obviro.netview.controllers.NVPortletDispatcher;
import com.obviro.nva.AdapterFactory;
import com.obviro.nva.portal.log.Log;
import com.obviro.nva.portal.log.LogFactory;
import com.obviro.nvcore.listener.ContextListener;
import com.obviro.nvcore.listener.ShutdownHook;
import com.obviro.synergy.persistence.HibernateModule;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicStampedReference;

public class ServerMonitor implements ShutdownHook
{
  public static final String PROP_POLL_INTERVAL = "as.health.poll.interval";
  public static final String PROP_CONNECT_TIMEOUT = "as.health.poll.connect.timeout";
  public static final String PROP_MAXREAD_TIMEOUT = "as.health.poll.read.maxtimeout";
  public static final String PROP_DISABLED = "server.health.poll.disabled";
  static final Log LOG = LogFactory.getLog(ServerMonitor.class);
  
  final static ServerMonitor instance = new ServerMonitor();
  

  /**
   * The reference holds the last response message and the stamp holds the status code; the initial
   * stamp 0 matches no State, so in standalone mode isRunning reports false until a poll returns
   * 200.
   */
  static AtomicStampedReference<String> status = new AtomicStampedReference<String>(null, 0);  
  /**
   * Read once from configuration at class load; the poll period defaults to 15000 ms and the
   * connect timeout to 1200 ms.
   */
  static final long INTERVAL = AdapterFactory.getProperties().getAsLong(PROP_POLL_INTERVAL, 15000);
  static final int CTIMEOUT  = AdapterFactory.getProperties().getAsInt(PROP_CONNECT_TIMEOUT, 1200);
  static final int MAX_READ_TIMEOUT  = AdapterFactory.getProperties().getAsInt(PROP_MAXREAD_TIMEOUT, 7000);
  static final boolean DISABLED  = AdapterFactory.getProperties().getAsBoolean(PROP_DISABLED, false);
  
  public enum State 
  {
    OK (200), SERVICE_NOT_AVAILABLE (503), ERROR (500), TIMEOUT(600), REFUSED(601);
    final int state;
    State(int state)
    {
      this.state = state;
    }
    
    public int value(){return state;}
  };
  
  ServerMonitor()
  {
    ContextListener.registerShutdown(this);
  }
  
  static boolean isStandalone;
  static boolean isFirstRun;
  /**
   * Synchronized together with the null-timer check so concurrent callers start at most one Timer;
   * the standalone flag is refreshed on every call, even while monitoring already runs.
   */
  public static synchronized void startMonitoring(String address)
  {
    isStandalone = AdapterFactory.getAuthProvider().isStandAlone();
    if (timer == null)
    {
      start (address);
    }
  }
  
  static void start(String address)
  {
    if (address != null && !DISABLED)
    {
      String myAddress = ServiceFactory.getServerHostAndPort();
      LOG.info("Monitoring - Application Server: " + address + " / Web Address: " + myAddress);
      timer = new Timer();
      // The first poll fires after 600 ms, then every INTERVAL ms at a fixed rate; nothing is
      // scheduled when the address is null or polling is disabled.
      timer.scheduleAtFixedRate(new HealthTask(address, myAddress), 600, INTERVAL);   
    }
  }
  
  public static void stop()
  {
    if (timer != null)
    {
      timer.cancel();
      timer = null;
    }
  }
  
  public static boolean isRunning()
  { 
    // Outside standalone mode, or with polling disabled, the server is always treated as running.
    if(isStandalone && !DISABLED)
    {
      return status.getStamp() == State.OK.value() ? true : false;
    }
    
    return Boolean.TRUE;
  }
  
  
  static Timer timer;
  static final class HealthTask extends TimerTask
  {
    String address;
    String url;
    int timeout;

    HealthTask (String address, String callback)
    {
      this.address = address; 
      this.timeout = 4000;
      
      if (callback != null)
        url = String.format ("http://%s/NetViewFactory/Health?callback=%s", address, callback); 
      else
        url = String.format ("http://%s/NetViewFactory/Health", address);
      
    }

    @Override
    public void run ()
    {
     try
      {
        HttpURLConnection con = (HttpURLConnection) new URL (url).openConnection();
        con.setRequestMethod ("GET");
        con.setReadTimeout (timeout);
        con.setConnectTimeout (CTIMEOUT);
        
        status.set (con.getResponseMessage(), con.getResponseCode());
       
        if (con.getResponseCode() == State.OK.value())
        {
          // A healthy reply ends polling and clears the dispatcher's failure count; the status
          // then stays at 200.
          ServerMonitor.stop();
          NVPortletDispatcher.resetFailures();
        }
      }
      catch (SocketTimeoutException e) 
      {
        if (e.getMessage() != null && e.getMessage().toLowerCase().indexOf ("read timed") > -1)
        {
          LOG.warn ("Read Timeout on Health Poll: " + address + ", Current Timeout: " + timeout  + "ms, Adjusting timeout");
          
          // Each read timeout widens the next attempt by 2000 ms while it is below the cap: with
          // the defaults, 4000 becomes 6000, then 8000, after which it stops growing.
          if (timeout < MAX_READ_TIMEOUT)
            timeout += 2000;
        }
        status.set (e.getMessage(), State.TIMEOUT.value());
      }
      catch (IOException e) 
      {
        status.set (e.getMessage(), State.REFUSED.value());
      }
      catch (Throwable t) 
      {
        t.printStackTrace();
        status.set(t.getMessage(), State.ERROR.value());
      }
    }
  }
  
  @Override
  public void shutdown() throws Throwable
  {
    if (timer != null)
    {
      timer.cancel();
      timer.purge();
      timer = null;
    }
    
    try
    {
      LOG.info("Shutting down Persistence Services");
      HibernateModule.shutdown();
    }
    catch (Throwable t)
    {
      LOG.error (t.getMessage(), t);
    }
    
    try
    {
      ServiceContext.end();
    }
    catch (Throwable e)
    {}
  }
  
  
}
