/*
 * Concrete tooltip over any IToolTipInfo. The private constructor makes create the only way to
 * build one, and create registers the instance under uniqueId so the display listener expression
 * resolves.
 */
package com.obviro.netview.ui.component.tooltip;

import com.obviro.netview.ui.util.ComponentRegistry;

@SuppressWarnings("restriction")
public class ToolTip extends AbstractToolTip<IToolTipInfo> {
    private ToolTip(String uniqueId, ITTDataSource<IToolTipInfo> dataSource) {
        super(uniqueId, dataSource);
    }
    
    public static ToolTip create(String uniqueId, ITTDataSource<IToolTipInfo> dataSource) {
        return (ToolTip)ComponentRegistry.register(uniqueId, new ToolTip(
                uniqueId, dataSource));
    }
}
