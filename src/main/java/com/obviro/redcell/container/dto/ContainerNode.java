package com.obviro.redcell.container.dto;

import javax.swing.tree.DefaultMutableTreeNode;

public class ContainerNode extends DefaultMutableTreeNode {

    private static final long serialVersionUID = 1L;
}
