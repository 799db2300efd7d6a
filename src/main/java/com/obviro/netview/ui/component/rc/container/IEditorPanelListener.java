package com.obviro.netview.ui.component.rc.container;

import com.obviro.nvsi.container.ContainerDTO;

/**
 * Container edit panel manager registers its listener with edit panel and is called back when the container bean needs
 * to be updated in tree.
 * 
 * Shared between a mole panel to edit container details and a anchor panel to edit list of users that can authorize changes
 * to a container.
 */
interface IEditorPanelListener {

  /**
   * current inspected container has been updated.
   * 
   * @param update
   */
  public void containerUpdated(ContainerDTO update);
  /**
   * We are editing a certain container now. This is called to let listeners know who we're editing.
   * 
   * @param current
   */
  public void editingContainer(ContainerDTO current, boolean readOnly);
}
