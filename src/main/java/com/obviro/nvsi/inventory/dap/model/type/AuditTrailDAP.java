package com.obviro.nvsi.inventory.dap.model.type;

import java.util.ArrayList;
import java.util.List;

/**
 * Aging of the audit trail, by component and action.
 */
public class AuditTrailDAP extends AbstractDAPParams
{
  private static final long serialVersionUID = 1L;

  /**
   * The list starts empty and is held, not copied, by the getter and setter.
   */
  private List<AuditTrailSubPolicy> subPolicies = new ArrayList<AuditTrailSubPolicy>();

  public List<AuditTrailSubPolicy> getSubPolicies()
  {
    return subPolicies;
  }

  public void setSubPolicies(List<AuditTrailSubPolicy> subPolicies)
  {
    this.subPolicies = subPolicies;
  }
}
