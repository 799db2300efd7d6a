package com.obviro.transport.messaging;

/**
 * Where the application server sends the messages meant for the web tier.
 */
public interface IRemoteMessageService {

    /**
     * Hands a message over to the web tier for delivery.
     */
    void doSend(Message message);
}
