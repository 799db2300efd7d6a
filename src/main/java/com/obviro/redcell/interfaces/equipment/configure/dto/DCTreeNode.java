package com.obviro.redcell.interfaces.equipment.configure.dto;

import javax.swing.tree.DefaultMutableTreeNode;

public class DCTreeNode extends DefaultMutableTreeNode {

    private static final long serialVersionUID = 1L;
}
