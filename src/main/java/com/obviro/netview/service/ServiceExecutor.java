/*
 * Static entry points that wrap a service instance or interface in a new AsyncInvoker for
 * callback-driven asynchronous calls, and that create and cancel scheduled runs. Scheduling state
 * is read from the IScheduledItem's future by both the cancel and the active checks.
 */
package com.obviro.netview.service;

import com.obviro.netview.service.async.AsyncInvoker;
import com.obviro.netview.service.schedule.FixedRateSchedule;
import com.obviro.netview.service.schedule.FixedScheduledItem;
import com.obviro.netview.service.schedule.IScheduledItem;
import com.obviro.netview.service.schedule.ScheduledItem;
import com.obviro.netview.service.schedule.Scheduler;

public class ServiceExecutor
{
  public static <T> T runAsync(T service, IServiceCallback callback)
  { 
    return new AsyncInvoker().call(service, callback);
  }
  
  public static <T> T runAsync(Class<T> service, IServiceCallback callback)
  {
    return new AsyncInvoker().call(service, callback);
  }
  
  
  public static <T> T runAsync(T service, IServiceCallback callback, Object userObject)
  { 
    return new AsyncInvoker().call(service, callback, userObject);
  }
  
  public static <T> T  runAsync(Class<T> service, IServiceCallback callback, Object userObject)
  {
    return new AsyncInvoker().call(service, callback, userObject);
  }
  
  /**
   * Runs the service asynchronously without a callback.
   */
  public static <T> T runAsync(T service)
  { 
    return new AsyncInvoker().call(service, null);
  }
  
  public static <T> T runAsync(Class<T> service)
  {
    return new AsyncInvoker().call(service, null);
  }

  public static Scheduler schedule(IServiceCallback callback, ScheduledItem schedule)
  {
    return new Scheduler(callback, schedule);
  }
  
  public static FixedRateSchedule scheduleFixed(IServiceCallback callback, FixedScheduledItem schedule)
  {
    return new FixedRateSchedule(callback, schedule);
  }
  
  public static void cancelSchedule (IScheduledItem schedule)
  {
    cancelSchedule (schedule, false);
  }
  
  public static void cancelSchedule (IScheduledItem schedule, boolean mayInterruptIfRunning)
  {
    // Nothing happens for a null schedule, one with no future yet, or one already cancelled; the
    // one-argument form passes false, so a running execution is allowed to finish.
    if (schedule != null && schedule.getFuture() != null && ! schedule.getFuture().isCancelled()) 
      schedule.getFuture().cancel (mayInterruptIfRunning);
  }
  
  /**
   * @param schedule
   * @return true if the schedule is active and has not been cancelled
   */
  public static boolean isScheduleActive (IScheduledItem schedule)
  {
    if (schedule == null || schedule.getFuture() == null)
      return false;
    
    // A future that ran to completion without being cancelled still counts as active here.
    return ! schedule.getFuture().isCancelled();
  }

}
