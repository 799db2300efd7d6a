/*
 * Four box-shadow presets, each with fixed x offset, y offset and blur, drawn in a color kept on
 * the constant that starts as WebColor.BLACK. asStyle writes the same shadow twice, once with the
 * -webkit- and once with the -moz- prefix.
 */
package com.obviro.web.component.style;

import com.obviro.web.component.style.domain.IWebColor;
import com.obviro.web.component.style.domain.IWebStyle;

import java.util.Formatter;

public enum Shadow implements IWebStyle {
    LIGHT, MEDIUM, THICK, CENTER;

    @Override
    public String asStyle() {
        Formatter f = new Formatter();
        // Each of the four constants has a case, so the formatter always holds text when it is
        // read.
        switch (this) {
            case LIGHT:
                f.format("box-shadow:%dpx %dpx %dpx %s", 3, 3, 8, color.toHTML());
                break;
            case MEDIUM:
                f.format("box-shadow:%dpx %dpx %dpx %s", 5, 5, 10, color.toHTML());
                break;
            case THICK:
                f.format("box-shadow:%dpx %dpx %dpx %s", 10, 10, 20, color.toHTML());
                break;
            case CENTER:
                f.format("box-shadow:%dpx %dpx %dpx %s", 0, 0, 10, color.toHTML());
                break;
        }
        try {
            // Example: LIGHT gives "-webkit-box-shadow:3px 3px 8px " plus the color, "; -moz-",
            // the same shadow again and ";".
            return String.format("-webkit-%1$s; -moz-%1$s;", f.toString());
        } finally {
            f.close();
        }
    }

    /**
     * Stores the color on this constant and returns it so the call can be chained with asStyle.
     */
    public Shadow color(IWebColor color) {
        this.color = color;
        return this;
    }

    IWebColor color = WebColor.BLACK;
}
