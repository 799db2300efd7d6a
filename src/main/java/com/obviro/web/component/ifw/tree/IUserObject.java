/*
 * Hooks that TreeUtil calls to attach a user object to its node and to identify that node.
 */
package com.obviro.web.component.ifw.tree;

import javax.swing.tree.DefaultMutableTreeNode;

public interface IUserObject {
    void setWrapper(DefaultMutableTreeNode wrapper);
    
    void setDefaults(DefaultMutableTreeNode node);
    
    String getUniqueId(DefaultMutableTreeNode node);
}
