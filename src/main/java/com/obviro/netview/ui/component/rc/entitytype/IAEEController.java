/*
 * Callback contract for loading a newly created entity type into the attribute editor and for
 * reacting to a hierarchy node being selected.
 */
package com.obviro.netview.ui.component.rc.entitytype;

import com.obviro.nvsi.inventory.entitytype.AttributeHierarchyNode;
import com.obviro.transport.beans.IBeanEntity;
import com.obviro.transport.definitions.EntityType;

public interface IAEEController<T extends IBeanEntity> {

    void loadNewType(EntityType<T> model);

    void nodeSelected(AttributeHierarchyNode node);
}
