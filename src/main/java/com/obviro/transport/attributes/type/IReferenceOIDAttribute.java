package com.obviro.transport.attributes.type;

import com.obviro.transport.attributes.IAttribute;
import com.obviro.transport.filter.Filter;

/**
 * The OID of another entity; the choice can be limited by a filter.
 */
public interface IReferenceOIDAttribute extends IAttribute {

    /**
     * The type of the entities referred to.
     */
    String getEntityType();

    void setEntityType(String entityType);

    /**
     * The sub-context type the entity selector is limited to, or null.
     */
    String getContextEntityType();

    /**
     * True when getFilterContraint() has a filter that limits which entities can be chosen.
     */
    boolean hasFilterConstraint();

    Filter getFilterContraint();
}
