package com.obviro.nvsi.alarms;

import com.obviro.ddi.view.form.model.SelectionItem;
import com.obviro.nvsi.alarms.IEventDefs.EntityLookupType;
import com.obviro.nvsi.alarms.IEventDefs.EventBehavior;
import com.obviro.nvsi.alarms.IEventDefs.EventSeverity;
import com.obviro.nvsi.alarms.IEventDefs.ImpactPropagation;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * An event definition: the notification (trap) it defines, its texts and MIB, the severity,
 * behavior and impact of its events, how their entity is looked up, its varbinds (by how they
 * come to the event: oid to name), its correlations, and for an extension (a child definition
 * of a parent's notification, keyed by varbind values) its extension key and bindings.
 */
public class EventDefinition implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String entityId;
    private String notificationOid;
    private String name;
    private String description;
    private String advisory;
    private String mibName;
    private String mibText;
    private String parentName;
    private EventSeverity severity;
    private EventBehavior behavior;
    private ImpactPropagation resourcePropagation;
    private ImpactPropagation servicePropagation;
    private boolean serviceAffecting;
    private EntityLookupType entityLookupType;
    private String varBindForLookup;
    private String extensionKey;
    private boolean newExtension;
    private boolean parent;
    private List<String> parentExtensionBindings = new ArrayList<String>();
    /**
     * These selection lists are exposed and replaced as they are, like the other collections here;
     * nothing copies them.
     */
    private List<SelectionItem> extBindingSelections = new ArrayList<SelectionItem>();
    private List<SelectionItem> keyBindingSelections = new ArrayList<SelectionItem>();
    /**
     * The three varbind maps are keyed by oid with the name as value. They start empty, but their
     * setters accept null, which getVarBindsAllTypes tolerates.
     */
    private Map<String, String> varBindsInTrapPayload = new HashMap<String, String>();
    private Map<String, String> varBindsCriticalMined = new HashMap<String, String>();
    private Map<String, String> varBindsLatentMined = new HashMap<String, String>();
    private List<String> correlatedEvents = new ArrayList<String>();
    private List<ParentChildCorrelationData> correlatedParentData = new ArrayList<ParentChildCorrelationData>();

    /**
     * All varbinds of the definition (oid to name), whatever way they come to the event.
     */
    public Map<String, String> getVarBindsAllTypes()
    {
        // LinkedHashMap keeps the order of the puts: payload, then critical-mined, then
        // latent-mined. putAll overwrites, so an oid found in more than one map keeps the last
        // name. For example, an oid named "a" in the payload and "b" in latent ends up as "b".
        Map<String, String> all = new LinkedHashMap<String, String>();
        putAll(all, varBindsInTrapPayload);
        putAll(all, varBindsCriticalMined);
        putAll(all, varBindsLatentMined);
        // This is a new map on each call, so changing it does not change the definition.
        return all;
    }

    private static void putAll(Map<String, String> to, Map<String, String> from)
    {
        // The setters may store null maps, so a null source adds nothing instead of throwing.
        if (from != null)
        {
            to.putAll(from);
        }
    }

    /**
     * The oids of the parent event definitions, in order.
     */
    public List<String> getCorrelatedParentEventDefOids()
    {
        // This never returns null: the list is empty when there are no correlations or the list
        // was set to null. Each entry must be non-null; a null oid is added as null.
        List<String> oids = new ArrayList<String>();
        if (correlatedParentData != null)
        {
            for (ParentChildCorrelationData data : correlatedParentData)
            {
                oids.add(data.getNotificationTypeOID());
            }
        }
        return oids;
    }

    /**
     * The correlation with the parent event definition of the oid, or null.
     */
    public ParentChildCorrelationData getCorrelatedParentDataByOid(String oid)
    {
        // A null oid or list gives null. The first match is returned.
        // addParentChildCorrelationData keeps one entry per oid, but the setter can bring in
        // duplicates.
        if (correlatedParentData != null && oid != null)
        {
            for (ParentChildCorrelationData data : correlatedParentData)
            {
                if (oid.equals(data.getNotificationTypeOID()))
                {
                    return data;
                }
            }
        }
        return null;
    }

    /**
     * Adds the correlation, replacing one with the same parent.
     */
    public void addParentChildCorrelationData(ParentChildCorrelationData data)
    {
        // The setter can leave the list null, so it is recreated before adding.
        if (correlatedParentData == null)
        {
            correlatedParentData = new ArrayList<ParentChildCorrelationData>();
        }
        // Removing first keeps at most one correlation per parent oid. The replacement goes to the
        // end, so replacing a parent moves it last in getCorrelatedParentEventDefOids. A null data
        // throws here. With a null oid nothing is removed, so entries with a null oid can pile up.
        removeCorrelatedParentEventDef(data.getNotificationTypeOID());
        correlatedParentData.add(data);
    }

    /**
     * Removes the correlation with the parent event definition of the oid.
     */
    public void removeCorrelatedParentEventDef(String oid)
    {
        if (correlatedParentData != null && oid != null)
        {
            // Removing through the iterator avoids a ConcurrentModificationException, and every
            // entry with the oid is removed, not just the first.
            for (Iterator<ParentChildCorrelationData> it = correlatedParentData.iterator(); it.hasNext();)
            {
                if (oid.equals(it.next().getNotificationTypeOID()))
                {
                    it.remove();
                }
            }
        }
    }

    public String getEntityId()
    {
        return entityId;
    }

    public void setEntityId(String entityId)
    {
        this.entityId = entityId;
    }

    public String getNotificationOid()
    {
        return notificationOid;
    }

    public void setNotificationOid(String notificationOid)
    {
        this.notificationOid = notificationOid;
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

    public String getAdvisory()
    {
        return advisory;
    }

    public void setAdvisory(String advisory)
    {
        this.advisory = advisory;
    }

    public String getMibName()
    {
        return mibName;
    }

    public void setMibName(String mibName)
    {
        this.mibName = mibName;
    }

    public String getMibText()
    {
        return mibText;
    }

    public void setMibText(String mibText)
    {
        this.mibText = mibText;
    }

    public String getParentName()
    {
        return parentName;
    }

    public void setParentName(String parentName)
    {
        this.parentName = parentName;
    }

    public EventSeverity getSeverity()
    {
        return severity;
    }

    public void setSeverity(EventSeverity severity)
    {
        this.severity = severity;
    }

    public EventBehavior getBehavior()
    {
        return behavior;
    }

    public void setBehavior(EventBehavior behavior)
    {
        this.behavior = behavior;
    }

    public ImpactPropagation getResourcePropagation()
    {
        return resourcePropagation;
    }

    public void setResourcePropagation(ImpactPropagation resourcePropagation)
    {
        this.resourcePropagation = resourcePropagation;
    }

    public ImpactPropagation getServicePropagation()
    {
        return servicePropagation;
    }

    public void setServicePropagation(ImpactPropagation servicePropagation)
    {
        this.servicePropagation = servicePropagation;
    }

    public boolean isServiceAffecting()
    {
        return serviceAffecting;
    }

    public void setServiceAffecting(boolean serviceAffecting)
    {
        this.serviceAffecting = serviceAffecting;
    }

    public EntityLookupType getEntityLookupType()
    {
        return entityLookupType;
    }

    public void setEntityLookupType(EntityLookupType entityLookupType)
    {
        this.entityLookupType = entityLookupType;
    }

    public String getVarBindForLookup()
    {
        return varBindForLookup;
    }

    public void setVarBindForLookup(String varBindForLookup)
    {
        this.varBindForLookup = varBindForLookup;
    }

    public String getExtensionKey()
    {
        return extensionKey;
    }

    public void setExtensionKey(String extensionKey)
    {
        this.extensionKey = extensionKey;
    }

    public boolean isNewExtension()
    {
        return newExtension;
    }

    public void setNewExtension(boolean newExtension)
    {
        this.newExtension = newExtension;
    }

    public boolean isParent()
    {
        return parent;
    }

    public void setParent(boolean parent)
    {
        this.parent = parent;
    }

    public List<String> getParentExtensionBindings()
    {
        return parentExtensionBindings;
    }

    public void setParentExtensionBindings(List<String> parentExtensionBindings)
    {
        this.parentExtensionBindings = parentExtensionBindings;
    }

    public List<SelectionItem> getExtBindingSelections()
    {
        return extBindingSelections;
    }

    public void setExtBindingSelections(List<SelectionItem> extBindingSelections)
    {
        this.extBindingSelections = extBindingSelections;
    }

    public List<SelectionItem> getKeyBindingSelections()
    {
        return keyBindingSelections;
    }

    public void setKeyBindingSelections(List<SelectionItem> keyBindingSelections)
    {
        this.keyBindingSelections = keyBindingSelections;
    }

    public Map<String, String> getVarBindsInTrapPayload()
    {
        return varBindsInTrapPayload;
    }

    public void setVarBindsInTrapPayload(Map<String, String> varBindsInTrapPayload)
    {
        this.varBindsInTrapPayload = varBindsInTrapPayload;
    }

    public Map<String, String> getVarBindsCriticalMined()
    {
        return varBindsCriticalMined;
    }

    public void setVarBindsCriticalMined(Map<String, String> varBindsCriticalMined)
    {
        this.varBindsCriticalMined = varBindsCriticalMined;
    }

    public Map<String, String> getVarBindsLatentMined()
    {
        return varBindsLatentMined;
    }

    public void setVarBindsLatentMined(Map<String, String> varBindsLatentMined)
    {
        this.varBindsLatentMined = varBindsLatentMined;
    }

    public List<String> getCorrelatedEvents()
    {
        return correlatedEvents;
    }

    public void setCorrelatedEvents(List<String> correlatedEvents)
    {
        this.correlatedEvents = correlatedEvents;
    }

    public List<ParentChildCorrelationData> getCorrelatedParentData()
    {
        return correlatedParentData;
    }

    public void setCorrelatedParentData(List<ParentChildCorrelationData> correlatedParentData)
    {
        this.correlatedParentData = correlatedParentData;
    }
}
