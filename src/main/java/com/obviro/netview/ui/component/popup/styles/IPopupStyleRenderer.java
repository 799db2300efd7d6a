package com.obviro.netview.ui.component.popup.styles;

import com.obviro.nvcore.config.popup.IPopupPanel;
import com.obviro.web.component.layout.popup.PanelPopup;

/**
 *
 * This is how the popup knows how to render the facets
 * including extension objects on the IPopupStyle
 */

public interface IPopupStyleRenderer {

    /**
     * Initialize the style with the impl, context and popup
     * @param impl
     * @param contextPath
     * @param popup
     */
    public <I extends IPopupPanel<?, ?>> void initialize(I impl, String contextPath, PanelPopup popup);

    /**
     * Apply any style and impl to the popup header facet
     */
    public void applyHeader();

    /**
     * Apply any style and impl to the popup body facet
     */
    public void applyBody();

}
