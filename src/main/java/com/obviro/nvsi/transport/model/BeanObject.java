package com.obviro.nvsi.transport.model;

import com.obviro.nvsi.inventory.dsi.IDSIWriteService;
import com.obviro.transport.attributes.IAttribute;
import com.obviro.transport.attributes.IAttributeValidationError;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.beans.IBeanEntity;
import com.obviro.transport.beans.IEditKey;
import com.obviro.transport.error.NVSError;
import com.obviro.transport.layout.ILayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * An entity opened for editing on the application server. The server keeps the edit session under
 * {@link #getEditKey()}; this object holds the attributes being edited, the description of the
 * entity's containments and associations, and the error or warning of the last validation or
 * save. Work that needs the server (validation, save, contained members, associations,
 * attributes that depend on others) goes through the write service set with
 * {@link #setWriteService(IDSIWriteService)}.
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class BeanObject implements IBeanEntity, Serializable
{
    private static final long serialVersionUID = 1L;

    // The key of the server's edit session, under which every server call is made. Only cancelEdit
    // checks it for null.
    private IEditKey editKey;
    private String entityID;
    private String entityType;
    private String summary;
    private long domainId;
    // Kept in insertion order, which is the order attributes are validated in. setAttributes never
    // lets this become null.
    private Map<String, IAttribute> attributes = new LinkedHashMap<String, IAttribute>();
    private List<String> editAttributeNames;
    private ILayout layout;
    private Map<String, ContainmentInfo> containmentInfo;
    private Map<String, ContainmentInfo> associatesInfo;
    private Map<String, List<String>> containmentAttributes;
    private NVSError error;
    private NVSError warning;
    private boolean updateable = true;
    private boolean readOnlyView;
    private boolean requiredByPass;
    /** The edit keys of the contained members opened through this object, by containment and oid. */
    private Map<String, Map<String, IEditKey>> containedEditKeys = new HashMap<String, Map<String, IEditKey>>();

    // Transient: the write service and the listeners are not serialized. After deserialization
    // setWriteService must be called again before any server work, or service() throws.
    private transient IDSIWriteService writeService;
    private transient List<IBeanChangedListener> listeners;

    public BeanObject()
    {
    }

    public BeanObject(IEditKey editKey)
    {
        this.editKey = editKey;
    }

    // -- identity ------------------------------------------------------------------------------

    public IEditKey getEditKey()
    {
        return editKey;
    }

    public void setEditKey(IEditKey editKey)
    {
        this.editKey = editKey;
    }

    public String getEntityID()
    {
        return entityID;
    }

    public void setEntityID(String entityID)
    {
        this.entityID = entityID;
    }

    public String getEntityType()
    {
        return entityType;
    }

    public void setEntityType(String entityType)
    {
        this.entityType = entityType;
    }

    public String getSummary()
    {
        return summary;
    }

    public void setSummary(String summary)
    {
        this.summary = summary;
    }

    public long getDomainId()
    {
        return domainId;
    }

    public void setDomainId(long domainId)
    {
        this.domainId = domainId;
    }

    // -- attributes ----------------------------------------------------------------------------

    public Map<String, IAttribute> getAttributes()
    {
        return attributes;
    }

    public void setAttributes(Map<String, IAttribute> attributes)
    {
        // Null becomes an empty map, so the methods that iterate or look up attributes need no
        // null check.
        this.attributes = attributes != null ? attributes : new LinkedHashMap<String, IAttribute>();
    }

    public Set<String> getAttributeNames()
    {
        // This is the map's live key set, so later changes to the attributes show through it.
        return attributes.keySet();
    }

    public boolean hasAttribute(String name)
    {
        return attributes.containsKey(name);
    }

    public IAttribute getAttribute(String name)
    {
        return attributes.get(name);
    }

    public boolean hasValue(String name)
    {
        IAttribute a = attributes.get(name);
        return a != null && a.hasValue();
    }

    /**
     * The value of the attribute as text, or null if there is no such attribute or it has no
     * value.
     */
    public String getValue(String name)
    {
        IAttribute a = attributes.get(name);
        // An attribute with no value gives null, the same as a missing attribute; use hasAttribute
        // to tell them apart.
        return a != null && a.hasValue() ? a.getValueAsString() : null;
    }

    /**
     * The value of the attribute as the attribute holds it.
     */
    public Object getTypedValue(String name)
    {
        IAttribute a = attributes.get(name);
        // Unlike getValue, this does not check hasValue, so it returns whatever the attribute
        // holds.
        return a != null ? a.getValue() : null;
    }

    public List<String> getEditAttributeNames()
    {
        return editAttributeNames;
    }

    public void setEditAttributeNames(List<String> editAttributeNames)
    {
        this.editAttributeNames = editAttributeNames;
    }

    /**
     * True when every required attribute has a value.
     */
    public boolean checkRequiredAttributes()
    {
        for (IAttribute a : attributes.values())
        {
            // Only the required flag and presence of a value count here. Attribute errors are
            // checked separately by hasAttributeErrors.
            if (a.isRequired() && !a.hasValue())
                return false;
        }
        return true;
    }

    public boolean hasAttributeErrors()
    {
        for (IAttribute a : attributes.values())
        {
            if (a.hasError())
                return true;
        }
        return false;
    }

    // -- layout and containment ----------------------------------------------------------------

    public ILayout getLayout()
    {
        return layout;
    }

    public void setLayout(ILayout layout)
    {
        this.layout = layout;
    }

    public boolean hasLayout()
    {
        return layout != null;
    }

    public Map<String, ContainmentInfo> getContainmentInfo()
    {
        return containmentInfo;
    }

    public void setContainmentInfo(Map<String, ContainmentInfo> containmentInfo)
    {
        this.containmentInfo = containmentInfo;
    }

    public Map<String, ContainmentInfo> getAssociatesInfo()
    {
        return associatesInfo;
    }

    public void setAssociatesInfo(Map<String, ContainmentInfo> associatesInfo)
    {
        this.associatesInfo = associatesInfo;
    }

    public boolean hasContainment()
    {
        return containmentInfo != null && !containmentInfo.isEmpty();
    }

    /**
     * The attributes to show as columns for the members of a containment, or null when the
     * entity type's default columns apply.
     */
    public List<String> getContainmentAttributes(ContainmentInfo info)
    {
        // Looked up by the containment's name, so two infos with the same name get the same
        // columns.
        return containmentAttributes == null || info == null ? null : containmentAttributes.get(info.name);
    }

    public void setContainmentAttributes(Map<String, List<String>> containmentAttributes)
    {
        this.containmentAttributes = containmentAttributes;
    }

    // -- state ---------------------------------------------------------------------------------

    public NVSError getError()
    {
        return error;
    }

    public void setError(NVSError error)
    {
        this.error = error;
    }

    public boolean hasError()
    {
        return error != null;
    }

    public NVSError getWarning()
    {
        return warning;
    }

    public void setWarning(NVSError warning)
    {
        this.warning = warning;
    }

    public boolean hasWarning()
    {
        return warning != null;
    }

    // Defaults to true. isReadOnly also takes the read-only view into account.
    public boolean isUpdatedable()
    {
        return updateable;
    }

    public void setUpdateable(boolean updateable)
    {
        this.updateable = updateable;
    }

    public void setIsReadOnlyView(boolean readOnlyView)
    {
        this.readOnlyView = readOnlyView;
    }

    /**
     * Read only when shown as a read-only view or when the entity may not be updated.
     */
    public boolean isReadOnly()
    {
        return readOnlyView || !updateable;
    }

    public boolean isRequiredByPass()
    {
        return requiredByPass;
    }

    public void setRequiredByPass(boolean requiredByPass)
    {
        this.requiredByPass = requiredByPass;
    }

    // -- listeners -----------------------------------------------------------------------------

    public void addListener(IBeanChangedListener listener)
    {
        if (listeners == null)
            listeners = new ArrayList<IBeanChangedListener>();
        // A listener added twice is kept once, so it is told once per change.
        if (!listeners.contains(listener))
            listeners.add(listener);
    }

    public void removeListener(IBeanChangedListener listener)
    {
        if (listeners != null)
            listeners.remove(listener);
    }

    protected void fireChanged(Map<String, IAttribute> changed)
    {
        if (listeners != null)
        {
            // Iterates over a copy, so a listener can add or remove listeners while it is being
            // told without a ConcurrentModificationException.
            for (IBeanChangedListener l : new ArrayList<IBeanChangedListener>(listeners))
                l.onBeanObjectChange(this, changed);
        }
    }

    // -- work on the server --------------------------------------------------------------------

    public void setWriteService(IDSIWriteService writeService)
    {
        this.writeService = writeService;
    }

    private IDSIWriteService service()
    {
        // Fails at once and names the entity, so a missing setWriteService is easy to trace, for
        // example after deserialization.
        if (writeService == null)
            throw new IllegalStateException("No write service set on " + entityType + " " + entityID);
        return writeService;
    }

    /**
     * Checks every attribute's value on the client, then asks the server to validate the edit.
     * True when neither found an error.
     */
    public boolean validate()
    {
        for (IAttribute a : attributes.values())
        {
            // An attribute that already has an error keeps it and is not checked again; only the
            // others get the result of their own check.
            if (!a.hasError())
                a.addError(a.validate(a.getValue()));
        }
        // Client errors stop here, so the server is asked only when every attribute passed
        // locally.
        if (hasAttributeErrors())
            return false;
        return validateInternal(false);
    }

    /**
     * Validation on the server including the checks that cross attributes and entities.
     */
    public boolean extendedValidate()
    {
        // Skips the client-side checks that validate makes and goes straight to the server.
        return validateInternal(true);
    }

    /**
     * Has the server validate the current values. Its error, warning and attribute errors replace
     * the ones held here. True when it found no error.
     */
    public boolean validateInternal(boolean extended)
    {
        apply(service().validate(this, extended));
        // Attribute errors count too, so an attribute error the server's copy does not overwrite
        // still fails the validation.
        return !hasError() && !hasAttributeErrors();
    }

    /**
     * Saves the edit. On success the saved entity's oid is held here; otherwise the error is.
     */
    public void save()
    {
        BeanObject saved = service().save(this);
        // The outcome is applied before the oid is taken, so the error and attribute errors are
        // current even when the save returns no oid.
        apply(saved);
        // A new entity gets its oid only here. A null result or a null oid leaves the one already
        // held.
        if (saved != null && saved.entityID != null)
            this.entityID = saved.entityID;
    }

    /**
     * Reloads the attributes and containment from the edit session on the server.
     */
    public void refresh()
    {
        BeanObject fresh = service().refresh(editKey);
        // A null reply leaves everything as it was. The edit key, oid, type, domain id, flags and
        // the contained edit keys are never taken from the fresh copy.
        if (fresh != null)
        {
            // Goes through setAttributes so that a null attribute map becomes an empty one.
            setAttributes(fresh.attributes);
            this.editAttributeNames = fresh.editAttributeNames;
            this.layout = fresh.layout;
            this.containmentInfo = fresh.containmentInfo;
            this.associatesInfo = fresh.associatesInfo;
            this.containmentAttributes = fresh.containmentAttributes;
            this.summary = fresh.summary;
            this.error = fresh.error;
            this.warning = fresh.warning;
        }
    }

    /**
     * Discards the edit session on the server.
     */
    public void cancelEdit()
    {
        // Without an edit key there is no session to discard, so nothing is sent and no write
        // service is needed.
        if (editKey != null)
            service().cancelEdit(editKey);
    }

    /**
     * Sends a changed attribute to the server, which recomputes the attributes that depend on it;
     * those replace the ones held here and the listeners are told.
     */
    public void onAttrAffectsEditsChange(IAttribute changedAttr)
    {
        // Only the changed attribute is sent, and the server works out which others depend on it.
        BeanObjectDelta delta = service().updateAffectsEdits(editKey, new IAttribute[] { changedAttr });
        Map<String, IAttribute> changed = delta != null ? delta.getChangedAttributes() : null;
        if (changed != null && !changed.isEmpty())
        {
            // putAll replaces held attributes of the same name and adds any not yet held.
            // Listeners hear only when the server reported at least one change.
            attributes.putAll(changed);
            fireChanged(changed);
        }
    }

    public List<BeanEntity> getContainmentData(ContainmentInfo info)
    {
        List<BeanEntity> data = service().getContainmentData(editKey, info.name);
        // A null reply becomes an empty list so callers can iterate without a check. The info must
        // not be null, since its name is read directly.
        return data != null ? data : Collections.<BeanEntity> emptyList();
    }

    public BeanObject createContained(String containmentName)
    {
        // The new child gets this object's write service, and its edit key is recorded under the
        // containment.
        return withService(containmentName, service().createContained(editKey, containmentName));
    }

    public BeanObject getContained(String containmentName, String oid)
    {
        return withService(containmentName, service().getContained(editKey, containmentName, oid));
    }

    /**
     * Forgets the edit key held for a contained member (when the member is gone).
     */
    public void removeEditKey(String containmentName, String oid)
    {
        // Only the key held here is forgotten; nothing is sent to the server.
        Map<String, IEditKey> keys = containedEditKeys.get(containmentName);
        if (keys != null)
            keys.remove(oid);
    }

    public BeanObjectDelta updateContained(String containmentName, BeanObject child)
    {
        return service().updateContained(editKey, containmentName, child);
    }

    public BeanObjectDelta removedContained(String containmentName, String oid)
    {
        return service().removeContained(editKey, containmentName, oid);
    }

    public List<BeanEntity> getAssociates(String associationName)
    {
        List<BeanEntity> data = service().getAssociates(editKey, associationName);
        return data != null ? data : Collections.<BeanEntity> emptyList();
    }

    public BeanObjectDelta addAssociate(String associationName, String oid)
    {
        return service().addAssociate(editKey, associationName, oid);
    }

    public BeanObjectDelta removeAssociate(String associationName, String oid)
    {
        return service().removeAssociate(editKey, associationName, oid);
    }

    private BeanObject withService(String containmentName, BeanObject child)
    {
        if (child != null)
        {
            // The child shares this object's write service, even when it is null, so it needs no
            // setWriteService call of its own.
            child.setWriteService(writeService);
            // A child without an oid or an edit key is still returned but not recorded, so
            // removeEditKey cannot reach it.
            if (child.getEntityID() != null && child.getEditKey() != null)
            {
                Map<String, IEditKey> keys = containedEditKeys.get(containmentName);
                if (keys == null)
                {
                    keys = new HashMap<String, IEditKey>();
                    containedEditKeys.put(containmentName, keys);
                }
                // A later child with the same oid in the same containment replaces the earlier
                // key.
                keys.put(child.getEntityID(), child.getEditKey());
            }
        }
        return child;
    }

    /**
     * Takes the outcome of a validation or save from the server's copy: its error, its warning
     * and the error of each attribute.
     */
    private void apply(BeanObject result)
    {
        if (result == null)
            return;
        // Error and warning are replaced even by null, so a clean result clears the ones held
        // before.
        this.error = result.error;
        this.warning = result.warning;
        for (Map.Entry<String, IAttribute> e : result.attributes.entrySet())
        {
            // Attributes that only the server's copy has are ignored, so this never adds
            // attributes. Held attributes missing from that copy keep the error they had.
            IAttribute mine = attributes.get(e.getKey());
            if (mine != null)
            {
                // An attribute the server found no error in passes null to addError.
                IAttributeValidationError err = e.getValue().hasError() ? e.getValue().getError() : null;
                mine.addError(err);
            }
        }
    }

    @Override
    public String toString()
    {
        return entityType + ":" + entityID;
    }
}
