package com.obviro.web.component.ifw.html;

/**
 * HtmlGraphicImage extends existing ICEfaces HtmlGraphicImage component
 */
public class HtmlGraphicImage extends com.icesoft.faces.component.ext.HtmlGraphicImage {

    @Override
    public Object getValue() {
        Object o = super.getValue();
        // Both null and a value whose string form is empty fall through to the blank image.
        if (o != null && !String.valueOf(o).isEmpty()) {
            return o;
        }
        // fall back to a blank image when no value is set
        return "/images/clear.gif";
    }

}
