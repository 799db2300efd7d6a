// Stand-in for the application server's equipment group service (IEquipmentGroupService) and category service (ICategoryService): groups of managed equipment kept in the stand-in's store.
package com.obviro.standin.appserver;

import com.obviro.nvsi.inventory.category.ICategoryService;
import com.obviro.nvsi.inventory.category.model.CategoryParams;
import com.obviro.nvsi.inventory.equipmentgroup.IEquipmentGroupService;
import com.obviro.nvsi.inventory.equipmentgroup.model.DynamicGroupData;
import com.obviro.nvsi.inventory.equipmentgroup.model.EquipmentGroupData;
import com.obviro.nvsi.inventory.equipmentgroup.model.EquipmentGroupParams;
import com.obviro.nvsi.inventory.equipmentgroup.model.EquipmentGroupType;
import com.obviro.nvsi.transport.ModificationParams;
import com.obviro.nvsi.transport.ReturnParams;
import com.obviro.transport.attributes.DataType;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.error.NVSError;
import com.obviro.transport.error.NVSErrorType;
import com.obviro.transport.filter.Filter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A group is an entity of type {@value #TYPE} (name, type and the oid of its category) in
 * {@link StandInInventory}; the members of a static group and the filter of a dynamic one are kept
 * here by the group's oid. A category is an entity of type {@value #CATEGORY_TYPE}; a group saved
 * with a new category saves the category too.
 */
public class StandInEquipmentGroupService implements IEquipmentGroupService, ICategoryService
{
    static final String TYPE = "RC_EquipmentGroup";
    static final String NAME = TYPE + "_Name";
    static final String GROUP_TYPE = TYPE + "_Type";
    static final String CATEGORY = TYPE + "_CategoryOid";
    static final String CATEGORY_TYPE = "RC_Category";
    static final String CATEGORY_NAME = "Name";

    private final StandInInventory store;
    /** Member oids of each static group, by group oid. */
    private final Map<String, List<String>> members = new HashMap<String, List<String>>();
    /** The filter of each dynamic group, by group oid. */
    private final Map<String, Filter> filters = new HashMap<String, Filter>();

    StandInEquipmentGroupService(StandInInventory store)
    {
        this.store = store;
    }

    public synchronized EquipmentGroupParams getEquipmentGroup(String groupOid)
    {
        BeanEntity group = store.get(TYPE, groupOid);
        if (group == null)
        {
            EquipmentGroupParams p = new EquipmentGroupParams();
            p.setError(NVSError.create(NVSErrorType.NORESULTS, "There is no group " + groupOid));
            return p;
        }
        EquipmentGroupData data = new EquipmentGroupData(EquipmentGroupType.valueOf(group.getValue(GROUP_TYPE)));
        data.setOid(groupOid);
        data.setName(group.getValue(NAME));
        data.setCategory(store.get(CATEGORY_TYPE, group.getValue(CATEGORY)));
        if (data.getType() == EquipmentGroupType.STATIC)
            data.setStaticData(entities(members.get(groupOid)));
        else
            data.setDynamicData(new DynamicGroupData(filters.get(groupOid)));
        return new EquipmentGroupParams(data);
    }

    public EquipmentGroupParams createEquipmentGroup(EquipmentGroupType type)
    {
        EquipmentGroupData data = new EquipmentGroupData(type);
        if (type == EquipmentGroupType.DYNAMIC)
            data.setDynamicData(new DynamicGroupData(new Filter("EquipmentManager")));
        return new EquipmentGroupParams(data);
    }

    public EquipmentGroupParams createStaticEquipmentGroup(List<BeanEntity> equipment)
    {
        EquipmentGroupData data = new EquipmentGroupData(EquipmentGroupType.STATIC);
        data.setStaticData(equipment != null ? new ArrayList<BeanEntity>(equipment) : new ArrayList<BeanEntity>());
        return new EquipmentGroupParams(data);
    }

    public EquipmentGroupParams createDynamicEquipmentGroup(Filter filter)
    {
        EquipmentGroupData data = new EquipmentGroupData(EquipmentGroupType.DYNAMIC);
        data.setDynamicData(new DynamicGroupData(filter));
        return new EquipmentGroupParams(data);
    }

    /**
     * Saves the group (a name no other group has is required), its category when new, and its
     * members or filter.
     */
    public synchronized ModificationParams saveEquipmentGroup(EquipmentGroupData group)
    {
        ModificationParams result = new ModificationParams();
        String name = group.getName() != null ? group.getName().trim() : "";
        if (name.length() == 0)
        {
            result.getMessageMap().put("name", "A group needs a name");
            result.setError(NVSError.create(NVSErrorType.VALIDATION, "A group needs a name"));
            return result;
        }
        if (isGroupIdInUse(group.isNew(), name, group.getOid()))
        {
            result.getMessageMap().put("name", "The name " + name + " is taken");
            result.setError(NVSError.create(NVSErrorType.VALIDATION, "The name " + name + " is taken"));
            return result;
        }
        String categoryOid = null;
        BeanEntity category = group.getCategory();
        if (category != null && category.getValue(CATEGORY_NAME) != null && category.getValue(CATEGORY_NAME).length() > 0)
        {
            if (category.getEntityID() == null || store.get(CATEGORY_TYPE, category.getEntityID()) == null)
            {
                category.setEntityID(null);
                category.setEntityType(CATEGORY_TYPE);
                category = store.save(category);
            }
            categoryOid = category.getEntityID();
        }
        BeanEntity e = new BeanEntity();
        e.setEntityType(TYPE);
        e.setEntityID(group.getOid());
        e.setDomainId(StandInCall.domainId());
        e.getAttributes().put(NAME, StandInInventory.attribute(NAME, DataType.STRING, name));
        e.getAttributes().put(GROUP_TYPE, StandInInventory.attribute(GROUP_TYPE, DataType.STRING, group.getType().name()));
        e.getAttributes().put(CATEGORY, StandInInventory.attribute(CATEGORY, DataType.STRING, categoryOid));
        BeanEntity saved;
        try
        {
            saved = store.save(e);
        }
        catch (IllegalArgumentException x)
        {
            result.setError(NVSError.create(NVSErrorType.SAVE_FAILED, x.getMessage()));
            return result;
        }
        if (group.getType() == EquipmentGroupType.STATIC)
        {
            List<String> oids = new ArrayList<String>();
            for (BeanEntity member : group.getStaticData() != null ? group.getStaticData() : Collections.<BeanEntity> emptyList())
            {
                if (member.getEntityID() != null && !oids.contains(member.getEntityID()))
                    oids.add(member.getEntityID());
            }
            members.put(saved.getEntityID(), oids);
        }
        else
            filters.put(saved.getEntityID(), group.getDynamicData() != null ? group.getDynamicData().getFilter() : null);
        result.setEntityId(saved.getEntityID());
        return result;
    }

    public synchronized ReturnParams deleteEquipmentGroups(List<String> groupOids)
    {
        ReturnParams p = new ReturnParams(new ArrayList<BeanEntity>());
        for (String oid : groupOids != null ? groupOids : Collections.<String> emptyList())
        {
            if (store.delete(TYPE, oid))
            {
                members.remove(oid);
                filters.remove(oid);
            }
            else
                p.getErrorMap().put(oid, NVSError.create(NVSErrorType.DELETE_FAILED, "There is no group " + oid));
        }
        if (!p.getErrorMap().isEmpty())
            p.setError(NVSError.create(NVSErrorType.DELETE_FAILED, "Not every group was deleted"));
        return p;
    }

    public synchronized ReturnParams addEquipmentToGroup(String groupOid, List<String> equipmentOids)
    {
        BeanEntity group = store.get(TYPE, groupOid);
        ReturnParams p = new ReturnParams(new ArrayList<BeanEntity>());
        if (group == null || !EquipmentGroupType.STATIC.name().equals(group.getValue(GROUP_TYPE)))
        {
            p.setError(NVSError.create(NVSErrorType.SAVE_FAILED, "There is no static group " + groupOid));
            return p;
        }
        List<String> oids = members.get(groupOid);
        if (oids == null)
        {
            oids = new ArrayList<String>();
            members.put(groupOid, oids);
        }
        for (String oid : equipmentOids != null ? equipmentOids : Collections.<String> emptyList())
        {
            if (!oids.contains(oid))
                oids.add(oid);
        }
        return p;
    }

    /**
     * True when another group than the one of the oid (or any group, for a new one) has the name.
     */
    public boolean isGroupIdInUse(boolean isNew, String name, String groupOid)
    {
        for (BeanEntity g : store.list(TYPE))
        {
            if (g.getValue(NAME) != null && g.getValue(NAME).equalsIgnoreCase(name)
                && (isNew || !g.getEntityID().equals(groupOid)))
                return true;
        }
        return false;
    }

    /**
     * The groups of the type by the oid of their category; groups without one are left out.
     */
    public Map<String, List<BeanEntity>> getGroupEntitiesByCategory(EquipmentGroupType type)
    {
        Map<String, List<BeanEntity>> byCategory = new LinkedHashMap<String, List<BeanEntity>>();
        for (BeanEntity g : store.list(TYPE))
        {
            String category = g.getValue(CATEGORY);
            if (category == null || (type != null && !type.name().equals(g.getValue(GROUP_TYPE))))
                continue;
            List<BeanEntity> list = byCategory.get(category);
            if (list == null)
            {
                list = new ArrayList<BeanEntity>();
                byCategory.put(category, list);
            }
            list.add(g);
        }
        return byCategory;
    }

    // ---- categories

    public ReturnParams getCategories()
    {
        return new ReturnParams(store.list(CATEGORY_TYPE));
    }

    public CategoryParams createCategory()
    {
        BeanEntity category = new BeanEntity();
        category.setEntityType(CATEGORY_TYPE);
        category.setDomainId(StandInCall.domainId());
        return new CategoryParams(category);
    }

    /**
     * The members of a static group, by group oid.
     */
    synchronized List<String> members(String groupOid)
    {
        List<String> oids = members.get(groupOid);
        return oids != null ? new ArrayList<String>(oids) : new ArrayList<String>();
    }

    private List<BeanEntity> entities(List<String> oids)
    {
        List<BeanEntity> list = new ArrayList<BeanEntity>();
        for (String oid : oids != null ? oids : Collections.<String> emptyList())
        {
            BeanEntity e = store.get(oid);
            if (e != null)
                list.add(e);
        }
        return list;
    }
}
