package com.obviro.nvsi.changemgmt;

/**
 * Shared definitions of the change management (compliance) area; the classes of that area
 * implement it.
 */
public interface IChangeMgmtDefs
{
}
