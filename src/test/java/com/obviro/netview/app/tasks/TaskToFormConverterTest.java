package com.obviro.netview.app.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.obviro.ddi.view.form.ElementType;
import com.obviro.ddi.view.form.FormPresentation;
import com.obviro.ddi.view.form.model.SelectionElement;
import com.obviro.nvsi.inventory.task.model.TaskSchemaAttribute;
import com.obviro.transport.attributes.DataType;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * Task schema attributes are turned into form elements and back: coded values as selections,
 * booleans as checkboxes, strings as text.
 */
public class TaskToFormConverterTest {

    private static TaskSchemaAttribute attr(String name, DataType type, String value) {
        TaskSchemaAttribute a = new TaskSchemaAttribute(name, type);
        a.setLabel(name);
        a.setValue(value);
        return a;
    }

    @Test
    public void codedValueRoundTripsThroughTheFormByItemCode() {
        TaskSchemaAttribute priority = attr("Priority", DataType.CODED_VALUE, "1");
        priority.setMandatory(true);
        // Valid values are "code:label" strings, given here out of label order.
        priority.setValidValues(Arrays.<Comparable<?>> asList("3:High", "1:Low", "2:Medium"));
        TaskSchemaAttribute enabled = attr("Enabled", DataType.BOOL, "true");
        TaskSchemaAttribute comment = attr("Comment", DataType.STRING, "hello");
        List<TaskSchemaAttribute> attrs = Arrays.asList(priority, enabled, comment);

        FormPresentation form = new TaskToFormConverter().<FormPresentation> toForm().apply(attrs);

        assertEquals(3, form.getElements().size());
        assertEquals(ElementType.SELECTION, form.getElements().get(0).getType());
        assertEquals(ElementType.CHECKBOX, form.getElements().get(1).getType());
        assertEquals(ElementType.TEXT, form.getElements().get(2).getType());
        // Elements are keyed "a" plus their position in the list, so a0 is Priority.
        assertTrue(form.getAttribute("a0").isRequired());

        // Items are sorted by label (High, Low, Medium), so code 1 is the second item.
        SelectionElement selection = (SelectionElement) form.getAttribute("a0");
        // The selection holds the code as an Integer, not the item's index.
        assertEquals(Integer.valueOf(1), selection.getValue());
        assertEquals("Low", selection.getSelectedItem().getLabel());
        assertEquals(Boolean.TRUE, form.getValueFor("a1"));

        // The user picks "Medium": the form and the attribute carry its code, not its index.
        selection.setValue(2);
        assertEquals(2, form.getValueFor("a0"));

        List<TaskSchemaAttribute> back = new TaskToFormConverter().<FormPresentation> toData().apply(form);

        // toData gives back the same attribute objects, with each value written back as a string.
        assertSame(priority, back.get(0));
        assertEquals("2", back.get(0).getValue());
        assertEquals("true", back.get(1).getValue());
        assertEquals("hello", back.get(2).getValue());
    }

    @Test
    public void hiddenAttributeKeepsItsValueThroughTheForm() {
        TaskSchemaAttribute target = attr("Target", DataType.STRING, "router-1");
        // A hidden attribute still goes through the form, so its value must not be lost or
        // cleared.
        target.setHidden(true);
        TaskSchemaAttribute comment = attr("Comment", DataType.STRING, "hello");

        FormPresentation form = new TaskToFormConverter().<FormPresentation> toForm().apply(Arrays.asList(target, comment));
        List<TaskSchemaAttribute> back = new TaskToFormConverter().<FormPresentation> toData().apply(form);

        // The hidden attribute keeps its place first in the returned list.
        assertEquals("router-1", back.get(0).getValue());
        assertEquals("hello", back.get(1).getValue());
    }
}
