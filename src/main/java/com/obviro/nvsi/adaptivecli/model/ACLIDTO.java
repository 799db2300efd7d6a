package com.obviro.nvsi.adaptivecli.model;

import com.obviro.nvsi.inventory.entitytype.AttributeHierarchyNode;
import com.obviro.transport.definitions.EntityType;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * An adaptive CLI action as it is edited: its definition, its target, its scripts and the schema
 * of the attributes it takes, with the token each attribute has in a script. An action not saved
 * yet has no task definition oid.
 */
@SuppressWarnings("rawtypes")
public class ACLIDTO implements Serializable
{
    /**
     * Serialized copies written with another value cannot be read back, so keep it unless the form
     * is meant to change.
     */
    private static final long serialVersionUID = 1L;

    private String oid;
    /**
     * Only this field decides isNew. It stays null until the action is saved, even when oid is
     * set.
     */
    private String taskDefOid;
    private String name;
    private String description;
    /**
     * A new action defaults to a SHOW action against EQUIPMENT_MGR, whose entity type is
     * EquipmentManager.
     */
    private ACLIType type = ACLIType.SHOW;
    private ACLITarget targetType = ACLITarget.EQUIPMENT_MGR;
    private String exportFile;
    private boolean exportOverwrite;
    private boolean batchEnabled;
    /**
     * Held as text; no date parsing happens in this class.
     */
    private String lastRunDate;
    /**
     * Null until set. Unlike the lists of ScriptDTO, there is no empty default.
     */
    private List<ScriptDTO> scripts;
    private String schemaOid;
    private EntityType schemaModel;
    private List<AttributeHierarchyNode> schemaHierarchy;
    /**
     * Starts empty. setAttribToLabelMap may still store null, which the getter then replaces.
     */
    private Map<String, String> attribToLabelMap = new HashMap<String, String>();

    public String getOid()
    {
        return oid;
    }

    public void setOid(String oid)
    {
        this.oid = oid;
    }

    public String getTaskDefOid()
    {
        return taskDefOid;
    }

    public void setTaskDefOid(String taskDefOid)
    {
        this.taskDefOid = taskDefOid;
    }

    /**
     * An action with an oid but no task definition oid still counts as new.
     */
    public boolean isNew()
    {
        return taskDefOid == null;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public ACLIType getType()
    {
        return type;
    }

    public void setType(ACLIType type)
    {
        this.type = type;
    }

    public ACLITarget getTargetType()
    {
        return targetType;
    }

    public void setTargetType(ACLITarget targetType)
    {
        this.targetType = targetType;
    }

    public String getExportFile()
    {
        return exportFile;
    }

    public void setExportFile(String exportFile)
    {
        this.exportFile = exportFile;
    }

    public boolean isExportOverwrite()
    {
        return exportOverwrite;
    }

    public void setExportOverwrite(boolean exportOverwrite)
    {
        this.exportOverwrite = exportOverwrite;
    }

    public boolean isBatchEnabled()
    {
        return batchEnabled;
    }

    public void setBatchEnabled(boolean batchEnabled)
    {
        this.batchEnabled = batchEnabled;
    }

    public String getLastRunDate()
    {
        return lastRunDate;
    }

    public void setLastRunDate(String lastRunDate)
    {
        this.lastRunDate = lastRunDate;
    }

    public List<ScriptDTO> getScripts()
    {
        return scripts;
    }

    public void setScripts(List<ScriptDTO> scripts)
    {
        this.scripts = scripts;
    }

    public String getSchemaOid()
    {
        return schemaOid;
    }

    public void setSchemaOid(String schemaOid)
    {
        this.schemaOid = schemaOid;
    }

    public EntityType getSchemaModel()
    {
        return schemaModel;
    }

    public void setSchemaModel(EntityType schemaModel)
    {
        this.schemaModel = schemaModel;
    }

    public List<AttributeHierarchyNode> getSchemaHierarchy()
    {
        return schemaHierarchy;
    }

    public void setSchemaHierarchy(List<AttributeHierarchyNode> schemaHierarchy)
    {
        this.schemaHierarchy = schemaHierarchy;
    }

    /**
     * The token of each attribute the scripts can use, by attribute name.
     */
    public Map<String, String> getAttribToLabelMap()
    {
        // A null can come from the setter, or from a serialized form that lacks the field, since
        // field initializers do not run on deserialization. Callers always get a map they can add
        // to.
        if (attribToLabelMap == null)
            attribToLabelMap = new HashMap<String, String>();
        return attribToLabelMap;
    }

    public void setAttribToLabelMap(Map<String, String> attribToLabelMap)
    {
        this.attribToLabelMap = attribToLabelMap;
    }

    /**
     * True when the action has an attribute schema with attributes.
     */
    public boolean hasAttributes()
    {
        // A null schema, a null attribute list and an empty list all count as no attributes.
        return schemaModel != null && schemaModel.getAttributes() != null && !schemaModel.getAttributes().isEmpty();
    }
}
