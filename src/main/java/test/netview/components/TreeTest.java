/*
 * Builds a demo tree view. getView registers the controller under CID and fills a root
 * HistoryTreeNode with four groups, each holding four children. It hands that root to setRoot with
 * TestTreeUserObject as the per-node object, then builds a 600x300 panel whose tree reads "model"
 * and calls "treeAction" through EL expressions on CID. treeAction pauses for two seconds, then
 * updates only the navigated node if it has no children.
 */
package test.netview.components;

import com.obviro.netview.app.changemgmt.tree.HistoryTreeNode;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nvcore.app.ITestView;
import com.obviro.nvcore.config.annotations.Test;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.builders.core.TreeBuilder;
import com.obviro.web.component.ifw.tree.AbstractTreeController;
import com.obviro.web.component.ifw.tree.Tree;
import com.obviro.web.component.util.EL;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;
import javax.swing.tree.DefaultTreeModel;

@Test(name = "BasicTreetTest")
public class TreeTest extends AbstractTreeController<HistoryTreeNode, TestTreeUserObject> implements ITestView {
  static final String CID = "TreeTestController";


  @Override
  public String getDescription() {
    return "Basic Tree";
  }

  @Override
  public UIComponent getView() {
    // Registration comes before the component tree is built, because the EL expressions below
    // resolve CID to this instance.
    ComponentRegistry.register(CID, this);
    
    HistoryTreeNode rootNode = new HistoryTreeNode();
    buildTree(rootNode);   
    
    // The root must be filled before setRoot, so the "model" value the tree binds to already
    // contains the groups and children.
    setRoot(rootNode,TestTreeUserObject.class); 
    
    return Component.panel().size(600,300)
        .add(Component.form()
        .add(Component.tree()
            .actionListener(EL.get(CID,"treeAction"))
            .ve("value",EL.get(CID, "model"), DefaultTreeModel.class)
            .add(Component.treeNode()
            .addIcon(Component.image()
                .ve("value", "#{item.userObject.icon}", String.class))
            .addContent(this,"id"))))
            .build();
  }
  
  /**
   * All nodes share a single refMap of key to "Node " + key. Groups use keys "0" to "3" and
   * children use "100" to "103". Every group adds the same four child keys, so later groups
   * rewrite identical map entries. For example, group "2" maps "2" to "Node 2", and its children
   * map "100" to "Node 100" again.
   */
  private void buildTree(HistoryTreeNode root) {
    Map<String,String> refMap = Maps.newHashMap();
    // Four groups times four children gives 16 child nodes plus 4 group nodes beneath the root.
    for(int i=0;i<4;i++) {
      String key = String.valueOf(i);
      HistoryTreeNode grp = new HistoryTreeNode(key,refMap);
      TestTreeUserObject userObject = new TestTreeUserObject();
      userObject.setText(key);
      userObject.setTooltip(key);
      // A group's own user object gets the key as both text and tooltip, while child nodes are
      // created here without one.
      grp.setUserObject(userObject);
      refMap.put(key, "Node "+key);
      root.add(grp);
      // Add some children
      for(int j=100;j<104;j++) {
        String key2 = String.valueOf(j);
        refMap.put(key2, "Node "+key2);
        grp.add(new HistoryTreeNode(key2, refMap));
      }
    }
  }
  
  public void treeAction(ActionEvent event) {
    final Tree tree = (Tree)event.getSource(); 
    
    try {
      // The two-second sleep runs on the thread handling the action, so the response is delayed by
      // at least that long.
      Thread.sleep(2000);
      HistoryTreeNode currentNode = (HistoryTreeNode)tree.getNavigatedNode();
      // Only a node with no children is updated (it becomes a collapsed leaf), so a node with
      // children keeps the expanded state the navigation gave it.
      if ( currentNode.getChildCount() <= 0 ) {
        ((TestTreeUserObject)currentNode.getUserObject()).setExpanded(currentNode.getChildCount() > 0);
        ((TestTreeUserObject)currentNode.getUserObject()).setLeaf(currentNode.getChildCount() == 0);
      }
    } catch (InterruptedException e) {
      // If the sleep is interrupted, the trace is printed and the navigated node is left
      // unchanged.
      e.printStackTrace();
    }
  }

  @Override
  public String getControllerName() {
    // Returns the same CID key that getView registers and that the EL expressions use.
    return CID;
  }
  @Override
  public void updateModel(List<HistoryTreeNode> nodes) {
    
  }

}
