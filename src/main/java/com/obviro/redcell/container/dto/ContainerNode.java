package com.obviro.redcell.container.dto;

import com.obviro.redcell.container.ContainerAccessType;
import com.obviro.redcell.interfaces.dsi.util.DSIEntityIdUtil;

import java.util.Collections;
import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * A node of the container tree: a container (entity type "Container"), or a member of the
 * container above it. A container is known by its id, its oid follows from it; a member carries
 * the oid of its entity and the oid its alarm state is kept under.
 */
public class ContainerNode extends DefaultMutableTreeNode {

    private static final long serialVersionUID = 1L;

    public static final String CONTAINER_TYPE = "Container";

    private Integer id;
    private String name;
    private ContainerAccessType accessType;
    /**
     * Only setMember changes this, so a node is a container until it is made a member.
     */
    private String entityType = CONTAINER_TYPE;
    /**
     * Nothing clears member once setMember has set it.
     */
    private boolean member;
    private String oid;
    /**
     * Stays null for container nodes.
     */
    private String memberOID;
    private String icon;
    private int severity;
    private boolean rootContainer;

    public ContainerNode() {
    }

    /**
     * Makes a container node. Its oid then comes from the id, and a null id gives a null oid.
     */
    public static ContainerNode create(Integer id, String name, ContainerAccessType accessType) {
        ContainerNode node = new ContainerNode();
        node.id = id;
        node.name = name;
        node.accessType = accessType;
        return node;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ContainerAccessType getAccessType() {
        return accessType;
    }

    public String getEntityType() {
        return entityType;
    }

    public boolean isMember() {
        return member;
    }

    /**
     * Makes the node a member entity of its container, of the type and oid, whose alarm state is
     * kept under the member oid.
     */
    public void setMember(String entityType, String oid, String memberOID) {
        this.member = true;
        this.entityType = entityType;
        this.oid = oid;
        this.memberOID = memberOID;
    }

    /**
     * The container's oid, made from its id, or the member entity's oid.
     */
    public String getOid() {
        if (member) {
            return oid;
        }
        // Builds the oid from the id, with "Container" as both type arguments. The oid field is
        // read only for members.
        return id == null ? null : DSIEntityIdUtil.createOid(CONTAINER_TYPE, CONTAINER_TYPE, id);
    }

    /**
     * The oid the member's alarm state is kept under.
     */
    public String getMemberOID() {
        return memberOID;
    }

    /**
     * @return the node's own icon, or null for the icon of its severity
     */
    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public int getSeverity() {
        return severity;
    }

    public void setSeverity(int severity) {
        this.severity = severity;
    }

    /**
     * @return whether this is the top container of the tree being edited: a node the server marks
     *         so, or a container node not yet placed under another node
     */
    public boolean isRootContainer() {
        // The flag can only add roots. A container node with no parent is always a root; a member
        // node is a root only through the flag.
        return rootContainer || (!member && getParent() == null);
    }

    public void setRootContainer(boolean rootContainer) {
        this.rootContainer = rootContainer;
    }

    public boolean hasChildren() {
        return getChildCount() > 0;
    }

    /**
     * The child nodes, as a live list: sorting it reorders the children.
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    public List<ContainerNode> getChildren() {
        // DefaultMutableTreeNode creates its child list only on the first insert. Until then this
        // returns an immutable empty list that cannot be sorted or added to.
        if (children == null) {
            return Collections.emptyList();
        }
        // An unchecked cast that assumes every child is a ContainerNode. A child of another type
        // fails with ClassCastException when read from this list.
        return (List) children;
    }

    public void addChildren(List<ContainerNode> nodes) {
        // Each add detaches the node from any earlier parent and appends it, so the children keep
        // the order of the list.
        for (ContainerNode node : nodes) {
            add(node);
        }
    }

    @Override
    public String toString() {
        // A JTree shows a node by its toString, so its label is the name.
        return name;
    }
}
