// Stand-in for the application server's inventory: one in-memory store of the entities of every type, by type and oid.
package com.obviro.standin.appserver;

import com.obviro.transport.attributes.DataType;
import com.obviro.transport.beans.BeanAttribute;
import com.obviro.transport.beans.BeanDateAttribute;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.filter.Filter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The entities saved through the stand-in's services, by entity type and oid, with the time each
 * last changed. It starts empty. A new entity gets the oid {@code <type>::<n>}. Entities go in
 * and out as copies, their values held in the data type the entity type gives each attribute.
 * Other stand-in services that keep inventory entities, or saved filters, keep them here.
 */
public class StandInInventory
{
    /** The entity type of the saved filters as entities. */
    static final String FILTER = "Filter";
    /**
     * The entity type whose entities are the entity types the stand-in knows, one each (the
     * server's entity-type records, which pickers of a type read): not stored, made from the
     * types' definitions when asked for.
     */
    static final String ENTITY_TYPE = "InvEntityType";
    /** The attribute names of the entity types as entities start with it followed by "_". */
    static final String ENTITY_TYPE_PREFIX = "com.obviro.redcell.rci.inventory.base.InvEntityTypeNPC";

    private final StandInEntityTypes types;
    /** Entities by type, then by oid, in the order they were first saved. */
    private final Map<String, Map<String, BeanEntity>> entities = new LinkedHashMap<String, Map<String, BeanEntity>>();
    /** The time (ms) each entity last changed, by oid. */
    private final Map<String, Long> changed = new HashMap<String, Long>();
    /** The time (ms) an entity of each type was last saved or deleted. */
    private final Map<String, Long> typeChanged = new HashMap<String, Long>();
    /** Saved filters by oid. */
    private final Map<String, Filter> filters = new HashMap<String, Filter>();
    private long nextOid = 1;

    public StandInInventory(StandInEntityTypes types)
    {
        this.types = types;
    }

    public StandInEntityTypes types()
    {
        return types;
    }

    /**
     * The kinds of a type, whose entities are found as entities of the type too: service templates
     * and policies are kinds of service, storage arrays kinds of managed equipment.
     */
    private static final Map<String, List<String>> KINDS = new HashMap<String, List<String>>();
    static
    {
        KINDS.put("SC_Service", Arrays.asList("SCTemplate", "SCPolicy", "SCPolicyTemplate", "SCPolicyService"));
        KINDS.put("EquipmentManager", Arrays.asList("STORAGE-StorageArray"));
    }

    /**
     * The entity, or null when the type (or one of its kinds) holds no entity of the oid.
     */
    public synchronized BeanEntity get(String entityType, String oid)
    {
        if (ENTITY_TYPE.equals(entityType))
            return entityTypeEntity(oid);
        Map<String, BeanEntity> ofType = entities.get(entityType);
        BeanEntity e = ofType != null && oid != null ? ofType.get(oid) : null;
        if (e == null && KINDS.containsKey(entityType))
        {
            e = get(oid);
            return e != null && KINDS.get(entityType).contains(e.getEntityType()) ? e : null;
        }
        return e != null ? copy(e) : null;
    }

    /**
     * The entity of the oid, of whatever type, or null.
     */
    public synchronized BeanEntity get(String oid)
    {
        if (oid != null && oid.startsWith(ENTITY_TYPE_PREFIX + "::"))
            return entityTypeEntity(oid);
        for (Map<String, BeanEntity> ofType : entities.values())
        {
            BeanEntity e = ofType.get(oid);
            if (e != null)
                return copy(e);
        }
        return null;
    }

    /**
     * The entities of the type, in the order they were first saved.
     */
    public synchronized List<BeanEntity> list(String entityType)
    {
        List<BeanEntity> list = new ArrayList<BeanEntity>();
        if (ENTITY_TYPE.equals(entityType))
        {
            for (String name : types.typeNames())
            {
                BeanEntity e = entityTypeEntity(ENTITY_TYPE_PREFIX + "::" + name);
                if (e != null)
                    list.add(e);
            }
            return list;
        }
        Map<String, BeanEntity> ofType = entities.get(entityType);
        if (ofType != null)
        {
            for (BeanEntity e : ofType.values())
                list.add(copy(e));
        }
        return list;
    }

    /**
     * The entity type of the oid ({@code <ENTITY_TYPE_PREFIX>::<type>}) as an entity: its label
     * as the name, the type and its category; null for a type the stand-in does not know (one
     * without attributes) and for the type of the entity types itself.
     */
    private BeanEntity entityTypeEntity(String oid)
    {
        String prefix = ENTITY_TYPE_PREFIX + "::";
        if (oid == null || !oid.startsWith(prefix))
            return null;
        String name = oid.substring(prefix.length());
        if (ENTITY_TYPE.equals(name) || !types.typeNames().contains(name))
            return null;
        BeanEntity e = new BeanEntity();
        e.setEntityType(ENTITY_TYPE);
        e.setEntityID(oid);
        String[][] values = { { "Name", types.typeLabel(name) }, { "InvEntityType", name },
            { "Category", StandInEntityTypes.CATEGORY } };
        for (String[] v : values)
        {
            String attr = ENTITY_TYPE_PREFIX + "_" + v[0];
            e.getAttributes().put(attr, attribute(attr, DataType.STRING, v[1]));
        }
        return e;
    }

    /**
     * The entity's name (the value of its type's name attribute), or its oid when it has none.
     */
    public String nameOf(BeanEntity e)
    {
        String attribute = types.nameAttribute(e.getEntityType());
        String name = attribute != null ? e.getValue(attribute) : null;
        return name != null ? name : e.getEntityID();
    }

    /**
     * Every entity held, type by type.
     */
    public synchronized List<BeanEntity> all()
    {
        List<BeanEntity> list = new ArrayList<BeanEntity>();
        for (String entityType : entities.keySet())
            list.addAll(list(entityType));
        return list;
    }

    /**
     * The entities that refer to the entity of the oid (an attribute holds its oid) and those it
     * refers to (it holds their oids), in the store's order; the entity itself is not among them.
     */
    public synchronized List<BeanEntity> related(String oid)
    {
        List<BeanEntity> related = new ArrayList<BeanEntity>();
        BeanEntity entity = oid != null ? get(oid) : null;
        if (entity == null)
            return related;
        for (Map<String, BeanEntity> ofType : entities.values())
        {
            for (BeanEntity e : ofType.values())
            {
                if (!oid.equals(e.getEntityID()) && (holds(e, oid) || holds(entity, e.getEntityID())))
                    related.add(copy(e));
            }
        }
        return related;
    }

    private static boolean holds(BeanEntity e, String value)
    {
        for (BeanAttribute a : e.getAttributes().values())
        {
            if (value.equals(a.getValue()))
                return true;
        }
        return false;
    }

    /**
     * Saves the entity: one without an oid is added under a new oid; one with an oid replaces the
     * values of the attributes it carries. The domain is kept from the first save.
     * 
     * @return the entity as stored
     * @throws IllegalArgumentException when it has no type, or an oid the type does not hold
     */
    public synchronized BeanEntity save(BeanEntity entity)
    {
        return save(entity, entity.getEntityType());
    }

    /**
     * Saves the entity as {@link #save(BeanEntity)} does; a new one gets the oid
     * {@code <oidPrefix>::<n>}.
     */
    public synchronized BeanEntity save(BeanEntity entity, String oidPrefix)
    {
        String entityType = entity.getEntityType();
        if (entityType == null || entityType.length() == 0)
            throw new IllegalArgumentException("An entity needs an entity type");
        Map<String, BeanEntity> ofType = ofType(entityType);
        BeanEntity stored;
        if (entity.getEntityID() == null)
        {
            stored = new BeanEntity();
            stored.setEntityType(entityType);
            stored.setEntityID(newOid(oidPrefix));
            stored.setDomainId(entity.getDomainId());
            ofType.put(stored.getEntityID(), stored);
        }
        else
        {
            stored = ofType.get(entity.getEntityID());
            if (stored == null)
                throw new IllegalArgumentException("There is no " + entityType + " " + entity.getEntityID());
        }
        for (BeanAttribute a : entity.getAttributes().values())
        {
            if (a == null || a.getName() == null)
                continue;
            DataType type = types.dataType(entityType, a.getName());
            if (type == null)
                type = a.getType() != null ? a.getType() : DataType.STRING;
            Object value = a.getTypedValue() != null ? a.getTypedValue() : a.getValue();
            stored.getAttributes().put(a.getName(), attribute(a.getName(), type, value));
        }
        stamp(stored, entity.getEntityID() == null);
        touch(stored);
        if (StandInPoolService.ALLOCATION.equals(entityType) || StandInPoolService.POOL.equals(entityType))
            StandInPoolService.usage(this);
        return copy(stored);
    }

    /**
     * @return when the entity of the oid last changed, or null when the store holds none
     */
    public synchronized Date changed(String oid)
    {
        Long t = changed.get(oid);
        return t != null ? new Date(t) : null;
    }

    /**
     * @return an oid no entity has, for a new entity the store holds once it is saved
     */
    public synchronized String newOid(String oidPrefix)
    {
        return oidPrefix + "::" + nextOid++;
    }

    /**
     * Saves a new entity under the oid it carries (as the server makes entities of fixed oids).
     * 
     * @return the entity as stored
     * @throws IllegalArgumentException when it has no type or no oid, or the oid is taken
     */
    public synchronized BeanEntity insert(BeanEntity entity)
    {
        if (entity.getEntityType() == null || entity.getEntityID() == null)
            throw new IllegalArgumentException("A new entity of a given oid needs a type and an oid");
        if (get(entity.getEntityID()) != null)
            throw new IllegalArgumentException("The oid " + entity.getEntityID() + " is taken");
        BeanEntity stored = new BeanEntity();
        stored.setEntityType(entity.getEntityType());
        stored.setEntityID(entity.getEntityID());
        stored.setDomainId(entity.getDomainId());
        ofType(entity.getEntityType()).put(stored.getEntityID(), stored);
        return save(entity);
    }

    private Map<String, BeanEntity> ofType(String entityType)
    {
        Map<String, BeanEntity> ofType = entities.get(entityType);
        if (ofType == null)
        {
            ofType = new LinkedHashMap<String, BeanEntity>();
            entities.put(entityType, ofType);
        }
        return ofType;
    }

    /**
     * @return false when the type holds no entity of the oid
     */
    public synchronized boolean delete(String entityType, String oid)
    {
        Map<String, BeanEntity> ofType = entities.get(entityType);
        BeanEntity removed = ofType != null ? ofType.remove(oid) : null;
        if (removed == null)
            return false;
        changed.remove(oid);
        typeChanged.put(entityType, System.currentTimeMillis());
        if (StandInPoolService.ALLOCATION.equals(entityType))
            StandInPoolService.usage(this);
        return true;
    }

    /**
     * True when an entity of the type was saved or deleted after the time (ms).
     */
    public synchronized boolean changedSince(String entityType, long since)
    {
        Long t = typeChanged.get(entityType);
        return t != null && t > since;
    }

    /**
     * True when the entity was saved after the time (ms).
     */
    public synchronized boolean changedSince(BeanEntity entity, long since)
    {
        Long t = changed.get(entity.getEntityID());
        return t != null && t > since;
    }

    /**
     * The saved filter of the oid, or null.
     */
    public synchronized Filter filter(String oid)
    {
        return oid != null ? filters.get(oid) : null;
    }

    /**
     * Every saved filter.
     */
    public synchronized List<Filter> filters()
    {
        return new ArrayList<Filter>(filters.values());
    }

    /**
     * Saves the filter, a new one (without an oid) under a new oid.
     * 
     * @return the oid
     */
    public synchronized String saveFilter(Filter filter)
    {
        if (filter.getFilterOID() == null)
            filter.setFilterOID(newOid("Filter"));
        filters.put(filter.getFilterOID(), filter);
        listFilter(filter);
        return filter.getFilterOID();
    }

    /**
     * @return false when no filter has the oid
     */
    public synchronized boolean deleteFilter(String oid)
    {
        if (oid == null || filters.remove(oid) == null)
            return false;
        delete(FILTER, oid);
        return true;
    }

    /**
     * Keeps the saved filter as a Filter entity under its oid too, so the DSI services list the
     * saved filters (e.g. to choose one).
     */
    private void listFilter(Filter filter)
    {
        BeanEntity e = new BeanEntity();
        e.setEntityType(FILTER);
        e.setEntityID(filter.getFilterOID());
        ofType(FILTER).put(e.getEntityID(), e);
        String[][] values = { { "Name", filter.getName() }, { "Description", filter.getDescription() },
            { "EntityType", filter.getEntityType() }, { "Owner", filter.getOwner() },
            { "Shared", String.valueOf(filter.isSharedFilter()) } };
        for (String[] v : values)
        {
            DataType type = types.dataType(FILTER, FILTER + "_" + v[0]);
            e.getAttributes().put(FILTER + "_" + v[0], attribute(FILTER + "_" + v[0], type != null ? type : DataType.STRING, v[1]));
        }
        touch(e);
    }

    /**
     * Where the type has them, a new entity gets its creation time and every save its time of
     * last change.
     */
    private void stamp(BeanEntity e, boolean isNew)
    {
        String name = types.nameAttribute(e.getEntityType());
        if (name == null || name.indexOf('_') < 0)
            return;
        String prefix = name.substring(0, name.lastIndexOf('_') + 1);
        Date now = new Date();
        if (isNew)
            stampValue(e, prefix + "Created", now);
        stampValue(e, prefix + "LastModified", now);
    }

    private void stampValue(BeanEntity e, String attrName, Object value)
    {
        DataType type = types.dataType(e.getEntityType(), attrName);
        if (type != null && (type == DataType.STRING || type == DataType.DATE || type == DataType.DATETIME))
            e.getAttributes().put(attrName, attribute(attrName, type, value));
    }

    private void touch(BeanEntity e)
    {
        long now = System.currentTimeMillis();
        changed.put(e.getEntityID(), now);
        typeChanged.put(e.getEntityType(), now);
    }

    /**
     * An attribute of the data type holding the value: text is read as that type, a value of
     * another class is kept as it is.
     */
    static BeanAttribute attribute(String name, DataType type, Object value)
    {
        BeanAttribute a = type == DataType.DATE || type == DataType.DATETIME ? new BeanDateAttribute() : new BeanAttribute();
        a.setName(name);
        a.setType(type.value());
        if (value instanceof String)
            a.setValue((String) value);
        else if (value == null || value instanceof Comparable)
            a.setTypedValue((Comparable<?>) value);
        else
            a.setValue(String.valueOf(value));
        return a;
    }

    static BeanEntity copy(BeanEntity e)
    {
        BeanEntity c = new BeanEntity();
        c.setEntityType(e.getEntityType());
        c.setEntityID(e.getEntityID());
        c.setDomainId(e.getDomainId());
        for (BeanAttribute a : e.getAttributes().values())
            c.getAttributes().put(a.getName(),
                attribute(a.getName(), a.getType() != null ? a.getType() : DataType.STRING, a.getTypedValue()));
        return c;
    }
}
