package com.obviro.transport.messaging;

/**
 * Tells which earlier messages of a topic a message belongs with.
 */
public interface IMessageCorrelator<T extends Topic> {

    /**
     * The key shared by correlated messages.
     */
    String correlateKeyFor(Message message);
}
