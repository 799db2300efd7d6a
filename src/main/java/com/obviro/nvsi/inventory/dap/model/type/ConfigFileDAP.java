package com.obviro.nvsi.inventory.dap.model.type;

import java.util.ArrayList;
import java.util.List;

/**
 * Aging of stored configuration files, by equipment or group.
 */
public class ConfigFileDAP extends AbstractDAPParams
{
  private static final long serialVersionUID = 1L;

  /**
   * Starts empty. The list is held, not copied; each entry targets one piece of equipment or one
   * group.
   */
  private List<ConfigFileSubPolicy> subPolicies = new ArrayList<ConfigFileSubPolicy>();

  public List<ConfigFileSubPolicy> getSubPolicies()
  {
    return subPolicies;
  }

  public void setSubPolicies(List<ConfigFileSubPolicy> subPolicies)
  {
    this.subPolicies = subPolicies;
  }
}
