package com.obviro.redcell.interfaces.common.reftree;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * A node of the reference tree: an entity (oid and entity type) or a grouping of them, its text
 * (null for the entity's own name), icon and kind (type); a final child has no children to fetch.
 */
public class PreviewNode extends DefaultMutableTreeNode {

    private static final long serialVersionUID = 1L;

    private String text;
    private String oid;
    private String entityType;
    private String icon;
    private int type;
    /**
     * False by default, so a node is taken to have children to fetch until it is marked final.
     */
    private boolean finalChild;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getOid() {
        return oid;
    }

    public void setOid(String oid) {
        this.oid = oid;
    }

    public String getEntityType() {
        return entityType;
    }

    public void setEntityType(String entityType) {
        this.entityType = entityType;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isFinalChild() {
        return finalChild;
    }

    public void setFinalChild(boolean finalChild) {
        this.finalChild = finalChild;
    }

    @Override
    public String toString() {
        // Returns the text, not the user object as DefaultMutableTreeNode does, so this is null
        // for a node that stands for the entity's own name.
        return text;
    }
}
