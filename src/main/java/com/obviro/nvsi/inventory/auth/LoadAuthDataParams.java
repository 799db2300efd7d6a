package com.obviro.nvsi.inventory.auth;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.obviro.redcell.interfaces.equipment.auth.dto.AuthenticationDTO;
import com.obviro.redcell.interfaces.equipment.auth.dto.ManagementInterfaceTypeDTO;

/**
 * What the editors of discovery and management interface settings need to know about
 * authentications: the existing ones by oid, the protocols of each communication type, and the
 * default settings of each protocol by its type name.
 */
public class LoadAuthDataParams implements Serializable
{
  private static final long serialVersionUID = 1L;

  /**
   * The maps start empty, and the setters cannot make them null (copying null throws
   * NullPointerException), so the getters never return null.
   */
  private HashMap<String, AuthenticationDTO> authenticationData = new HashMap<String, AuthenticationDTO>();
  private HashMap<String, List<String>> commToProtocol = new HashMap<String, List<String>>();
  private HashMap<String, ManagementInterfaceTypeDTO> managementInterfaceMap = new HashMap<String, ManagementInterfaceTypeDTO>();

  /**
   * Returns the held map itself, so changes made through it stay in these params.
   */
  public Map<String, AuthenticationDTO> getAuthenticationData()
  {
    return authenticationData;
  }

  public void setAuthenticationData(Map<String, AuthenticationDTO> authenticationData)
  {
    // Copies the map, so later changes to the caller's map do not show here. The copy is shallow.
    this.authenticationData = new HashMap<String, AuthenticationDTO>(authenticationData);
  }

  public Map<String, List<String>> getCommToProtocol()
  {
    return commToProtocol;
  }

  public void setCommToProtocol(Map<String, List<String>> commToProtocol)
  {
    // Only the outer map is copied; the protocol lists are shared with the caller.
    this.commToProtocol = new HashMap<String, List<String>>(commToProtocol);
  }

  public Map<String, ManagementInterfaceTypeDTO> getManagementInterfaceMap()
  {
    return managementInterfaceMap;
  }

  public void setManagementInterfaceMap(Map<String, ManagementInterfaceTypeDTO> managementInterfaceMap)
  {
    this.managementInterfaceMap = new HashMap<String, ManagementInterfaceTypeDTO>(managementInterfaceMap);
  }
}
