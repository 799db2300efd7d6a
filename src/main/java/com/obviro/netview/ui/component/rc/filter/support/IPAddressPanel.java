/*
 * Builds a filter-editing panel for IP address attributes and turns what the user typed into
 * filter criteria. getComponent first calls refreshInput, which fills the retained canvas with one
 * input, or with two inputs joined by an "and" label for BETWEEN and NOT_BETWEEN, and records the
 * matching mode. It then fills the inputs from the current criteria and builds the canvas.
 * getValue reads the mode left by the last refreshInput, so until getComponent has run currentMode
 * is null and getValue returns null.
 */
package com.obviro.netview.ui.component.rc.filter.support;

import com.obviro.netview.ui.builder.Component;
import com.obviro.transport.filter.FilterCriteriaBase;
import com.obviro.transport.filter.FilterOperator;
import com.obviro.transport.filter.FilterRangeCriteria;
import com.obviro.transport.filter.FilterValueCriteria;
import com.obviro.web.component.builders.core.InputIPV4Address;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.style.domain.FloatType;

import javax.faces.component.UIComponent;

public class IPAddressPanel extends AbstractSupportPanel
{
    /**
     * Id stems passed to createUniqueID for the first and second input, so each panel instance
     * gets its own component ids.
     */
    static final String IPINPUT_ID_1 = "f1IPA";
    static final String IPINPUT_ID_2 = "f2IPA";

    InputIPV4Address.V6Builder input;
    InputIPV4Address.V6Builder input2;

    PanelBuilder bCanvas;
    /**
     * Set only by refreshInput; getValue matches neither branch while it is null.
     */
    MODE currentMode;

    private enum MODE { RANGE, SINGLE };

    public IPAddressPanel(int uniqueIndex)
    {
        super(uniqueIndex);

        initInput();
    }

    @Override
    public <T extends FilterCriteriaBase> T getValue()
    {
        // Single mode turns the first input's value into text with String.valueOf and pairs it
        // with the current attribute and operator.
        if ((currentMode == MODE.SINGLE) && (input.getRetainedInput().getValue() != null))
        {
            return (T) new FilterValueCriteria(this.attr, this.oper, String.valueOf(input.getRetainedInput().getValue()));
        }
        // Range mode needs both inputs filled: with a low address entered but the high one empty,
        // this falls through and returns null.
        if ((currentMode == MODE.RANGE) && (input.getRetainedInput().getValue() != null) && (input2.getRetainedInput().getValue() != null))
        {
            FilterRangeCriteria criteria = new FilterRangeCriteria();
            criteria.setAttribute(this.attr);
            criteria.setLowValue(String.valueOf(input.getRetainedInput().getValue()));
            criteria.setHighValue(String.valueOf(input2.getRetainedInput().getValue()));
            return (T) criteria;
        }
        return null;
    }

    @Override
    public String validate()
    {
        return null;
    }

    @Override
    public UIComponent getComponent()
    {
        refreshInput();

        // A value criteria fills only the first input; a range fills low into the first and high
        // into the second, and any null part leaves that input as it was.
        if (this.criteriaValue != null)
        {
            if (this.criteriaValue instanceof FilterValueCriteria)
            {
                FilterValueCriteria<?> fv = (FilterValueCriteria<?>) this.criteriaValue;
                if (fv.getValue() != null)
                {
                    input.value(String.valueOf(fv.getValue()));
                }
            }
            else if (this.criteriaValue instanceof FilterRangeCriteria)
            {
                FilterRangeCriteria<?> fv = (FilterRangeCriteria<?>) this.criteriaValue;
                if (fv.getLowValue() != null)
                {
                    input.value(String.valueOf(fv.getLowValue()));
                }
                if (fv.getHighValue() != null)
                {
                    input2.value(String.valueOf(fv.getHighValue()));
                }
            }
        }

        return bCanvas.build();
    }

    public void refreshInput()
    {
        if ((this.oper == FilterOperator.BETWEEN) || (this.oper == FilterOperator.NOT_BETWEEN))
        {
            // Clearing first stops repeated getComponent calls from stacking duplicate children on
            // the retained canvas.
            bCanvas.clear();

            bCanvas.add(Component.panel().style().floating(FloatType.LEFT).end().add(input)).//
                add(Component.panel().style().floating(FloatType.LEFT).margin(new int[] { 0, 1 }).end().add(Component.label().value("and"))).//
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

    public void initInput()
    {
        // Each call makes a new canvas, but the null checks keep existing inputs, so their ids and
        // retained input state survive a second call.
        bCanvas = Component.panel().retain();

        if (input == null)
        {
             input = Component.ipAddressV6V4(createUniqueID(IPAddressPanel.IPINPUT_ID_1));
        }

        if (input2 == null)
        {
            input2 = Component.ipAddressV6V4(createUniqueID(IPAddressPanel.IPINPUT_ID_2)) ;
        }
    }
}
