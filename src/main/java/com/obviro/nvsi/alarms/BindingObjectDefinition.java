package com.obviro.nvsi.alarms;

import com.obviro.nvsi.alarms.IEventDefs.BindObjectCorrelationType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A binding object (varbind) of events: its oid, name, MIB and type, how it takes part in
 * correlation, and the binding objects mined (latent) with it.
 */
public class BindingObjectDefinition implements Serializable
{
    /**
     * A serialized instance written with a different value fails to deserialize, so change it only
     * when the serialized form changes incompatibly.
     */
    private static final long serialVersionUID = 1L;

    private String bindObjOid;
    private String name;
    private String description;
    private String mibName;
    private String type;
    /**
     * This is null until set; no default correlation type is applied here.
     */
    private BindObjectCorrelationType correlationType;
    private boolean forcedConversion;
    /**
     * This list starts empty rather than null. The setter stores whatever list it gets, null
     * included, and the getter returns the list itself, so callers share it and can change it in
     * place.
     */
    private List<String> mineVarBindObjects = new ArrayList<String>();

    public String getBindObjOid()
    {
        return bindObjOid;
    }

    public void setBindObjOid(String bindObjOid)
    {
        this.bindObjOid = bindObjOid;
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

    public String getMibName()
    {
        return mibName;
    }

    public void setMibName(String mibName)
    {
        this.mibName = mibName;
    }

    public String getType()
    {
        return type;
    }

    public void setType(String type)
    {
        this.type = type;
    }

    public BindObjectCorrelationType getCorrelationType()
    {
        return correlationType;
    }

    public void setCorrelationType(BindObjectCorrelationType correlationType)
    {
        this.correlationType = correlationType;
    }

    public boolean isForcedConversion()
    {
        return forcedConversion;
    }

    public void setForcedConversion(boolean forcedConversion)
    {
        this.forcedConversion = forcedConversion;
    }

    public List<String> getMineVarBindObjects()
    {
        return mineVarBindObjects;
    }

    public void setMineVarBindObjects(List<String> mineVarBindObjects)
    {
        this.mineVarBindObjects = mineVarBindObjects;
    }
}
