package com.obviro.nvsi.container;

import com.obviro.nvsi.transport.ReturnParams;

/**
 * The result of an operation on a container that runs as an action; the token is the action's id.
 */
public class ContainerOpParams extends ReturnParams
{
    /**
     * Adds nothing to ReturnParams; the type only marks container results.
     */
    private static final long serialVersionUID = 1L;

}
