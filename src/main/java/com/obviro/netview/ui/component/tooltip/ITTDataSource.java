package com.obviro.netview.ui.component.tooltip;

/**
 * Supplies the info object a tooltip renders for the element under the pointer.
 */
public interface ITTDataSource<T extends IToolTipInfo> {
    /**
     * Returns the IToolTipInfo
     * 
     * @param id
     *            the HtmlPanelGroup's id requesting a tooltip
     * @param context
     *            context by which the information is obtained (i.e. Netop ID,
     *            Net ID)
     * 
     * @return object type derived from IToolTipInfo
     */
    T getToolTipValue(String id, Object context);

}
