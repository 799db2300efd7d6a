package com.obviro.netflow.business;

/**
 * The keys of a traffic drill context: the summary types, by name.
 */
public enum TAContextKey {
    /**
     * The constant names serve as context keys, so renaming a constant changes its key.
     */
    Application,
    AutonomousSystem,
    Conversation,
    Endpoint,
    ExporterSubComp,
    ExporterEqMgr,
    Protocol,
    Receiver,
    Sender
}
