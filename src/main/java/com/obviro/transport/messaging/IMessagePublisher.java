package com.obviro.transport.messaging;

/**
 * Delivers the messages of a topic to the subscribers it holds.
 */
public interface IMessagePublisher<T extends Topic, M> {

    /**
     * Adds a subscriber to which later published messages are delivered.
     */
    void addListener(M listener);

    void removeListener(M listener);

    void publish(Message message);
}
