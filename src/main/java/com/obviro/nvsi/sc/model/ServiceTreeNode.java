package com.obviro.nvsi.sc.model;

import com.obviro.redcell.service.adaptive.api.model.ServiceMembershipNode;
import com.obviro.redcell.service.adaptive.api.model.ServiceNode;

import java.util.ArrayList;
import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * A node of a service tree: a service instance, or a membership of the service above it (whose
 * children are the member services). The node's data is the {@link ServiceNode} or
 * {@link ServiceMembershipNode} it shows; the tree node's user object is left to the view.
 */
public class ServiceTreeNode extends DefaultMutableTreeNode
{
    private static final long serialVersionUID = 1L;

    public enum Type
    {
        SERVICE_INSTANCE, MEMBERSHIP
    }

    /**
     * Where the node stands in an edit: stored, new, copied, or changed and waiting for its
     * preview.
     */
    public enum EditState
    {
        EXISTING, NEW, COPY, PENDING_PREVIEW
    }

    private Type type;
    /**
     * Every node starts as EXISTING; only setEditState changes it.
     */
    private EditState editState = EditState.EXISTING;
    /**
     * A ServiceNode when type is SERVICE_INSTANCE, a ServiceMembershipNode when it is MEMBERSHIP;
     * getId and getName cast by type, so the two must agree.
     */
    private Object data;
    private String helpMarker;

    /**
     * The memberships the service of this node can have, as last fetched for its menu.
     */
    public List<ServiceMembershipNode> availableMembers;

    /**
     * Leaves type and data null: getId and getName give null, isServiceNode gives false, and
     * findDirectService passes over the node.
     */
    public ServiceTreeNode()
    {
    }

    public ServiceTreeNode(ServiceNode service)
    {
        this.type = Type.SERVICE_INSTANCE;
        this.data = service;
    }

    public ServiceTreeNode(ServiceMembershipNode membership)
    {
        this.type = Type.MEMBERSHIP;
        this.data = membership;
    }

    public Type getType()
    {
        return type;
    }

    public boolean isServiceNode()
    {
        return type == Type.SERVICE_INSTANCE;
    }

    /**
     * The node's service or membership, as the caller's type.
     */
    @SuppressWarnings("unchecked")
    public <T> T getData()
    {
        // Unchecked: a wrong type fails with ClassCastException where the caller uses the result,
        // not here.
        return (T) data;
    }

    public EditState getEditState()
    {
        return editState;
    }

    public void setEditState(EditState editState)
    {
        this.editState = editState;
    }

    /**
     * The help text shown for the node while it is edited, if any.
     */
    public String getHelpMarker()
    {
        return helpMarker;
    }

    public void setHelpMarker(String helpMarker)
    {
        this.helpMarker = helpMarker;
    }

    /**
     * The oid of the node's service or membership.
     */
    public String getId()
    {
        if (data == null)
            return null;
        return isServiceNode() ? ((ServiceNode) data).getOID() : ((ServiceMembershipNode) data).getOID();
    }

    public String getName()
    {
        if (data == null)
            return null;
        return isServiceNode() ? ((ServiceNode) data).getName() : ((ServiceMembershipNode) data).getName();
    }

    public ServiceTreeNode parent()
    {
        // Expects every parent to be a ServiceTreeNode; any other parent throws
        // ClassCastException.
        return (ServiceTreeNode) getParent();
    }

    /**
     * This node's membership; null for a service node.
     */
    public ServiceMembershipNode membership()
    {
        return isServiceNode() ? null : (ServiceMembershipNode) data;
    }

    /**
     * The service of this node, or of the nearest service above it.
     */
    public ServiceNode service()
    {
        // Null when neither this node nor any node above it is a service.
        ServiceTreeNode s = findDirectService();
        return s != null ? (ServiceNode) s.data : null;
    }

    /**
     * This node if it is a service, else the nearest service above it.
     */
    public ServiceTreeNode findDirectService()
    {
        ServiceTreeNode n = this;
        // Climbs past membership nodes; ends at null above the root.
        while (n != null && !n.isServiceNode())
            n = n.parent();
        return n;
    }

    /**
     * The child with the given oid, or null.
     */
    public ServiceTreeNode findDirectChild(String id)
    {
        for (ServiceTreeNode child : getChildren())
        {
            // A null id never matches.
            if (id != null && id.equals(child.getId()))
                return child;
        }
        return null;
    }

    public List<ServiceTreeNode> getChildren()
    {
        // A new list on each call, so changing it leaves the tree unchanged.
        List<ServiceTreeNode> list = new ArrayList<ServiceTreeNode>();
        for (int i = 0; i < getChildCount(); i++)
            list.add((ServiceTreeNode) getChildAt(i));
        return list;
    }

    @Override
    public String toString()
    {
        // Null when the node has no data.
        return getName();
    }
}
