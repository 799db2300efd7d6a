package com.obviro.nvcore.app;

/**
 * Why an {@link IActionRunner} is run.
 */
public enum ActionRunnerType {
    /** Run by the framework when the web application starts. */
    STARTUP,
    /** Run when the administrator reverts the layouts to the factory defaults. */
    REVERT_TO_DEFAULTS
}
