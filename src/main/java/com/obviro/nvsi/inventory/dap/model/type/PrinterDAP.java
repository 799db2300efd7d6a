package com.obviro.nvsi.inventory.dap.model.type;

import java.util.ArrayList;
import java.util.List;

/**
 * Aging of printer data, by attribute.
 */
public class PrinterDAP extends AbstractDAPParams
{
  private static final long serialVersionUID = 1L;

  /**
   * Starts empty. Each entry covers one attribute, named by attributeName.
   */
  private List<PrinterSubPolicy> subPolicies = new ArrayList<PrinterSubPolicy>();

  public List<PrinterSubPolicy> getSubPolicies()
  {
    return subPolicies;
  }

  public void setSubPolicies(List<PrinterSubPolicy> subPolicies)
  {
    this.subPolicies = subPolicies;
  }
}
