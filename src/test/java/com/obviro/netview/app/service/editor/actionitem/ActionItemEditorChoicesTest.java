package com.obviro.netview.app.service.editor.actionitem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.obviro.nvsi.inventory.actionitem.ActionItemMessageType;
import com.obviro.nvsi.inventory.actionitem.ActionItemPriority;
import com.obviro.nvsi.inventory.actionitem.ActionItemStatus;

import javax.faces.model.SelectItem;

import org.junit.Test;

/**
 * The editor's choices show the names of priorities, message types and states and keep the
 * constants as their values, so what is chosen is saved and read back as the same constant.
 */
public class ActionItemEditorChoicesTest {

    @Test
    public void choicesShowNamesAndHoldConstants() {
        // Each select-item function turns one constant into a choice.
        SelectItem priority = new ActionItemEditor.PrioritySelectItem().apply(ActionItemPriority.HIGH);
        SelectItem message = new ActionItemEditor.MessageTypeSelectItem().apply(ActionItemMessageType.EMAIL);
        SelectItem status = new ActionItemEditor.StatusSelectItem().apply(ActionItemStatus.COMPLETED);

        assertEquals("High", priority.getLabel());
        assertEquals("Email", message.getLabel());
        assertEquals("Completed", status.getLabel());
        // The values must be the constants themselves, not their names, so a chosen value is saved
        // as the same constant.
        assertSame(ActionItemPriority.HIGH, priority.getValue());
        assertSame(ActionItemMessageType.EMAIL, message.getValue());
        assertSame(ActionItemStatus.COMPLETED, status.getValue());
    }
}
