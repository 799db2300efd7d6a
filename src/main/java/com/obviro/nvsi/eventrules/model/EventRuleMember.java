package com.obviro.nvsi.eventrules.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.ObjectUtils;

/**
 * An explicit member (entity) of a rule, with the values that replace the rule's criteria or
 * action parameters for it. A clone copies the overrides too, so it can be edited apart from the
 * rule.
 */
public class EventRuleMember implements Serializable, Cloneable
{
    private static final long serialVersionUID = 1L;

    private String memberOID;
    /**
     * Both lists start empty, but the setters accept null; remove, summary and clone each tolerate
     * a null list.
     */
    private List<DataOverride> criteriaOverrides = new ArrayList<DataOverride>();
    private List<DataOverride> actionParamOverrides = new ArrayList<DataOverride>();

    public String getMemberOID()
    {
        return memberOID;
    }

    public void setMemberOID(String memberOID)
    {
        this.memberOID = memberOID;
    }

    public List<DataOverride> getCriteriaOverrides()
    {
        return criteriaOverrides;
    }

    public void setCriteriaOverrides(List<DataOverride> criteriaOverrides)
    {
        this.criteriaOverrides = criteriaOverrides;
    }

    public List<DataOverride> getActionParamOverrides()
    {
        return actionParamOverrides;
    }

    public void setActionParamOverrides(List<DataOverride> actionParamOverrides)
    {
        this.actionParamOverrides = actionParamOverrides;
    }

    /**
     * Removes the criteria overrides of the attribute id.
     */
    public void removeCriteriaOverride(String id)
    {
        remove(criteriaOverrides, id);
    }

    /**
     * Removes the action parameter overrides of the parameter id.
     */
    public void removeActionParamOverride(String id)
    {
        remove(actionParamOverrides, id);
    }

    private static void remove(List<DataOverride> overrides, String id)
    {
        if (overrides != null)
        {
            for (Iterator<DataOverride> it = overrides.iterator(); it.hasNext();)
            {
                DataOverride override = it.next();
                // Removes every override of the id; a null id removes those whose id is null, and
                // null entries are skipped.
                if (override != null && ObjectUtils.equals(id, override.getId()))
                {
                    it.remove();
                }
            }
        }
    }

    /**
     * The criteria overrides as "name=value" pairs, separated by ", ".
     */
    public String getCriteriaOverridesSummary()
    {
        return summary(criteriaOverrides);
    }

    /**
     * The action parameter overrides as "name=value" pairs, separated by ", ".
     */
    public String getActionParamOverridesSummary()
    {
        return summary(actionParamOverrides);
    }

    private static String summary(List<DataOverride> overrides)
    {
        StringBuilder sb = new StringBuilder();
        if (overrides != null)
        {
            for (DataOverride override : overrides)
            {
                // The separator goes before every entry but the first, so one override gives "a=1"
                // and none gives an empty string.
                if (sb.length() > 0)
                    sb.append(", ");
                // Entries must be non-null; a null name or value is written as the text null, as
                // in "a=1, b=null".
                sb.append(override.getName()).append('=').append(override.getValueString());
            }
        }
        return sb.toString();
    }

    @Override
    public EventRuleMember clone()
    {
        try
        {
            // super.clone() shares the override lists with the original; replacing them with fresh
            // lists of cloned overrides keeps edits to the copy off the original member.
            EventRuleMember copy = (EventRuleMember) super.clone();
            copy.criteriaOverrides = copy(criteriaOverrides);
            copy.actionParamOverrides = copy(actionParamOverrides);
            return copy;
        }
        catch (CloneNotSupportedException e)
        {
            throw new IllegalStateException(e);
        }
    }

    private static List<DataOverride> copy(List<DataOverride> overrides)
    {
        // A null list stays null in the copy, and null entries stay null.
        if (overrides == null)
            return null;
        List<DataOverride> copy = new ArrayList<DataOverride>(overrides.size());
        for (DataOverride override : overrides)
        {
            copy.add(override == null ? null : override.clone());
        }
        return copy;
    }
}
