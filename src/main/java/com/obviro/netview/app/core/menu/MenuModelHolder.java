/*
 * Holds what the menu tree build produces: the top-level tree nodes, and a flat list of actionable
 * descriptors with their action listeners keyed by descriptor id, which the selection component
 * uses for its search tab and for execution. All three collections start null and are created on
 * first use.
 */
package com.obviro.netview.app.core.menu;

import com.obviro.nvcore.config.manager.menu.BaseMenuDescriptor;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

import javax.faces.event.MethodExpressionActionListener;

public class MenuModelHolder
{
  public List<BaseMenuDescriptor<?>> descriptors;
  public List<MenuTreeNode> treeModel;
  public Map<String, MethodExpressionActionListener> actions;

  /**
   * Every container gets a node, but only level 0 ones are added to treeModel; the caller links
   * deeper nodes.
   */
  public MenuTreeNode addContainer(BaseMenuDescriptor<?> bd, int level)
  {
    MenuTreeNode node = new MenuTreeNode(bd);

    if (level == 0) {
      if (treeModel == null) {
        treeModel = Lists.newArrayList();
      }
      treeModel.add(node);
    }
    return node;
  }

  /**
   * A null action still yields a node, but nothing is registered; a repeated id replaces the
   * earlier listener in actions, while the descriptor is added to the list again.
   */
  public MenuTreeNode addChild(BaseMenuDescriptor<?> bd, MethodExpressionActionListener action) {
    MenuTreeNode node = new MenuTreeNode(bd);
    if (action != null) {
      if (actions == null) {
        actions = Maps.newHashMap();
      }
      if (descriptors == null) {
        descriptors = Lists.newArrayList();
      }
      actions.put(bd.getId(), action);
      descriptors.add(bd);
    }

    return node;
  }
}
