package com.obviro.nvsi.inventory.equipment;

import java.util.List;
import java.util.Set;

import com.obviro.nvsi.inventory.auth.ProtocolType;
import com.obviro.nvsi.transport.ReturnParams;
import com.obviro.nvsi.transport.SimpleModelParams;
import com.obviro.transport.beans.BeanEntity;

/**
 * Managed equipment (resources): their general settings, administrative state, authentications
 * and management interfaces.
 */
public interface IResourceService
{
  /**
   * @return the protocols by which the equipment can be reached
   */
  Set<ProtocolType> findManagementInterfaces(String resourceOid);

  /**
   * @return the editable settings of the resources, as one entity (the values they share)
   */
  ReturnParams getResourceForEdit(String entityType, List<String> resourceOids);

  /**
   * Applies the one settings entity to every resource listed, as getResourceForEdit hands them out
   * together.
   */
  ReturnParams saveResourceEntity(String entityType, BeanEntity settings, List<String> resourceOids);

  /**
   * Sets the same administrative state on every resource listed.
   */
  ReturnParams saveResourceAdminState(List<String> resourceOids, String adminState);

  /**
   * @return the authentications of the resource, in the order they are tried
   */
  SimpleModelParams<BeanEntity> getResourceAuths(String resourceOid);

  /**
   * The list order is the order in which the authentications are tried.
   */
  ReturnParams saveResourceAuths(String resourceOid, List<BeanEntity> auths);

  SimpleModelParams<BeanEntity> getResourceMgmtInterfaces(String resourceOid);

  /**
   * Interfaces to remove are named by oid, separate from the list of those to save.
   */
  ReturnParams saveResourceMgmtInterfaces(String resourceOid, List<BeanEntity> interfaces,
      List<String> deletedInterfaceOids);
}
