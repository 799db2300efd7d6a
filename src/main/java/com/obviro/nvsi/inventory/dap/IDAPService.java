package com.obviro.nvsi.inventory.dap;

import java.util.List;
import java.util.Map;

import com.obviro.nvsi.inventory.dap.model.DAP;
import com.obviro.nvsi.inventory.dap.model.DAPType;
import com.obviro.nvsi.transport.ReturnParams;
import com.obviro.nvsi.transport.SimpleModelParams;
import com.obviro.redcell.interfaces.repo.dto.RepositoryData;

/**
 * Aging policies (DAP) and the repositories that their archives go to.
 */
public interface IDAPService
{
  List<DAPType> getSupportedDAPTypes();

  SimpleModelParams<DAP> getAllAgingPolicies();

  SimpleModelParams<DAP> getAgingPoliciesForType(DAPType type);

  /**
   * @return a new, unsaved policy of the type, with the type's default parameters
   */
  SimpleModelParams<DAP> createAgingPolicy(DAPType type);

  /**
   * Saves the new and modified policies and deletes the deleted ones.
   * 
   * @return the policies as saved
   */
  SimpleModelParams<DAP> saveAgingPolicies(List<DAP> policies);

  /**
   * For a DAP, isNew is true exactly when its oid is null, so a new policy has no oid to pass
   * here.
   */
  boolean isAgingPolicyIdInUse(boolean isNew, String name, String policyOid);

  ReturnParams executeAgingPolicy(DAP policy);

  ReturnParams executeAgingPolicies(List<DAP> policies);

  /**
   * @return the schedules a policy may run by, schedule oid to name
   */
  Map<String, String> getAgingPolicySchedules();

  SimpleModelParams<RepositoryData> getRepositories();

  /**
   * Returns a new, unsaved repository, as createAgingPolicy does for policies.
   */
  SimpleModelParams<RepositoryData> createRepository();

  SimpleModelParams<RepositoryData> saveRepositories(List<RepositoryData> repositories);

  ReturnParams deleteRepositories(List<RepositoryData> repositories);

  /**
   * The id is a primitive, so a repository not yet saved still passes some value; isNew marks that
   * case.
   */
  boolean isRepositoryIdInUse(boolean isNew, String name, long repositoryId);
}
