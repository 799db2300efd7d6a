/*
 * A single-select listbox that only swaps in its own renderer type, so the renderer registered
 * under that type draws it.
 */
package com.obviro.web.component.ifw.html;

/**
 * HtmlSelectOneListbox extends existing ICEfaces HtmlSelectOneListbox component.
 */
public class HtmlSelectOneListbox extends com.icesoft.faces.component.ext.HtmlSelectOneListbox {

    final static String RENDERER_TYPE = "com.obviro.faces.SelectList";

    public HtmlSelectOneListbox() {
        setRendererType(RENDERER_TYPE);
    }
}
