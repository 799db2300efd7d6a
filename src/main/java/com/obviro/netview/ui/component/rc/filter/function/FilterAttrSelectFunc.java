/*
 * Turns attributes into select options keyed by attribute name and labelled with the display name,
 * returning null to leave an attribute out.
 */
package com.obviro.netview.ui.component.rc.filter.function;

import com.obviro.transport.attributes.DataType;
import com.obviro.transport.beans.AttributeInfo;
import com.obviro.transport.beans.property.AttributeProperty;
import com.obviro.web.component.functions.ISelectItemFunction;

import javax.faces.model.SelectItem;

public class FilterAttrSelectFunc implements ISelectItemFunction<AttributeInfo>
{
    @Override
    public SelectItem apply(AttributeInfo attr)
    {
	// Not-filterable attributes are dropped unless their type is DOMAIN, which stays selectable.
	if (AttributeProperty.NOT_FILTERABLE.isWithin(attr.getProperties()) && DataType.DOMAIN != attr.getDataType())
	{
	    return null;
	}
	else
	{
	    return new SelectItem(attr.getAttrName(), attr.getName());
	}
    }

}
