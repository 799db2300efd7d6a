/*
 * A command button that uses its own renderer type and adds two fields: a toggleStateOnSubmit flag
 * that defaults to true, and a per-instance counter.
 */
package com.obviro.web.component.ifw.html;

/**
 * HtmlCommandButton extends existing ICEfaces HtmlCommandButton component
 */
public class HtmlCommandButton extends com.icesoft.faces.component.ext.HtmlCommandButton {

    public static final String DEFAULT_RENDERER_TYPE = "com.obviro.faces.HtmlCommandButtonRenderer";

    private boolean toggleStateOnSubmit = true;

    /**
     * Starts at zero and rises by one on each incrementStateCounter call; no method in this class
     * lowers or resets it.
     */
    private int stateCounter = 0;

    public HtmlCommandButton() {
        super();
        setRendererType(DEFAULT_RENDERER_TYPE);
    }

    public boolean isToggleStateOnSubmit() {
        return toggleStateOnSubmit;
    }

    public void setToggleStateOnSubmit(boolean toggleStateOnSubmit) {
        this.toggleStateOnSubmit = toggleStateOnSubmit;
    }

    public void incrementStateCounter() {
        this.stateCounter++;
    }

    public int getStateCounter() {
        return stateCounter;
    }
}
