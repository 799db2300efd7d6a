/*
 * Numbers filters in call order from 0, labelled by name; the counter lives in the instance, so
 * reusing it continues numbering.
 */
package com.obviro.netview.ui.component.rc.filter.function;

import com.obviro.transport.filter.Filter;
import com.obviro.web.component.functions.ISelectItemFunction;

import javax.faces.model.SelectItem;

public class CannedFilterSelectFunc implements ISelectItemFunction<Filter>
{
    int count = -1;

    @Override
    public SelectItem apply(Filter f)
    {
	count ++;
	return new SelectItem(new Integer(count), f.getName());
    }
}
