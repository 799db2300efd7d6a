/*
 * Tree user object for configuration-tree nodes. setDefaults copies leaf state, label and tooltip
 * from the wrapped DCTreeNode and expands the node on its first call only. getStyleClass adds an
 * extra CSS class to category nodes.
 */
package com.obviro.netview.app.eqmgr.configure;

import com.obviro.redcell.interfaces.equipment.configure.dto.DCTreeNode;
import com.obviro.web.component.ifw.tree.AbstractTreeUserObject;

import javax.swing.tree.DefaultMutableTreeNode;

public class DiscreteTreeUserObject extends AbstractTreeUserObject {

   private static final long serialVersionUID = 1L;
   boolean isInit;

   @Override
   public void setDefaults(DefaultMutableTreeNode wrapper) {
      DCTreeNode node = (DCTreeNode) wrapper;
      setLeaf(node.getChildCount() <= 0);
      setText(node.getName());
      setTooltip(node.getDescription());
      // isInit flips once per instance, so later setDefaults calls do not reset the node's
      // expanded state.
      if (!isInit) {
         isInit = Boolean.TRUE;
         setExpanded(isInit);
      }
   }

   public String getStyleClass() {
      if (node().getType() == DCTreeNode.Type.CATEGORY) {
         return "treeLink iceTreeRow dcncategory";
      }
      return "treeLink iceTreeRow";
   }

   private DCTreeNode node() {
      return (DCTreeNode) getWrapper();
   }

   @Override
   public String getUniqueId(DefaultMutableTreeNode wrapper) {
      DCTreeNode node = (DCTreeNode) wrapper;
      return node.getUniqueId();
   }

}
