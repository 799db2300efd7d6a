/*
 * Adds a two-argument setCurrent for choosing attribute and operator without an existing
 * criterion.
 */
package com.obviro.netview.ui.component.rc.filter.support;

import com.obviro.transport.beans.AttributeInfo;
import com.obviro.transport.filter.FilterOperator;

public interface IFSupportPanelMgr extends IFSupportPanel
{
    public void setCurrent(AttributeInfo attr, FilterOperator oper);
}
