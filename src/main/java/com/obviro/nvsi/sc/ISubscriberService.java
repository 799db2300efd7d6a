package com.obviro.nvsi.sc;

import com.obviro.nvsi.transport.model.BeanObject;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.beans.IEditKey;

import java.util.List;

/**
 * The subscribers of a service template (services that follow it) and the consumers of a service
 * definition.
 */
public interface ISubscriberService
{
    /**
     * The subscribers of the edited template.
     */
    List<BeanEntity> subscribersForKey(IEditKey key);

    /**
     * Adds the service as a subscriber, or updates an existing subscriber, with its autoUpdate
     * flag.
     */
    void addUpdateSubscriber(IEditKey key, String serviceOid, boolean autoUpdate);

    void removeSubscriber(IEditKey key, String[] subscriberOids);

    List<BeanEntity> consumersForService(String definitionOid);

    /**
     * A new consumer of the definition, opened for editing.
     */
    BeanObject createServiceConsumer(String definitionOid);

    void saveConsumerChanges(BeanObject consumer);

    /**
     * Removes the service as a consumer of the definition.
     */
    void removeServiceConsumer(String definitionOid, String serviceOid);
}
