package com.obviro.nvcore.registry.functions;

import com.obviro.nvcore.config.manager.columns.ColumnDescriptor;
import com.obviro.nvcore.function.IFunction;
import com.obviro.nvcore.registry.contexts.ViewContext;

import java.util.List;

/**
 * Gives an entity type's columns for a view context (registered with
 * {@code Registry.registerColumns}); each call returns a new list.
 */
public interface IColumnRegistrant extends IFunction<ViewContext, List<ColumnDescriptor>> {
}
