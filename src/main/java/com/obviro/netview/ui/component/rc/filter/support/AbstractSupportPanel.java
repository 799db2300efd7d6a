/*
 * Holds the state shared by value-entry panels: the attribute, operator and existing criterion
 * from setCurrent, a property list, and an index that keeps component IDs distinct per panel.
 * Subclasses read these fields when building their inputs and their resulting criteria.
 */
package com.obviro.netview.ui.component.rc.filter.support;

import com.obviro.transport.beans.AttributeInfo;
import com.obviro.transport.filter.FilterCriteriaBase;
import com.obviro.transport.filter.FilterCriteriaProperty;
import com.obviro.transport.filter.FilterOperator;

import java.util.List;

public abstract class AbstractSupportPanel implements IFSupportPanel
{
    protected AttributeInfo attr;
    protected FilterOperator oper;
    // unique identifier across support panels
    int uniqueIndex;
    FilterCriteriaBase criteriaValue;
    List<FilterCriteriaProperty> properties;

    public AbstractSupportPanel(int uniqueIndex)
    {
	this.uniqueIndex = uniqueIndex;
    }

    @Override
    public void setCurrent(AttributeInfo attr, FilterOperator oper, FilterCriteriaBase criteriaValue)
    {
	this.attr = attr;
	this.oper = oper;
	this.criteriaValue = criteriaValue;
    }

    /**
     * @param string
     * @return string concatenated with uniqueIndex, to be used as a short-form id
     */
    public String createUniqueID(String string)
    {
	// Appends the index as decimal text, e.g. "unitSel" with index 4 gives "unitSel4".
	return string.concat(String.valueOf(uniqueIndex));
    }

    public List<FilterCriteriaProperty> getProperties()
    {
	return properties;
    }

    public void setProperties(List<FilterCriteriaProperty> properties)
    {
	this.properties = properties;
    }
}
