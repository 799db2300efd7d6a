/*
 * Popup controller for picking and running one menu action from a MenuModelHolder. It registers
 * itself under "mselcompId", the name every EL expression in the built UI uses to reach its
 * methods. The first tab shows model.treeModel as a tree; the second searches model.descriptors by
 * table label. currentTab, updated by tabChanged, decides whether execute uses the selected tree
 * node or the selected search row. The popup reference must be set through setPopupReference
 * before execute or cancel, both of which close it.
 */
package com.obviro.netview.app.core.menu;

import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.common.view.columns.UserColumnFunctions;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.ICustomComponent;
import com.obviro.netview.ui.component.popup.IPopupContext;
import com.obviro.netview.ui.composite.table.listeners.RowSelectionListener;
import com.obviro.netview.ui.composite.table.listeners.SelectionEvent;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nvcore.config.manager.menu.BaseMenuDescriptor;
import com.obviro.nvcore.config.popup.IPopupPanel;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.builders.core.TabSetBuilder;
import com.obviro.web.component.ifw.menubar.MenuItem;
import com.obviro.web.component.ifw.tree.AbstractTreeController;
import com.obviro.web.component.ifw.tree.Tree;
import com.obviro.web.component.layout.tabset.TabChangeEvent;
import com.obviro.web.component.style.WebColor;
import com.obviro.web.component.style.domain.Corner;
import com.obviro.web.component.util.EL;
import com.google.common.collect.Lists;

import java.util.List;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;
import javax.faces.event.ValueChangeEvent;
import javax.swing.tree.DefaultTreeModel;

public class MenuSelectionComponent extends AbstractTreeController<MenuTreeNode, MenuTreeUserObject>
  implements ICustomComponent<UIComponent>, IPopupContext, RowSelectionListener
{
  private static final String CID = "mselcompId";
  IPopupPanel<?, ?> popup;
  MenuModelHolder model;
  String searchText;
  List<BaseMenuDescriptor<?>> results;
  int currentTab;
  String rowSelectionId;
  IMessages msg;

  public MenuSelectionComponent(MenuModelHolder model)
  {
    ComponentRegistry.register("mselcompId", this);
    this.model = model;

    msg = MessageFactory.load("localization.topology_messages");
  }

  public UIComponent getComponent() {
    // A 450 by 460 panel: a 425px scrolling area holding the two tabs, then a button group whose
    // execute button is disabled through executeDisabled and whose cancel button calls cancel.
    return Component.panel().size(450, 460).background(WebColor.colorOf("#FFFFFF")).style().padding(new int[] { 5 }).end()
      .add(Component.panel().styleCSS("height:425px; overflow-y:auto;")
      .add(Component.tabset().tabChangeListener(EL.get("mselcompId", "tabChanged"))
      .add(Component.tab().label(msg.get("selection.action.tree")).add(buildTree()))
      .add(Component.tab().label(msg.get("selection.action.search")).add(buildTable()))))
      .add(Component.buttonGroup().addButton(Component.button().actionListener(EL.get("mselcompId", "execute"))
      .title(msg.get("selection.action.execute")).ve("disabled", 
      EL.get("mselcompId", "executeDisabled"), 
      Boolean.class)).addCancelButton(EL.get("mselcompId", "cancel"))).build();
  }

  public void tabChanged(TabChangeEvent e) {
    currentTab = e.getNewTabIndex();
  }

  /**
   * On the tree tab a selected node is needed, on the search tab a selected row; any other tab
   * index leaves execute enabled.
   */
  public boolean isExecuteDisabled() {
    return ((currentTab == 0) && (getSelectedNode() == null)) || ((currentTab == 1) && (rowSelectionId == null));
  }

  /**
   * Tab 0 runs the selected tree node's id; any other tab runs the selected search row's id.
   */
  public void execute(ActionEvent event) {
    if (currentTab == 0)
      execute(getSelectedNode().getId());
    else
      execute(rowSelectionId);
  }

  public void execute(String actionId)
  {
    // The popup is closed before the action runs, and an id with no action in the map does
    // nothing.
    if (model.actions.get(actionId) == null) {
      // Ids without a registered listener, such as a container's id, do nothing.
      return;
    }
    popup.close();
    // The listener is handed a fresh MenuItem carrying the action id as its event source.
    model.actions.get(actionId).processAction(new ActionEvent(new MenuItem(actionId)));
  }

  public void cancel(ActionEvent event) {
    popup.close();
  }

  private Tree buildTree() {
    // The tree is filled from model.treeModel and bound through EL to this controller's model;
    // node icons come from each user object's icon.
    updateModel(model.treeModel);

    return (Tree)Component.tree().hideRootNode().ve("value", EL.get("mselcompId", "model"), DefaultTreeModel.class)
      .add(Component.treeNode().addIcon(Component.image().ve("value", "#{item.userObject.icon}", String.class)).addContent(this, "id")).build();
  }

  private UIComponent buildTable()
  {
    return Component.panel().hoverHighlightStyle()
      .add(Component.panel().style().padding(Corner.BOTTOM, 5).end()
      .add(Component.label().value(msg.get("selection.action.search.label")))
      .add(Component.inputText("mscit").width(360).onChangeType(true).onChange(EL.get("mselcompId", "findChanged"))))
      .add(Component.table().bean("mseltblbt").column("tableLabel", 
      msg.get("selection.action.search.results"), UserColumnFunctions.iconWithText("", "icon", "tableLabel"))
      .rowSelectListener(this).sort(true).modelEL(EL.get("mselcompId", "tableModel")).paginated(10)).build();
  }

  /**
   * A new search text clears the row selection, since row indices of the old result list no longer
   * apply.
   */
  public void findChanged(ValueChangeEvent e)
  {
    searchText = (e.getNewValue() == null ? null : String.valueOf(e.getNewValue()));
    rowSelectionId = null;
  }

  /**
   * Rebuilds the result list on every call as a case-insensitive substring match on table labels;
   * for example the text "exp" matches a label "Export CSV". Empty or null text gives an empty
   * list.
   */
  public List<BaseMenuDescriptor<?>> getTableModel() {
    if (results == null) {
      results = Lists.newArrayList();
    } else {
      results.clear();
    }
    if ((searchText == null) || (searchText.isEmpty())) {
      return results;
    }
    for (BaseMenuDescriptor item : model.descriptors) {
      if (item.getTableLabel().toLowerCase().contains(searchText.toLowerCase())) {
        results.add(item);
      }
    }
    return results;
  }

  public void nodeSelected(MenuTreeNode node)
  {
    // Selecting a container clears the selection and toggles its expansion; leaves are not handled
    // here.
    if (!node.isLeaf()) {
      setSelectedNode(null);
      MenuTreeUserObject nodeObj = (MenuTreeUserObject)node.getUserObject();
      nodeObj.setExpanded(!nodeObj.isExpanded());
    }
  }

  public void setPopupReference(IPopupPanel<?, ?> popup)
  {
    this.popup = popup;
  }

  public String getControllerName()
  {
    return "mselcompId";
  }

  /**
   * Nodes are appended to the existing root, or to a new empty one, and the root is reset with
   * MenuTreeUserObject as its user object type.
   */
  public void updateModel(List<MenuTreeNode> nodes) {
    MenuTreeNode root = getRoot();
    if (root == null) {
      root = new MenuTreeNode();
    }
    if (nodes != null) {
      for (MenuTreeNode child : nodes) {
        root.add(child);
      }
    }
    setRoot(root, MenuTreeUserObject.class, -1);
  }

  public void rowSelectionChange(SelectionEvent e)
  {
    // The selected row index is looked up in the list last built by getTableModel.
    rowSelectionId = results.get(e.getSelectedRow()).getId();
  }
}
