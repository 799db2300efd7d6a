package com.obviro.nvsi.transport;

import java.util.HashMap;
import java.util.Map;

/**
 * The result of a save: the oid of the saved entity and the messages per input field.
 */
public class ModificationParams extends BaseOutParams
{
    private static final long serialVersionUID = 1L;

    private String entityId;
    /**
     * Keyed by the name of the input field the message is about.
     */
    private Map<String, String> messageMap = new HashMap<String, String>();

    public ModificationParams()
    {
    }

    public ModificationParams(String entityId)
    {
        this.entityId = entityId;
    }

    public String getEntityId()
    {
        return entityId;
    }

    public void setEntityId(String entityId)
    {
        this.entityId = entityId;
    }

    public Map<String, String> getMessageMap()
    {
        // Recreated when setMessageMap has set null, so callers can always put into the map
        // returned.
        if (messageMap == null)
            messageMap = new HashMap<String, String>();
        return messageMap;
    }

    public void setMessageMap(Map<String, String> messageMap)
    {
        this.messageMap = messageMap;
    }
}
