package com.obviro.web.component.toolkit;

import static org.junit.Assert.assertEquals;

import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.builder.ComponentTest;
import com.obviro.nva.AdapterFactory;

import javax.faces.component.UISelectItems;
import javax.faces.model.SelectItem;

import org.junit.Test;

/** Two editable drop-down lists on one page: removing the item of one leaves the other's items as they are. */
public class EditableDropdownListRendererTest {

    @Test
    public void removingAnItemOfOneListLeavesTheOtherList() {
        AdapterFactory.bind();
        ComponentTest.TestContext faces = new ComponentTest.TestContext();
        try {
            EditableDropdownList first = list("first");
            EditableDropdownList second = list("second");
            // the remove button of the first list: its select is the element the submit names
            faces.parameters.put("emenu_del", "true");
            faces.parameters.put("ice.event.captured", "first_select");
            EditableDropdownListRenderer renderer = new EditableDropdownListRenderer();
            renderer.decode(faces, first);
            renderer.decode(faces, second);

            assertEquals(1, ((SelectItem[]) ((UISelectItems) first.getChildren().get(0)).getValue()).length);
            assertEquals(2, ((SelectItem[]) ((UISelectItems) second.getChildren().get(0)).getValue()).length);
        } finally {
            faces.release();
        }
    }

    private static EditableDropdownList list(String id) {
        EditableDropdownList list = Component.editableMenu(id).addItem("a", "a").addItem("b", "b")
            .add(Component.inputText(id + "In")).build();
        list.setRendererType(null);
        list.setValue("b");
        return list;
    }
}
