/*
 * Turns filter operators into select options whose value is the operator's enum name and whose
 * label comes from MessageHelper for the current data type.
 */
package com.obviro.netview.ui.component.rc.filter.function;

import com.obviro.netview.ui.component.rc.filter.domain.MessageHelper;
import com.obviro.transport.beans.AttributeInfo;
import com.obviro.transport.filter.FilterOperator;
import com.obviro.web.component.functions.ISelectItemFunction;

import javax.faces.model.SelectItem;

public class FilterOperSelectFunc implements ISelectItemFunction<FilterOperator>
{
    /**
     * Stays 0 unless given to the constructor or taken from a non-null attribute in setAttribute.
     */
    int dataType;
    MessageHelper msgHelper = MessageHelper.getInstance();

    public FilterOperSelectFunc()
    {

    }

    public FilterOperSelectFunc(int dataType)
    {
	this();
	this.dataType = dataType;
    }

    /**
     * Returns this so it can be chained before apply.
     */
    public FilterOperSelectFunc setAttribute(AttributeInfo attr)
    {
	if (attr != null)
	{
	    dataType = attr.getType();
	}
	return this;
    }

    @Override
    public SelectItem apply(FilterOperator oper)
    {
	return new SelectItem(oper.name(), msgHelper.getOperatorViewName(dataType, oper));
    }
}
