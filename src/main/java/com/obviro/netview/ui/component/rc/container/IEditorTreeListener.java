package com.obviro.netview.ui.component.rc.container;

import com.obviro.nvsi.container.ContainerDTO;

/**
 * The class that shares a tree model and a mole or anchor panel, gets notified when selection changed in tree and need to
 * switch current editing panel.
 * 
 * Thus, upon tree selection, entry point, which is editor tree panel, needs to dispatch proper "action" to the active edit
 * panel.
 */
interface IEditorTreeListener {

  /**
   * new container has been created
   * 
   * @param newContainer
   */
  public void newContainer(ContainerDTO newContainer);

  /**
   * container has been deleted.
   * 
   * @param containerId
   */
  public void containerDelete(String containerId);

  /**
   * A new container has been selected, inspect.
   * 
   * @param selectedContainerId
   */
  public void selectionChanged(String selectedContainerId);

}
