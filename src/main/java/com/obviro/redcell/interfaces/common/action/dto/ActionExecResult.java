package com.obviro.redcell.interfaces.common.action.dto;

import java.io.Serializable;

/**
 * The outcome of an action on one target: whether it succeeded, and its output.
 */
public class ActionExecResult implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Ties the outcome back to the one target it is for.
     */
    private String targetOid;
    private boolean success;
    /**
     * The output text; whether the action succeeded is read from success.
     */
    private String result;

    public String getTargetOid() {
        return targetOid;
    }

    public void setTargetOid(String targetOid) {
        this.targetOid = targetOid;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }
}
