package com.obviro.nvsi.transport;

import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.error.NVSError;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The common result of a service call: the entities it found, the token of the job or action it
 * started, and the errors per entity (oid) of a call on several entities.
 */
public class ReturnParams extends BaseOutParams
{
    private static final long serialVersionUID = 1L;

    private List<BeanEntity> results;
    /**
     * Stays null for calls that start no job or action.
     */
    private String token;
    /**
     * Keyed by entity oid, for calls that act on several entities.
     */
    private Map<String, NVSError> errorMap = new HashMap<String, NVSError>();

    public ReturnParams()
    {
    }

    public ReturnParams(List<BeanEntity> results)
    {
        this.results = results;
    }

    public List<BeanEntity> getResults()
    {
        return results;
    }

    public void setResults(List<BeanEntity> results)
    {
        this.results = results;
    }

    public String getToken()
    {
        return token;
    }

    public void setToken(String token)
    {
        this.token = token;
    }

    public Map<String, NVSError> getErrorMap()
    {
        // A null map is replaced by an empty one, so callers can add errors without checking
        // first.
        if (errorMap == null)
            errorMap = new HashMap<String, NVSError>();
        return errorMap;
    }

    public void setErrorMap(Map<String, NVSError> errorMap)
    {
        this.errorMap = errorMap;
    }
}
