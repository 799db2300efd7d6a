package com.obviro.nvsi.inventory.nfv;

/**
 * Saved input of the NFV management actions (descriptors, network service and VNF records).
 */
public interface INfvTaskDataService
{
}
