package com.obviro.nvsi.inventory.dap.model.type;

import java.util.ArrayList;
import java.util.List;

/**
 * Aging of finished jobs, by status.
 */
public class JobStatusDAP extends AbstractDAPParams
{
  private static final long serialVersionUID = 1L;

  /**
   * Starts empty, so a new policy has no sub-policies. The list is held, not copied.
   */
  private List<JobStatusSubPolicy> subPolicies = new ArrayList<JobStatusSubPolicy>();

  public List<JobStatusSubPolicy> getSubPolicies()
  {
    return subPolicies;
  }

  public void setSubPolicies(List<JobStatusSubPolicy> subPolicies)
  {
    this.subPolicies = subPolicies;
  }
}
