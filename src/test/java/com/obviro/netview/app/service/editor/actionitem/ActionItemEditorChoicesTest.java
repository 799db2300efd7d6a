package com.obviro.netview.app.service.editor.actionitem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.obviro.netview.app.Screen;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.service.StandInServer;
import com.obviro.netview.ui.component.rc.core.event.EntitySelectionEvent;
import com.obviro.nvsi.inventory.actionitem.ActionItemData;
import com.obviro.nvsi.inventory.actionitem.ActionItemMessageType;
import com.obviro.nvsi.inventory.actionitem.ActionItemPriority;
import com.obviro.nvsi.inventory.actionitem.ActionItemStatus;
import com.obviro.nvsi.inventory.actionitem.ActionItemSubject;
import com.obviro.nvsi.inventory.actionitem.IActionItemService;
import com.obviro.transport.beans.BeanEntity;

import java.util.Collections;

import javax.faces.component.UIInput;
import javax.faces.event.ValueChangeEvent;
import javax.faces.model.SelectItem;

import org.junit.Rule;
import org.junit.Test;

/**
 * The editor's choices show the names of priorities, message types and states and keep the
 * constants as their values, so what is chosen is saved and read back as the same constant.
 */
public class ActionItemEditorChoicesTest {

    @Rule
    public StandInServer server = new StandInServer();

    @Test
    public void choicesShowNamesAndHoldConstants() {
        // Each function maps one enum constant to a SelectItem labelled with the constant's
        // display name.
        SelectItem priority = new ActionItemEditor.PrioritySelectItem().apply(ActionItemPriority.HIGH);
        SelectItem message = new ActionItemEditor.MessageTypeSelectItem().apply(ActionItemMessageType.EMAIL);
        SelectItem status = new ActionItemEditor.StatusSelectItem().apply(ActionItemStatus.COMPLETED);

        assertEquals("High", priority.getLabel());
        assertEquals("Email", message.getLabel());
        assertEquals("Completed", status.getLabel());
        // The value is the constant itself, not its name or ordinal. A saved choice therefore
        // reads back as the same constant.
        assertSame(ActionItemPriority.HIGH, priority.getValue());
        assertSame(ActionItemMessageType.EMAIL, message.getValue());
        assertSame(ActionItemStatus.COMPLETED, status.getValue());
    }

    /** A subject picked for one subject type is not saved once the user changes the type. */
    @Test
    public void changingTheSubjectTypeDropsThePickedSubject() {
        // An equipment manager to pick as the item's subject.
        BeanEntity router = Screen.save("EquipmentManager", "RedCell.Config.EquipmentManager_Name", "router-7");
        // A new item. getComponent builds the editor before any event reaches it.
        ActionItemEditor editor = ActionItemEditor.create(null, 0);
        editor.getComponent();
        // The router becomes the picked subject for the managed-equipment type.
        editor.selectionApplied(new EntitySelectionEvent("EquipmentManager", Collections.singletonList(router),
            EntitySelectionEvent.Type.SELECT_SINGLE));
        // The event carries old then new value. The type changes from MANAGED_EQUIPMENT to SERVICE
        // after the pick.
        editor.subjectTypeChanged(new ValueChangeEvent(new UIInput(), ActionItemSubject.MANAGED_EQUIPMENT, ActionItemSubject.SERVICE));
        editor.getActionItemData().setTitle("Check the link");
        editor.getActionItemData().setNote("The link flaps");
        editor.saveActionItem(null);

        // saveActionItem returns nothing usable, so the item is found by its unique title.
        BeanEntity item = new Screen("RC-ActionItem").find("RC-ActionItem_Title", "Check the link");
        ActionItemData saved = ServiceFactory.get(IActionItemService.class).getActionItem(item.getEntityID());
        // The earlier pick must not survive the type change.
        assertNull(saved.getSubjectOid());
    }
}
