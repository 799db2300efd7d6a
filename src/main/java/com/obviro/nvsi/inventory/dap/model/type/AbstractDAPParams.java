package com.obviro.nvsi.inventory.dap.model.type;

import java.io.Serializable;

import com.obviro.redcell.interfaces.dap.dto.IDAPParams;

/**
 * The parameters of an aging policy type whose data are kept by a list of sub-policies, each for a
 * part of the data.
 */
public abstract class AbstractDAPParams implements IDAPParams, Serializable
{
  /**
   * This class adds no state; each subclass holds its own sub-policy list.
   */
  private static final long serialVersionUID = 1L;
}
