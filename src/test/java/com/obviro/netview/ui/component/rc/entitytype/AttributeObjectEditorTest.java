/*
 * Builds an attribute editor under a name, gives it a null model with false as the second
 * argument, and expects getModel to return null afterwards.
 */
package com.obviro.netview.ui.component.rc.entitytype;

import static org.junit.Assert.assertNull;

import com.obviro.netview.service.StandInServer;
import com.obviro.nvsi.transport.model.BeanObject;

import org.junit.Rule;
import org.junit.Test;

/**
 * The attribute editor given no attribute holds none.
 */
public class AttributeObjectEditorTest {

    /**
     * The rule provides a server for the whole test, though only the editor is used here.
     */
    @Rule
    public StandInServer server = new StandInServer();

    @Test
    public void noAttributeLeavesTheEditorEmpty() {
        AttributeObjectEditor<BeanObject> editor = AttributeObjectEditor.create("attributeObjectEditor");
        editor.setModel(null, false);
        assertNull(editor.getModel());
    }
}
