package com.obviro.transport.attributes.type;

/**
 * A script held as text, run by entities of the script entity type against targets of the
 * target entity type.
 */
public interface IScriptAttribute extends IStringAttribute {

    /**
     * The type of the entities that run the script.
     */
    String getScriptEntityType();

    /**
     * The type of the entities the script is run against.
     */
    String getTargetEntityType();
}
