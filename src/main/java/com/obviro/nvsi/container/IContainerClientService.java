package com.obviro.nvsi.container;

import com.obviro.core.security.PermittedAction;
import com.obviro.nvsi.transport.EntityModificationParams;
import com.obviro.nvsi.transport.SimpleMapModelParams;
import com.obviro.nvsi.transport.SimpleModelParams;
import com.obviro.nvsi.transport.ValidationParams;
import com.obviro.redcell.container.ContainerAccessType;

import java.util.Set;

/**
 * Editing containers: creating, reading, saving and deleting them, their members and who may do
 * what on them.
 */
public interface IContainerClientService
{
    /**
     * A new, unsaved container under the given parent (a top container when the parent is null).
     */
    ContainerDTO createContainer(String name, Integer parentId, ContainerAccessType accessType);

    /**
     * Looks the container up by oid, while the auth and member calls take its Integer id.
     */
    ContainerDTO getContainer(String oid);

    EntityModificationParams saveContainer(ContainerDTO container);

    /**
     * Deletion runs as an action; the token names that action.
     */
    ContainerOpParams deleteContainer(String oid);

    /**
     * Checks that the name can be given to a container under the parent.
     */
    ValidationParams validateContainer(String name, Integer parentId);

    /**
     * Who may do what on the container, by user or role oid.
     */
    SimpleMapModelParams<String, ContainerAuthDTO> getContainerAuths(Integer containerId);

    /**
     * Only the members given one by one, the ones ContainerDTO keeps in staticMembers.
     */
    SimpleModelParams<ContainerMemberDTO> getStaticMembers(Integer containerId);

    /**
     * What the current user may do on the container.
     */
    Set<PermittedAction> getPermittedActions(String containerOid);
}
