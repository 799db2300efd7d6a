// Stand-in for the application server's inventory read service (IDSIService): lists, reads, saves and deletes the entities of the stand-in's store.
package com.obviro.standin.appserver;

import com.obviro.nvsi.inventory.context.IWebContext;
import com.obviro.nvsi.inventory.dsi.IDSIService;
import com.obviro.nvsi.transport.BeanEntityMultiResults;
import com.obviro.nvsi.transport.ReturnParams;
import com.obviro.nvsi.transport.SimpleMapModelParams;
import com.obviro.transport.attributes.DataType;
import com.obviro.transport.beans.AttributeInfo;
import com.obviro.transport.beans.BeanAttribute;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.beans.BeanSummary;
import com.obviro.transport.error.NVSError;
import com.obviro.transport.error.NVSErrorType;
import com.obviro.transport.filter.Filter;
import com.obviro.transport.filter.FilterAttributeCriteria;
import com.obviro.transport.filter.FilterCriteriaBase;
import com.obviro.transport.filter.FilterCriteriaGroup;
import com.obviro.transport.filter.FilterSetCriteria;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Answers every list and read from the entities of {@link StandInInventory}: filters are applied to
 * them for real, results are sorted by the filter's (or the given) sort column and cut at the
 * maximum (none when below 1). A list made in a web context (the call's NV-Context header, or a
 * context given) holds only the entities related to the context's selection: the selected entity
 * itself, entities with an attribute holding its oid, and entities whose oid it holds in an
 * attribute. An attribute list restricts the attributes returned; without one, every attribute of
 * the type comes back.
 */
public class StandInDSIService implements IDSIService
{
    private final StandInInventory store;
    private final StandInEntityTypes types;
    private final StandInContextService contexts;
    private long nextJob = 1;
    /** What keeps the action groups' schedules. */
    private StandInTaskDataService taskData;

    StandInDSIService(StandInInventory store, StandInContextService contexts)
    {
        this.store = store;
        this.types = store.types();
        this.contexts = contexts;
    }

    void setTaskData(StandInTaskDataService taskData)
    {
        this.taskData = taskData;
    }

    // ---- entities

    public BeanEntity getEntityByID(String entityType, List<String> attributes, String oid)
    {
        BeanEntity e = store.get(entityType, oid);
        return e != null ? project(e, attributes) : null;
    }

    /**
     * The first entity with an address attribute (data type IP) of the value, or null.
     */
    public BeanEntity getEntityByIP(String ipAddress)
    {
        if (ipAddress == null)
            return null;
        for (BeanEntity e : store.all())
        {
            for (BeanAttribute a : e.getAttributes().values())
            {
                if (types.dataType(e.getEntityType(), a.getName()) == DataType.IP
                    && ipAddress.trim().equals(a.getValue() != null ? a.getValue().trim() : null))
                    return project(e, null);
            }
        }
        return null;
    }

    public ReturnParams getEntitiesByID(String entityType, List<String> attributes, List<String> oids)
    {
        ReturnParams p = new ReturnParams(new ArrayList<BeanEntity>());
        for (String oid : oids != null ? oids : Collections.<String> emptyList())
        {
            BeanEntity e = store.get(entityType, oid);
            if (e != null)
                p.getResults().add(project(e, attributes));
            else
                p.getErrorMap().put(oid, NVSError.create(NVSErrorType.NORESULTS, "There is no " + entityType + " " + oid));
        }
        return p;
    }

    public ReturnParams getEntitiesFromType(int max, String entityType)
    {
        return find(entityType, null, types.nameAttribute(entityType), false, max, null, callContext());
    }

    public ReturnParams getEntitiesFromFilter(int max, Filter filter)
    {
        return get(max, null, filter);
    }

    public ReturnParams get(int max, List<String> attributes, Filter filter)
    {
        if (filter == null)
            return failed(NVSErrorType.VALIDATION, "No filter was given");
        return find(filter.getEntityType(), filter.getFilterCriteria(), filter.getOrderBy(), filter.isOrderDescending(),
            max, attributes, callContext());
    }

    public ReturnParams getSortedFromFilterOID(int max, List<String> attributes, String filterOid, String sortColumn,
        boolean descending)
    {
        Filter filter = store.filter(filterOid);
        if (filter == null)
            return failed(NVSErrorType.GET_FAILED, "There is no filter " + filterOid);
        return find(filter.getEntityType(), filter.getFilterCriteria(),
            sortColumn != null ? sortColumn : filter.getOrderBy(), sortColumn != null ? descending : filter.isOrderDescending(),
            max, attributes, callContext());
    }

    public ReturnParams getEntitiesSortedFromFilterOID(int max, String filterOid, String sortColumn, boolean descending)
    {
        return getSortedFromFilterOID(max, null, filterOid, sortColumn, descending);
    }

    /**
     * The server works out the value of the dynamic criteria: for TOP_PROBLEM_NODES, the nodes
     * whose alarms are suppressed, of which the stand-in holds none, so the criteria gets no
     * values.
     */
    public ReturnParams getWithDynamicCriteriaValue(int max, List<String> attributes, Filter filter,
        DynamicCriteriaKeys dynamicKey, FilterCriteriaBase criteria)
    {
        if (filter == null)
            return failed(NVSErrorType.VALIDATION, "No filter was given");
        if (dynamicKey != DynamicCriteriaKeys.TOP_PROBLEM_NODES || !(criteria instanceof FilterSetCriteria))
            return failed(NVSErrorType.NOT_SUPPORTED, "No dynamic value for " + dynamicKey + " on " + criteria);
        clearValues(filter.getFilterCriteria(), (FilterSetCriteria<?>) criteria);
        return get(max, attributes, filter);
    }

    /**
     * Empties the values of the criteria in the tree that are the given one (the same kind,
     * attribute and operator).
     */
    private static void clearValues(FilterCriteriaBase c, FilterSetCriteria<?> dynamic)
    {
        if (c instanceof FilterCriteriaGroup)
        {
            for (FilterCriteriaBase member : ((FilterCriteriaGroup) c).getCriteriaList())
                clearValues(member, dynamic);
        }
        else if (c != null && c.getClass() == dynamic.getClass()
            && attrName((FilterAttributeCriteria) c).equals(attrName(dynamic))
            && ((FilterAttributeCriteria) c).getOperator() == dynamic.getOperator())
        {
            ((FilterSetCriteria<?>) c).setValues(null);
        }
    }

    private static String attrName(FilterAttributeCriteria c)
    {
        return c.getAttribute() != null ? String.valueOf(c.getAttribute().getAttrName()) : "";
    }

    public BeanEntityMultiResults getMultipleTypeEntitiesFromFilters(int max, Filter[] filters)
    {
        BeanEntityMultiResults multi = new BeanEntityMultiResults();
        for (Filter filter : filters != null ? filters : new Filter[0])
        {
            ReturnParams p = get(max, null, filter);
            if (p.hasError())
            {
                multi.setError(p.getResponse());
                return multi;
            }
            multi.getResults().put(filter.getEntityType(), p.getResults());
        }
        return multi;
    }

    public List<BeanEntity> getEntitysByContext(IWebContext context, String entityType, List<String> attributes)
    {
        return results(find(entityType, null, types.nameAttribute(entityType), false, -1, attributes, context));
    }

    public List<BeanEntity> getEntitysByContextFilter(IWebContext context, Filter filter, List<String> attributes)
    {
        if (filter == null)
            throw new IllegalArgumentException("No filter was given");
        return results(find(filter.getEntityType(), filter.getFilterCriteria(), filter.getOrderBy(),
            filter.isOrderDescending(), -1, attributes, context));
    }

    public boolean hasStateChanges(String entityType, long since)
    {
        return store.changedSince(entityType, since);
    }

    public List<BeanEntity> findChangeEntities(String entityType, List<String> oids, List<String> attributes, long since)
    {
        List<BeanEntity> changed = new ArrayList<BeanEntity>();
        for (String oid : oids != null ? oids : Collections.<String> emptyList())
        {
            BeanEntity e = store.get(entityType, oid);
            if (e != null && store.changedSince(e, since))
                changed.add(project(e, attributes));
        }
        return changed;
    }

    // ---- bean objects

    public ReturnParams getBeanObj(String entityType, String oid)
    {
        BeanEntity e = store.get(entityType, oid);
        if (e == null)
            return failed(NVSErrorType.NORESULTS, "There is no " + entityType + " " + oid);
        return new ReturnParams(list(project(e, null)));
    }

    public ReturnParams getBeanObjects(String entityType, List<String> oids)
    {
        ReturnParams p = getEntitiesByID(entityType, null, oids);
        if (p.getResults().isEmpty())
            p.setError(NVSError.create(NVSErrorType.NORESULTS, "There is no " + entityType + " of " + oids));
        return p;
    }

    public ReturnParams getBeanObjForEdit(String entityType, String oid)
    {
        return getBeanObj(entityType, oid);
    }

    /**
     * A new entity of the type, not yet saved: every attribute of the type, without values.
     */
    public ReturnParams createBeanEntity(String entityType)
    {
        BeanEntity e = new BeanEntity();
        e.setEntityType(entityType);
        e.setDomainId(StandInCall.domainId());
        return new ReturnParams(list(project(e, null)));
    }

    public ReturnParams saveBeanEntity(BeanEntity entity)
    {
        try
        {
            if (entity.getEntityID() == null && entity.getDomainId() == 0)
                entity.setDomainId(StandInCall.domainId());
            return new ReturnParams(list(project(store.save(entity), null)));
        }
        catch (IllegalArgumentException e)
        {
            return failed(NVSErrorType.SAVE_FAILED, e.getMessage());
        }
    }

    /**
     * Deletes the entities at once (an action group with its schedule); the token names the deletion
     * for the web tier, which is told when it is complete. An oid the type does not hold gets an
     * error of its own.
     */
    public ReturnParams deleteEntities(String entityType, List<String> oids)
    {
        ReturnParams p = new ReturnParams(new ArrayList<BeanEntity>());
        int deleted = 0;
        for (String oid : oids != null ? oids : Collections.<String> emptyList())
        {
            if (StandInActionGroupService.TYPE.equals(entityType) && taskData != null)
                taskData.deleteActionGroupSchedule(oid); // a group's schedule goes with it
            if (store.delete(entityType, oid))
                deleted++;
            else
                p.getErrorMap().put(oid, NVSError.create(NVSErrorType.DELETE_FAILED, "There is no " + entityType + " " + oid));
        }
        if (deleted == 0 && !p.getErrorMap().isEmpty())
            p.setError(NVSError.create(NVSErrorType.DELETE_FAILED, "Nothing was deleted: no " + entityType + " of " + oids));
        synchronized (this)
        {
            p.setToken("delete-" + nextJob++);
        }
        StandInMessages.jobComplete(p.getToken(), "Delete " + entityType, p.getResponse());
        return p;
    }

    // ---- summaries

    public Map<String, BeanSummary> getSummaries(List<String> oids)
    {
        Map<String, BeanSummary> summaries = new LinkedHashMap<String, BeanSummary>();
        for (String oid : oids != null ? oids : Collections.<String> emptyList())
        {
            BeanEntity e = oid != null ? store.get(oid) : null;
            if (e != null)
                summaries.put(oid, summary(e));
        }
        return summaries;
    }

    /**
     * @param extended the stand-in keeps nothing beyond the plain summary
     */
    public Map<String, BeanSummary> getSummariesExtended(List<String> oids, boolean extended)
    {
        return getSummaries(oids);
    }

    public Map<String, BeanSummary> getAllSummaries(String entityType, int max)
    {
        List<BeanSummary> sorted = new ArrayList<BeanSummary>();
        for (BeanEntity e : store.list(entityType))
            sorted.add(summary(e));
        Collections.sort(sorted);
        Map<String, BeanSummary> summaries = new LinkedHashMap<String, BeanSummary>();
        for (BeanSummary s : sorted)
        {
            if (max > 0 && summaries.size() >= max)
                break;
            summaries.put(s.getOid(), s);
        }
        return summaries;
    }

    // ---- entity types

    public List<String> getEntityAttributeNames(String entityType)
    {
        return types.attributeNames(entityType);
    }

    public String getEntityTypeForAttribute(String attributeName)
    {
        return types.typeOf(attributeName);
    }

    /**
     * Every type the stand-in describes (or those of them included), under one category, by label.
     */
    public SimpleMapModelParams<String, TreeMap<String, String>> getEntityTypesByCategory(List<String> includes)
    {
        TreeMap<String, String> byLabel = new TreeMap<String, String>();
        for (String entityType : types.typeNames())
        {
            // the entity types as entities are no type one picks
            if (StandInInventory.ENTITY_TYPE.equals(entityType))
                continue;
            if (includes == null || includes.isEmpty() || includes.contains(entityType))
                byLabel.put(types.typeLabel(entityType), entityType);
        }
        Map<String, TreeMap<String, String>> model = new TreeMap<String, TreeMap<String, String>>();
        if (!byLabel.isEmpty())
            model.put(StandInEntityTypes.CATEGORY, byLabel);
        return new SimpleMapModelParams<String, TreeMap<String, String>>(model);
    }

    /**
     * The attributes of the type; the stand-in knows no references between types and no hidden
     * attributes.
     */
    public Map<String, List<AttributeInfo>> getRelatedEntityAttributes(String entityType, boolean includeHidden)
    {
        Map<String, List<AttributeInfo>> related = new HashMap<String, List<AttributeInfo>>();
        related.put(entityType, types.attributes(entityType));
        return related;
    }

    // ---- helpers

    IWebContext callContext()
    {
        return contexts.get(StandInCall.contextKey());
    }

    private ReturnParams find(String entityType, FilterCriteriaBase criteria, String orderBy, boolean descending, int max,
        List<String> attributes, IWebContext context)
    {
        if (entityType == null)
            return failed(NVSErrorType.VALIDATION, "The filter names no entity type");
        List<BeanEntity> found = new ArrayList<BeanEntity>();
        long now = System.currentTimeMillis();
        try
        {
            List<BeanEntity> candidates = store.list(entityType);
            if (StandInSCService.TYPE.equals(entityType))
                candidates.addAll(StandInSCService.templatesAsServices(store, criteria));
            for (BeanEntity e : candidates)
            {
                if (StandInFilters.matches(e, criteria, now) && related(e, context))
                    found.add(e);
            }
        }
        catch (IllegalArgumentException e)
        {
            return failed(NVSErrorType.VALIDATION, e.getMessage());
        }
        if (orderBy != null && orderBy.length() > 0)
            Collections.sort(found, StandInFilters.order(orderBy, descending));
        List<BeanEntity> results = new ArrayList<BeanEntity>();
        for (BeanEntity e : found)
        {
            if (max > 0 && results.size() >= max)
                break;
            results.add(project(e, attributes));
        }
        return new ReturnParams(results);
    }

    /**
     * True without a selection in the context; otherwise when the entity is the selected one,
     * refers to it, or is referred to by it.
     */
    boolean related(BeanEntity e, IWebContext context)
    {
        String selected = context != null ? context.getId() : null;
        if (selected == null || selected.equals(e.getEntityID()))
            return true;
        if (holds(e, selected))
            return true;
        BeanEntity selection = store.get(selected);
        return selection != null && holds(selection, e.getEntityID());
    }

    private static boolean holds(BeanEntity e, String value)
    {
        for (BeanAttribute a : e.getAttributes().values())
        {
            if (value.equals(a.getValue()))
                return true;
        }
        return false;
    }

    /**
     * The entity with the attributes asked for (those it has no value of, without one), or with
     * every attribute of its type and every one it holds.
     */
    private BeanEntity project(BeanEntity e, List<String> attributes)
    {
        BeanEntity p = new BeanEntity();
        p.setEntityType(e.getEntityType());
        p.setEntityID(e.getEntityID());
        p.setDomainId(e.getDomainId());
        List<String> names = attributes;
        if (names == null)
        {
            names = types.attributeNames(e.getEntityType());
            for (String held : e.getAttributeNames())
            {
                if (!names.contains(held))
                    names.add(held);
            }
        }
        for (String name : names)
        {
            BeanAttribute a = e.getAttribute(name);
            if (a == null)
            {
                DataType type = types.dataType(e.getEntityType(), name);
                a = StandInInventory.attribute(name, type != null ? type : DataType.STRING, null);
            }
            p.getAttributes().put(name, a);
        }
        return p;
    }

    BeanSummary summary(BeanEntity e)
    {
        BeanSummary s = new BeanSummary();
        s.setOid(e.getEntityID());
        s.setEntityType(e.getEntityType());
        // the summary of an entity type (as an entity) carries the type it stands for, which is
        // what the pickers of a type (filter and report template editors) read from it
        if (StandInInventory.ENTITY_TYPE.equals(e.getEntityType()))
            s.setEntityType(e.getValue(StandInInventory.ENTITY_TYPE_PREFIX + "_InvEntityType"));
        String nameAttribute = types.nameAttribute(e.getEntityType());
        String name = nameAttribute != null ? e.getValue(nameAttribute) : null;
        s.setName(name != null && name.length() > 0 ? name : e.getEntityID());
        s.domainId = e.getDomainId();
        return s;
    }

    private static List<BeanEntity> list(BeanEntity e)
    {
        List<BeanEntity> list = new ArrayList<BeanEntity>();
        list.add(e);
        return list;
    }

    private static List<BeanEntity> results(ReturnParams p)
    {
        if (p.hasError())
            throw new IllegalArgumentException(p.getResponse().getMessage());
        return p.getResults();
    }

    static ReturnParams failed(NVSErrorType type, String message)
    {
        ReturnParams p = new ReturnParams(new ArrayList<BeanEntity>());
        p.setError(NVSError.create(type, message));
        return p;
    }
}
