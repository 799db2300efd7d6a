/*
 * Routes each message to its destination: notifications go to the shared message center and every
 * other topic to the publisher bound under it. When no publisher is bound, a default one is
 * created, bound and used. Any failure during a send is logged with the topic name instead of
 * being thrown.
 */
package com.obviro.netview.messaging;

import com.obviro.common.binder.AbstractModule;
import com.obviro.common.binder.ConfigurationException;
import com.obviro.common.binder.Factory;
import com.obviro.common.binder.IModule;
import com.obviro.netview.messaging.common.Publisher;
import com.obviro.nva.portal.log.Log;
import com.obviro.nva.portal.log.LogFactory;
import com.obviro.transport.messaging.IMessagePublisher;
import com.obviro.transport.messaging.IRemoteMessageService;
import com.obviro.transport.messaging.Message;
import com.obviro.transport.messaging.Topic;

public class MessageService implements IRemoteMessageService {

	private static final Log LOG = LogFactory.getLog(MessageService.class);
	
	@Override
	public void doSend(Message message) {
		try {
			if(message.getTopic().getTopicName().equals("NotificationTopic")) {
				IMessageCenter messageCenter = Factory.getInstance(IMessageCenter.class);
				messageCenter.doDeliver(message);
			} else {
				try {
					IMessagePublisher<?, ?> publisher = (IMessagePublisher<?, ?>)Factory.getNamedInstance(IMessagePublisher.class, message.getTopic());
					publisher.publish(message);
				} catch(ConfigurationException ce) {
					ce.printStackTrace();
					getDefaultPublisher(message.getTopic()).publish(message);
				}
			}
		} catch (Throwable t) {
			LOG.error(message.getTopic().getTopicName() + ":" + t.getMessage(), t);
		}
	}
	
	// creates a new publisher and binds it under the given topic
	public static Publisher getDefaultPublisher(final Topic topic) {
	    Publisher p;
        // Locks on the topic object, so threads creating a publisher for the same topic bind one
        // at a time; each call still creates and binds a new Publisher.
        synchronized (topic) {
            p = new Publisher();
                        
            try {
                Factory.loadModules(new IModule[] { new AbstractModule() {
                         @Override
                         protected void configure() {
                         bind(IMessagePublisher.class).as(topic).toInstance(p);
                         }
                } });
            } catch(ConfigurationException ce) {
                // A failed bind is printed, and the new, unbound publisher is still returned.
                ce.printStackTrace();
            }
        }
        return p;
    }

}
