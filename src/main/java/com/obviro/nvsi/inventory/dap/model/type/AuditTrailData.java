package com.obviro.nvsi.inventory.dap.model.type;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * The components and actions that the audit trail records: component code to name, and for each
 * component ("All" for every component) action code to name.
 */
public class AuditTrailData implements Serializable
{
  private static final long serialVersionUID = 1L;

  private HashMap<String, String> componentMap = new HashMap<String, String>();
  private HashMap<String, Map<String, String>> actionMap = new HashMap<String, Map<String, String>>();

  public Map<String, String> getComponentMap()
  {
    return componentMap;
  }

  public void setComponentMap(Map<String, String> componentMap)
  {
    // The setters copy only the outer map, so later changes to the argument do not show here. The
    // inner action maps stay shared, and the getters hand out the live maps.
    this.componentMap = new HashMap<String, String>(componentMap);
  }

  public Map<String, Map<String, String>> getActionMap()
  {
    return actionMap;
  }

  public void setActionMap(Map<String, Map<String, String>> actionMap)
  {
    this.actionMap = new HashMap<String, Map<String, String>>(actionMap);
  }
}
