/*
 * Exposes the ID of the tooltip that shows linked entity details.
 */
package com.obviro.netview.ui.component;

public interface ILinkedEntityTooltipProvider
{
    String getToolTipId();
}
