/*
 * Receives the editor's notifications: a selected or created schema, a refreshed map of attribute
 * labels, and a cleared schema.
 */
package com.obviro.netview.ui.component.rc.entitytype;

import com.obviro.transport.definitions.EntityType;

import java.util.List;
import java.util.Map;

public interface IETEConsumer {

    void entityTypeSchemaChanged(final Map<String, List<String>> attrLabelMap);

    void entityTypeSchemaCleared();

    void entityTypeSchemaSelected(final EntityType schema);

}
