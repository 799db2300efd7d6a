// Stand-in for the application server's editor of user-defined entity types (IEntityTypeService): the attribute schemas of Adaptive CLI actions, made and edited in memory.
package com.obviro.standin.appserver;

import com.obviro.nvsi.inventory.entitytype.AttributeHierarchyNode;
import com.obviro.nvsi.inventory.entitytype.EntityTypeParams;
import com.obviro.nvsi.inventory.entitytype.IEntityTypeService;
import com.obviro.nvsi.transport.ReturnParams;
import com.obviro.nvsi.transport.SimpleModelParams;
import com.obviro.nvsi.transport.model.BeanObject;
import com.obviro.transport.attributes.Attribute;
import com.obviro.transport.attributes.DataType;
import com.obviro.transport.attributes.IAttribute;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.definitions.EntityType;
import com.obviro.transport.error.NVSError;
import com.obviro.transport.error.NVSErrorType;
import com.obviro.transport.layout.Layout;
import com.obviro.transport.layout.LayoutSection;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The entity types users define: the attribute schema an Adaptive CLI action extracts values into
 * (the Attributes tab of its editor). A type is made here and edited attribute by attribute; it is
 * saved with the action that holds it ({@link StandInAdaptiveCLIService}), and a type not edited
 * since is read from there. An attribute definition has a name (its id), a label, a data type
 * (chosen when it is made) and a description.
 */
public class StandInEntityTypeService implements IEntityTypeService<BeanObject>
{
    static final String TYPE = "RCDSI-EntityTypeDefinition";
    static final String ATTRIBUTE = "RCDSI-AttributeDefinition";
    static final String A = ATTRIBUTE + "_";
    private static final String NAME = A + "AttrName";
    private static final String LABEL = A + "Label";
    private static final String DATA_TYPE = A + "DataType";
    private static final String DESCRIPTION = A + "Description";

    private final StandInInventory store;
    private final StandInAdaptiveCLIService actions;
    /** The types being edited, by oid. */
    private final Map<String, EntityType<BeanObject>> edited = new HashMap<String, EntityType<BeanObject>>();
    /** Attributes made and not saved yet, by type oid and then by name. */
    private final Map<String, Map<String, BeanObject>> drafts = new HashMap<String, Map<String, BeanObject>>();

    StandInEntityTypeService(StandInInventory store, StandInAdaptiveCLIService actions)
    {
        this.store = store;
        this.actions = actions;
    }

    public synchronized SimpleModelParams<EntityType<BeanObject>> createEntityType(String sessionId)
    {
        EntityType<BeanObject> type = new EntityType<BeanObject>();
        type.setOid(store.newOid(TYPE));
        type.setNew(true);
        type.setVersion(1);
        edited.put(type.getOid(), type);
        return one(StandInDiscoveryService.copy(type));
    }

    public synchronized EntityTypeParams<EntityType<BeanObject>, List<AttributeHierarchyNode>> getEntityTypeWithHierarchy(
        String sessionId, String entityTypeOid)
    {
        EntityType<BeanObject> type = type(entityTypeOid);
        EntityTypeParams<EntityType<BeanObject>, List<AttributeHierarchyNode>> p =
            new EntityTypeParams<EntityType<BeanObject>, List<AttributeHierarchyNode>>();
        if (type == null)
            p.setError(NVSError.create(NVSErrorType.GET_FAILED, "There is no entity type " + entityTypeOid));
        else
        {
            p.setModel(StandInDiscoveryService.copy(type));
            p.setHierarchy(hierarchy(type));
        }
        return p;
    }

    /**
     * The label of each attribute of the type and the token that stands for it in scripts (its
     * label, as the labels of the target's attributes are), by name.
     */
    public synchronized Map<String, List<String>> getEntityTypeAttributeLabelMap(String sessionId, String entityTypeOid)
    {
        Map<String, List<String>> labels = new LinkedHashMap<String, List<String>>();
        EntityType<BeanObject> type = type(entityTypeOid);
        for (BeanObject a : type != null ? type.getAttributesAsList() : new ArrayList<BeanObject>())
            labels.put(a.getValue(NAME), new ArrayList<String>(Arrays.asList(a.getValue(LABEL), a.getValue(LABEL))));
        return labels;
    }

    public synchronized SimpleModelParams<AttributeHierarchyNode> getRefreshedAttributeHierarchyForCachedType(
        String sessionId, String entityTypeOid)
    {
        EntityType<BeanObject> type = type(entityTypeOid);
        if (type == null)
            return failed("There is no entity type " + entityTypeOid);
        return new SimpleModelParams<AttributeHierarchyNode>(hierarchy(type));
    }

    public synchronized SimpleModelParams<BeanObject> getAttributeFromCache(String sessionId, String entityTypeOid,
        String attributeName)
    {
        BeanObject a = attribute(entityTypeOid, attributeName);
        return a != null ? one(StandInDiscoveryService.copy(a)) : this.<BeanObject> failed("There is no attribute "
            + attributeName);
    }

    /**
     * A new attribute of the data type, named Attribute1, Attribute2, ... (the first name the type
     * does not have); it becomes one of the type's when it is saved.
     */
    public synchronized SimpleModelParams<BeanObject> createAttribute(String sessionId, String entityTypeOid, DataType type)
    {
        EntityType<BeanObject> t = type(entityTypeOid);
        if (t == null || type == null)
            return failed("There is no entity type " + entityTypeOid);
        int n = 1;
        while (attribute(entityTypeOid, "Attribute" + n) != null)
            n++;
        BeanObject a = new BeanObject();
        a.setEntityType(ATTRIBUTE);
        a.setEntityID(store.newOid(ATTRIBUTE));
        Map<String, IAttribute> values = new LinkedHashMap<String, IAttribute>();
        put(values, NAME, "Name", "Attribute" + n, true);
        put(values, LABEL, "Label", "Attribute " + n, true);
        put(values, DATA_TYPE, "Data Type", typeName(type), false);
        put(values, DESCRIPTION, "Description", null, false);
        a.setAttributes(values);
        a.setEditAttributeNames(new ArrayList<String>(Arrays.asList(NAME, LABEL, DESCRIPTION)));
        a.setLayout(new Layout().add(new LayoutSection(null, new ArrayList<String>(values.keySet()))));
        drafts(entityTypeOid).put(a.getValue(NAME), a);
        return one(StandInDiscoveryService.copy(a));
    }

    /**
     * Keeps the attribute in the type, in place of the one it was: it needs a name of letters,
     * digits and underscores, starting with a letter, that no other attribute of the type has, and
     * a label. The name is set when the attribute is first saved.
     */
    public synchronized SimpleModelParams<BeanObject> updateAttribute(String sessionId, String entityTypeOid,
        BeanObject attribute)
    {
        EntityType<BeanObject> type = type(entityTypeOid);
        if (type == null || attribute == null)
            return failed("There is no entity type " + entityTypeOid);
        String name = attribute.getValue(NAME) != null ? attribute.getValue(NAME).trim() : "";
        String label = attribute.getValue(LABEL) != null ? attribute.getValue(LABEL).trim() : "";
        if (!name.matches("[A-Za-z][A-Za-z0-9_]*"))
            return failed("An attribute name starts with a letter and holds letters, digits and underscores: " + name);
        if (label.length() == 0)
            return failed("The attribute " + name + " needs a label");
        BeanObject other = attribute(entityTypeOid, name);
        if (other != null && !other.getEntityID().equals(attribute.getEntityID()))
            return failed("The entity type has an attribute named " + name);
        // in its place, under its (new) name
        Map<String, BeanObject> kept = new LinkedHashMap<String, BeanObject>();
        boolean placed = false;
        BeanObject saved = StandInDiscoveryService.copy(attribute);
        saved.getAttribute(NAME).setValue(name);
        saved.getAttribute(LABEL).setValue(label);
        // once saved, its name is its id
        saved.setEditAttributeNames(new ArrayList<String>(Arrays.asList(LABEL, DESCRIPTION)));
        for (BeanObject a : type.getAttributesAsList())
        {
            boolean same = a.getEntityID() != null && a.getEntityID().equals(attribute.getEntityID());
            kept.put(same ? name : a.getValue(NAME), same ? saved : a);
            placed |= same;
        }
        if (!placed)
            kept.put(name, saved);
        type.getAttributes().clear();
        type.getAttributes().putAll(kept);
        drafts(entityTypeOid).values().removeIf(d -> d.getEntityID().equals(attribute.getEntityID()));
        return one(StandInDiscoveryService.copy(saved));
    }

    public synchronized ReturnParams removeAttribute(String sessionId, String entityTypeOid, BeanObject attribute)
    {
        EntityType<BeanObject> type = type(entityTypeOid);
        ReturnParams p = new ReturnParams(new ArrayList<BeanEntity>());
        String name = attribute != null ? attribute.getValue(NAME) : null;
        if (type == null || type.getAttribute(name) == null)
            p.setError(NVSError.create(NVSErrorType.DELETE_FAILED, "There is no attribute " + name));
        else
            type.deleteAttribute(name);
        return p;
    }

    public synchronized SimpleModelParams<BeanObject> moveAttributeUp(String sessionId, String entityTypeOid,
        String attributeName)
    {
        return move(entityTypeOid, attributeName, -1);
    }

    public synchronized SimpleModelParams<BeanObject> moveAttributeDown(String sessionId, String entityTypeOid,
        String attributeName)
    {
        return move(entityTypeOid, attributeName, 1);
    }

    /**
     * The data type of the attribute (saved or just made); null when there is none.
     */
    public synchronized DataType getDataTypeForAttribute(String sessionId, String entityTypeOid, String attributeName)
    {
        BeanObject a = attribute(entityTypeOid, attributeName);
        return a != null ? dataType(a.getValue(DATA_TYPE)) : null;
    }

    /**
     * The hierarchy of a type: its attributes in their order, each under the root.
     */
    static List<AttributeHierarchyNode> hierarchy(EntityType<BeanObject> type)
    {
        List<AttributeHierarchyNode> nodes = new ArrayList<AttributeHierarchyNode>();
        for (BeanObject a : type != null ? type.getAttributesAsList() : new ArrayList<BeanObject>())
            nodes.add(new AttributeHierarchyNode(a.getValue(LABEL), a.getValue(NAME), Boolean.FALSE, Integer.valueOf(1)));
        return nodes;
    }

    /**
     * The name of a data type as attribute definitions hold it (as the Adaptive CLI monitor reads
     * it back: Integer, IP Address, else the type's own name).
     */
    private static String typeName(DataType type)
    {
        if (type == DataType.INT)
            return "Integer";
        if (type == DataType.IP)
            return "IP Address";
        String name = type.name().replace('_', ' ').toLowerCase();
        StringBuilder sb = new StringBuilder();
        for (String word : name.split(" "))
            sb.append(sb.length() > 0 ? " " : "").append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        return sb.toString();
    }

    private static DataType dataType(String name)
    {
        for (DataType t : DataType.values())
        {
            if (typeName(t).equals(name))
                return t;
        }
        return null;
    }

    private SimpleModelParams<BeanObject> move(String entityTypeOid, String attributeName, int by)
    {
        EntityType<BeanObject> type = type(entityTypeOid);
        List<BeanObject> list = type != null ? type.getAttributesAsList() : new ArrayList<BeanObject>();
        int i = 0;
        while (i < list.size() && !list.get(i).getValue(NAME).equals(attributeName))
            i++;
        if (i == list.size() || i + by < 0 || i + by >= list.size())
            return failed("The attribute " + attributeName + " cannot move there");
        list.add(i + by, list.remove(i));
        type.getAttributes().clear();
        for (BeanObject a : list)
            type.addAttribute(a);
        return one(StandInDiscoveryService.copy(list.get(i + by)));
    }

    /**
     * The type as edited here, or as the Adaptive CLI action that holds it was saved; null when
     * there is none.
     */
    private EntityType<BeanObject> type(String oid)
    {
        if (oid == null)
            return null;
        if (!edited.containsKey(oid))
        {
            @SuppressWarnings("unchecked")
            EntityType<BeanObject> saved = (EntityType<BeanObject>) actions.schema(oid);
            if (saved == null)
                return null;
            edited.put(oid, saved);
        }
        return edited.get(oid);
    }

    private BeanObject attribute(String typeOid, String name)
    {
        EntityType<BeanObject> type = type(typeOid);
        if (type == null || name == null)
            return null;
        return type.getAttribute(name) != null ? type.getAttribute(name) : drafts(typeOid).get(name);
    }

    private Map<String, BeanObject> drafts(String typeOid)
    {
        if (!drafts.containsKey(typeOid))
            drafts.put(typeOid, new HashMap<String, BeanObject>());
        return drafts.get(typeOid);
    }

    private static void put(Map<String, IAttribute> values, String name, String label, String value, boolean required)
    {
        Attribute a = StandInDSIWriteService.attribute(name, DataType.STRING, label, required, null);
        a.setValue(value);
        values.put(name, a);
    }

    private static <T> SimpleModelParams<T> one(T value)
    {
        return new SimpleModelParams<T>(new ArrayList<T>(Arrays.asList(value)));
    }

    private static <T> SimpleModelParams<T> failed(String message)
    {
        SimpleModelParams<T> p = new SimpleModelParams<T>(new ArrayList<T>());
        p.setError(NVSError.create(NVSErrorType.VALIDATION, message));
        return p;
    }
}
