package com.obviro.nvsi.inventory.model;

import java.util.ArrayList;
import java.util.List;

import com.obviro.nvsi.transport.BaseOutParams;
import com.obviro.redcell.interfaces.common.reftree.PreviewNode;

/**
 * Nodes of a reference tree.
 */
public class ReferenceParams extends BaseOutParams
{
  private static final long serialVersionUID = 1L;

  /**
   * Starts empty. The constructor and setNodes keep the list they are given, so a null passed in
   * is stored as null.
   */
  private List<PreviewNode> nodes = new ArrayList<PreviewNode>();

  public ReferenceParams()
  {
  }

  public ReferenceParams(List<PreviewNode> nodes)
  {
    this.nodes = nodes;
  }

  public List<PreviewNode> getNodes()
  {
    return nodes;
  }

  public void setNodes(List<PreviewNode> nodes)
  {
    this.nodes = nodes;
  }
}
