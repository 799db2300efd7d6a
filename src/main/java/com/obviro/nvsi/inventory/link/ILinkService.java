package com.obviro.nvsi.inventory.link;

import com.obviro.network.readmodel.hostedvlan.EthernetPortHostedVlanData;
import com.obviro.network.readmodel.port.VlanEndpoint;
import com.obviro.nvsi.transport.SimpleModelParams;

/**
 * Layer 2 data of equipment: VLANs, spanning tree and learned MAC addresses.
 */
public interface ILinkService
{
  /**
   * @return the ids of the VLANs on the equipment
   */
  SimpleModelParams<Integer> getEquipmentVlanData(String equipmentOid);

  /**
   * @return the VLAN ports of the equipment, with the display model
   */
  VlanParams<VlanEndpoint, VlanPortData> getVlanPortData(String equipmentOid);

  /**
   * @return the ports of the equipment in the VLAN, with the display model when asked for
   */
  VlanParams<VlanEndpoint, VlanPortData> getVlanData(String equipmentOid, int vlanId, boolean withDisplayModel);

  /**
   * @return the VLANs that the port carries
   */
  VlanParams<EthernetPortHostedVlanData, VlanPortData> getPortVlanData(String portOid);

  /**
   * entityType says what kind of entity the oid names.
   */
  SimpleModelParams<StpData> getStpData(String entityType, String entityOid);

  /**
   * The addresses learned on the port, each with the time it was last seen there.
   */
  SimpleModelParams<MacAddress> getMacAddresses(String portOid);
}
