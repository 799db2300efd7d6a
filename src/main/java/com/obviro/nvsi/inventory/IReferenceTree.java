package com.obviro.nvsi.inventory;

import java.util.List;

import com.obviro.nvsi.inventory.model.ReferenceParams;
import com.obviro.redcell.interfaces.common.reftree.PreviewNode;

/**
 * The reference tree of entities: what refers to what, a level at a time.
 */
public interface IReferenceTree
{
  /**
   * @return the entity as the top node, with the given number of levels below it
   */
  ReferenceParams getTopWithChildren(String oid, String entityType, int levels);

  /**
   * @return the entities as top nodes
   */
  ReferenceParams getTopLevel(List<String> oids, String entityType);

  /**
   * Returns the nodes one level below the given node, so the tree is fetched a level at a time.
   */
  ReferenceParams getChildren(PreviewNode node);
}
