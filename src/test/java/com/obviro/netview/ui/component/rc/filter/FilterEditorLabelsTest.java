package com.obviro.netview.ui.component.rc.filter;

import static org.junit.Assert.assertEquals;

import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.builder.ComponentTest;
import com.obviro.nva.AdapterFactory;
import com.obviro.nvcore.msg.Messages;
import com.obviro.web.component.layout.forms.InputGroup;

import javax.faces.component.UIComponent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The filter editor's name field is labelled from the editor's message category, so its required
 * notice names the field.
 */
public class FilterEditorLabelsTest {

    private ComponentTest.TestContext context;

    @Before
    public void request() {
        AdapterFactory.bind();
        Messages.bindAll();
        context = new ComponentTest.TestContext();
    }

    @After
    public void release() {
        context.release();
    }

    @Test
    public void nameFieldNamesItselfWhenRequired() {
        // The field is localized from the filter editor's category, so filter_name finds its label
        // there.
        UIComponent form = Component.formLayout()
                .localization(MessageFactory.load("localization.messages"), AdvancedFilterEditor.MESSAGE_CAT)
                .column()
                    .addField(Component.inputText("filter_name").required(true))
                .end()
                .build();

        // The required notice is built from the field's label, not from its id.
        assertEquals("Name is required", find(form).getMessageForRequired());
    }

    /**
     * This is a depth-first search that returns the first InputGroup found, or null if there is
     * none. The form holds one field, so the first group found is the name's.
     */
    private static InputGroup find(UIComponent c) {
        if (c instanceof InputGroup) {
            return (InputGroup) c;
        }
        for (UIComponent child : c.getChildren()) {
            InputGroup g = find(child);
            if (g != null) {
                return g;
            }
        }
        return null;
    }
}
