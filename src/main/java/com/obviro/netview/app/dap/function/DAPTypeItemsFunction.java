/*
 * Turns a list of DAPType values into JSF select items in the same order, using each constant's
 * name as the submitted value and its type description as the label.
 */
package com.obviro.netview.app.dap.function;

import com.obviro.nvcore.function.IFunction;
import com.obviro.nvsi.inventory.dap.model.DAPType;
import com.google.common.collect.Lists;

import java.util.List;

import javax.faces.model.SelectItem;

public class DAPTypeItemsFunction implements IFunction<List<DAPType>, List<SelectItem>> {

    @Override
    public List<SelectItem> apply(List<DAPType> authType) {
        List<SelectItem> result = Lists.newArrayList();
        for (DAPType type : authType) {
            result.add(new SelectItem(type.name(), type.getType()));
        }
        return result;
    }
}
