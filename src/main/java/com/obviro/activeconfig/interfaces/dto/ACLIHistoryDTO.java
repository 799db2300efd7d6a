package com.obviro.activeconfig.interfaces.dto;

import java.io.Serializable;
import java.util.Map;

/**
 * One recorded run of an adaptive CLI: the script and command that ran, the script's parameter
 * values, the device's answer and the values extracted from it.
 */
public class ACLIHistoryDTO implements Serializable {
    /**
     * Fixed at 1, so copies serialized by another build still read back as long as the fields stay
     * compatible.
     */
    private static final long serialVersionUID = 1L;

    private String script;
    private String command;
    private String result;
    /**
     * Serializing this object also serializes both maps and every value in them, so each value
     * must itself be serializable.
     */
    private Map<String, Object> values;
    private Map<String, Object> extractions;

    public String getScript() {
        return script;
    }

    public void setScript(String script) {
        this.script = script;
    }

    public String getCommand() {
        return command;
    }

    public void setCommand(String command) {
        this.command = command;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    /**
     * @return the script's parameter values by parameter name
     */
    public Map<String, Object> getValues() {
        return values;
    }

    public void setValues(Map<String, Object> values) {
        // Keeps the caller's map, not a copy, so later changes to that map show through this
        // object.
        this.values = values;
    }

    /**
     * @return the values extracted from the result, by name
     */
    public Map<String, Object> getExtractions() {
        return extractions;
    }

    public void setExtractions(Map<String, Object> extractions) {
        this.extractions = extractions;
    }
}
