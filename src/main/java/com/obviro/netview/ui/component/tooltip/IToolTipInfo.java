package com.obviro.netview.ui.component.tooltip;

/**
 * Interface to return the tooltip renderer describing the tooltip.
 */
public interface IToolTipInfo {
    /**
     * Retrieves the renderer for this tooltip information.
     */
    IToolTipRenderer<?> getRenderer();
}
