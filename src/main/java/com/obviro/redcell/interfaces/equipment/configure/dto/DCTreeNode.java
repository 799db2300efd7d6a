package com.obviro.redcell.interfaces.equipment.configure.dto;

import java.util.Collections;
import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * A node of a driver's tree of discrete configuration: a category, or an entity type whose
 * settings are edited. Nodes sort categories first, then by name.
 */
public class DCTreeNode extends DefaultMutableTreeNode implements Comparable<DCTreeNode> {

    private static final long serialVersionUID = 1L;

    public enum Type {
        CATEGORY, ENTITY_TYPE
    }

    private Type type;
    private long id;
    private String name;
    private String description;
    private String entityType;

    public DCTreeNode() {
    }

    public static DCTreeNode createCategoryNode(long id, String name, String description) {
        DCTreeNode node = new DCTreeNode();
        node.type = Type.CATEGORY;
        node.id = id;
        node.name = name;
        node.description = description;
        return node;
    }

    public Type getType() {
        return type;
    }

    public boolean isEntityType() {
        return type == Type.ENTITY_TYPE;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    /**
     * The entity type edited at this node; null for a category.
     */
    public String getEntityType() {
        return entityType;
    }

    /**
     * An id unique in the tree: the kind of node and its id.
     */
    public String getUniqueId() {
        // For example "CATEGORY-7". The prefix keeps a category and an entity type with the same
        // id apart.
        return type + "-" + id;
    }

    /**
     * The child nodes, as a live list: sorting it reorders the children.
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    public List<DCTreeNode> getChildren() {
        // DefaultMutableTreeNode creates its children only on the first add, so a leaf has none.
        if (children == null) {
            // Shared and immutable: it is not attached to the node, and adding to it throws.
            return Collections.emptyList();
        }
        // The raw cast exposes the node's own children; it holds only DCTreeNodes as long as only
        // DCTreeNodes are added.
        return (List) children;
    }

    public void addChildren(List<DCTreeNode> nodes) {
        // A null list adds nothing. add moves each node out of any former parent.
        if (nodes != null) {
            for (DCTreeNode node : nodes) {
                add(node);
            }
        }
    }

    @Override
    public int compareTo(DCTreeNode o) {
        if (type != o.type) {
            // Categories sort before entity types whatever their names.
            return type == Type.CATEGORY ? -1 : 1;
        }
        // String.valueOf turns a null name into "null", so an unnamed node sorts as that word
        // instead of throwing.
        return String.CASE_INSENSITIVE_ORDER.compare(String.valueOf(name), String.valueOf(o.getName()));
    }

    @Override
    public String toString() {
        return name;
    }
}
