/*
 * Contract for a panel that renders inputs for one filter criterion: it is given the attribute,
 * operator and any existing criterion, then produces a criterion of the caller's expected type.
 */
package com.obviro.netview.ui.component.rc.filter.support;

import com.obviro.netview.ui.component.ICustomComponent;
import com.obviro.transport.beans.AttributeInfo;
import com.obviro.transport.filter.FilterCriteriaBase;
import com.obviro.transport.filter.FilterCriteriaProperty;
import com.obviro.transport.filter.FilterOperator;

import java.util.List;

import javax.faces.component.UIComponent;

public interface IFSupportPanel extends ICustomComponent<UIComponent>
{
    /**
     * Shared input widths; DATEDIV_WIDTH is the same 156 that the date panel writes as 156px in
     * its single-date style.
     */
    public static final int NUMFIELD_WIDTH = 119;
    public static final int STRINGFIELD_WIDTH = 119;
    public static final int VVFIELD_WIDTH = 126;
    public static final int DATEDIV_WIDTH = 156;
    public static final int DATESEL_WIDTH = 124;
    public static final int SETFIELD_WIDTH = 225;

    public void setCurrent(AttributeInfo attr, FilterOperator oper, FilterCriteriaBase filterValue);

    public String validate();

    /**
     * The result type is inferred at the call site, so a mismatched expected type fails there with
     * a cast error.
     */
    public <T extends FilterCriteriaBase> T getValue();

    public List<FilterCriteriaProperty> getProperties();

    public void setProperties(List<FilterCriteriaProperty> properties);
}
