/*
 * Swaps in lightbox CSS classes: the header text uses basicLBHeaderText, and the popup gets
 * corePopup basicLBPopup whatever header color or padding is set.
 */
package com.obviro.netview.ui.component.popup.styles;

/**
 *
 * Simple style usable for a lightbox element
 */

public class BasicLBStyle extends DefaultStyle {
    public static final String LB_HEADER_TEXT_STYLE = "basicLBHeaderText";
    public static final String LB_POPUP_STYLE = "corePopup basicLBPopup";

    @Override
    protected String getHeaderTextStyle() {
        return LB_HEADER_TEXT_STYLE;
    }

    @Override
    protected String getPopupStyle() {
        return LB_POPUP_STYLE;
    }

}
