/*
 * Contract for delivering a message either through a given subscriber or by topic alone, and for
 * requesting a render of one user's view.
 */
package com.obviro.netview.messaging;

import com.obviro.netview.messaging.common.MessageSubscriber;
import com.obviro.transport.messaging.Message;
import com.obviro.transport.messaging.Topic;

public interface IMessageCenter {

    public <T extends Topic, K> void doDeliver(Message message, MessageSubscriber<T, K> subscriber);

	public void doDeliver(Message message);
	
	public void render(long userId);
}
