package com.obviro.transport.attributes.type;

import com.obviro.transport.attributes.Attribute;
import com.obviro.transport.attributes.DataType;
import com.obviro.transport.filter.Filter;

/**
 * The OID of another entity of a type; a filter can limit the entities to choose from.
 */
public class ReferenceOIDAttribute extends Attribute implements IReferenceOIDAttribute {

    private static final long serialVersionUID = 1L;

    /**
     * The type of the entities the OID may point to; null until set when the no-argument
     * constructor was used.
     */
    private String entityType;
    /**
     * Limits the entity selector to a sub-context; null means no limit.
     */
    private String contextEntityType;
    private Filter filterConstraint;

    public ReferenceOIDAttribute() {
        setType(DataType.OWOID);
    }

    public ReferenceOIDAttribute(String name, String entityType) {
        super(name, DataType.OWOID);
        this.entityType = entityType;
    }

    @Override
    public String getEntityType() {
        return entityType;
    }

    @Override
    public void setEntityType(String entityType) {
        this.entityType = entityType;
    }

    @Override
    public String getContextEntityType() {
        return contextEntityType;
    }

    public void setContextEntityType(String contextEntityType) {
        this.contextEntityType = contextEntityType;
    }

    @Override
    public boolean hasFilterConstraint() {
        return filterConstraint != null;
    }

    @Override
    public Filter getFilterContraint() {
        return filterConstraint;
    }

    /**
     * Null removes the filter, and hasFilterConstraint() then returns false.
     */
    public void setFilterConstraint(Filter filterConstraint) {
        this.filterConstraint = filterConstraint;
    }
}
