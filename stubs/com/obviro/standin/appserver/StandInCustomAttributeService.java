// Stand-in for the application server's custom attribute service (ICustomAttributeService): the user-defined attributes of entity types, kept in memory.
package com.obviro.standin.appserver;

import com.obviro.nvsi.inventory.dsi.ICustomAttributeService;
import com.obviro.nvsi.transport.ReturnParams;
import com.obviro.nvsi.transport.model.CustomAttribute;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.error.NVSError;
import com.obviro.transport.error.NVSErrorType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The custom attributes of each entity type, as the users defined them: none until some are
 * added. An added attribute gets the name {@code <type>_Custom<n>} and becomes an attribute of the
 * type in {@link StandInEntityTypes}.
 */
public class StandInCustomAttributeService implements ICustomAttributeService
{
    private final StandInEntityTypes types;
    private final Map<String, List<CustomAttribute>> byType = new HashMap<String, List<CustomAttribute>>();
    private int next = 1;

    StandInCustomAttributeService(StandInEntityTypes types)
    {
        this.types = types;
    }

    public synchronized List<CustomAttribute> attributesForEntityType(String entityType)
    {
        List<CustomAttribute> list = new ArrayList<CustomAttribute>();
        for (CustomAttribute a : attributes(entityType))
            list.add(StandInDiscoveryService.copy(a));
        return list;
    }

    public synchronized List<String> enabledAttributeNamesForEntityType(String entityType)
    {
        List<String> names = new ArrayList<String>();
        for (CustomAttribute a : attributes(entityType))
        {
            if (a.isEnabled())
                names.add(a.getAttrName());
        }
        return names;
    }

    /**
     * Applies the attributes given: added ones are stored under a new name, deleted ones removed,
     * the others replace the stored ones of their names. An enabled attribute needs a label.
     */
    public synchronized ReturnParams updateAttributes(String entityType, List<CustomAttribute> given)
    {
        ReturnParams p = new ReturnParams(new ArrayList<BeanEntity>());
        List<CustomAttribute> stored = attributes(entityType);
        for (CustomAttribute a : given != null ? given : new ArrayList<CustomAttribute>())
        {
            if (a.isEnabled() && (a.getLabel() == null || a.getLabel().trim().length() == 0))
            {
                p.setError(NVSError.create(NVSErrorType.VALIDATION, "An enabled attribute needs a label"));
                return p;
            }
        }
        for (CustomAttribute a : given != null ? given : new ArrayList<CustomAttribute>())
        {
            int i = indexOf(stored, a.getAttrName());
            if (a.isDeleted())
            {
                if (i > -1)
                    stored.remove(i);
                continue;
            }
            CustomAttribute kept = StandInDiscoveryService.copy(a);
            if (a.isAdded() || kept.getAttrName() == null)
            {
                String name = entityType + "_Custom" + next++;
                kept = new CustomAttribute(name, name, a.isEnabled(), a.getType(), a.getLabel(), a.getTooltip());
                kept.setUserDefined(a.isUserDefined());
                stored.add(kept);
                types.define(entityType, Arrays.asList(kept.getAttrName()));
            }
            else if (i > -1)
                stored.set(i, kept);
            else
                p.getErrorMap().put(a.getAttrName(), NVSError.create(NVSErrorType.SAVE_FAILED, "There is no attribute " + a.getAttrName()));
        }
        return p;
    }

    private List<CustomAttribute> attributes(String entityType)
    {
        List<CustomAttribute> list = byType.get(entityType);
        if (list == null)
        {
            list = new ArrayList<CustomAttribute>();
            byType.put(entityType, list);
        }
        return list;
    }

    private static int indexOf(List<CustomAttribute> list, String attrName)
    {
        for (int i = 0; i < list.size(); i++)
        {
            if (list.get(i).getAttrName() != null && list.get(i).getAttrName().equals(attrName))
                return i;
        }
        return -1;
    }
}
