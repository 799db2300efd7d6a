package com.obviro.nvsi.container;

import com.obviro.nvsi.transport.ReturnParams;
import com.obviro.redcell.container.dto.ContainerNode;
import com.obviro.redcell.interfaces.common.coordinate.dto.ContainerLocation;

import java.util.List;

/**
 * The tree of containers as the user may see it, with the state of their members.
 */
public interface IContainerTreeService
{
    /**
     * Only the containers the current user may see.
     */
    List<ContainerNode> getRootContainers();

    ContainerNode getNode(Integer containerId);

    /**
     * Gives no alarm state; getChildrenWithState adds it. The Integer ids here can be null, but
     * the int ids taken below cannot.
     */
    List<ContainerNode> getChildren(Integer containerId);

    /**
     * The child containers with the alarm state of their members.
     */
    List<ContainerNode> getChildrenWithState(Integer containerId);

    /**
     * The entity types of the container's members.
     */
    List<String> getMemberEntityTypes(int containerId);

    /**
     * The map coordinates of the container and the containers below it.
     */
    List<ContainerLocation> findCoordsForContainerHierarchy(Integer containerId);

    /**
     * Works out the container's members again; the token is the action's id.
     */
    ReturnParams refreshMembers(int containerId);

    /**
     * Works out the alarm state of the container's members again; the token is the action's id.
     */
    ReturnParams refreshMemberAlarms(int containerId);
}
