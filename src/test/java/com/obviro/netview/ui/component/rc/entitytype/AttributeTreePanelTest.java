/*
 * Shows a one-node hierarchy in an attribute tree, relabels that node by its attribute id, and
 * shows the same list again. It then reads the label from the node's user object. No server rule
 * is needed because the tree works on the node list alone.
 */
package com.obviro.netview.ui.component.rc.entitytype;

import static org.junit.Assert.assertEquals;

import com.obviro.nvsi.inventory.entitytype.AttributeHierarchyNode;
import com.obviro.transport.beans.BeanEntity;
import com.google.common.collect.Lists;

import java.util.List;

import org.junit.Test;

/**
 * An attribute given a new label in the attribute tree keeps that label when the tree is built
 * again.
 */
public class AttributeTreePanelTest {

    @Test
    public void anUpdatedNodeShowsItsNewLabelAfterARebuild() {
        AttributeTreePanel<BeanEntity> tree = new AttributeTreePanel<BeanEntity>();
        AttributeHierarchyNode node = new AttributeHierarchyNode("Old label", "attr1", Boolean.FALSE, Integer.valueOf(1));
        List<AttributeHierarchyNode> hierarchy = Lists.newArrayList(node);
        tree.showModel("type1", hierarchy);
        tree.updateNode(node, "attr1", "New label");
        // Showing the same list a second time is the step under test, and the label is read only
        // after that rebuild.
        tree.showModel("type1", hierarchy);
        assertEquals("New label", ((AttributeHierachyUserObject) node.getUserObject()).getText());
    }
}
