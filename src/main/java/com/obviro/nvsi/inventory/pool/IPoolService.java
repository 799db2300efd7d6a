package com.obviro.nvsi.inventory.pool;

import java.util.List;

import com.obviro.nvsi.transport.ReturnParams;
import com.obviro.pool.domain.vo.PoolScope;
import com.obviro.transport.beans.BeanEntity;

/**
 * Resource pools, and the subnets that address pools hand out.
 */
public interface IPoolService
{
  /**
   * @return the pool definitions of the scope, as entities
   */
  List<BeanEntity> findPoolDefinitions(PoolScope scope);

  /**
   * Each subnet call below acts on one subnet, named by its oid, and reports the outcome as return
   * params.
   */
  ReturnParams allocateSubnet(String subnetOid);

  ReturnParams reserveSubnet(String subnetOid);

  ReturnParams unReserveSubnet(String subnetOid);

  ReturnParams freeSubnet(String subnetOid);

  ReturnParams splitSubnet(String subnetOid);

  ReturnParams recoverSubnet(String subnetOid);

  ReturnParams unassignSubnet(String subnetOid);

  /**
   * Brings the allocations of the services in line with their pools.
   * 
   * @return the id of the job that does it
   */
  String syncAllocations(List<String> serviceOids);
}
