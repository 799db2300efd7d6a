// Stand-in for the application server's discovery service (IDiscoveryService): discovery profiles kept in memory; runs answered from the store.
package com.obviro.standin.appserver;

import com.obviro.nvsi.inventory.discovery.DiscoveryAuthDTO;
import com.obviro.nvsi.inventory.discovery.DiscoveryDTO;
import com.obviro.nvsi.inventory.discovery.DiscoveryNetworkDTO;
import com.obviro.nvsi.inventory.discovery.IDiscoveryService;
import com.obviro.nvsi.inventory.discovery.InspectionInitData;
import com.obviro.nvsi.inventory.discovery.InspectionMessageType;
import com.obviro.nvsi.inventory.discovery.InspectionPayload;
import com.obviro.nvsi.inventory.discovery.InspectionRowData;
import com.obviro.nvsi.inventory.discovery.SNMPTransDTO;
import com.obviro.nvsi.schedule.model.ScheduleData;
import com.obviro.nvsi.transport.ModificationParams;
import com.obviro.nvsi.transport.ReturnParams;
import com.obviro.nvsi.transport.ValidationParams;
import com.obviro.nvsi.transport.ValidationResultType;
import com.obviro.redcell.interfaces.equipment.auth.dto.AuthenticationDTO;
import com.obviro.redcell.interfaces.equipment.discovery.NetworkAddressType;
import com.obviro.redcell.interfaces.equipment.discovery.OptionManageType;
import com.obviro.redcell.interfaces.equipment.discovery.OptionNameType;
import com.obviro.redcell.interfaces.equipment.discovery.dto.DiscoveryOptionsDTO;
import com.obviro.transport.attributes.DataType;
import com.obviro.transport.beans.BeanAttribute;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.error.NVSError;
import com.obviro.transport.error.NVSErrorType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The profiles saved here, by oid; each is also a DiscoveryProfile entity of {@link
 * StandInInventory}, so the DSI services list them. The stand-in reaches no devices: a run is a
 * job that counts the addresses of the profile's networks and reports the managed equipment of the
 * store at those addresses (none on a network the store holds no equipment in). An inspection
 * finds no devices. Discovering inspected devices needs a licence, which the stand-in never has.
 */
public class StandInDiscoveryService implements IDiscoveryService
{
    static final String TYPE = "DiscoveryProfile";
    static final String PREFIX = "com.obviro.redcell.discovery.equipment.RCDiscoveryProfile_";
    /** The most addresses one network of a profile may cover (a /16). */
    static final long MAX_ADDRESSES = 65536;

    private final StandInInventory store;
    private final StandInAuthenticationService auths;
    private final StandInAuditService audit;
    private final StandInJobs jobs;
    private final Map<String, DiscoveryDTO> profiles = new LinkedHashMap<String, DiscoveryDTO>();
    private final Map<String, ScheduleData> schedules = new HashMap<String, ScheduleData>();
    private long nextToken = 1;

    StandInDiscoveryService(StandInInventory store, StandInAuthenticationService auths, StandInJobs jobs,
            StandInAuditService audit)
    {
        this.store = store;
        this.auths = auths;
        this.jobs = jobs;
        this.audit = audit;
    }

    /**
     * A new profile: devices named by DNS name, managed by IP address, pinged and their host names
     * resolved. The stand-in knows no device types.
     */
    public DiscoveryDTO createDiscoveryProfile()
    {
        DiscoveryDTO profile = new DiscoveryDTO();
        DiscoveryOptionsDTO options = new DiscoveryOptionsDTO();
        options.setNameOption(OptionNameType.DNS_NAME.name());
        options.setManageVia(OptionManageType.IP_ADDRESS.name());
        options.setPing(true);
        options.setResolveHostname(true);
        profile.setOptions(options);
        return profile;
    }

    public synchronized DiscoveryDTO getDiscoveryProfile(String profileOid)
    {
        DiscoveryDTO p = profileOid != null ? profiles.get(profileOid) : null;
        return p != null ? copy(p) : null;
    }

    /**
     * An unsaved profile like the saved one, named "Copy of ..." (a free name).
     */
    public synchronized DiscoveryDTO copyDiscoveryProfile(String profileOid)
    {
        DiscoveryDTO p = getDiscoveryProfile(profileOid);
        if (p == null)
            return null;
        p.setOid(null);
        p.setDefault(false);
        String name = "Copy of " + p.getName();
        for (int n = 2; isDiscoveryProfileNameInUse(true, name, null); n++)
            name = "Copy " + n + " of " + p.getName();
        p.setName(name);
        return p;
    }

    /**
     * An unsaved profile for a discovery without a saved profile: the default profile's settings
     * when one is marked default, otherwise a new profile's.
     */
    public synchronized DiscoveryDTO getDiscoveryProfileForQuickDiscovery()
    {
        DiscoveryDTO p = null;
        for (DiscoveryDTO saved : profiles.values())
        {
            if (saved.isDefault())
                p = copy(saved);
        }
        if (p == null)
            p = createDiscoveryProfile();
        p.setOid(null);
        p.setDefault(false);
        p.setName("Quick Discovery");
        return p;
    }

    public synchronized boolean isDiscoveryProfileNameInUse(boolean isNew, String name, String profileOid)
    {
        if (name == null)
            return false;
        for (DiscoveryDTO p : profiles.values())
        {
            boolean self = !isNew && p.getOid().equals(profileOid);
            if (!self && name.trim().equalsIgnoreCase(p.getName()))
                return true;
        }
        return false;
    }

    /**
     * Stores the profile: it needs a name no other profile has. A profile marked default makes the
     * others not default.
     */
    public synchronized ModificationParams saveDiscoveryProfile(DiscoveryDTO profile)
    {
        ModificationParams result = new ModificationParams();
        if (profile.getName() == null || profile.getName().trim().length() == 0)
        {
            result.setError(NVSError.create(NVSErrorType.VALIDATION, "A discovery profile needs a name"));
            return result;
        }
        if (isDiscoveryProfileNameInUse(profile.getOid() == null, profile.getName(), profile.getOid()))
        {
            result.setError(NVSError.create(NVSErrorType.SAVE_FAILED, "The profile name " + profile.getName() + " is taken"));
            return result;
        }
        if (profile.getOid() != null && !profiles.containsKey(profile.getOid()))
        {
            result.setError(NVSError.create(NVSErrorType.SAVE_FAILED, "There is no discovery profile " + profile.getOid()));
            return result;
        }
        DiscoveryDTO kept = copy(profile);
        kept.setName(kept.getName().trim());
        kept.setInspection(false);
        kept.setInspectionData(new ArrayList<InspectionRowData>());
        persistNewAuths(kept);
        if (kept.isDefault())
        {
            for (DiscoveryDTO other : profiles.values())
            {
                if (other.isDefault() && !other.getOid().equals(kept.getOid()))
                {
                    other.setDefault(false);
                    saveEntity(other);
                }
            }
        }
        kept.setOid(saveEntity(kept));
        profiles.put(kept.getOid(), kept);
        result.setEntityId(kept.getOid());
        audit.record("RCCore:SaveDiscoveryProfile", kept.getOid(), null);
        return result;
    }

    public synchronized ReturnParams deleteDiscoveryProfiles(List<String> profileOids)
    {
        ReturnParams p = new ReturnParams(new ArrayList<BeanEntity>());
        for (String oid : profileOids != null ? profileOids : Collections.<String> emptyList())
        {
            if (profiles.remove(oid) != null)
            {
                schedules.remove(oid);
                store.delete(TYPE, oid);
                audit.record("RCCore:DeleteDiscoveryProfile", oid, null);
            }
            else
                p.getErrorMap().put(oid, NVSError.create(NVSErrorType.DELETE_FAILED, "There is no discovery profile " + oid));
        }
        if (!p.getErrorMap().isEmpty() && p.getErrorMap().size() == (profileOids != null ? profileOids.size() : 0))
            p.setError(NVSError.create(NVSErrorType.DELETE_FAILED, "Nothing was deleted"));
        p.setToken("delete-profile-" + nextToken++);
        StandInMessages.actionComplete(p.getToken(), "Discovery profiles deleted", p.getResponse());
        return p;
    }

    /**
     * Runs the profile as a job; the token of the result is the job's id.
     */
    public synchronized ReturnParams executeDiscoveryProfile(String profileOid)
    {
        DiscoveryDTO profile = profileOid != null ? profiles.get(profileOid) : null;
        ReturnParams p = new ReturnParams(new ArrayList<BeanEntity>());
        if (profile == null)
        {
            p.setError(NVSError.create(NVSErrorType.NORESULTS, "There is no discovery profile " + profileOid));
            return p;
        }
        p.setToken(discover(profile));
        audit.record("RCCore:ExecuteDiscoveryProfile", profileOid, null);
        return p;
    }

    public synchronized ScheduleData getScheduleForDiscoveryProfile(String profileOid)
    {
        if (profileOid == null || !profiles.containsKey(profileOid))
            throw new IllegalArgumentException("There is no discovery profile " + profileOid);
        ScheduleData s = schedules.get(profileOid);
        if (s != null)
            return s;
        s = new ScheduleData();
        s.setDescription("Discovery: " + profiles.get(profileOid).getName());
        return s;
    }

    /**
     * Keeps the schedule of the profile; the profile is scheduled while the schedule is enabled,
     * next at its start.
     */
    public synchronized ModificationParams scheduleDiscoveryProfile(String profileOid, ScheduleData schedule)
    {
        ModificationParams result = new ModificationParams();
        DiscoveryDTO profile = profileOid != null ? profiles.get(profileOid) : null;
        if (profile == null || schedule == null)
        {
            result.setError(NVSError.create(NVSErrorType.SAVE_FAILED, "There is no discovery profile " + profileOid));
            return result;
        }
        if (schedule.getScheduleOID() == null)
            schedule.setScheduleOID("OWScheduleItemBean::Discovery-" + nextToken++);
        schedules.put(profileOid, schedule);
        saveEntity(profile);
        result.setEntityId(schedule.getScheduleOID());
        return result;
    }

    /**
     * The stand-in holds no SNMP configuration transactions.
     */
    public Map<String, SNMPTransDTO> getEnableSnmpTrans()
    {
        return new LinkedHashMap<String, SNMPTransDTO>();
    }

    /**
     * An error when the address (an IP address set) is not one or covers more than {@link
     * #MAX_ADDRESSES} addresses.
     */
    public ValidationParams validateNetworkSize(String address)
    {
        try
        {
            long count = count(StandInAddresses.ranges(NetworkAddressType.IP_SET, address, null));
            if (count > MAX_ADDRESSES)
                return failed(count + " addresses, more than " + MAX_ADDRESSES);
            return new ValidationParams(ValidationResultType.SUCCESS, count + " addresses");
        }
        catch (IllegalArgumentException e)
        {
            return failed(e.getMessage());
        }
    }

    private static ValidationParams failed(String message)
    {
        ValidationParams p = new ValidationParams(ValidationResultType.ERROR, message);
        p.setError(NVSError.create(NVSErrorType.VALIDATION, message));
        return p;
    }

    /**
     * The stand-in reaches no devices, so an inspection finds none: its messages tell the web tier
     * how many addresses the profile's networks cover, then that it finished with no device. The
     * token names it.
     */
    public synchronized ReturnParams startInspection(DiscoveryDTO profile)
    {
        ReturnParams p = new ReturnParams(new ArrayList<BeanEntity>());
        long total = 0;
        for (DiscoveryNetworkDTO n : profile.getNetworks().values())
        {
            if (n.isExclude() || n.getStartAddress() == null || n.getStartAddress().length() == 0)
                continue;
            try
            {
                total += count(StandInAddresses.ranges(n.getType(), n.getStartAddress(), n.getEndAddress()));
            }
            catch (IllegalArgumentException e)
            {
                p.setError(NVSError.create(NVSErrorType.VALIDATION, e.getMessage()));
                return p;
            }
        }
        p.setToken("inspection-" + nextToken++);
        StandInMessages.send(INSPECTION_TOPIC, "Inspection started", new InspectionPayload(InspectionMessageType.DISCOVERY_INIT,
            new InspectionInitData((int) Math.min(total, Integer.MAX_VALUE), false, false)));
        StandInMessages.send(INSPECTION_TOPIC, "Inspection finished", new InspectionPayload(InspectionMessageType.DISCOVERY_FINISH,
            new ArrayList<InspectionRowData>()));
        return p;
    }

    public ReturnParams stopInspection(String inspectionJob)
    {
        ReturnParams p = new ReturnParams(new ArrayList<BeanEntity>());
        p.setToken(inspectionJob);
        return p;
    }

    public synchronized ReturnParams startInspectionTest(InspectionRowData device)
    {
        ReturnParams p = new ReturnParams(new ArrayList<BeanEntity>());
        p.setError(NVSError.create(NVSErrorType.NORESULTS, "The device " + (device != null ? device.getIpAddress() : null)
            + " did not answer"));
        return p;
    }

    /**
     * Saves the new authentications of the profile's networks (those not saved yet).
     */
    public synchronized Map<String, String> persistNewAuths(DiscoveryDTO profile)
    {
        Map<String, String> saved = new LinkedHashMap<String, String>();
        for (DiscoveryNetworkDTO network : profile.getNetworks().values())
        {
            for (DiscoveryAuthDTO auth : network.getAuths())
            {
                AuthenticationDTO model = auth.getAuthModel();
                if (!auth.isNew() || model == null)
                    continue;
                if (model.getOid() == null)
                {
                    ModificationParams r = auths.saveAuthentication(model);
                    if (r.hasError())
                        continue;
                }
                saved.put(model.getId(), model.getOid());
                auth.setAuthOid(model.getOid());
                auth.setNew(false);
            }
        }
        return saved;
    }

    /**
     * Discovering found devices takes a licence for each; the stand-in has none.
     */
    public ValidationParams checkLicenseOnInspections(List<InspectionRowData> devices)
    {
        return failed("No valid licence: " + (devices != null ? devices.size() : 0) + " device(s) cannot be licensed");
    }

    public ReturnParams executeDiscoveryAfterInspection(DiscoveryDTO profile)
    {
        ValidationParams licence = checkLicenseOnInspections(profile.getInspectionData());
        ReturnParams p = new ReturnParams(new ArrayList<BeanEntity>());
        p.setError(NVSError.create(NVSErrorType.VALIDATION, licence.getMessage()));
        return p;
    }

    /**
     * The run's job: per network, the addresses it covers and the managed equipment of the store
     * at them, less the excluded ones.
     */
    private String discover(DiscoveryDTO profile)
    {
        List<Object[]> messages = new ArrayList<Object[]>();
        List<long[]> excluded = new ArrayList<long[]>();
        for (DiscoveryNetworkDTO n : profile.getNetworks().values())
        {
            if (n.isExclude() && n.getStartAddress() != null)
            {
                try
                {
                    excluded.addAll(StandInAddresses.ranges(n.getType(), n.getStartAddress(), n.getEndAddress()));
                }
                catch (IllegalArgumentException e)
                {
                    messages.add(new Object[] { StandInJobs.WARNING,
                        "Exclusion " + n.getStartAddress() + " ignored: " + e.getMessage() });
                }
            }
        }
        int found = 0;
        for (DiscoveryNetworkDTO n : profile.getNetworks().values())
        {
            if (n.isExclude() || n.getStartAddress() == null || n.getStartAddress().length() == 0)
                continue;
            String network = n.getStartAddress() + (n.getEndAddress() != null && n.getEndAddress().length() > 0 ? " " + n.getEndAddress() : "");
            try
            {
                List<long[]> ranges = StandInAddresses.ranges(n.getType(), n.getStartAddress(), n.getEndAddress());
                List<String> devices = new ArrayList<String>();
                for (BeanEntity e : store.list("EquipmentManager"))
                {
                    for (BeanAttribute a : e.getAttributes().values())
                    {
                        if (store.types().dataType(e.getEntityType(), a.getName()) != DataType.IP)
                            continue;
                        long ip = StandInAddresses.toLong(a.getValue());
                        if (ip >= 0 && StandInAddresses.within(ip, ranges) && !StandInAddresses.within(ip, excluded))
                            devices.add(a.getValue());
                    }
                }
                found += devices.size();
                messages.add(new Object[] { StandInJobs.INFO, "Discovering " + network + ": " + count(ranges)
                    + " address(es), " + devices.size() + " device(s) found" + (devices.isEmpty() ? "" : " " + devices) });
            }
            catch (IllegalArgumentException e)
            {
                messages.add(new Object[] { StandInJobs.ERROR, "Network " + network + " not discovered: " + e.getMessage() });
            }
        }
        if (messages.isEmpty())
        {
            messages.add(new Object[] { StandInJobs.ERROR, "The profile has no network to discover" });
        }
        // a discovery that finds nothing ends with a warning
        messages.add(new Object[] { found > 0 ? StandInJobs.INFO : StandInJobs.WARNING,
            "Discovery finished: " + found + " device(s) found" });
        return jobs.job("Discovery: " + profile.getName(), messages);
    }

    private static long count(List<long[]> ranges)
    {
        long n = 0;
        for (long[] r : ranges)
            n += r[1] - r[0] + 1;
        return n;
    }

    /**
     * Saves the profile's entity; an unsaved profile gets its oid.
     * 
     * @return the oid
     */
    private String saveEntity(DiscoveryDTO profile)
    {
        ScheduleData s = profile.getOid() != null ? schedules.get(profile.getOid()) : null;
        boolean scheduled = s != null && s.isEnabled();
        BeanEntity e = new BeanEntity();
        e.setEntityType(TYPE);
        e.setEntityID(profile.getOid());
        e.setDomainId(StandInCall.domainId());
        put(e, "Name", DataType.STRING, profile.getName());
        put(e, "Description", DataType.STRING, profile.getDescription());
        put(e, "Default", DataType.BOOL, String.valueOf(profile.isDefault()));
        put(e, "IsScheduled", DataType.BOOL, String.valueOf(scheduled));
        put(e, "NextExecutionDate", DataType.DATETIME, scheduled ? s.getStartDate() : null);
        return store.save(e).getEntityID();
    }

    private static void put(BeanEntity e, String name, DataType type, Object value)
    {
        e.getAttributes().put(PREFIX + name, StandInInventory.attribute(PREFIX + name, type, value));
    }

    /**
     * A deep copy (profiles go in and out as copies), made by {@link StandInMonitors#copy}.
     */
    @SuppressWarnings("unchecked")
    static <T> T copy(T object)
    {
        return (T) StandInMonitors.copy((java.io.Serializable) object);
    }
}
