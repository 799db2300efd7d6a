package com.obviro.nvsi.inventory.usermgmt;

import java.util.List;

/**
 * The functional permissions that users and groups may be given.
 */
public interface IPermissionService
{
  /**
   * Each definition's available mask limits which actions may be granted on its function.
   */
  List<FunctionalPermDef> getPermissionDefs();
}
