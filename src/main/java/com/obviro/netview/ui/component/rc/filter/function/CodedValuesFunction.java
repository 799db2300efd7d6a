/*
 * Maps each coded-value entry to a select option whose submitted value is the map key and whose
 * shown label is the map value.
 */
package com.obviro.netview.ui.component.rc.filter.function;

import com.obviro.web.component.functions.ISelectItemFunction;

import java.util.Map;

import javax.faces.model.SelectItem;

/**
 * Convert a coded value(Map.Entry<String,String>) to SelectItem
 */
public class CodedValuesFunction implements ISelectItemFunction<Map.Entry<String, String>>
{
    @Override
    public SelectItem apply(Map.Entry<String, String> entry)
    {
	return new SelectItem(entry.getKey(), entry.getValue());
    }

}
