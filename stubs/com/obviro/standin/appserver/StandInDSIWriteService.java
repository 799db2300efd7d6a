// Stand-in for the application server's inventory write service (IDSIWriteService): edit sessions on the entities of the stand-in's store.
package com.obviro.standin.appserver;

import com.obviro.nvsi.inventory.dsi.IBOCreateParams;
import com.obviro.nvsi.inventory.dsi.IDSIWriteService;
import com.obviro.nvsi.inventory.model.ClassIdentifierDTO;
import com.obviro.nvsi.transport.exception.NVServiceException;
import com.obviro.nvsi.transport.model.BeanObject;
import com.obviro.nvsi.transport.model.BeanObjectDelta;
import com.obviro.transport.attributes.Attribute;
import com.obviro.transport.attributes.AttributeProp;
import com.obviro.transport.attributes.DataType;
import com.obviro.transport.attributes.IAttribute;
import com.obviro.transport.attributes.IAttributeValidationError;
import com.obviro.transport.attributes.type.IPAddressAttribute;
import com.obviro.transport.attributes.type.ReferenceOIDAttribute;
import com.obviro.transport.attributes.type.StringAttribute;
import com.obviro.transport.beans.AttributeInfo;
import com.obviro.transport.beans.BeanAttribute;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.beans.IEditKey;
import com.obviro.transport.error.NVSError;
import com.obviro.transport.error.NVSErrorType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Opens an entity of {@link StandInInventory} (new, copied or existing) as a BeanObject with one
 * attribute for each attribute of its type, the one that names an entity and those the type's table
 * marks required; the form edits those the type's table declares and the server does not keep
 * itself. The session keeps the object's values as they are validated and changed; saving checks
 * each value and writes the values to the store, a new entity under a new oid. The stand-in's types
 * have no containments, associations, layouts or attributes that depend on others. Saves and opens
 * of services go by {@link StandInSCService}, which keeps their data versions and locked attributes.
 */
public class StandInDSIWriteService implements IDSIWriteService
{
    private static final String NOT_SERVED = "not served by the stand-in";
    /** Sessions kept at most; the oldest goes first (views may open an object only to read it). */
    private static final int MAX_SESSIONS = 500;

    /** One open edit. */
    private static final class Session
    {
        final String entityType;
        String oid;
        final boolean readonly;
        BeanObject state;

        Session(String entityType, String oid, boolean readonly, BeanObject state)
        {
            this.entityType = entityType;
            this.oid = oid;
            this.readonly = readonly;
            this.state = state;
        }
    }

    private final StandInInventory store;
    private final StandInClassIdentifierService classIds;
    private final Map<IEditKey, Session> sessions = new LinkedHashMap<IEditKey, Session>()
    {
        private static final long serialVersionUID = 1L;

        @Override
        protected boolean removeEldestEntry(Map.Entry<IEditKey, Session> eldest)
        {
            return size() > MAX_SESSIONS;
        }
    };
    private long nextKey = 1;
    /** Keeps each saved service's earlier data and locked attributes (set once it is made). */
    private StandInSCService services;

    StandInDSIWriteService(StandInInventory store, StandInClassIdentifierService classIds)
    {
        this.store = store;
        this.classIds = classIds;
    }

    void setServices(StandInSCService services)
    {
        this.services = services;
    }

    public BeanObject createEntity(String entityType)
    {
        return createEntity(entityType, null);
    }

    /**
     * A new entity with the values and initial values of the parameters. A class identifier among them gives
     * the entity the vendor, common type and model of that class, where its type has them, and the driver
     * (owner and capability mask) of the class.
     */
    public BeanObject createEntity(String entityType, IBOCreateParams params)
    {
        BeanEntity values = new BeanEntity();
        values.setEntityType(entityType);
        values.setDomainId(StandInCall.domainId());
        Map<String, Serializable> initial = new LinkedHashMap<String, Serializable>();
        if (params != null && params.getValues() != null)
            initial.putAll(params.getValues());
        if (params != null && params.getInitValues() != null)
            initial.putAll(params.getInitValues());
        for (Map.Entry<String, Serializable> init : initial.entrySet())
        {
            DataType type = store.types().dataType(entityType, init.getKey());
            values.getAttributes().put(init.getKey(),
                StandInInventory.attribute(init.getKey(), type != null ? type : DataType.STRING, init.getValue()));
        }
        ClassIdentifierDTO classId = classIds.get(values.getValue(StandInClassIdentifierService.ATTRIBUTE));
        if (classId != null)
        {
            String name = store.types().nameAttribute(entityType);
            String prefix = name != null ? name.substring(0, name.lastIndexOf('_') + 1) : entityType + "_";
            classValue(values, prefix + "Vendor", classId.getVendor());
            classValue(values, prefix + "CommonType", classId.getCommonType());
            classValue(values, prefix + "Model", classId.getModel());
            classValue(values, prefix + "Owner", StandInClassIdentifierService.OWNER);
            classValue(values, prefix + "CapabilityMask", String.valueOf(StandInShowDataService.SHOW_DATA));
            classValue(values, "RedCell.Config.Vendor_VendorID", classId.getVendor());
        }
        return open(entityType, null, values, params);
    }

    /**
     * Sets the value where the type has the attribute.
     */
    private void classValue(BeanEntity values, String attrName, String value)
    {
        DataType type = store.types().dataType(values.getEntityType(), attrName);
        if (type != null)
            values.getAttributes().put(attrName, StandInInventory.attribute(attrName, type, value));
    }

    /**
     * A new entity whose oid the server gives at once (as a service made from its definition); the
     * store holds it once the edit is saved.
     */
    BeanObject createEntity(String entityType, String oid, BeanEntity values)
    {
        return open(entityType, oid, values, null);
    }

    /**
     * A new entity with the values of the stored one.
     */
    public BeanObject copyEntity(String entityType, String oid)
    {
        BeanEntity values = stored(entityType, oid);
        values.setEntityID(null);
        return open(values.getEntityType(), null, values, null);
    }

    public BeanObject editEntity(String entityType, String oid)
    {
        return editEntityWithOptions(entityType, oid, null);
    }

    public BeanObject editEntityWithOptions(String entityType, String oid, IBOCreateParams params)
    {
        // the stored entity may be of a kind of the type asked for
        BeanEntity values = stored(entityType, oid);
        return open(values.getEntityType(), oid, values, params);
    }

    public synchronized void cancelEdit(IEditKey editKey)
    {
        sessions.remove(editKey);
    }

    /**
     * Takes the values into the edit. No attribute of the stand-in's types depends on another,
     * so the delta holds no changed attributes.
     */
    public synchronized BeanObjectDelta updateAffectsEdits(IEditKey editKey, IAttribute[] attributes)
    {
        Session s = session(editKey);
        for (IAttribute a : attributes != null ? attributes : new IAttribute[0])
        {
            if (a != null && s.state.hasAttribute(a.getName()))
                s.state.getAttributes().put(a.getName(), a);
        }
        return new BeanObjectDelta(s.oid);
    }

    public BeanObjectDelta updateOrdinals(IEditKey editKey, String containmentName, String earlierOid, String laterOid)
    {
        throw new UnsupportedOperationException(NOT_SERVED);
    }

    /**
     * Checks each value against its attribute and keeps the values in the edit.
     * 
     * @param extended the stand-in has no checks across attributes or entities
     */
    public synchronized BeanObject validate(BeanObject object, boolean extended)
    {
        check(object);
        Session s = sessions.get(object.getEditKey());
        if (s != null)
            s.state.setAttributes(new LinkedHashMap<String, IAttribute>(object.getAttributes()));
        return object;
    }

    /**
     * Checks the values and, when they pass, writes them to the store.
     * 
     * @return the object with its oid, or with the error
     */
    public synchronized BeanObject save(BeanObject object)
    {
        Session s = sessions.get(object.getEditKey());
        if (s != null && s.readonly)
        {
            object.setError(NVSError.create(NVSErrorType.SAVE_FAILED, "The " + s.entityType + " was opened read-only"));
            return object;
        }
        if (!check(object))
            return object;
        String entityType = s != null ? s.entityType : object.getEntityType();
        BeanEntity e = new BeanEntity();
        e.setEntityType(entityType);
        e.setEntityID(s != null ? s.oid : object.getEntityID());
        e.setDomainId(object.getDomainId());
        for (IAttribute a : object.getAttributes().values())
        {
            DataType type = store.types().dataType(entityType, a.getName());
            if (type == null)
                type = a.getType() != null ? a.getType() : DataType.STRING;
            e.getAttributes().put(a.getName(), StandInInventory.attribute(a.getName(), type, a.getValue()));
        }
        BeanEntity saved;
        BeanEntity earlier = e.getEntityID() != null ? store.get(entityType, e.getEntityID()) : null;
        Date earlierChanged = earlier != null ? store.changed(earlier.getEntityID()) : null;
        try
        {
            saved = e.getEntityID() != null && earlier == null ? store.insert(e) : store.save(e);
        }
        catch (IllegalArgumentException x)
        {
            object.setError(NVSError.create(NVSErrorType.SAVE_FAILED, x.getMessage()));
            return object;
        }
        object.setEntityID(saved.getEntityID());
        object.setSummary(name(saved));
        if (services != null)
            services.saved(object, earlier, earlierChanged, saved);
        if (s != null)
        {
            s.oid = saved.getEntityID();
            s.state.setEntityID(saved.getEntityID());
            s.state.setSummary(object.getSummary());
            s.state.setAttributes(new LinkedHashMap<String, IAttribute>(object.getAttributes()));
        }
        return object;
    }

    public synchronized BeanObject refresh(IEditKey editKey)
    {
        return session(editKey).state;
    }

    public List<BeanEntity> getContainmentData(IEditKey editKey, String containmentName)
    {
        throw new UnsupportedOperationException(NOT_SERVED);
    }

    public BeanObject createContained(IEditKey editKey, String containmentName)
    {
        throw new UnsupportedOperationException(NOT_SERVED);
    }

    public BeanObject getContained(IEditKey editKey, String containmentName, String oid)
    {
        throw new UnsupportedOperationException(NOT_SERVED);
    }

    public BeanObjectDelta updateContained(IEditKey editKey, String containmentName, BeanObject contained)
    {
        throw new UnsupportedOperationException(NOT_SERVED);
    }

    public BeanObjectDelta removeContained(IEditKey editKey, String containmentName, String oid)
    {
        throw new UnsupportedOperationException(NOT_SERVED);
    }

    public List<BeanEntity> getAssociates(IEditKey editKey, String associationName)
    {
        throw new UnsupportedOperationException(NOT_SERVED);
    }

    public BeanObjectDelta addAssociate(IEditKey editKey, String associationName, String oid)
    {
        throw new UnsupportedOperationException(NOT_SERVED);
    }

    public BeanObjectDelta removeAssociate(IEditKey editKey, String associationName, String oid)
    {
        throw new UnsupportedOperationException(NOT_SERVED);
    }

    // ---- helpers

    private BeanEntity stored(String entityType, String oid)
    {
        BeanEntity e = store.get(entityType, oid);
        if (e == null)
            throw new NVServiceException("There is no " + entityType + " " + oid);
        return e;
    }

    private Session session(IEditKey editKey)
    {
        Session s = sessions.get(editKey);
        if (s == null)
            throw new NVServiceException("No edit is open under " + editKey);
        return s;
    }

    /**
     * Opens an edit on the values: an attribute for each attribute of the type and each other one
     * the values hold.
     */
    private synchronized BeanObject open(String entityType, String oid, BeanEntity values, IBOCreateParams params)
    {
        if (entityType == null || entityType.length() == 0)
            throw new NVServiceException("An entity needs an entity type");
        StandInEntityTypes types = store.types();
        String nameAttribute = types.nameAttribute(entityType);
        Map<String, IAttribute> attributes = new LinkedHashMap<String, IAttribute>();
        for (AttributeInfo info : types.attributes(entityType))
        {
            Attribute a = attribute(info.getAttrName(), info.getDataType(), info.getName(),
                info.getAttrName().equals(nameAttribute) || types.required(entityType, info.getAttrName()),
                types.referenceType(entityType, info.getAttrName()));
            // an enumerated attribute is edited as a choice of its values (its values of the
            // attribute's type, as the values it holds are); a new entity starts with the first, and
            // so does one that must have it and holds none (a held value replaces it below)
            if (info.getValidValues() != null && !info.getValidValues().isEmpty())
            {
                List<Serializable> valid = new ArrayList<Serializable>();
                for (String code : info.getValidValues().keySet())
                    valid.add(a.valueOf(code));
                a.setValidValues(valid);
                if ((oid == null || types.required(entityType, a.getName())) && types.editable(entityType, a.getName()))
                    a.setValue(a.getValidValues().get(0));
            }
            attributes.put(a.getName(), a);
        }
        for (BeanAttribute held : values.getAttributes().values())
        {
            IAttribute a = attributes.get(held.getName());
            if (a == null)
            {
                a = attribute(held.getName(), held.getType(), StandInEntityTypes.label(held.getName()), false, null);
                attributes.put(a.getName(), a);
            }
            a.setValue(a.valueOf(held.getTypedValue()));
        }
        StandInEditKey key = new StandInEditKey("edit-" + nextKey++);
        BeanObject bo = new BeanObject(key);
        bo.setEntityType(entityType);
        bo.setEntityID(oid);
        bo.setDomainId(values.getDomainId());
        bo.setAttributes(attributes);
        List<String> editable = new ArrayList<String>();
        for (String name : attributes.keySet())
        {
            if (types.editable(entityType, name))
                editable.add(name);
        }
        bo.setEditAttributeNames(editable);
        bo.setSummary(name(values));
        boolean readonly = params != null && params.isReadonly();
        if (readonly)
        {
            bo.setUpdateable(false);
            bo.setIsReadOnlyView(true);
        }
        if (services != null)
            services.opened(bo);
        sessions.put(key, new Session(entityType, oid, readonly, bo));
        return bo;
    }

    /**
     * An editable attribute: text, an IP address, a reference to an entity of the given type, or a
     * value of its type.
     */
    static Attribute attribute(String name, DataType type, String label, boolean required, String referenceType)
    {
        Attribute a = type == null || type == DataType.STRING ? new StringAttribute(name)
            : type == DataType.IP ? new IPAddressAttribute(name)
            : type == DataType.OWOID ? new ReferenceOIDAttribute(name, referenceType) : new Attribute(name, type);
        a.setDisplayName(label);
        a.setProperty(AttributeProp.REQUIRED, required);
        return a;
    }

    private String name(BeanEntity e)
    {
        String nameAttribute = store.types().nameAttribute(e.getEntityType());
        return nameAttribute != null ? e.getValue(nameAttribute) : null;
    }

    /**
     * Reads each value as its attribute's type and sets each attribute's error (none when its value
     * passes) and the object's error when one fails.
     * 
     * @return true when every value passes
     */
    private static boolean check(BeanObject object)
    {
        object.setError(null);
        object.setWarning(null);
        IAttributeValidationError first = null;
        for (IAttribute a : object.getAttributes().values())
        {
            // forms send what is typed as text; the server reads it as the attribute's type
            a.setValue(a.valueOf(a.getValue()));
            IAttributeValidationError error = a.validate(a.getValue());
            a.addError(error);
            if (first == null)
                first = error;
        }
        if (first != null)
            object.setError(NVSError.create(NVSErrorType.VALIDATION, first.getErrorMessage()));
        return first == null;
    }
}
