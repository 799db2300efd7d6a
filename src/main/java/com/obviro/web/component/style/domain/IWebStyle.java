package com.obviro.web.component.style.domain;

/**
 * CSS3
 *
 * Web Global CSS style contract
 */
public interface IWebStyle {
    String PORTLET_OUTER_BORDER_CLASS =  "portletOuterBrd";
    String MGR_OUTER_BORDER_CLASS =  "managerOuterBrd";
    String PORTLET_PANELBAR_CLASS =  "portletPanelBar";
    String PORTLET_TB_TEXT_CLASS =  "tbarTxt";

    /**
     * Slot indices for overflow values: 0 holds overflow or overflow-x, and 1 holds overflow-y.
     */
    int OVERFLOW_PROP_IDX = 0;
    int OVERFLOW_Y_PROP_IDX = 1;

    /**
     * Return an interpretation of a style at HTML tag, or as part of a CSS stylesheet
     *
     * @return String
     */
    String asStyle ();
}
