/*
 * Static helpers for portal domain lookups; the registry key joins the current session id with the
 * portlet name.
 */
package com.obviro.netview.service;

import com.obviro.netview.controllers.NVManager;
import com.obviro.nva.auth.IAuthentication;
import com.obviro.web.component.util.ContextUtil;

public class PortalDomainServiceUtil
{
  public static final IAuthentication getDomain(Integer domainId)
  {
    return null;
  }
  
  public static final String getRegistryKey()
  {
    return NVManager.getSessionId() + ContextUtil.getPortletName();
  }
}
