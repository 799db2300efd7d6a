/*
 * Contract a tree view uses to read and change a controller's model and selection, and to route
 * node selection events to it.
 */
package com.obviro.web.component.ifw.tree;

import javax.faces.event.ActionEvent;
import javax.swing.tree.DefaultTreeModel;

public interface ITreeController<D, U> {

    D getSelectedNode();

    void setSelectedNode(D selectedNode);

    void nodeSelected(ActionEvent event);

    DefaultTreeModel getModel();

    void setModel(DefaultTreeModel model);

    void reset();

    U getSelectedObject();

    String getControllerName();
}
