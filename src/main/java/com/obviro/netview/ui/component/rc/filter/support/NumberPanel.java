/*
 * Builds a filter-editing panel for numeric attributes, with one or two text inputs whose
 * converter and numeric-only filter follow the attribute's data type. getComponent calls
 * refreshInput, which reapplies those settings, fills the retained canvas with a single input or
 * with two inputs around an "and" label for BETWEEN, and records the mode. It then copies values
 * from the current criteria into the inputs and builds the canvas. getValue depends on the mode
 * left by refreshInput and returns null before getComponent has run or while a needed input is
 * empty.
 */
package com.obviro.netview.ui.component.rc.filter.support;

import com.obviro.netview.ui.builder.Component;
import com.obviro.transport.attributes.DataType;
import com.obviro.transport.filter.FilterCriteriaBase;
import com.obviro.transport.filter.FilterOperator;
import com.obviro.transport.filter.FilterRangeCriteria;
import com.obviro.transport.filter.FilterValueCriteria;
import com.obviro.web.component.builders.base.BuilderUtil;
import com.obviro.web.component.builders.core.InputTextBuilder;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.style.WebColor;
import com.obviro.web.component.style.domain.FloatType;

import javax.faces.component.UIComponent;

public class NumberPanel extends AbstractSupportPanel
{
    static final String INPUT_1_ID = "fNumeric1";
    static final String INPUT_2_ID = "fNumeric2";
    /**
     * Shared style width for both inputs.
     */
    static final int WIDTH = 119;

    @SuppressWarnings("rawtypes")
    InputTextBuilder input;

    @SuppressWarnings("rawtypes")
    InputTextBuilder input2;

    /**
     * Set only by refreshInput; null before the first getComponent call.
     */
    MODE currentMode;

    private enum MODE { RANGE, SINGLE };

    PanelBuilder bCanvas;

    public NumberPanel(int uniqueIndex)
    {
        super(uniqueIndex);

        initInput();
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends FilterCriteriaBase> T getValue()
    {
        if ((currentMode == MODE.SINGLE) && (input.getRetainedInput().getValue() != null))
        {
            // The cast to Number relies on the converter set in refreshInput having turned the
            // text into a numeric value.
            return (T) new FilterValueCriteria(this.attr, this.oper, (Number)input.getRetainedInput().getValue());
        }
        // Both bounds are required: low 10 with an empty high input gives null rather than a
        // half-open range.
        if ((currentMode == MODE.RANGE) && (input.getRetainedInput().getValue() != null) && (input2.getRetainedInput().getValue() != null))
        {
            FilterRangeCriteria criteria = new FilterRangeCriteria();
            criteria.setAttribute(this.attr);
            criteria.setLowValue((Number)input.getRetainedInput().getValue());
            criteria.setHighValue((Number)input2.getRetainedInput().getValue());
            return (T) criteria;
        }
        return null;
    }

    @Override
    public String validate()
    {
        return null;
    }

    @SuppressWarnings("rawtypes")
    @Override
    public UIComponent getComponent()
    {
        refreshInput();

        // A value criteria fills the first input; a range puts its low value in the first and its
        // high value in the second, skipping null parts.
        if (this.criteriaValue != null)
        {
            if (this.criteriaValue instanceof FilterValueCriteria)
            {
                FilterValueCriteria<?> fv = (FilterValueCriteria) this.criteriaValue;
                if (fv.getValue() != null)
                {
                    input.value(fv.getValue());
                }
            }
            else if (this.criteriaValue instanceof FilterRangeCriteria)
            {
                FilterRangeCriteria<?> fv = (FilterRangeCriteria) this.criteriaValue;
                if (fv.getLowValue() != null)
                {
                    input.value(fv.getLowValue());
                }
                if (fv.getHighValue() != null)
                {
                    input2.value(fv.getHighValue());
                }
            }

        }

        return bCanvas.build();
    }

    @SuppressWarnings("rawtypes")
    public void initInput()
    {
        bCanvas = Component.panel().retain();

        // Unlike the IP panel, each call replaces both inputs, losing whatever they held.
        input = Component.inputText(createUniqueID(NumberPanel.INPUT_1_ID)).retain().size(10).style().width(WIDTH).end();

        input2 = Component.inputText(createUniqueID(NumberPanel.INPUT_2_ID)).retain().size(10).style().width(WIDTH).end();
    }

    @SuppressWarnings("unchecked")
    public void refreshInput()
    {
        // The converter and numeric filter are reset on every refresh so a change of attribute
        // data type takes effect; this runs before the mode check and needs attr to be set.
        this.input.converter(BuilderUtil.getConverter(this.attr.getDataType()));
        this.input.filterNumericOnly(this.attr.getDataType());

        this.input2.converter(BuilderUtil.getConverter(this.attr.getDataType()));
        this.input2.filterNumericOnly(this.attr.getDataType());

        // Only BETWEEN gives range mode; any other operator, null included, shows a single input.
        if (this.oper == FilterOperator.BETWEEN)
        {
            bCanvas.clear();

            bCanvas.add(Component.panel().style().floating(FloatType.LEFT).end().add(input)).//
                add(Component.panel().style().floating(FloatType.LEFT).margin(new int[] { 3, 1, 0 }).end().add(Component.label().style().color(WebColor.WHITE).end().value("and"))).//
                add(Component.panel().style().floating(FloatType.LEFT).end().add(input2));

            currentMode = MODE.RANGE;
        }
        else
        {
            bCanvas.clear();
            bCanvas.add(Component.panel().style().floating(FloatType.LEFT).end().add(input));

            currentMode = MODE.SINGLE;

        }
    }

    /**
     * Parses the given text into the number type matching the attribute's data type.
     */
    private Number getNumeric(String value)
    {
        // INT and every type without its own case produce an Integer, so "42" gives Integer 42
        // while with LONG it gives Long 42; text the chosen type cannot parse, such as "1.5" for
        // INT, throws NumberFormatException.
        DataType dataType = this.attr.getDataType();
        switch (dataType)
        {
        case FLOAT:
            return new Float(value);
        case DOUBLE:
            return new Double(value);
        case LONG:
            return new Long(value);
        case INT:
        default:
            return new Integer(value);
        }
    }
}
