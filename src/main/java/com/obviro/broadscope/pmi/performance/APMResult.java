package com.obviro.broadscope.pmi.performance;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import com.obviro.transport.error.NVSError;

/**
 * The result of a performance query: the data points by series key (an entity, a metric or a
 * series name, as the query groups them), or the error that stopped it.
 */
public class APMResult implements Serializable {
    private static final long serialVersionUID = 1L;

    private Map<String, List<APMDataPoint>> dataMap;
    private NVSError error;

    public Map<String, List<APMDataPoint>> getDataMap() {
        return dataMap;
    }

    public void setDataMap(Map<String, List<APMDataPoint>> dataMap) {
        this.dataMap = dataMap;
    }

    public boolean hasError() {
        // Checks only the error field. The data map is not consulted and may be null whichever way
        // this returns.
        return error != null;
    }

    public NVSError getError() {
        return error;
    }

    public void setError(NVSError error) {
        this.error = error;
    }
}
