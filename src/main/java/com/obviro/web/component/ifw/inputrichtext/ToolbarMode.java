package com.obviro.web.component.ifw.inputrichtext;

/**
 * <p>An enum class for the toolbar modes in the Input Rich Text component. Each mode carries the toolbar name
 * used on the client side.</p>
 */
public enum ToolbarMode {

    /**
     * The string passed to each constant is the toolbar name handed to the client-side editor.
     */
    DEFAULT("Default"),
    BASIC("Basic"),
    SIMPLE("Simple");

    final String jsName;
    /**
     * Path of the editor configuration script, shared by every mode.
     */
    private static final String CONFIG_PATH = "definitions/fckconfig.js";

    ToolbarMode(final String jsName) {
        this.jsName = jsName;
    }

    public String getToolbarName() {
        return jsName;
    }

    public static String getConfigPath() {
        return CONFIG_PATH;
    }

    /** Determines if this mode is custom or not
     * @return  true if the toolbar is custom, false otherwise
     */
    public boolean isCustom() {
        // Only SIMPLE counts as custom; DEFAULT and BASIC return false.
        switch (this) {
            case SIMPLE:
                return true;
            default:
                return false;
        }
    }

}
