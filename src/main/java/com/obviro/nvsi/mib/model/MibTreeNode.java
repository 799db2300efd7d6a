package com.obviro.nvsi.mib.model;

import com.obviro.nvsi.mib.MibTreeNodeType;

import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * A node of a MIB tree: a file, a group or a MIB object with its data. It is the tree node the
 * browser shows, so its children are the node's own children.
 */
public class MibTreeNode extends DefaultMutableTreeNode
{
    private static final long serialVersionUID = 1L;

    private String id;
    private String name;
    private MibTreeNodeType type;
    private MibNodeData nodeData;

    public void addChild(MibTreeNode child)
    {
        // DefaultMutableTreeNode.add first removes the child from any former parent and sets this
        // node as its parent. It throws IllegalArgumentException if the child is an ancestor of
        // this node.
        add(child);
    }

    /**
     * The child nodes, or null when the node has none.
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    public List<MibTreeNode> getChildren()
    {
        // Returns the live children Vector inherited from DefaultMutableTreeNode, not a copy.
        // Changes made through it skip the parent links that add and remove keep.
        return (List) children;
    }

    public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public MibTreeNodeType getType()
    {
        return type;
    }

    public void setType(MibTreeNodeType type)
    {
        this.type = type;
    }

    public MibNodeData getNodeData()
    {
        return nodeData;
    }

    public void setNodeData(MibNodeData nodeData)
    {
        this.nodeData = nodeData;
    }

    @Override
    public String toString()
    {
        // JTree labels a node with toString, so name is the text shown; a node with no name shows
        // no label.
        return name;
    }
}
