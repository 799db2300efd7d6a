// Stand-in for the application server's subscriber service (ISubscriberService): the services that subscribe to a service template and those that consume a service, kept in the stand-in's store.
package com.obviro.standin.appserver;

import com.obviro.nvsi.sc.ISubscriberService;
import com.obviro.nvsi.transport.exception.NVServiceException;
import com.obviro.nvsi.transport.model.BeanObject;
import com.obviro.transport.attributes.DataType;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.beans.IEditKey;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A service that subscribes to a template (one the template's Template Binding binds) is an
 * SC-TemplateSubscriber entity of {@link StandInInventory} holding the oids of the template and of
 * the service and whether the service follows the template's changes by itself (Auto Update); it
 * is current when it changed no earlier than the template. A service that consumes another is an
 * SC-MemberService entity holding the oids of both and the name of the association; the user makes
 * it in an edit of the inventory write service. The rows of both lists are the services with
 * these values; a service that went is no longer listed.
 */
public class StandInSubscriberService implements ISubscriberService
{
    static final String SUBSCRIBER = "SC-TemplateSubscriber";
    static final String CONSUMER = "SC-MemberService";
    private static final String TEMPLATE_OID = SUBSCRIBER + "_TemplateOID";
    private static final String SUBSCRIBER_OID = SUBSCRIBER + "_ServiceOID";
    private static final String AUTO_UPDATE = SUBSCRIBER + "_AutoUpdate";
    private static final String IS_CURRENT = SUBSCRIBER + "_IsCurrent";
    private static final String PROVIDER_OID = CONSUMER + "_ProviderOID";
    private static final String CONSUMER_OID = CONSUMER + "_ServiceOID";
    private static final String ASSOC_NAME = CONSUMER + "_AssocName";

    private final StandInInventory store;
    private final StandInDSIWriteService write;

    StandInSubscriberService(StandInInventory store, StandInDSIWriteService write)
    {
        this.store = store;
        this.write = write;
    }

    /**
     * @return the template held under the open edit of the key
     * @throws NVServiceException when the edit is not of a template the store holds
     */
    private BeanEntity template(IEditKey key)
    {
        BeanObject edited = write.refresh(key);
        BeanEntity t = edited.getEntityID() != null ? store.get(StandInSCService.TEMPLATE, edited.getEntityID()) : null;
        if (t == null)
            throw new NVServiceException("Save the template before its subscribers are chosen");
        return t;
    }

    /**
     * @return the service (not a template or policy) of the oid
     * @throws NVServiceException when the store holds none
     */
    private BeanEntity service(String oid)
    {
        BeanEntity s = oid != null ? store.get(StandInSCService.TYPE, oid) : null;
        if (s == null)
            throw new NVServiceException("There is no service " + oid);
        if (!StandInSCService.TYPE.equals(s.getEntityType()))
            throw new NVServiceException(name(s) + " is a " + store.types().typeLabel(s.getEntityType()).toLowerCase() + ", not a service");
        return s;
    }

    private String name(BeanEntity e)
    {
        return store.nameOf(e);
    }

    /**
     * The row of a list: the service, under its own oid, with the values of the entity that lists
     * it.
     */
    private static BeanEntity row(BeanEntity service, BeanEntity listed)
    {
        BeanEntity row = new BeanEntity();
        row.setEntityType(listed.getEntityType());
        row.setEntityID(service.getEntityID());
        row.setDomainId(service.getDomainId());
        row.getAttributes().putAll(service.getAttributes());
        row.getAttributes().putAll(listed.getAttributes());
        return row;
    }

    /** The subscription of the service to the template, or null. */
    private BeanEntity subscription(String templateOid, String serviceOid)
    {
        for (BeanEntity s : store.list(SUBSCRIBER))
        {
            if (templateOid.equals(s.getValue(TEMPLATE_OID)) && serviceOid.equals(s.getValue(SUBSCRIBER_OID)))
                return s;
        }
        return null;
    }

    public synchronized List<BeanEntity> subscribersForKey(IEditKey key)
    {
        BeanEntity template = template(key);
        Date templateChanged = store.changed(template.getEntityID());
        List<BeanEntity> rows = new ArrayList<BeanEntity>();
        for (BeanEntity s : store.list(SUBSCRIBER))
        {
            BeanEntity service = template.getEntityID().equals(s.getValue(TEMPLATE_OID))
                ? store.get(StandInSCService.TYPE, s.getValue(SUBSCRIBER_OID)) : null;
            if (service == null)
                continue;
            Date serviceChanged = store.changed(service.getEntityID());
            boolean current = templateChanged == null || (serviceChanged != null && !serviceChanged.before(templateChanged));
            BeanEntity row = row(service, s);
            row.getAttributes().put(IS_CURRENT, StandInInventory.attribute(IS_CURRENT, DataType.BOOL, Boolean.valueOf(current)));
            rows.add(row);
        }
        return rows;
    }

    /**
     * Subscribes the service to the template, or sets whether a subscribed one updates by itself.
     */
    public synchronized void addUpdateSubscriber(IEditKey key, String serviceOid, boolean autoUpdate)
    {
        BeanEntity template = template(key);
        BeanEntity service = service(serviceOid);
        BeanEntity s = subscription(template.getEntityID(), service.getEntityID());
        if (s == null)
        {
            s = new BeanEntity();
            s.setEntityType(SUBSCRIBER);
            s.setDomainId(template.getDomainId());
            s.getAttributes().put(TEMPLATE_OID, StandInInventory.attribute(TEMPLATE_OID, DataType.OWOID, template.getEntityID()));
            s.getAttributes().put(SUBSCRIBER_OID, StandInInventory.attribute(SUBSCRIBER_OID, DataType.OWOID, service.getEntityID()));
        }
        s.getAttributes().put(AUTO_UPDATE, StandInInventory.attribute(AUTO_UPDATE, DataType.BOOL, Boolean.valueOf(autoUpdate)));
        store.save(s);
    }

    public synchronized void removeSubscriber(IEditKey key, String[] subscriberOids)
    {
        BeanEntity template = template(key);
        for (String oid : subscriberOids)
        {
            BeanEntity s = subscription(template.getEntityID(), oid);
            if (s != null)
                store.delete(SUBSCRIBER, s.getEntityID());
        }
    }

    /**
     * The services that consume the service of the oid (which the service tree gives as its node's
     * id), each with the name of its association.
     */
    public synchronized List<BeanEntity> consumersForService(String definitionOid)
    {
        List<BeanEntity> rows = new ArrayList<BeanEntity>();
        for (BeanEntity c : store.list(CONSUMER))
        {
            BeanEntity service = definitionOid.equals(c.getValue(PROVIDER_OID))
                ? store.get(StandInSCService.TYPE, c.getValue(CONSUMER_OID)) : null;
            if (service != null)
                rows.add(row(service, c));
        }
        return rows;
    }

    /**
     * A new consumer of the service of the oid, opened for editing: the service that consumes it
     * and the name of the association are chosen.
     */
    public synchronized BeanObject createServiceConsumer(String definitionOid)
    {
        BeanEntity provider = service(definitionOid);
        BeanEntity values = new BeanEntity();
        values.setEntityType(CONSUMER);
        values.setDomainId(provider.getDomainId());
        values.getAttributes().put(PROVIDER_OID, StandInInventory.attribute(PROVIDER_OID, DataType.OWOID, provider.getEntityID()));
        return write.createEntity(CONSUMER, store.newOid(CONSUMER), values);
    }

    /**
     * Saves the consumer made in {@link #createServiceConsumer(String)}.
     * 
     * @throws NVServiceException when no service or association is chosen, the service is the one
     *         consumed, or it consumes that one already
     */
    public synchronized void saveConsumerChanges(BeanObject consumer)
    {
        BeanEntity provider = service(consumer.getValue(PROVIDER_OID));
        String consumerOid = consumer.getValue(CONSUMER_OID);
        String assoc = consumer.getValue(ASSOC_NAME);
        if (consumerOid == null || consumerOid.length() == 0)
            throw new NVServiceException("Choose the service that consumes " + name(provider));
        BeanEntity service = service(consumerOid);
        if (assoc == null || assoc.trim().length() == 0)
            throw new NVServiceException("Name the association under which " + name(service) + " consumes " + name(provider));
        if (service.getEntityID().equals(provider.getEntityID()))
            throw new NVServiceException("A service does not consume itself");
        for (BeanEntity c : store.list(CONSUMER))
        {
            if (provider.getEntityID().equals(c.getValue(PROVIDER_OID)) && consumerOid.equals(c.getValue(CONSUMER_OID)))
                throw new NVServiceException(name(service) + " consumes " + name(provider) + " already, as " + c.getValue(ASSOC_NAME));
        }
        consumer.getAttribute(ASSOC_NAME).setValue(assoc.trim());
        write.save(consumer);
        if (consumer.hasError())
            throw new NVServiceException(consumer.getError().getMessage());
    }

    /**
     * Takes the service off the consumers of the service of the first oid.
     */
    public synchronized void removeServiceConsumer(String definitionOid, String serviceOid)
    {
        for (BeanEntity c : store.list(CONSUMER))
        {
            if (definitionOid.equals(c.getValue(PROVIDER_OID)) && serviceOid != null && serviceOid.equals(c.getValue(CONSUMER_OID)))
                store.delete(CONSUMER, c.getEntityID());
        }
    }
}
