/*
 * Builds the component tree of a "message" column and walks it for output texts whose value
 * expression contains the column's EL value. Exactly one must match, it must escape its text, and
 * its title expression must equal that EL value. The test faces request is made first and released
 * in a finally block, so no current instance outlives the test.
 */
package com.obviro.netview.social.chat.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obviro.netview.common.view.columns.ColumnFunctions;
import com.obviro.netview.ui.builder.ComponentTest;
import com.obviro.nvcore.config.manager.columns.ColumnDescriptor;

import java.util.ArrayList;
import java.util.List;

import javax.faces.component.UIComponent;
import javax.faces.component.html.HtmlOutputText;

import org.junit.Test;

/** A message column writes its message (and its title) escaped, so markup in a message shows as text. */
public class MessageViewFunctionsTest {

    @Test
    public void theMessageIsWrittenEscaped() {
        ComponentTest.TestContext faces = new ComponentTest.TestContext();
        try {
            ColumnDescriptor col = ColumnDescriptor.create("message");
            // Texts are matched by substring, so the value binding may wrap this text in a longer
            // expression while the title must equal it exactly.
            String message = ColumnFunctions.ColumnView.getELValue(col);
            List<HtmlOutputText> texts = new ArrayList<HtmlOutputText>();
            collect(MessageViewFunctions.message("views").apply(col), texts);
            int shown = 0;
            for (HtmlOutputText text : texts) {
                if (text.getValueExpression("value").getExpressionString().contains(message)) {
                    assertTrue(text.isEscape());
                    assertEquals(message, text.getValueExpression("title").getExpressionString());
                    shown++;
                }
            }
            // A count of zero would mean the message is not written; a count of two would mean it
            // is written twice.
            assertEquals(1, shown);
        } finally {
            faces.release();
        }
    }

    /**
     * Depth-first with the parent before its children, so the list follows the order of the tree.
     */
    private static void collect(UIComponent c, List<HtmlOutputText> texts) {
        if (c instanceof HtmlOutputText) {
            texts.add((HtmlOutputText) c);
        }
        for (UIComponent child : c.getChildren()) {
            collect(child, texts);
        }
    }
}
