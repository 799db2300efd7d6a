package com.obviro.mediation.api;

/**
 * Pings devices from the application server.
 */
public interface IPingService {

    /**
     * Sends {@code count} echo requests of {@code packetSize} bytes to the address.
     */
    PingResponse pingDevice(String address, int count, int packetSize);
}
