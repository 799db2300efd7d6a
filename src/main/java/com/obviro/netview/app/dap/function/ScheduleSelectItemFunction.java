/*
 * Maps one schedule map entry to a select item: the key becomes the submitted value and the value
 * becomes the visible label.
 */
package com.obviro.netview.app.dap.function;

import com.obviro.nvcore.function.IFunction;

import java.util.Map;

import javax.faces.model.SelectItem;

public class ScheduleSelectItemFunction implements IFunction<Map.Entry<String, String>, SelectItem> {

    @Override
    public SelectItem apply(Map.Entry<String, String> from) {
        return new SelectItem(from.getKey(), from.getValue());
    }

}
