/*
 * A function type from an F to a TableRecordGroupBean of M; it adds no members.
 */
package com.obviro.web.component.functions;

import com.obviro.nvcore.function.IFunction;
import com.obviro.web.component.ifw.ext.models.TableRecordGroupBean;

public interface IGroupRecordFunction<F, M> extends IFunction<F, TableRecordGroupBean<M>> {

}
