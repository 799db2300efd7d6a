package com.obviro.nvsi.eventrules.model;

import com.obviro.transport.filter.FilterCriteriaGroup;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * An event rule: its category and type, the event definitions and filter conditions it applies
 * to, and its explicit members. A rule with an owner belongs to that owner and is read-only.
 */
public class EventRule implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String oid;
    private String name;
    private String description;
    private String owner;
    private boolean enabled;
    private EventRuleCategory category;
    private EventRuleType type;
    private EventDefInfo eventDef;
    private FilterCriteriaGroup filterConditions;
    private List<EventRuleMember> explicitMembers;
    /**
     * Neither addOrUpdateExplicitMember nor removeMember sets this flag; the caller sets it after
     * editing members.
     */
    private boolean explicitMembersEdited;

    /**
     * Leaves category and type null; CorrelationRule, having no constructor of its own, starts
     * this way.
     */
    public EventRule()
    {
    }

    protected EventRule(EventRuleCategory category, EventRuleType type)
    {
        this.category = category;
        this.type = type;
    }

    /**
     * Adds the member, or replaces the member of the same oid.
     */
    public void addOrUpdateExplicitMember(EventRuleMember member)
    {
        // Created on first add, so getExplicitMembers() returns null until a member is added or a
        // list is set.
        if (explicitMembers == null)
        {
            explicitMembers = new ArrayList<EventRuleMember>();
        }
        for (int i = 0; i < explicitMembers.size(); i++)
        {
            // Stored members without an oid never match, and a member whose oid is null is always
            // appended, so such members can accumulate.
            String oid = explicitMembers.get(i).getMemberOID();
            if (oid != null && oid.equals(member.getMemberOID()))
            {
                // Replaced in place, keeping its position; only the first match is replaced.
                explicitMembers.set(i, member);
                return;
            }
        }
        explicitMembers.add(member);
    }

    /**
     * Removes the explicit member of the oid, if there is one.
     */
    public void removeMember(String memberOid)
    {
        // Removes every member of the oid, not only the first; a null oid removes nothing, not
        // even members without an oid.
        if (explicitMembers != null && memberOid != null)
        {
            for (Iterator<EventRuleMember> it = explicitMembers.iterator(); it.hasNext();)
            {
                if (memberOid.equals(it.next().getMemberOID()))
                {
                    it.remove();
                }
            }
        }
    }

    public String getOid()
    {
        return oid;
    }

    public void setOid(String oid)
    {
        this.oid = oid;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public String getOwner()
    {
        return owner;
    }

    public void setOwner(String owner)
    {
        this.owner = owner;
    }

    public boolean isEnabled()
    {
        return enabled;
    }

    public void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }

    public EventRuleCategory getCategory()
    {
        return category;
    }

    public void setCategory(EventRuleCategory category)
    {
        this.category = category;
    }

    public EventRuleType getType()
    {
        return type;
    }

    public void setType(EventRuleType type)
    {
        this.type = type;
    }

    public EventDefInfo getEventDef()
    {
        return eventDef;
    }

    public void setEventDef(EventDefInfo eventDef)
    {
        this.eventDef = eventDef;
    }

    public FilterCriteriaGroup getFilterConditions()
    {
        return filterConditions;
    }

    public void setFilterConditions(FilterCriteriaGroup filterConditions)
    {
        this.filterConditions = filterConditions;
    }

    public List<EventRuleMember> getExplicitMembers()
    {
        return explicitMembers;
    }

    public void setExplicitMembers(List<EventRuleMember> explicitMembers)
    {
        this.explicitMembers = explicitMembers;
    }

    public boolean isExplicitMembersEdited()
    {
        return explicitMembersEdited;
    }

    public void setExplicitMembersEdited(boolean explicitMembersEdited)
    {
        this.explicitMembersEdited = explicitMembersEdited;
    }
}
