/*
 * Turns a label entity into a select item whose value is the entity's ID and whose shown text is
 * its Label_Name attribute.
 */
package com.obviro.netview.app.changemgmt.view.functions;

import com.obviro.transport.beans.BeanEntity;
import com.obviro.web.component.functions.ISelectItemFunction;

import javax.faces.model.SelectItem;

public class LabelToSelectItemsFunction implements ISelectItemFunction<BeanEntity> {

    @Override
    public SelectItem apply(BeanEntity from) {
        return new SelectItem(from.getEntityID(), from.getValue("com.obviro.redcell.netrestore.label.Label_Name"));
    }
}
