/*
 * Builds an entity tooltip component through a private constructor and a static factory, which
 * registers each new instance in the component registry under its unique id and returns what the
 * registry hands back.
 */
package com.obviro.netview.ui.component.rc.tooltip;

import com.obviro.netview.ui.component.tooltip.AbstractToolTip;
import com.obviro.netview.ui.component.tooltip.ITTDataSource;
import com.obviro.netview.ui.util.ComponentRegistry;

public class EntityToolTip extends AbstractToolTip<EntityToolTipInfo> {
    
    private EntityToolTip(String uniqueId, ITTDataSource<EntityToolTipInfo> dataSource) {
        super(uniqueId, dataSource);
    }

    public static EntityToolTip create(String uniqueId, ITTDataSource<EntityToolTipInfo> dataSource){
        // The value returned by register, not the freshly built instance, is what callers receive,
        // cast back to EntityToolTip.
        return (EntityToolTip) ComponentRegistry.register(uniqueId, new EntityToolTip(uniqueId, dataSource));
    }
}
