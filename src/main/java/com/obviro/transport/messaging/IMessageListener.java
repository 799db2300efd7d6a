package com.obviro.transport.messaging;

/**
 * Receives the messages of a topic it subscribed to.
 */
public interface IMessageListener<T extends Topic> {

    /**
     * Receives one message published on the subscribed topic.
     */
    void onMessage(Message message);
}
