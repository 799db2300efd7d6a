/*
 * Caches remote service proxies in a static map whose entries expire 20 minutes after last access.
 * Domain-level entries are filled on demand from ServiceFactory.getSystemService and shared across
 * sessions. User entries are read and written only through the package-level user methods, and
 * their keys also carry the current session id. Key equality and hash cover domain, pid, service
 * name, session id and user id, so the same service for another session or portlet is a separate
 * entry.
 */
package com.obviro.netview.service;

import com.obviro.common.collections.ExpiringMap;
import com.obviro.netview.common.NVContext;
import com.obviro.netview.controllers.NVManager;

import java.util.Map;
import java.util.concurrent.TimeUnit;

public class ServicePool
{
  private final static Map<Key, Object> pool = ExpiringMap.
      builder().
      expiration(20, TimeUnit.MINUTES).
      expirationPolicy(ExpiringMap.ExpirationPolicy.ACCESSED).
      build();

  public static <T> T get(long domainId, Class<T> service)
  {
   T impl = get(domainId, service, null);
    return impl;
  }

  @SuppressWarnings("unchecked")
  public static <T> T get(long domainId, Class<T> service, String defaultAddress)
  {

    if(pool.containsKey(Key.get(domainId, service)))
    {
      return (T) pool.get(Key.get(domainId, service));
    }

    // On a miss the proxy is built with system settings; defaultAddress matters only on this first
    // build, since later hits ignore it.
    T impl = ServiceFactory.getSystemService(domainId, service, defaultAddress);

    // A failed creation returns null and is not cached, so the next call tries again.
    if(impl != null)
    {
      pool.put(Key.get(domainId, service), impl);
    }

    return impl;
  }
  
  //System services are created directly and are not pooled
  public static <T> T getSystem(long domainId, Class<T> service)
  {
    return ServiceFactory.getSystemService(domainId, service, null);
  }
  
  @SuppressWarnings("unchecked")
  static <T> T getUserService(long userId, long domainId, Class<T> service)
  {
    // Returns null when the entry is absent or has expired.
    return (T) pool.get(Key.get(userId, domainId, service));
  }
  
  @SuppressWarnings("unchecked")
  static <T> T getUserService(long userId, long domainId, int pid, Class<T> service)
  {
    return (T) pool.get(Key.get(userId, domainId, pid, service));
  }
  
  static <T> boolean hasUserService(long userId, long domainId, Class<T> service)
  {
    return pool.containsKey(Key.get(userId, domainId, service));
  }
  
  static <T> boolean hasUserService(long userId, long domainId, int pid, Class<T> service)
  {
    return pool.containsKey(Key.get(userId, domainId, pid, service));
  }
  
  static <T> void updateUserService (long userId, long domainId, Class<T> service, Object impl)
  {
    pool.put(Key.get(userId, domainId, service), impl);
  }
  
  static <T> void updateUserService (long userId, long domainId, int pid, Class<T> service, Object impl)
  {
    pool.put(Key.get(userId, domainId, pid, service), impl);
  }

  public static <T> T get(Class<T> service)
  {

    // Keyed by the current portlet context's instance id as the domain.
    return get(NVContext.getCurrent().getInstanceId(), service);
  }

  static class Key
  {
    /**
     * -1 marks an unused user id or pid; any value above it makes the key session-specific.
     */
    static final int NO_VAL = -1;
    String sessionId;
    
    final String serviceName;
    final int hashCode;
    final long domainId;
    final long userId;
    final int pid;

    private Key(long userId, long domainId, int pid, String serviceName)
    {
      this.userId = userId;
      this.domainId = domainId;
      this.serviceName = serviceName;
      this.pid = pid;
      
      // Domain-only keys leave sessionId null so they match across sessions; a user id or pid of 0
      // or more ties the key to the session current at construction.
      if(pid > NO_VAL || userId > NO_VAL)
      {
        this.sessionId = NVManager.getSessionId();
      }
              
      // The hash is computed once, after every field it uses is set.
      this.hashCode = generateHashCode();
    }

    static Key get(long domainId, Class<?> service)
    {
      return new Key(NO_VAL, domainId, NO_VAL, service.getName());

    }
    
    static Key get(long userId, long domainId, Class<?> service)
    {
      return new Key(userId, domainId, NO_VAL, service.getName());

    }
    
    static Key get(long userId, long domainId, int pid, Class<?> service)
    {
      return new Key(userId, domainId, pid, service.getName());

    }
    
    private final int generateHashCode()
    {
      final int prime = 31;
      int result = 1;
      // Standard 31-based mix; long fields are folded by XORing their high and low halves.
      result = prime * result + (int)(domainId ^ (domainId >>> 32));
      result = prime * result + pid;
      result = prime * result + ((serviceName == null) ? 0 : serviceName.hashCode());
      result = prime * result + ((sessionId == null) ? 0 : sessionId.hashCode());
      result = prime * result + (int)(userId ^ (userId >>> 32));
      return result;
    }
    
    
    @Override
    public int hashCode()
    {
      return hashCode;
    }

    @Override
    public boolean equals(Object obj)
    {
      if (this == obj)
      {
        return true;
      }
      if (obj == null)
      {
        return false;
      }
      // An exact class match rather than instanceof, so only Key instances compare equal.
      if (getClass() != obj.getClass())
      {
        return false;
      }
      Key other = (Key)obj;
      if (domainId != other.domainId)
      {
        return false;
      }
      if (pid != other.pid)
      {
        return false;
      }
      if (serviceName == null)
      {
        if (other.serviceName != null)
        {
          return false;
        }
      }
      else if (!serviceName.equals (other.serviceName))
      {
        return false;
      }
      if (sessionId == null)
      {
        if (other.sessionId != null)
        {
          return false;
        }
      }
      else if (!sessionId.equals (other.sessionId))
      {
        return false;
      }
      if (userId != other.userId)
      {
        return false;
      }
      return true;
    }

  }
}
