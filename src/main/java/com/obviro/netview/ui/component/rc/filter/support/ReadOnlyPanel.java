/*
 * Shows the current criteria as non-editable text and returns that criteria unchanged from
 * getValue. For object id attributes the displayed id is replaced by the name from the object's
 * summary bean.
 */
package com.obviro.netview.ui.component.rc.filter.support;

import com.obviro.netview.controllers.NVManager;
import com.obviro.netview.ui.builder.Component;
import com.obviro.transport.attributes.DataType;
import com.obviro.transport.beans.BeanSummary;
import com.obviro.transport.filter.FilterCriteriaBase;
import com.obviro.web.component.builders.core.TextBuilder;

import javax.faces.component.UIComponent;

import org.apache.commons.lang.StringUtils;

public class ReadOnlyPanel extends AbstractSupportPanel
{
    static final String INPUT_1_ID = "fReadOnly1";

    TextBuilder text;
    String value;
    DataType dataType;

    public ReadOnlyPanel(int uniqueIndex, DataType dataType)
    {
        super(uniqueIndex);
        this.dataType = dataType;

        initInput();
    }

    @Override
    public <T extends FilterCriteriaBase> T getValue()
    {
        return (T) criteriaValue;
    }

    @Override
    public String validate()
    {
        return null;
    }

    @Override
    public UIComponent getComponent()
    {
        // With no criteria, the text keeps its last value, which starts as null.
        if (criteriaValue != null)
        {
            value = this.criteriaValue.getDisplayString();

            // The value is replaced only once the lookup and getName both succeed; any exception
            // prints its stack trace and leaves the raw id shown.
            if (dataType == DataType.OWOID && StringUtils.isNotEmpty(value))
            {
                try
                {
                    BeanSummary bs = NVManager.getInstance().getSummary().get(value);
                    value = bs.getName();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }

        text.value(value);
        return text.build();
    }

    public void initInput()
    {
        // Built once and retained; getComponent only updates its value before each build.
        text = Component.text().value(value).retain().style().width(119).margin(new int[] { 0, 5, 0, 0 }).end();
    }

}
