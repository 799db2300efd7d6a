package com.obviro.nvsi.inventory.discovery;

import java.util.List;
import java.util.Map;

import com.obviro.nvsi.schedule.model.ScheduleData;
import com.obviro.nvsi.transport.ModificationParams;
import com.obviro.nvsi.transport.ReturnParams;
import com.obviro.nvsi.transport.ValidationParams;
import com.obviro.transport.messaging.Topic;

/**
 * Discovery profiles: their editing, scheduling and execution, and the inspection of a network
 * before it is discovered. Inspection progress arrives as {@link InspectionPayload} messages on
 * {@link #INSPECTION_TOPIC}.
 */
public interface IDiscoveryService
{
  /**
   * Progress of every inspection goes out on this one topic as InspectionPayload messages.
   */
  Topic INSPECTION_TOPIC = Topic.get("DISCOVERY-INSPECTION");

  DiscoveryDTO createDiscoveryProfile();

  DiscoveryDTO getDiscoveryProfile(String profileOid);

  DiscoveryDTO copyDiscoveryProfile(String profileOid);

  DiscoveryDTO getDiscoveryProfileForQuickDiscovery();

  boolean isDiscoveryProfileNameInUse(boolean isNew, String name, String profileOid);

  ModificationParams saveDiscoveryProfile(DiscoveryDTO profile);

  ReturnParams deleteDiscoveryProfiles(List<String> profileOids);

  ReturnParams executeDiscoveryProfile(String profileOid);

  ScheduleData getScheduleForDiscoveryProfile(String profileOid);

  ModificationParams scheduleDiscoveryProfile(String profileOid, ScheduleData schedule);

  /**
   * @return the SNMP configuration transactions that may be run on discovered devices, by
   *         selection id
   */
  Map<String, SNMPTransDTO> getEnableSnmpTrans();

  ValidationParams validateNetworkSize(String address);

  /**
   * Starts inspecting the networks of the profile; the token of the result names the
   * inspection job.
   */
  ReturnParams startInspection(DiscoveryDTO profile);

  /**
   * Takes the job name from the token that startInspection returned.
   */
  ReturnParams stopInspection(String inspectionJob);

  /**
   * Tests the authentications of one inspected device again.
   */
  ReturnParams startInspectionTest(InspectionRowData device);

  /**
   * Saves the authentications defined while inspecting.
   * 
   * @return the oid of each saved authentication, by its id
   */
  Map<String, String> persistNewAuths(DiscoveryDTO profile);

  /**
   * Checks whether the devices may be discovered under the license.
   */
  ValidationParams checkLicenseOnInspections(List<InspectionRowData> devices);

  /**
   * Takes the profile as it stands after inspection, with the authentications defined while
   * inspecting.
   */
  ReturnParams executeDiscoveryAfterInspection(DiscoveryDTO profile);
}
