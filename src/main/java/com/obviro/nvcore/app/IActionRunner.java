package com.obviro.nvcore.app;

/**
 * A task the framework runs (after start-up, branding); returns true when its work is done.
 */
public interface IActionRunner {

    /**
     * Called once per run with the kind of run; false means the work is not yet done.
     */
    boolean run(ActionRunnerType type);
}
