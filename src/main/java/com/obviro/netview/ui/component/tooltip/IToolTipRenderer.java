package com.obviro.netview.ui.component.tooltip;

import javax.faces.component.UIComponent;

/**
 * Interface specification for a ToolTip renderer. This consists of one method
 * for initialization to get POJO information, one method to get the body
 * component, one method to get the title of the tooltip, and one method to get
 * its style class.
 */
public interface IToolTipRenderer<T extends IToolTipInfo> {
    /**
     * Initialize the renderer to contain the data used to build the type of tooltip
     * 
     * @param ttInfo
     *            POJO object used to gather the required data to render the
     *            message
     */
    void initialize(T ttInfo);

    /**
     * Returns the component to be rendered in the body of the tooltip
     */
    UIComponent renderBody();

    /**
     * Returns the title of the tooltip
     */
    String renderTitle();

    /**
     * Returns the style class desired when rendering the tooltip
     */
    String styleClass();
}
