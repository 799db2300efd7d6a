package com.obviro.nvsi.sc.model;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * A node of the hierarchy of what a service discovery can find: a service definition, the task
 * that discovers it, whether it is chosen (and whether it must be), and its depth in the
 * hierarchy.
 */
public class DiscoveryHierarchyNode extends DefaultMutableTreeNode
{
    private static final long serialVersionUID = 1L;

    private String name;
    private String serviceDefinitionOID;
    private String taskDefinitionOID;
    private boolean selected;
    private boolean mandatory;
    /**
     * Public and writable, unlike the other fields.
     */
    public int level;

    /**
     * Leaves every field null, false or 0.
     */
    public DiscoveryHierarchyNode()
    {
    }

    public DiscoveryHierarchyNode(String name, String serviceDefinitionOID, String taskDefinitionOID, boolean selected,
        boolean mandatory, int level)
    {
        this.name = name;
        this.serviceDefinitionOID = serviceDefinitionOID;
        this.taskDefinitionOID = taskDefinitionOID;
        this.selected = selected;
        this.mandatory = mandatory;
        this.level = level;
    }

    public String getName()
    {
        return name;
    }

    public String getServiceDefinitionOID()
    {
        return serviceDefinitionOID;
    }

    public String getTaskDefinitionOID()
    {
        return taskDefinitionOID;
    }

    public boolean isSelected()
    {
        return selected;
    }

    public void setSelected(boolean selected)
    {
        this.selected = selected;
    }

    /**
     * The node's check box in the discovery tree: whether it is selected.
     */
    public boolean isChecked()
    {
        return selected;
    }

    public void setChecked(boolean checked)
    {
        this.selected = checked;
    }

    /**
     * DefaultMutableTreeNode would show the user object; the tree shows the node's name instead.
     */
    @Override
    public String toString()
    {
        return name;
    }
}
