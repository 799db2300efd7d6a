/*
 * A single-select menu that only swaps in its own renderer type, so the renderer registered under
 * that type draws it.
 */
package com.obviro.web.component.ifw.html;

/**
 * HtmlSelectOneMenu extends existing ICEfaces HtmlSelectOneMenu component.
 */
public class HtmlSelectOneMenu extends com.icesoft.faces.component.ext.HtmlSelectOneMenu {

    public static final String RENDERER_TYPE = "com.obviro.faces.Menu";

    public HtmlSelectOneMenu() {
        setRendererType(RENDERER_TYPE);
    }

}
