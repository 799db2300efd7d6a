package com.obviro.nvsi.inventory.nfv;

import com.obviro.nvsi.transport.ReturnParams;

/**
 * What the snap-ins of a virtual infrastructure manager (VIM) show.
 */
public interface IVimSnapinDataService
{
  /**
   * CPU, memory and disk figures of the VIM with this oid.
   */
  VimMetricParams getVimMetrics(String vimOid);

  /**
   * @return the hypervisors of the VIM, as entities
   */
  ReturnParams getVimHypervisors(String vimOid);

  /**
   * @return the reservations of virtual deployment units on the VIM, as entities
   */
  ReturnParams getVimVduReservations(String vimOid);
}
