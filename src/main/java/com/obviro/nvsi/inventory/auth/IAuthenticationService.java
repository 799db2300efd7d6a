package com.obviro.nvsi.inventory.auth;

import java.util.List;
import java.util.Map;

import com.obviro.nvsi.transport.ModificationParams;
import com.obviro.nvsi.transport.ReturnParams;
import com.obviro.nvsi.transport.SimpleModelParams;
import com.obviro.redcell.interfaces.equipment.auth.AuthenticationType;
import com.obviro.redcell.interfaces.equipment.auth.dto.AuthenticationDTO;
import com.obviro.transport.beans.BeanEntity;

/**
 * The authentications (credentials) by which the server reaches equipment.
 */
public interface IAuthenticationService
{
  /**
   * @return the authentication types that may be created, type to label
   */
  Map<String, String> getValidAuthenticationTypes();

  /**
   * Gives a new, unsaved authentication of the given type.
   */
  AuthenticationDTO createAuthentication(AuthenticationType type);

  AuthenticationDTO getAuthentication(String authOid);

  ModificationParams saveAuthentication(AuthenticationDTO authentication);

  /**
   * Deletes every listed authentication in one call.
   */
  ReturnParams deleteAuthentications(List<String> authOids);

  /**
   * @return true when another authentication of the domain already has the id
   */
  boolean isAuthIdInUse(boolean isNew, String authId, String authOid, long domainId);

  /**
   * @return the equipment that uses the authentication
   */
  SimpleModelParams<BeanEntity> getAuthenticationTargets(String authOid);

  /**
   * Returns in one call everything the discovery and management interface editors need; see
   * LoadAuthDataParams.
   */
  LoadAuthDataParams getDiscoveryAuthData();
}
