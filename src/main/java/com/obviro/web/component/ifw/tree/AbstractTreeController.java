package com.obviro.web.component.ifw.tree;

import com.obviro.nvcore.function.IFunction;

import java.util.List;

import javax.faces.event.ActionEvent;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

/**
 *This class should be extended for each tree controller created.
 */
public abstract class AbstractTreeController<D extends DefaultMutableTreeNode, U extends AbstractTreeUserObject> 
    implements ITreeController<D, U> {
    /**
     * Stays null until setRoot gets a non-null root, and again after reset.
     */
    private D rootNode;

    protected D selectedNode;
    
    /**
     * Written only when isPreviousNodeTracked returns true, which it does not by default.
     */
    protected D prevSelectedNode;

    private DefaultTreeModel model;

    /**
     * When false, nodeSelected(ActionEvent) ignores clicks and leaves the selection unchanged.
     */
    private boolean selectionEnabled = true;

    /**
     * This method should be implemented to build a TreeModel based on the required needs.
     * This method should finish with a call to setRoot method for the model to be build properly  
     */
    public abstract void updateModel(List<D> items);

    /**
     * Sets the root node for the tree model. If the <code>root</code> argument is null, the TreeModel is left unchanged.
     * @param root
     */
    protected void setRoot(D root, Class<U> userType) {
        // A length of -1 is not positive, so node text is never truncated.
        setRoot(root, userType, -1);
    }
    
    protected void setRoot(D root, Class<U> userType, IFunction<D, Boolean> fn) {
        setRoot(root, userType, -1, fn);
    }
    
    protected void setRoot(D root, Class<U> userType, int length) {
        setRoot(root, userType, length, null);
    }
    
    /**
     * A null root clears rootNode but keeps the old model, so getModel can still return the
     * previous tree.
     */
    protected void setRoot(D root, Class<U> userType, int length, IFunction<D, Boolean> fn) {
        rootNode = root;
        if (root != null) {
            // User objects must be built before the model is created so that every node already
            // carries its wrapper when the tree renders.
            buildUserObjects(root, userType, length, fn);
            model = new DefaultTreeModel(root);
        }
    }

    /**
     * This method builds the tree objects for each node in the tree using the specified class as the user objects.
     *  
     * @param treeNode - the root node
     * @param objectType - the user object class
     */
    protected void buildUserObjects(D treeNode, Class<U> objectType) {
        buildUserObjects(treeNode, objectType, -1);
    }

    /**
     * This method builds the tree objects for each node in the tree using the specified class as the user objects.
     *  
     * @param treeNode - the root node
     * @param objectType - the user object class
     * @param length - the max length of the node text
     */
    protected void buildUserObjects(D treeNode, Class<U> objectType, int length) {
        TreeUtil.buildTreeObjects(treeNode, objectType, length);
    }
    
    protected void buildUserObjects(D treeNode, Class<U> objectType, int length, IFunction<D, Boolean> fn) {
        TreeUtil.buildTreeObjects(treeNode, objectType, length, fn);
    }
    
    /**
     * Return the top root node of the tree model
     * @return TreeNode
     */
    public D getRoot() {
        return rootNode;
    }

    /**
     * Resets the tree model to null     
     */
    @Override
    public void reset() {
        model = null;
        rootNode = null;
    }

    /**
     * Get the tree model
     * @return
     */
    @Override
    public DefaultTreeModel getModel() {
        return model;
    }

    /**
     * Set the tree model
     * @param model
     */
    @Override
    public void setModel(DefaultTreeModel model) {
        this.model = model;
    }

    /**
     * Get the selected tree node
     * @return TreeNode
     */
    @Override
    public D getSelectedNode() {
        return selectedNode;
    }

    /**
     * Set the selected node
     * @param selectedNode
     */
    @Override
    public void setSelectedNode(D selectedNode) {
        // The previous node keeps the old selection before the new value is stored.
        if (isPreviousNodeTracked()) {
            prevSelectedNode = this.selectedNode;
        }
        this.selectedNode = selectedNode;
    }

    @Override
    public U getSelectedObject() {
        if (selectedNode != null) {
            return (U) selectedNode.getUserObject();
        }
        return null;
    }

    /**
     * Callback when a tree item is selected. The user object associated to the selected node, can be retrieved  by 
     * calling <code>getSelectedObject()</code> method.
     *  
     * @param event
     */
    @Override
    public void nodeSelected(ActionEvent event) {
        // Order matters: the old selection is saved before the lookup replaces it.
        if (selectionEnabled) {
            if (isPreviousNodeTracked()) {
                prevSelectedNode = selectedNode;
            }
            // The node is found from the request parameter "id"; it is null when the parameter is
            // missing or matches no node.
            D tempSelectedNode = TreeUtil.<D>findTreeNode(model);
            // A rejected or null node keeps the earlier selection, and the callback still runs
            // with that earlier node.
            if (isNodeSelectable(tempSelectedNode)) {
                selectedNode = tempSelectedNode;
            }
            nodeSelected(selectedNode);
        }
    }

    /**
     * Called when a node is selected. This method can be overriden to get the current selected node.
     * <p><b>Note: </b> if <code>isNodeSelectable()</code> method returns false, the <code>selectedNode</code> keeps
     * its previous value.<p>
     * 
     * @param selectedNode
     */
    public void nodeSelected(D selectedNode) {
    }

    /**
     * Called when a node is selected, to check if the node can be selected. Every non-null node is selectable by default.
     * 
     * @param selectedNode - the current selected node
     * @return
     */
    public boolean isNodeSelectable(D selectedNode) {
        // Subclasses may narrow this; returning false keeps the current selection.
        return selectedNode != null;
    }

    protected boolean isPreviousNodeTracked() {
        return false;
    }
    
    public void setSelectionEnabled(boolean selectionEnabled) {
        this.selectionEnabled = selectionEnabled;
    }

    public boolean isSelectionEnabled() {
        return selectionEnabled;
    }
}
