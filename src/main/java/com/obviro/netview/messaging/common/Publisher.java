/*
 * Keeps subscribers after delivery, so each receives every matching message.
 */
package com.obviro.netview.messaging.common;

import com.obviro.transport.messaging.Topic;

public class Publisher extends CommonPublisher<Topic, String> {
	
	@Override
	public boolean removeListenersOnReceive() {
		return false;
	}
	
}
