package com.obviro.web.component.input.decoders;

import static org.junit.Assert.assertTrue;

import com.obviro.netview.ui.builder.ComponentTest;

import javax.faces.component.UIInput;

import org.junit.Test;

/** A text area with a typing listener (as a conference's) reads the typing state its request carries. */
public class TypingDecoderTest {

    @Test
    public void aTypingRequestGivesItsTypingState() {
        ComponentTest.TestContext faces = new ComponentTest.TestContext();
        try {
            faces.parameters.put("chat.typing", "true");
            UIInput area = new UIInput();
            area.setId("ta");
            // With no renderer type, the decoding comes from the decoder alone.
            area.setRendererType(null);
            assertTrue(TypingDecoder.getInstance(null).processDecode(faces, area, area).isTyping());
        } finally {
            // Released in finally, so a failed assertion does not leave this context to later
            // tests.
            faces.release();
        }
    }
}
