package com.obviro.nvcore.registry.functions;

import com.obviro.nvcore.config.manager.columns.ColumnDescriptor;
import com.obviro.nvcore.function.IFunction;

import java.util.List;

/**
 * Gives the generic columns of any entity type, from its metadata.
 */
public interface IGlobalColumnRegistrant extends IFunction<String, List<ColumnDescriptor>> {

    /**
     * Limits the next results to these attributes, in this order; null or empty for no limit.
     */
    void setIncludes(List<String> includeOnly);
}
