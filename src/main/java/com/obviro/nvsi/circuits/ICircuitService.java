package com.obviro.nvsi.circuits;

/**
 * The paths of circuits through the network.
 */
public interface ICircuitService
{
    /**
     * Takes the circuit's oid; the result names the A and Z ends and lists the hops both ways.
     */
    CircuitPathDTO getCircuitPath(String circuitOid);
}
