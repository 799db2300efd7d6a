/*
 * Supplies the per-node display state for a tree of HistoryTreeNode objects. setDefaults reads the
 * wrapping node and derives its id, expanded and leaf flags, and label. getUniqueId later returns
 * the id that setDefaults stored on the node, so setDefaults has to run first. getEntityType also
 * leaves the current wrapper in the request map while returning the node's entity type.
 */
package test.netview.components;

import com.obviro.netview.app.changemgmt.tree.HistoryTreeNode;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvsi.changemgmt.IChangeMgmtDefs;
import com.obviro.web.component.ifw.tree.AbstractTreeUserObject;
import com.obviro.web.component.util.ContextUtil;

import javax.swing.tree.DefaultMutableTreeNode;

public class TestTreeUserObject extends AbstractTreeUserObject implements IChangeMgmtDefs {
  private static final long serialVersionUID = -6461473522046240638L;
  public static final String RM_NODE = "$PN$";
  IMessages msg;

  public TestTreeUserObject() {
    super();
  }

  @Override
  public void setDefaults(DefaultMutableTreeNode wrapper) {
    HistoryTreeNode node = (HistoryTreeNode)wrapper;
    // The id is "htn::" followed by the node's hash code, and getUniqueId reads this stored value
    // back.
    node.setId("htn::"+node.hashCode());
    // Only the root starts expanded, and a node counts as a leaf when it has zero children.
    setExpanded(node.isRoot());
    setLeaf(node.getChildCount()<=0);
    if ( node.isRoot() ) {
      setText("*");
    } else {
      // The label is the node's reference-map entry for its equipment oid, so a node whose oid has
      // no entry gets no text from here.
      setText(node.getReferenceMap().get(node.getEquipmentOid()));
    }
  }


  public String getEntityType() {
    // The wrapper is stored under RM_NODE before returning, so whatever reads the request map
    // during this request sees the node last asked for its type.
    ContextUtil.getRequestMap().put(RM_NODE, wrapper);
    return ((HistoryTreeNode)wrapper).getEntityType();
  }
  
  @Override
  public String getUniqueId(DefaultMutableTreeNode wrapper) {
    return ((HistoryTreeNode)wrapper).getId();
  }
 
  private IMessages msg() {
    if ( msg == null ) {
      msg =  MessageFactory.load("localization.cm_messages");
    }
    return msg;
  }
  

}
