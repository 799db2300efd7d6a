package com.obviro.redcell.interfaces.dap.dto;

/**
 * The parameters of a data aging policy, one kind for each type of policy.
 */
public interface IDAPParams {
}
