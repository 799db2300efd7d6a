package com.obviro.nvsi.sc;

import com.obviro.nvsi.sc.model.DiscoveryHierarchyNode;
import com.obviro.nvsi.sc.model.ServiceDiscoveryData;
import com.obviro.nvsi.schedule.model.ScheduleData;
import com.obviro.nvsi.transport.ModificationParams;
import com.obviro.nvsi.transport.ReturnParams;
import com.obviro.nvsi.transport.SimpleModelParams;

import java.util.List;

/**
 * Discovery of services on the network: discovery groups (what to discover on which targets),
 * their schedules and runs.
 */
public interface ISvcDiscService
{
    /**
     * A new, unsaved discovery group.
     */
    SimpleModelParams<ServiceDiscoveryData> createDiscoveryGroup();

    /**
     * A stored discovery group, by oid.
     */
    SimpleModelParams<ServiceDiscoveryData> getDiscoveryGroup(String groupOid);

    /**
     * Stores a new or changed group.
     */
    ModificationParams saveDiscoveryGroup(ServiceDiscoveryData group);

    /**
     * Runs a discovery group; the token is the job's id.
     */
    ReturnParams executeDiscoveryGroup(String groupOid);

    /**
     * The service types that can be discovered.
     */
    List<String> getDiscServiceTypeOids();

    /**
     * The hierarchy of what can be discovered for the service type; the first node is the root.
     */
    SimpleModelParams<DiscoveryHierarchyNode> getDiscoveryTreeNodes(String serviceDefinitionOid);

    /**
     * The hierarchy of the group's service type with the group's choices selected.
     */
    SimpleModelParams<DiscoveryHierarchyNode> getDiscoveryTreeNodesForGroup(String groupOid);

    /**
     * The schedule that runs the group.
     */
    ScheduleData getScheduleForDiscoveryGroup(String groupOid);

    /**
     * Stores the schedule that runs the group; a new ScheduleData runs once, now, unless changed
     * first.
     */
    ModificationParams saveScheduleForDiscoveryGroup(String groupOid, ScheduleData schedule);
}
