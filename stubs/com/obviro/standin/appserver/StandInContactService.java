// Stand-in for the application server's contact service (IContactService): contacts kept as Contact entities of the stand-in's store.
package com.obviro.standin.appserver;

import com.obviro.nvsi.inventory.contact.ContactData;
import com.obviro.nvsi.inventory.contact.IContactService;
import com.obviro.nvsi.transport.ModificationParams;
import com.obviro.nvsi.transport.ValidationParams;
import com.obviro.nvsi.transport.ValidationResultType;
import com.obviro.transport.attributes.DataType;
import com.obviro.transport.beans.BeanAttribute;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.error.NVSError;
import com.obviro.transport.error.NVSErrorType;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.util.HashMap;
import java.util.Map;

/**
 * A contact is a Contact entity of {@link StandInInventory}, so the DSI services list what is saved
 * here. Each text property of {@link ContactData} is the attribute
 * {@code RedCell.Config.Contact_<Property>} (the contact id {@code ..._ContactID}); the custom
 * attributes are kept under their own names.
 */
public class StandInContactService implements IContactService
{
    static final String TYPE = "Contact";
    static final String PREFIX = "RedCell.Config.Contact_";
    static final String CONTACT_ID = PREFIX + "ContactID";

    private final StandInInventory store;
    /** The text properties of ContactData by attribute name. */
    private final Map<String, PropertyDescriptor> properties = new HashMap<String, PropertyDescriptor>();

    StandInContactService(StandInInventory store)
    {
        this.store = store;
        try
        {
            BeanInfo info = Introspector.getBeanInfo(ContactData.class);
            for (PropertyDescriptor p : info.getPropertyDescriptors())
            {
                if (p.getPropertyType() == String.class && p.getReadMethod() != null && p.getWriteMethod() != null
                    && !"oid".equals(p.getName()))
                    properties.put(attributeName(p.getName()), p);
            }
        }
        catch (IntrospectionException e)
        {
            throw new IllegalStateException(e);
        }
    }

    private static String attributeName(String property)
    {
        return "contactId".equals(property) ? CONTACT_ID
            : PREFIX + Character.toUpperCase(property.charAt(0)) + property.substring(1);
    }

    public ContactData createContact(String contactId)
    {
        ContactData contact = new ContactData();
        contact.setContactId(contactId);
        return contact;
    }

    /**
     * The contact of the id, or of the oid (the contact list opens a contact by its oid); null when
     * there is none.
     */
    public ContactData getContact(String contactId)
    {
        BeanEntity e = store.get(TYPE, contactId);
        if (e == null)
            e = byContactId(contactId);
        return e != null ? toContact(e) : null;
    }

    public ModificationParams saveContact(ContactData contact)
    {
        ModificationParams result = new ModificationParams();
        String id = contact.getContactId();
        BeanEntity other = byContactId(id);
        if (id == null || id.trim().length() == 0)
            result.setError(NVSError.create(NVSErrorType.SAVE_FAILED, "A contact needs a contact id"));
        else if (other != null && !other.getEntityID().equals(contact.getOid()))
            result.setError(NVSError.create(NVSErrorType.SAVE_FAILED, "The contact id " + id + " is taken"));
        else
        {
            BeanEntity e = new BeanEntity();
            e.setEntityType(TYPE);
            e.setEntityID(contact.getOid());
            e.setDomainId(StandInCall.domainId());
            for (Map.Entry<String, PropertyDescriptor> p : properties.entrySet())
                e.getAttributes().put(p.getKey(), StandInInventory.attribute(p.getKey(), DataType.STRING, read(p.getValue(), contact)));
            for (Map.Entry<String, String> c : contact.getCustomAttributes().entrySet())
                e.getAttributes().put(c.getKey(), StandInInventory.attribute(c.getKey(), DataType.STRING, c.getValue()));
            try
            {
                result.setEntityId(store.save(e).getEntityID());
            }
            catch (IllegalArgumentException x)
            {
                result.setError(NVSError.create(NVSErrorType.SAVE_FAILED, x.getMessage()));
            }
        }
        return result;
    }

    public ValidationParams validateContactId(String contactId)
    {
        if (contactId == null || contactId.trim().length() == 0)
            return failed("A contact needs a contact id");
        if (byContactId(contactId) != null)
            return failed("The contact id " + contactId + " is taken");
        return new ValidationParams(ValidationResultType.SUCCESS, null);
    }

    private static ValidationParams failed(String message)
    {
        ValidationParams params = new ValidationParams(ValidationResultType.ERROR, message);
        params.setError(NVSError.create(NVSErrorType.VALIDATION, message));
        return params;
    }

    private BeanEntity byContactId(String contactId)
    {
        if (contactId == null)
            return null;
        for (BeanEntity e : store.list(TYPE))
        {
            if (contactId.equals(e.getValue(CONTACT_ID)))
                return e;
        }
        return null;
    }

    private ContactData toContact(BeanEntity e)
    {
        ContactData contact = new ContactData();
        contact.setOid(e.getEntityID());
        for (BeanAttribute a : e.getAttributes().values())
        {
            PropertyDescriptor p = properties.get(a.getName());
            if (p != null)
                write(p, contact, a.getValue());
            else
                contact.getCustomAttributes().put(a.getName(), a.getValue());
        }
        return contact;
    }

    private static String read(PropertyDescriptor p, ContactData contact)
    {
        try
        {
            return (String) p.getReadMethod().invoke(contact);
        }
        catch (Exception x)
        {
            throw new IllegalStateException(x);
        }
    }

    private static void write(PropertyDescriptor p, ContactData contact, String value)
    {
        try
        {
            p.getWriteMethod().invoke(contact, value);
        }
        catch (Exception x)
        {
            throw new IllegalStateException(x);
        }
    }
}
