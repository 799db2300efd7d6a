package com.obviro.web.component.style;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * A border set up by one view does not carry its settings to the next view that uses the same
 * constant.
 */
public class BorderTest {

    @Test
    public void settingsStayWithTheirUser() {
        Border bottomLine = Border.SOLID.bottom().rounded(5);
        String panel = Border.SOLID.rounded().asStyle();

        assertEquals("border: 1px solid #000000; -moz-border-radius: 10px; -webkit-border-radius: 10px;", panel);
        assertEquals("border-bottom: 1px solid #000000; -moz-border-radius: 5px; -webkit-border-radius: 5px;",
                bottomLine.asStyle());
    }
}
