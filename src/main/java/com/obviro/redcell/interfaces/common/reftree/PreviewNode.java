package com.obviro.redcell.interfaces.common.reftree;

import javax.swing.tree.DefaultMutableTreeNode;

public class PreviewNode extends DefaultMutableTreeNode {

    private static final long serialVersionUID = 1L;
}
