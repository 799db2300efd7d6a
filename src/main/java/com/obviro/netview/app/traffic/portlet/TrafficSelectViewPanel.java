package com.obviro.netview.app.traffic.portlet;

import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.ICustomComponent;
import com.obviro.netview.ui.component.rc.core.EntitySelectionView;
import com.obviro.netview.ui.component.rc.core.domain.IEntitySelectorListener;
import com.obviro.netview.ui.component.rc.core.event.EntitySelectionEvent;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nva.portal.log.Log;
import com.obviro.nva.portal.log.Logger;
import com.obviro.nvcore.el.IController;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.util.EL;

import java.util.List;
import java.util.Map;

import javax.faces.component.UIComponent;

/**
 * This is the panel which shows the UI for all the traffic analytics contexts pinned/saved data.
 * It allows the selected traffic analytics data to be
 * "viewed" in the netview portlet.  
 */
public class TrafficSelectViewPanel implements ICustomComponent<UIComponent>, 
                                          IController,
                                          IEntitySelectorListener                                         
{
  /** Logger */
  static Log LOG = Logger.getLogger(TrafficSelectViewPanel.class);

  /**
   * EL name for this view; it must match the name used when registering with ComponentRegistry.
   */
  private static final String CONTROLLER = "TrafficSelectView";

  static final String ACTION_MSG_CAT = "actions.search.button";

  private PanelBuilder rootPanel;

  List<Map<String,Comparable<?>>> codeTableModel;

  private ITrafficSelectController selectController;

  private EntitySelectionView.EntitySelectionViewBuilder selectionView;

  /**
   * Creates an instance of this class with the given Select controller.
   * 
   * @param selectController
   *          controller for event handling in Select panel.
   * @return an instance of this class, ready for use
   */
  public static TrafficSelectViewPanel create(ITrafficSelectController selectController) {

    TrafficSelectViewPanel view = ComponentRegistry.register(CONTROLLER,
        new TrafficSelectViewPanel());
    view.initialize(selectController);
    return view;
  }

  /*
   * (non-Javadoc)
   * @see com.obviro.netview.ui.component.ICustomComponent#getComponent()
   */
  @Override
  public UIComponent getComponent() {
    // Built once; later calls reuse the retained panel.
    if (rootPanel == null) {
      try {

        // Single selection only, so selectionApplied reads just the first element of the
        // selection.
        selectionView = Component.entitySelectionPanel("TAContextView")
            .multiSelect(false)
            .listener(this)
            .usedInPopup(true);
        rootPanel = Component.panel()
        .retain()
        .add(selectionView.<UIComponent>build());
        
        // The model loads after build; a failure here, like any build failure, replaces the view
        // with an error label.
        selectionView.loadModel();
        
      }
      catch (Throwable e) {
        rootPanel = Component.panel().add(
            Component.label().error().value(e.getMessage()));
      }
    }
    return rootPanel.build();
  }

  /*
   * (non-Javadoc)
   * @see com.obviro.nvcore.el.IController#getELName()
   */
  @Override
  public String getELName() {
    return CONTROLLER;
  }

  /**
   * Convenience method to call EL.get with the ./CONTROLLER/param syntax.
   * 
   * @param param
   *          - The component being accessed through EL.
   * @return String containing the complete EL syntax.
   */
  public String getEL(String param) {
    return EL.get(getELName(), param);
  }


  /**
   * Initialized this panel with parameters needed to edit the given entity.
   * @param selectController - The controller for UI actions.
   */
  private void initialize(ITrafficSelectController selectController) {
    try {
      this.selectController = selectController;
    }
    catch (Exception e) {
      LOG.error("Error initializing traffic view panel", e);
    }
  }
  
  @Override
  public void selectionApplied(EntitySelectionEvent event) {
    // Cancel closes the panel and skips reading the selection, which may be empty.
    if (event.getType() == EntitySelectionEvent.Type.CANCEL) {
      selectController.closeSelectPanel();
      return;
    }
    // Assumes a non-empty selection of BeanEntity; an empty selection or another type throws here.
    BeanEntity entity = event.getSelection().get(0);
    selectController.viewSelected(entity.getEntityID());
  }
}
