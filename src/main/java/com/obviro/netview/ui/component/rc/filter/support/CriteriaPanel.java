/*
 * Chooses and hosts one value-entry panel for a filter criterion, based on the attribute's data
 * type, the operator, any valid values and the criterion's property bits. setCurrent records the
 * inputs, decodes the property bits into a list and picks the panel, then updatePanel redraws the
 * single retained canvas with it; getComponent builds that canvas and getValue asks the chosen
 * panel for the criterion. setCurrent must have run with a non-null attribute before getValue,
 * which reads the attribute's type.
 */
package com.obviro.netview.ui.component.rc.filter.support;

import com.obviro.common.pattern.IValueEnum;
import com.obviro.netview.ui.builder.Component;
import com.obviro.transport.attributes.DataType;
import com.obviro.transport.beans.AttributeInfo;
import com.obviro.transport.filter.FilterCriteriaBase;
import com.obviro.transport.filter.FilterCriteriaProperty;
import com.obviro.transport.filter.FilterOperator;
import com.obviro.transport.filter.FilterValueCriteria;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.google.common.collect.Lists;

import java.util.List;

import javax.faces.component.UIComponent;

/**
 * Used to display a different panel based on the attribute's type
 * 
 */
public class CriteriaPanel implements IFSupportPanelMgr
{
    IFSupportPanel currentPanel;
    PanelBuilder bCanvas;
    int type, uniqueIndex;
    AttributeInfo attr;
    FilterOperator oper;
    FilterCriteriaBase criteriaValue;
    List<FilterCriteriaProperty> properties;
    /**
     * Once a read-only criterion sets this true it is never cleared, so every later setCurrent on
     * this instance also builds a read-only panel.
     */
    boolean readOnlyValue;
    boolean applyFilterProperties;

    /**
     * @param uniqueIndex
     *            just a unique number to ensure no conflict in naming within the same page
     * @param applyFilterProperties
     *            true if set with criteria fetched through filter (for example, value may be readOnly)
     */
    public CriteriaPanel(int uniqueIndex, boolean applyFilterProperties)
    {
	this.uniqueIndex = uniqueIndex;
	this.applyFilterProperties = applyFilterProperties;
	// The canvas must exist before any setCurrent, since updatePanel clears and fills it.
	initCanvas();
    }

    @Override
    public UIComponent getComponent()
    {
	return bCanvas.build();
    }

    @Override
    public String validate()
    {
	return null;
    }

    @Override
    public void setCurrent(AttributeInfo attr, FilterOperator oper)
    {
	setCurrent(attr, oper, null);

    }

    @Override
    public void setCurrent(AttributeInfo attr, FilterOperator oper, FilterCriteriaBase criteriaValue)
    {
	// A null attribute leaves the previous attribute, operator, criterion and panel untouched.
	if (attr == null)
	{
	    return;
	}
	this.attr = attr;
	this.oper = oper;
	this.criteriaValue = criteriaValue;

	 // Property bits are decoded only when a criterion with non-zero bits is given; otherwise any
	 // earlier list is kept as it was.
	 if (criteriaValue != null)
	 {
	     int propertiesValue = criteriaValue.getProperties();
	
	     if( propertiesValue != 0 )
	     {
		 properties = Lists.newArrayList();
		
		 // Each known flag is tested in this fixed order, so list order follows these checks
		 // rather than bit order; e.g. bits for HIDDEN and READONLY yield [HIDDEN, READONLY].
		 if ( (FilterCriteriaProperty.HIDDEN.getValue() & propertiesValue) != 0 )
		 {
		    properties.add( FilterCriteriaProperty.HIDDEN );
		 }
		
		 if ( (FilterCriteriaProperty.READONLY_ATTRIB.getValue() & propertiesValue) != 0 )
		 {
		    properties.add( FilterCriteriaProperty.READONLY_ATTRIB );
		 }
		
		 if ( (FilterCriteriaProperty.READONLY_OPERAND.getValue() & propertiesValue) != 0 )
		 {
		    properties.add( FilterCriteriaProperty.READONLY_OPERAND );
		 }
		
		 if ( (FilterCriteriaProperty.READONLY.getValue() & propertiesValue) != 0 )
		 {
		    properties.add( FilterCriteriaProperty.READONLY );
		 }
		
		 if ( (FilterCriteriaProperty.MANDATORY.getValue() & propertiesValue) != 0 )
		 {
		    properties.add( FilterCriteriaProperty.MANDATORY );
		 }
		 
		 if ( (FilterCriteriaProperty.CASE_SENSITIVE.getValue() & propertiesValue) != 0 )
		 {
		    properties.add( FilterCriteriaProperty.CASE_SENSITIVE );
		 }
		 
		 if ( (FilterCriteriaProperty.REGEX_MULTILINE.getValue() & propertiesValue) != 0 )
		 {
		    properties.add( FilterCriteriaProperty.REGEX_MULTILINE );
		 }
		 
		 if ( (FilterCriteriaProperty.EXCLUDE_LOW_VALUE.getValue() & propertiesValue) != 0 )
		 {
		    properties.add( FilterCriteriaProperty.EXCLUDE_LOW_VALUE );
		 }
		 
		 if ( (FilterCriteriaProperty.EXCLUDE_HIGH_VALUE.getValue() & propertiesValue) != 0 )
		 {
		    properties.add( FilterCriteriaProperty.EXCLUDE_HIGH_VALUE );
		 }
		 
		 if ( (FilterCriteriaProperty.NOT.getValue() & propertiesValue) != 0 )
		 {
		    properties.add( FilterCriteriaProperty.NOT );
		 }
	     }
	 }
	
	type = attr.getType();

	DataType dataType = IValueEnum.Resolver.resolve(DataType.class, type);
	
	// Read-only only counts when this panel was created to apply filter properties.
	if (applyFilterProperties && criteriaValue != null
		&& criteriaValue.getProperties() != 0
		&& (criteriaValue.getProperties() & FilterCriteriaProperty.READONLY.getValue()) != 0)
	{
	    readOnlyValue = true;
	}

	// The read-only panel takes precedence over every operator and type rule below.
	if (readOnlyValue)
	{
	    currentPanel = new ReadOnlyPanel(uniqueIndex, dataType);
	    updatePanel();
	    return;
	}

	// Set operators take the set panel whatever the data type.
	if (oper == FilterOperator.NOT_IN || oper == FilterOperator.IN)
	{
	    currentPanel = new SetPanel(uniqueIndex);
	}
	else
	{
	    // Coded values, a non-empty valid-values list or a domain type all get a pick-list panel.
	    if (DataType.CODED_VALUE.equals(dataType) || (attr.getValidValues() != null && !attr.getValidValues().isEmpty()) || DataType.DOMAIN == dataType)
	    {
		currentPanel = new ValidValuesPanel(uniqueIndex);
	    }
	    else
	    {
		switch (dataType)
		{
		case LONG:
		case DECIMAL:
		case DOUBLE:
		case FLOAT:
		case INT:
		    currentPanel = new NumberPanel(uniqueIndex);
		    break;

		case STRING:
		    currentPanel = new StringPanel(uniqueIndex);
		    break;
		    
		// LIKE and NOT_LIKE on IP attributes use free text instead of the address panel.
		case IP:
		    if (oper == FilterOperator.LIKE || oper == FilterOperator.NOT_LIKE)
		    {
			currentPanel = new StringPanel(uniqueIndex);
			break;
		    }
		    currentPanel = new IPAddressPanel(uniqueIndex);
		    
		    // NOT_BETWEEN on IP is expressed by appending the NOT property to the current list,
		    // creating the list if there is none.
		    if (oper == FilterOperator.NOT_BETWEEN)
		    {
			if (this.properties == null)
			{
			    this.properties = Lists.newArrayList();
			}

			this.properties.add(FilterCriteriaProperty.NOT);
		    }
		    break;

		case DATE:
		case DATETIME:
		    currentPanel = new DateTimePanel(uniqueIndex);
		    break;
		case OWOID:
		    currentPanel = new OwoidPanel(uniqueIndex);
		    break;
		// Other types, BOOL included, get no panel; getValue then uses its BOOL branch or returns
		// null.
		default:
		    currentPanel = null;
		}
	    }
	}

	updatePanel();
    }

    public void updatePanel()
    {
	// Clearing first keeps a previous panel from staying on screen.
	bCanvas.clear();
	if (currentPanel != null)
	{
	    currentPanel.setCurrent(attr, oper, criteriaValue);

	    // A null operator, SPECIFIED or NOT_SPECIFIED needs no value input, so the panel is
	    // configured but not added.
	    if (oper != null && !oper.equals(FilterOperator.NOT_SPECIFIED) && !oper.equals(FilterOperator.SPECIFIED))
	    {
		bCanvas.add(currentPanel.getComponent());
	    }
	}
	bCanvas.build();
    }

    @Override
    public <T extends FilterCriteriaBase> T getValue()
    {
	// attr is dereferenced here, so it must already be set by setCurrent.
	if (DataType.BOOL.value() == attr.getType())
	{
	    // when dataType=bool operator is specified in the Criteria Id row, do not display other panel
	    return (T) new FilterValueCriteria(attr, oper, Boolean.TRUE);
	}

	if (currentPanel != null)
	{
	    return currentPanel.getValue();
	}

	return null;
    }

    public FilterCriteriaBase getCriteriaValue()
    {
	return criteriaValue;
    }

    public void setCriteriaValue(FilterCriteriaBase criteriaValue)
    {
	this.criteriaValue = criteriaValue;
    }

    private void initCanvas()
    {
	if (this.bCanvas == null)
	{
	    // Created once; updatePanel reuses this retained builder by clearing and refilling it.
	    bCanvas = Component.panel().retain();
	}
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
