package com.obviro.nvsi.inventory.link;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.obviro.nvsi.transport.BaseOutParams;

/**
 * VLAN data of equipment or a port (the model), with the ports they name, by port oid, for showing
 * them (the display model).
 * 
 * @param <M> the kind of VLAN data
 * @param <D> the kind of port data
 */
public class VlanParams<M, D> extends BaseOutParams
{
  private static final long serialVersionUID = 1L;

  /**
   * Starts empty. getModel returns this list itself, so changes made through it change these
   * params.
   */
  private ArrayList<M> model = new ArrayList<M>();
  private HashMap<String, D> displayModel;

  public List<M> getModel()
  {
    return model;
  }

  public void setModel(List<M> model)
  {
    // Copies the list, so later changes to the caller's list are not seen. Passing null throws
    // NullPointerException.
    this.model = new ArrayList<M>(model);
  }

  public Map<String, D> getDisplayModel()
  {
    return displayModel;
  }

  public void setDisplayModel(Map<String, D> displayModel)
  {
    // Copies the map but keeps null, which stays when the display model was not asked for.
    this.displayModel = displayModel == null ? null : new HashMap<String, D>(displayModel);
  }
}
