/*
 * A function type from an F to a SelectItem; it adds no members.
 */
package com.obviro.web.component.functions;

import com.obviro.nvcore.function.IFunction;

import javax.faces.model.SelectItem;

public interface ISelectItemFunction<F> extends IFunction<F, SelectItem> {

}
