/*
 * Base user object for tree nodes, exposing the inherited ICEfaces display fields through plain
 * getters and setters. It adds a maximum node length that shortens the displayed text. Subclasses
 * must supply setDefaults and getUniqueId, which TreeUtil relies on. setDefaults fills in node
 * values and getUniqueId matches a node to a request id.
 */
package com.obviro.web.component.ifw.tree;

import com.icesoft.faces.component.tree.IceUserObject;

import javax.swing.tree.DefaultMutableTreeNode;

public abstract class AbstractTreeUserObject extends IceUserObject implements IUserObject {
    private static final long serialVersionUID = -607855558736157785L;
    
    protected int maxNodeLength;

    public AbstractTreeUserObject() {
        // Starts without a wrapper; setWrapper attaches the node later.
        super(null);
    }

    @Override
    public void setWrapper(DefaultMutableTreeNode wrapper) {
        // The wrapper is stored before setDefaults runs, so defaults can read it as well as the
        // node argument.
        this.wrapper = wrapper;
       setDefaults(wrapper);
    }
 
    public String getIcon() {
        return icon;
    }

    public boolean isLeaf() {
        return leaf;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public String getLeafIcon() {
        return leafIcon;
    }

    public String getText() {
        // A length of zero or below means no limit, so the text is returned whole. Text that
        // already fits is also returned whole.
        if (this.maxNodeLength <= 0 || this.text == null || this.text.length() <= maxNodeLength) {
            return this.text;
        }
        // The text is cut so the result, with its ellipsis, is exactly maxNodeLength long. With a
        // limit of 10, "Hello wonderful world" becomes "Hello w...".
        return this.text.substring(0, maxNodeLength - 3) + "...";
    }

    public String getTooltip() {
        return tooltip;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setLeaf(boolean leaf) {
        this.leaf = leaf;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public void setLeafIcon(String leafIcon) {
        this.leafIcon = leafIcon;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setTooltip(String tooltip) {
        this.tooltip = tooltip;
    }

    public int getMaxNodeLength() {
        return maxNodeLength;
    }

    public void setMaxNodeLength(int maxNodeLength) {
        this.maxNodeLength = maxNodeLength;
    }

}
