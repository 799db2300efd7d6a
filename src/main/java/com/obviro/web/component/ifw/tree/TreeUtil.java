/*
 * Static helpers that find tree nodes by the unique id their user objects report. They also
 * rebuild a tree's user objects from a given class. The id-based lookup reads the request
 * parameter "id" and scans the model in depth-first postorder. The rebuild walks every node
 * recursively and installs a new user object on each. It keeps each node's expanded state unless a
 * function decides it.
 */
package com.obviro.web.component.ifw.tree;

import com.obviro.nvcore.function.IFunction;
import com.obviro.web.component.util.FacesUtils;

import java.util.Enumeration;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

public class TreeUtil {

    static final String VENDOR = "Vendor";
    
    /**
     * Returns 1 for any argument, including null.
     */
    public static final int getCardinalForType(String entityType) {
        return 1;
    }
    
    public static <T extends DefaultMutableTreeNode> T findTreeNode(DefaultTreeModel treeModel) {
        // With no "id" request parameter, the lookup ends with null and the model is not scanned.
        String idParam = FacesUtils.getRequestParameter("id");
        if (idParam != null) {
            return findTreeNode(treeModel, idParam);
        }
        return null;
    }
    
    public static <T extends DefaultMutableTreeNode> T findTreeNode(DefaultTreeModel treeModel, String id) {
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) treeModel.getRoot();
        // depthFirstEnumeration yields children before parents. If two nodes report the same id,
        // the first one met in that order is returned.
        Enumeration<?> allNodes = node.depthFirstEnumeration();
        while (allNodes.hasMoreElements()) {
            T nextNode = (T) allNodes.nextElement();
            IUserObject uo = (IUserObject) nextNode.getUserObject();
            // Nodes without a user object are skipped.
            if (uo != null && id.equals(uo.getUniqueId(nextNode))) {
                return nextNode;
            }
        }
        return null;
    }
    
    /**
     * Runs the same postorder search, but starting from any given node rather than the model root.
     */
    public static <T extends DefaultMutableTreeNode> T findTreeNode(T start, String id) {
        T result = null;
        Enumeration<?> allNodes = start.depthFirstEnumeration();
        while (allNodes.hasMoreElements()) {
            T nextNode = (T) allNodes.nextElement();
            if (id.equals(((IUserObject) nextNode.getUserObject()).getUniqueId(nextNode))) {
                result = nextNode;
                break;
            }
        }
        return result;
    }

    public static <T extends DefaultMutableTreeNode, V extends AbstractTreeUserObject> void buildTreeObjects(T treeNode, Class<V> userClass) {
        // A length of 0 leaves node text untruncated, because getText treats zero or below as no
        // limit.
        buildTreeObjects(treeNode, userClass, 0);
    }

    public static <T extends DefaultMutableTreeNode, V extends AbstractTreeUserObject> void buildTreeObjects(T treeNode, Class<V> userClass, int length) {
        buildTreeObjects(treeNode, userClass, length, null);
    }
    
    public static <T extends DefaultMutableTreeNode, V extends AbstractTreeUserObject> void buildTreeObjects(T treeNode, Class<V> userClass, 
            int length, IFunction<T, Boolean> fn) {
        try {
            // The old user object is read before it is replaced, so its expanded flag can carry
            // over.
            AbstractTreeUserObject perviousTreeNode = (AbstractTreeUserObject) treeNode.getUserObject();
            // userClass needs an accessible no-argument constructor, otherwise newInstance fails
            // and the failure is wrapped below.
            AbstractTreeUserObject userObject = userClass.newInstance();
            // setWrapper runs setDefaults before the length and expanded state are set. This lets
            // the steps that follow override any defaults.
            userObject.setWrapper(treeNode);
            userObject.setMaxNodeLength(length);
            treeNode.setUserObject(userObject);

            // A supplied function takes precedence over the old state. Without either, the
            // expanded value comes from setDefaults.
            if (fn != null) {
                userObject.setExpanded(fn.apply(treeNode));
            } else if (perviousTreeNode != null) {
                userObject.setExpanded(perviousTreeNode.isExpanded());
            }

            if (treeNode.getChildCount() > 0) {
                for (int i = 0; i < treeNode.getChildCount(); i++) {
                    buildTreeObjects((T) treeNode.getChildAt(i), userClass, length, fn);
                }
            } else {
                userObject.setExpanded(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, such as a user object that is not an AbstractTreeUserObject, stops the
            // rebuild. The error is printed and rethrown unchecked, and nodes already converted
            // keep their new user objects.
            throw new TreeModelExcepton(e);
        }
    }
}
