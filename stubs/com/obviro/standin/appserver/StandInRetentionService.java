// Stand-in for the application server's retention policies of monitor data (IRetentionService): PM-RetentionPolicy entities of the stand-in's store.
package com.obviro.standin.appserver;

import com.obviro.nvsi.monitor.IRetentionService;
import com.obviro.nvsi.monitor.model.RetentionPolicy;
import com.obviro.nvsi.transport.ModificationParams;
import com.obviro.nvsi.transport.SimpleModelParams;
import com.obviro.standin.appserver.StandInMonitors.Record;
import com.obviro.transport.attributes.DataType;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.error.NVSError;
import com.obviro.transport.error.NVSErrorType;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A retention policy is a PM-RetentionPolicy entity of {@link StandInInventory}; the monitors it
 * applies to are those whose retention policy it is. Saving a policy applies it to the monitors it
 * names and takes it from the others. The licence limits of retention are not given: the stand-in
 * holds no licence.
 */
public class StandInRetentionService implements IRetentionService
{
    static final String TYPE = "PM-RetentionPolicy";
    static final String PREFIX = "com.obviro.broadscope.retention.RetentionPolicy_";
    static final String NAME = PREFIX + "Name";
    static final String DESCRIPTION = PREFIX + "Description";
    static final String DETAIL = PREFIX + "RawDays";
    static final String HOURLY = PREFIX + "HourlyDays";
    static final String DAILY = PREFIX + "DailyDays";

    private final StandInMonitors monitors;
    private long nextNew = 1;

    StandInRetentionService(StandInMonitors monitors)
    {
        this.monitors = monitors;
    }

    public synchronized SimpleModelParams<RetentionPolicy> newPolicy(String sessionId)
    {
        RetentionPolicy p = new RetentionPolicy();
        p.setOid(TYPE + "::new-" + nextNew++);
        p.setNewPolicy(true);
        p.setDetail(1);
        p.setRetentionAssociations(new ArrayList<String>());
        return model(p);
    }

    public SimpleModelParams<RetentionPolicy> getPolicy(String sessionId, String policyOid)
    {
        BeanEntity e = monitors.store().get(TYPE, policyOid);
        if (e == null)
        {
            SimpleModelParams<RetentionPolicy> failed = new SimpleModelParams<RetentionPolicy>();
            failed.setError(NVSError.create(NVSErrorType.GET_FAILED, "There is no retention policy " + policyOid));
            return failed;
        }
        RetentionPolicy p = new RetentionPolicy();
        p.setOid(e.getEntityID());
        p.setName(e.getValue(NAME));
        p.setDescription(e.getValue(DESCRIPTION));
        p.setDetail(days(e, DETAIL));
        p.setHourly(days(e, HOURLY));
        p.setDaily(days(e, DAILY));
        p.setRetentionAssociations(monitorsOf(e.getEntityID()));
        return model(p);
    }

    /**
     * Saves the policy: it needs a name no other policy has, and at least one day of detail data.
     */
    public ModificationParams savePolicy(String sessionId, RetentionPolicy policy)
    {
        ModificationParams result = new ModificationParams();
        synchronized (monitors)
        {
            String name = policy.getName() != null ? policy.getName().trim() : "";
            if (name.length() == 0)
            {
                result.setError(NVSError.create(NVSErrorType.VALIDATION, "A retention policy needs a name"));
                return result;
            }
            if (policy.getDetail() < 1 || policy.getHourly() < 0 || policy.getDaily() < 0)
            {
                result.setError(NVSError.create(NVSErrorType.VALIDATION, "A retention policy keeps detail data one day or more"));
                return result;
            }
            for (BeanEntity other : monitors.store().list(TYPE))
            {
                if (name.equalsIgnoreCase(other.getValue(NAME)) && !other.getEntityID().equals(policy.getOid()))
                {
                    result.setError(NVSError.create(NVSErrorType.VALIDATION, "The retention policy name " + name + " is taken"));
                    return result;
                }
            }
            BeanEntity e = new BeanEntity();
            e.setEntityType(TYPE);
            e.setEntityID(policy.isNewPolicy() ? null : policy.getOid());
            e.setDomainId(StandInCall.domainId());
            put(e, NAME, DataType.STRING, name);
            put(e, DESCRIPTION, DataType.STRING, policy.getDescription());
            put(e, DETAIL, DataType.LONG, Long.valueOf(policy.getDetail()));
            put(e, HOURLY, DataType.LONG, Long.valueOf(policy.getHourly()));
            put(e, DAILY, DataType.LONG, Long.valueOf(policy.getDaily()));
            String oid;
            try
            {
                oid = monitors.store().save(e).getEntityID();
            }
            catch (IllegalArgumentException x)
            {
                result.setError(NVSError.create(NVSErrorType.SAVE_FAILED, x.getMessage()));
                return result;
            }
            Set<String> applied = new HashSet<String>(policy.getRetentionAssociations() != null
                ? policy.getRetentionAssociations() : new ArrayList<String>());
            for (String monitor : monitorsOf(oid))
            {
                if (!applied.contains(monitor))
                    monitors.setRetentionPolicy(monitor, null);
            }
            for (String monitor : applied)
            {
                try
                {
                    monitors.setRetentionPolicy(monitor, oid);
                }
                catch (RuntimeException x)
                {
                    result.getMessageMap().put(monitor, x.getMessage());
                }
            }
            policy.setOid(oid);
            result.setEntityId(oid);
        }
        return result;
    }

    /**
     * The stand-in holds no licence, so it gives no licensed limits.
     */
    public SimpleModelParams<Integer> getMaxLicensedRetentionValues()
    {
        SimpleModelParams<Integer> refused = new SimpleModelParams<Integer>();
        refused.setError(NVSError.create(NVSErrorType.PERMISSION_ERROR, "No licence is installed"));
        return refused;
    }

    private List<String> monitorsOf(String policyOid)
    {
        List<String> list = new ArrayList<String>();
        for (Map.Entry<String, Record> m : monitors.savedRecords().entrySet())
        {
            if (policyOid.equals(m.getValue().monitor.getRetentionPolicy()))
                list.add(m.getKey());
        }
        return list;
    }

    private static long days(BeanEntity e, String attribute)
    {
        Comparable<?> v = e.getTypedValue(attribute);
        if (v instanceof Number)
            return ((Number) v).longValue();
        try
        {
            return v != null ? Long.parseLong(v.toString().trim()) : 0;
        }
        catch (NumberFormatException x)
        {
            return 0;
        }
    }

    private static void put(BeanEntity e, String name, DataType type, Comparable<?> value)
    {
        e.getAttributes().put(name, StandInInventory.attribute(name, type, value));
    }

    private static <T> SimpleModelParams<T> model(T value)
    {
        List<T> list = new ArrayList<T>();
        list.add(value);
        return new SimpleModelParams<T>(list);
    }
}
