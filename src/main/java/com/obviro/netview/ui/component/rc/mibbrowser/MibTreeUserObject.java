/*
 * Sets how one MIB tree node appears in a tree widget. It casts the wrapper to MibTreeNode and
 * takes the display text and tooltip from the node's data. It stores an id built from the node's
 * hash code, then picks an icon first from the node type and otherwise from the data's view type,
 * access and type strings. getUniqueId returns the id stored on the node, which setDefaults
 * writes.
 */
package com.obviro.netview.ui.component.rc.mibbrowser;

import com.obviro.nvsi.mib.MibTreeNodeType;
import com.obviro.nvsi.mib.model.MibNodeData;
import com.obviro.nvsi.mib.model.MibTreeNode;
import com.obviro.web.component.ifw.tree.AbstractTreeUserObject;

import javax.swing.tree.DefaultMutableTreeNode;

public class MibTreeUserObject extends AbstractTreeUserObject {
  private static final long serialVersionUID = -1116533903848326028L;
  static final String DEFAULT_ICON = "/images/application/document-globe.png";

  @Override
  public void setDefaults(DefaultMutableTreeNode wrapper) {
    // Any wrapper that is not a MibTreeNode throws ClassCastException here.
    MibTreeNode node = (MibTreeNode) wrapper;

    String name = node.getName();
    String tooltip = name;
    MibNodeData nodeData = node.getNodeData();

    // Without node data, the tree node's own name serves as both text and tooltip.
    if (nodeData != null) {
      name = node.getNodeData().getName();
      String oid = node.getNodeData().getOid();

      if (oid != null) {
        // For example, name "sysDescr" with OID "1.3.6.1.2.1.1.1" gives the tooltip
        // "sysDescr(1.3.6.1.2.1.1.1)".
        tooltip = name + "(" + oid + ")";
      }
    }

    // ensure unique id
    String id = "mtn::" + node.hashCode();
    // The id is the hash code prefixed with "mtn::", so a hash of 42 gives "mtn::42".
    node.setId(id);

    setText(name);
    setTooltip(tooltip);
    // Only the root starts expanded, and a node with no children is drawn as a leaf.
    setExpanded(node.isRoot());
    setLeaf(node.getChildCount() <= 0);

    // set icon,
    String icon = DEFAULT_ICON;

    MibTreeNodeType type = node.getType();
    // The explicit node types win; the data-based checks below run only for types not listed here.
    if (type == MibTreeNodeType.FILE_NODE) {
      icon = "/images/application/document-text.png";
    }
    else if (type == MibTreeNodeType.OBJECT_GROUP_NODE) {
      icon = "/images/mibbrowser/folder-horizontal.png";
    }
    else if (type == MibTreeNodeType.TEXTUAL_GROUP_NODE) {
      icon = "/images/mibbrowser/documents-stack.png";
    }
    else if (type == MibTreeNodeType.TEXTUAL_NODE) {
      icon = "/images/mibbrowser/document-medium.png";
    }
    else if (type == MibTreeNodeType.TRAPS_GROUP_NODE) {
      icon = "/images/mibbrowser/folder--exclamation.png";
    }
    else if (type == MibTreeNodeType.TRAP_NODE) {
      icon = "/images/mibbrowser/document-exclamation.png";
    }
    else if (nodeData != null) {
      // Both conditions are needed for the key icon, so an accessible INDEX node falls through to
      // the type checks. Data that matches no branch keeps DEFAULT_ICON.
      if ((nodeData.getViewType().equals("INDEX")) && (nodeData.getAccess().equals("not-accessible"))) {
        icon = "/images/mibbrowser/key.png";
      }
      else if ((nodeData.getViewType().equals("TABLE")) || (nodeData.getViewType().equals("ROW"))) {
        icon = "/images/mibbrowser/table.png";
      }
      else if (nodeData.getType().equals("TEXTUAL-CONVENTION")) {
        icon = "/images/mibbrowser/document-medium.png";
      }
      else if (nodeData.getType().equals("TRAP-TYPE")) {
        icon = "/images/mibbrowser/document--exclamation.png";
      }
    }
    else {
      icon = DEFAULT_ICON;
    }

    setIcon(icon);
  }

  @Override
  public String getUniqueId(DefaultMutableTreeNode wrapper) {
    return ((MibTreeNode) wrapper).getId();
  }
}
