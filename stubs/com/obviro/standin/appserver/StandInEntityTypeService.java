// Stand-in for the application server's entity type service (IEntityTypeService): the entity types users define (an Adaptive CLI action's input), edited per session and kept in memory.
package com.obviro.standin.appserver;

import com.obviro.nvsi.adaptivecli.model.ACLIDTO;
import com.obviro.nvsi.inventory.entitytype.AttributeHierarchyNode;
import com.obviro.nvsi.inventory.entitytype.EntityTypeParams;
import com.obviro.nvsi.inventory.entitytype.IEntityTypeService;
import com.obviro.nvsi.transport.ReturnParams;
import com.obviro.nvsi.transport.SimpleModelParams;
import com.obviro.nvsi.transport.model.BeanObject;
import com.obviro.transport.attributes.Attribute;
import com.obviro.transport.attributes.AttributeProp;
import com.obviro.transport.attributes.DataType;
import com.obviro.transport.attributes.IAttribute;
import com.obviro.transport.attributes.type.ListAttribute;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.definitions.EntityType;
import com.obviro.transport.error.NVSError;
import com.obviro.transport.error.NVSErrorType;
import com.obviro.transport.layout.Layout;
import com.obviro.transport.layout.LayoutSection;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A type is an RCDSI-EntityTypeDefinition entity of {@link StandInInventory} (its name,
 * description, category and version, which the picker of an existing type lists) and, once saved,
 * a type of {@link StandInEntityTypes} named {@code UserType<n>}, with an attribute
 * {@code UserType<n>_Attr<m>} for each of its attribute definitions, labelled as defined. Each
 * session edits its own copy of a type (new, or the saved one); the copy becomes the type when the
 * Adaptive CLI action that takes it as input is saved. An attribute definition is a bean of the
 * attribute's name, label, description and data type (of the editor's New menu), the
 * valid values (code=label) of a coded value and the type a reference refers to.
 */
public class StandInEntityTypeService implements IEntityTypeService<BeanObject>
{
    static final String DEFINITION = "RCDSI-EntityTypeDefinition";
    private static final String D = DEFINITION + "_";
    private static final String A = "RCDSI-AttributeDefinition_";
    /**
     * The data types of the editor's New menu, by the name the definitions give them: as the Adaptive
     * CLI monitor reads it back (Integer, IP Address, else the type's own name) and the valid values
     * of a Coded Value are checked.
     */
    private static final Object[][] DATA_TYPES = { { DataType.BOOL, "Bool" }, { DataType.CODED_VALUE, "Coded Value" },
        { DataType.DATE, "Date" }, { DataType.DECIMAL, "Decimal" }, { DataType.IP, "IP Address" }, { DataType.INT, "Integer" },
        { DataType.LONG, "Long" }, { DataType.OWOID, "Owoid" }, { DataType.STRING, "String" } };

    private final StandInInventory store;
    private final StandInDSIWriteService write;
    /** The saved types, by oid. */
    private final Map<String, EntityType<BeanObject>> saved = new HashMap<String, EntityType<BeanObject>>();
    /** The copies being edited, by session and oid. */
    private final Map<String, EntityType<BeanObject>> edited = new HashMap<String, EntityType<BeanObject>>();
    /** The data type of each attribute made, by its name. */
    private final Map<String, DataType> dataTypes = new HashMap<String, DataType>();
    private long nextAttribute = 1;

    StandInEntityTypeService(StandInInventory store, StandInDSIWriteService write)
    {
        this.store = store;
        this.write = write;
    }

    public synchronized SimpleModelParams<EntityType<BeanObject>> createEntityType(String sessionId)
    {
        EntityType<BeanObject> type = new EntityType<BeanObject>();
        type.setOid(store.newOid(DEFINITION));
        type.setNew(true);
        type.setVersion(0);
        edited.put(key(sessionId, type.getOid()), type);
        return one(StandInDiscoveryService.copy(type));
    }

    /**
     * The saved type with its attributes in order; the session edits a copy of it from now on.
     */
    public synchronized EntityTypeParams<EntityType<BeanObject>, List<AttributeHierarchyNode>> getEntityTypeWithHierarchy(
        String sessionId, String entityTypeOid)
    {
        EntityType<BeanObject> type = saved(entityTypeOid);
        if (type == null)
        {
            EntityTypeParams<EntityType<BeanObject>, List<AttributeHierarchyNode>> p =
                new EntityTypeParams<EntityType<BeanObject>, List<AttributeHierarchyNode>>();
            p.setError(NVSError.create(NVSErrorType.NORESULTS, "There is no entity type " + entityTypeOid));
            return p;
        }
        edited.put(key(sessionId, entityTypeOid), StandInDiscoveryService.copy(type));
        return new EntityTypeParams<EntityType<BeanObject>, List<AttributeHierarchyNode>>(StandInDiscoveryService.copy(type),
            hierarchy(type));
    }

    /**
     * For each attribute of the type being edited, its label and its token in scripts (the label).
     */
    public synchronized Map<String, List<String>> getEntityTypeAttributeLabelMap(String sessionId, String entityTypeOid)
    {
        Map<String, List<String>> labels = new LinkedHashMap<String, List<String>>();
        EntityType<BeanObject> type = edited(sessionId, entityTypeOid);
        for (BeanObject a : type != null ? type.getAttributesAsList() : new ArrayList<BeanObject>())
            labels.put(a.getValue(A + "AttrName"), Arrays.asList(a.getValue(A + "Label"), a.getValue(A + "Label")));
        return labels;
    }

    public synchronized SimpleModelParams<AttributeHierarchyNode> getRefreshedAttributeHierarchyForCachedType(String sessionId,
        String entityTypeOid)
    {
        EntityType<BeanObject> type = edited(sessionId, entityTypeOid);
        if (type == null)
            return failed("There is no entity type " + entityTypeOid + " in edit");
        return new SimpleModelParams<AttributeHierarchyNode>(hierarchy(type));
    }

    public synchronized SimpleModelParams<BeanObject> getAttributeFromCache(String sessionId, String entityTypeOid,
        String attributeName)
    {
        EntityType<BeanObject> type = edited(sessionId, entityTypeOid);
        BeanObject a = type != null ? type.getAttribute(attributeName) : null;
        if (a == null)
            return failed("The entity type has no attribute " + attributeName);
        return one(StandInDiscoveryService.copy(a));
    }

    /**
     * A new attribute definition of the data type, with a name of its own; the type takes it
     * when it is updated.
     */
    public synchronized SimpleModelParams<BeanObject> createAttribute(String sessionId, String entityTypeOid, DataType type)
    {
        if (edited(sessionId, entityTypeOid) == null)
            return failed("There is no entity type " + entityTypeOid + " in edit");
        String name = typeName(entityTypeOid) + "_Attr" + nextAttribute++;
        dataTypes.put(name, type);
        BeanObject a = new BeanObject();
        a.setEntityType("RCDSI-AttributeDefinition");
        List<String> edits = new ArrayList<String>(Arrays.asList(A + "Label", A + "Description"));
        put(a, A + "AttrName", "Name", name);
        put(a, A + "Label", "Label", null).setProperty(AttributeProp.REQUIRED, true);
        put(a, A + "Description", "Description", null);
        put(a, A + "DataType", "Data Type", dataTypeName(type));
        if (type == DataType.CODED_VALUE)
        {
            list(a, A + "ValidValues", "Valid Values");
            edits.add(A + "ValidValues");
        }
        if (type == DataType.OWOID)
        {
            put(a, A + "ReferencedEntityType", "Reference Type", null);
            list(a, A + "ReferencedAttrNames", "Referenced Attributes");
        }
        a.setEditAttributeNames(edits);
        a.setLayout(new Layout().add(new LayoutSection("General", edits)));
        return one(a);
    }

    /**
     * Takes the attribute into the type being edited (new, or in place of the one of its name): it
     * needs a label no other attribute of the type has.
     */
    public synchronized SimpleModelParams<BeanObject> updateAttribute(String sessionId, String entityTypeOid, BeanObject attribute)
    {
        EntityType<BeanObject> type = edited(sessionId, entityTypeOid);
        String name = attribute != null ? attribute.getValue(A + "AttrName") : null;
        String label = attribute != null ? attribute.getValue(A + "Label") : null;
        if (type == null || name == null || !dataTypes.containsKey(name))
            return failed("There is no attribute " + name + " of an entity type in edit");
        if (label == null || label.trim().length() == 0)
            return failed("An attribute needs a label");
        for (BeanObject other : type.getAttributesAsList())
        {
            if (!name.equals(other.getValue(A + "AttrName")) && label.trim().equalsIgnoreCase(other.getValue(A + "Label")))
                return failed("The entity type has an attribute labelled " + label.trim());
        }
        BeanObject kept = StandInDiscoveryService.copy(attribute);
        kept.getAttribute(A + "Label").setValue(label.trim());
        kept.setIsReadOnlyView(false);
        type.addAttribute(kept);
        return one(StandInDiscoveryService.copy(kept));
    }

    public synchronized ReturnParams removeAttribute(String sessionId, String entityTypeOid, BeanObject attribute)
    {
        ReturnParams p = new ReturnParams(new ArrayList<BeanEntity>());
        EntityType<BeanObject> type = edited(sessionId, entityTypeOid);
        String name = attribute != null ? attribute.getValue(A + "AttrName") : null;
        if (type == null || type.getAttribute(name) == null)
            p.setError(NVSError.create(NVSErrorType.DELETE_FAILED, "The entity type has no attribute " + name));
        else
            type.deleteAttribute(name);
        return p;
    }

    public synchronized SimpleModelParams<BeanObject> moveAttributeUp(String sessionId, String entityTypeOid, String attributeName)
    {
        return move(sessionId, entityTypeOid, attributeName, -1);
    }

    public synchronized SimpleModelParams<BeanObject> moveAttributeDown(String sessionId, String entityTypeOid,
        String attributeName)
    {
        return move(sessionId, entityTypeOid, attributeName, 1);
    }

    public synchronized DataType getDataTypeForAttribute(String sessionId, String entityTypeOid, String attributeName)
    {
        return dataTypes.get(attributeName);
    }

    /**
     * Saves the copy of the action's input type the session edits (with the name, description and
     * category the action carries) as the type, a version up; the action then carries the saved
     * type, its hierarchy and the tokens of its attributes.
     * 
     * @return why the type cannot be saved, or null when it was
     */
    synchronized String save(String sessionId, ACLIDTO acli)
    {
        EntityType<BeanObject> given = acli.getSchemaModel();
        EntityType<BeanObject> type = edited(sessionId, acli.getSchemaOid());
        String name = given != null && given.getDisplayName() != null ? given.getDisplayName().trim() : "";
        if (type == null)
            return "There is no entity type " + acli.getSchemaOid();
        if (name.length() == 0)
            return "The input entity type needs a name";
        type.setDisplayName(name);
        type.setDescription(given.getDescription());
        type.setCategory(given.getCategory());
        type.setVersion(type.getVersion() != null ? type.getVersion() + 1 : 1);
        type.setNew(false);
        BeanEntity e = new BeanEntity();
        e.setEntityType(DEFINITION);
        e.setDomainId(StandInCall.domainId());
        put(e, "DisplayName", name);
        put(e, "Description", type.getDescription());
        put(e, "Category", type.getCategory());
        put(e, "Version", String.valueOf(type.getVersion()));
        put(e, "Name", typeName(type.getOid()));
        e.setEntityID(type.getOid());
        if (store.get(DEFINITION, type.getOid()) == null)
            store.insert(e);
        else
            store.save(e);
        declare(type);
        saved.put(type.getOid(), StandInDiscoveryService.copy(type));
        current(null, acli);
        return null;
    }

    /**
     * Gives the action the saved version of its input type, with its hierarchy and the tokens of
     * its attributes; the session (when given) edits that version from now on.
     */
    synchronized void current(String sessionId, ACLIDTO acli)
    {
        EntityType<BeanObject> type = saved(acli.getSchemaOid());
        if (type == null)
            return;
        if (sessionId != null)
            edited.put(key(sessionId, type.getOid()), StandInDiscoveryService.copy(type));
        acli.setSchemaModel(StandInDiscoveryService.copy(type));
        acli.setSchemaHierarchy(hierarchy(type));
        String prefix = typeName(type.getOid()) + "_";
        for (String attrName : new ArrayList<String>(acli.getAttribToLabelMap().keySet()))
        {
            if (attrName.startsWith(prefix))
                acli.getAttribToLabelMap().remove(attrName);
        }
        for (BeanObject a : type.getAttributesAsList())
            acli.getAttribToLabelMap().put(a.getValue(A + "AttrName"), a.getValue(A + "Label"));
    }

    /**
     * The input of an action of the saved type: an edit of a new entity of the type (an
     * attribute required when the required ones name it); null when there is no such type.
     */
    synchronized BeanObject input(String entityTypeOid, List<String> required)
    {
        if (saved(entityTypeOid) == null)
            return null;
        BeanObject input = write.createEntity(typeName(entityTypeOid));
        for (IAttribute a : input.getAttributes().values())
            a.setProperty(AttributeProp.REQUIRED, required.contains(a.getName()));
        return input;
    }

    /**
     * Makes the type one of {@link StandInEntityTypes}: its attributes in order, each of its data
     * type, label and valid values.
     */
    private void declare(EntityType<BeanObject> type)
    {
        String entityType = typeName(type.getOid());
        StringBuilder columns = new StringBuilder();
        for (BeanObject a : type.getAttributesAsList())
        {
            String name = a.getValue(A + "AttrName");
            DataType dataType = dataTypes.get(name);
            String reference = a.getValue(A + "ReferencedEntityType");
            columns.append(" *").append(name).append(':').append(dataType.name());
            if (dataType == DataType.OWOID && reference != null)
                columns.append(':').append(reference);
        }
        store.types().declareType(entityType, type.getDisplayName(), entityType + "_", columns.toString());
        for (BeanObject a : type.getAttributesAsList())
        {
            Map<String, String> valid = new LinkedHashMap<String, String>();
            Object values = a.getTypedValue(A + "ValidValues");
            for (Object v : values instanceof List ? (List<?>) values : new ArrayList<Object>())
            {
                String[] pair = String.valueOf(v).split("=", 2);
                valid.put(pair[0].trim(), pair.length > 1 ? pair[1].trim() : pair[0].trim());
            }
            store.types().describeAttribute(entityType, a.getValue(A + "AttrName"), a.getValue(A + "Label"), valid);
        }
    }

    private SimpleModelParams<BeanObject> move(String sessionId, String entityTypeOid, String attributeName, int by)
    {
        EntityType<BeanObject> type = edited(sessionId, entityTypeOid);
        List<BeanObject> attributes = type != null ? type.getAttributesAsList() : new ArrayList<BeanObject>();
        int i = 0;
        while (i < attributes.size() && !attributes.get(i).getValue(A + "AttrName").equals(attributeName))
            i++;
        if (i == attributes.size() || i + by < 0 || i + by >= attributes.size())
            return failed("The attribute " + attributeName + " cannot move");
        attributes.add(i + by, attributes.remove(i));
        type.getAttributes().clear();
        for (BeanObject a : attributes)
            type.addAttribute(a);
        return one(StandInDiscoveryService.copy(attributes.get(i + by)));
    }

    /**
     * The type's attributes as the top level of its hierarchy, in order.
     */
    private static List<AttributeHierarchyNode> hierarchy(EntityType<BeanObject> type)
    {
        List<AttributeHierarchyNode> nodes = new ArrayList<AttributeHierarchyNode>();
        for (BeanObject a : type.getAttributesAsList())
            nodes.add(new AttributeHierarchyNode(a.getValue(A + "Label"), a.getValue(A + "AttrName"), Boolean.FALSE, 1));
        return nodes;
    }

    /**
     * The saved type, while the store holds its definition.
     */
    private EntityType<BeanObject> saved(String oid)
    {
        return oid != null && store.get(DEFINITION, oid) != null ? saved.get(oid) : null;
    }

    /**
     * The copy of the type the session edits: one it made or opened, else the saved type.
     */
    private EntityType<BeanObject> edited(String sessionId, String oid)
    {
        EntityType<BeanObject> type = edited.get(key(sessionId, oid));
        if (type == null && saved(oid) != null)
        {
            type = StandInDiscoveryService.copy(saved(oid));
            edited.put(key(sessionId, oid), type);
        }
        return type;
    }

    private static String key(String sessionId, String oid)
    {
        return sessionId + "|" + oid;
    }

    /**
     * The name of the type of the definition oid ({@code RCDSI-EntityTypeDefinition::<n>}).
     */
    private static String typeName(String oid)
    {
        return "UserType" + oid.substring(oid.lastIndexOf(':') + 1);
    }

    private static String dataTypeName(DataType type)
    {
        for (Object[] t : DATA_TYPES)
        {
            if (t[0] == type)
                return (String) t[1];
        }
        return type != null ? type.name() : null;
    }

    private static IAttribute put(BeanObject bean, String name, String label, Serializable value)
    {
        Attribute a = StandInDSIWriteService.attribute(name, DataType.STRING, label, false, null);
        a.setValue(value);
        bean.getAttributes().put(name, a);
        return a;
    }

    private static void list(BeanObject bean, String name, String label)
    {
        ListAttribute a = new ListAttribute(name, DataType.STRING);
        a.setDisplayName(label);
        a.setValue(new ArrayList<Serializable>());
        bean.getAttributes().put(name, a);
    }

    private static void put(BeanEntity e, String name, String value)
    {
        e.getAttributes().put(D + name, StandInInventory.attribute(D + name, DataType.STRING, value));
    }

    private static <T> SimpleModelParams<T> one(T model)
    {
        List<T> list = new ArrayList<T>();
        list.add(model);
        return new SimpleModelParams<T>(list);
    }

    private static <T> SimpleModelParams<T> failed(String message)
    {
        SimpleModelParams<T> p = new SimpleModelParams<T>(new ArrayList<T>());
        p.setError(NVSError.create(NVSErrorType.VALIDATION, message));
        return p;
    }
}
