/*
 * Contract for the controller behind a monitor editor. It exposes the Monitor being edited, the
 * edit and DSI services, and the selectable entity types. It also provides hooks to refresh
 * panels, show or hide the entity and properties panels, and check attribute names.
 */
package com.obviro.netview.ui.component.rc.monitor;

import com.obviro.netview.ui.component.editor.IEditorStateController;
import com.obviro.nvsi.inventory.dsi.IDSIService;
import com.obviro.nvsi.monitor.IMonitorEditService;
import com.obviro.nvsi.monitor.model.Monitor;

import java.util.List;

interface IMonitorEditController extends IEditorStateController {

  public Monitor getModel();

  public void updatePanel();

  public IMonitorEditService getEditService();

  public IDSIService getDSIService();

  public List<String> getSelectionEntityTypes();

  public void setEntityPanelVisible(boolean isVisible);

  public void setPropsPanelVisible(boolean isVisible);

  public boolean isValidAttrName(String name);
  
  public void updateAttributePanel();

}
