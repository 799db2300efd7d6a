/*
 * Menu object subclass that hands its tree-node wrapper unchanged to the ICEfaces parent
 * constructor.
 */
package com.obviro.web.component.ifw.menubar;

import javax.swing.tree.DefaultMutableTreeNode;

public class IceMenuObject extends com.icesoft.faces.component.menubar.IceMenuObject {

    public IceMenuObject(DefaultMutableTreeNode wrapper) {
        super(wrapper);
    }
}
