package com.obviro.netview.common.events;

/**
 * Minimal interface to allow emitting composite events without knowing what type of event they represent.
 */
public interface ICompositeEvent {

    /**
     * Method to emit the actual event invocation.
     */
    void emit();
}
