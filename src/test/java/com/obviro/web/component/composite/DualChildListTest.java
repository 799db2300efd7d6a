/*
 * Fills a dual list with one parent, Fruit with value 12, whose children Apple and Pear have
 * values 12~7 and 12~8 and Fruit as their description. Moving all children right must label them
 * Fruit : Apple and Fruit : Pear. Reset must empty the selected list and keep Fruit available.
 * Once the parent is chosen again, Apple and Pear must show as its children under their plain
 * names.
 */
package com.obviro.web.component.composite;

import static org.junit.Assert.assertEquals;

import com.obviro.netview.ui.builder.ComponentTest;
import com.obviro.nva.AdapterFactory;
import com.obviro.nvcore.msg.Messages;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

import javax.faces.model.SelectItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * A dual list whose parents (left) hold children (center) that are moved to the selected list
 * (right) with their parent's name in front.
 */
public class DualChildListTest {

    private ComponentTest.TestContext context;

    @Before
    public void request() {
        AdapterFactory.bind();
        Messages.bindAll(); // the list's titles
        context = new ComponentTest.TestContext();
    }

    @After
    public void release() {
        context.release();
    }

    /**
     * Collects the item labels in order so that the lists can be compared as plain strings.
     */
    private static List<String> labels(List<SelectItem> items) {
        List<String> labels = Lists.newArrayList();
        for (SelectItem item : items)
            labels.add(item.getLabel());
        return labels;
    }

    @Test
    public void resetPutsMovedChildrenBackUnderTheirParent() {
        SelectItem apple = new SelectItem("12~7", "Apple");
        apple.setDescription("Fruit");
        SelectItem pear = new SelectItem("12~8", "Pear");
        pear.setDescription("Fruit");
        Map<String, List<SelectItem>> children = Maps.newHashMap();
        // The child map is keyed by the parent's value, 12, which is the value set on the Fruit
        // item.
        children.put("12", Lists.newArrayList(apple, pear));

        DualChildList list = new DualChildList("fruit");
        list.setItemsAvailable(Lists.newArrayList(new SelectItem("12", "Fruit")));
        list.setItemsSelected(Lists.<SelectItem>newArrayList());
        list.setChildMap(children);
        // The parent is chosen by its value before moveAllRight.
        list.setAvailableValue("12");
        list.moveAllRight(null);
        assertEquals(Lists.newArrayList("Fruit : Apple", "Fruit : Pear"), labels(list.getItemsSelected()));

        list.reset();
        assertEquals(Lists.newArrayList(), labels(list.getItemsSelected()));
        assertEquals(Lists.newArrayList("Fruit"), labels(list.getItemsAvailable()));
        // The parent is chosen again after reset, before its children are read back.
        list.setAvailableValue("12");
        assertEquals(Lists.newArrayList("Apple", "Pear"), labels(list.getItemsChildren()));
    }
}
