package com.obviro.nvsi.inventory.mediation;

import com.obviro.nvsi.transport.ReturnParams;
import com.obviro.nvsi.transport.SimpleModelParams;
import com.obviro.nvsi.transport.ValidationParams;
import com.obviro.redcell.interfaces.mediation.dto.MediationServerDTO;
import com.obviro.redcell.interfaces.mediation.dto.PartitionDTO;

/**
 * Mediation servers and the partitions of the network they serve.
 */
public interface IMediationService
{
  /**
   * maxRows caps how many servers come back.
   */
  SimpleModelParams<MediationServerDTO> getAllMedServers(int maxRows);

  UpdateParams<MediationServerDTO> saveMedServer(MediationServerDTO server);

  ReturnParams deleteMedServer(String serverOid);

  /**
   * Takes the DTO, not an oid, so settings not yet saved can be tested.
   */
  ReturnParams testMedServer(MediationServerDTO server);

  /**
   * Answers with ValidationParams rather than a boolean.
   */
  ValidationParams isMediationServerUnique(MediationServerDTO server);

  /**
   * maxRows caps how many partitions come back.
   */
  SimpleModelParams<PartitionDTO> getAllPartitions(int maxRows);

  /**
   * @return the partition that serves the address
   */
  SimpleModelParams<PartitionDTO> findPartition(String ipAddress);

  UpdateParams<PartitionDTO> savePartition(PartitionDTO partition);

  ReturnParams deletePartition(String partitionOid);

  /**
   * Takes the DTO, not an oid, so a partition not yet saved can be tested.
   */
  ReturnParams testPartition(PartitionDTO partition);

  ValidationParams isPartitionUnique(PartitionDTO partition);
}
