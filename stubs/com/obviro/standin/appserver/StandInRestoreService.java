// Stand-in for the application server's restore service (IRestoreService): restores answered with a job computed from the request and the store, schedules kept.
package com.obviro.standin.appserver;

import com.obviro.ddi.configure.model.RestoreData;
import com.obviro.ddi.configure.model.RestoreTarget;
import com.obviro.ddi.view.form.TabbedFormPresentation;
import com.obviro.nvsi.netrestore.IRestoreService;
import com.obviro.nvsi.schedule.model.ScheduleData;
import com.obviro.nvsi.transport.ReturnParams;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.error.NVSError;
import com.obviro.transport.error.NVSErrorType;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The targets of a restore are the devices and groups of {@link StandInInventory}, their
 * configuration files the NR_Config entities of each device. The stand-in reaches no device, so a
 * restore is a finished job that tells, target by target, that nothing was written, and no device
 * driver offers options. A scheduled restore is kept by {@link StandInScheduleService}.
 */
public class StandInRestoreService implements IRestoreService
{
    private final StandInInventory store;
    private final StandInJobs jobs;
    private final StandInScheduleService schedules;
    private final StandInBackupService backups;

    StandInRestoreService(StandInInventory store, StandInJobs jobs, StandInScheduleService schedules, StandInBackupService backups)
    {
        this.store = store;
        this.jobs = jobs;
        this.schedules = schedules;
        this.backups = backups;
    }

    /**
     * A target for each oid the store holds.
     */
    public List<RestoreTarget> getRestoreTargets(boolean isEquipment, List<String> oids)
    {
        List<RestoreTarget> targets = new ArrayList<RestoreTarget>();
        for (String oid : oids != null ? oids : new ArrayList<String>())
        {
            if (store.get(oid) == null)
                continue;
            RestoreTarget t = new RestoreTarget();
            t.setEntityID(oid);
            t.setGroup(!isEquipment);
            targets.add(t);
        }
        return targets;
    }

    /**
     * No device driver is installed, so there are no options.
     */
    public TabbedFormPresentation getRestoreOptionForEquipment(List<RestoreTarget> targets)
    {
        return new TabbedFormPresentation();
    }

    public TabbedFormPresentation getRestoreOptionsForGroups(List<String> groupOids)
    {
        return new TabbedFormPresentation();
    }

    public Map<String, String> getLabels()
    {
        return backups.getLabels();
    }

    /**
     * The labels the device's configuration files carry; the stand-in's files carry none.
     */
    public Map<String, String> getTargetLabels(String targetOid)
    {
        return new LinkedHashMap<String, String>();
    }

    public List<BeanEntity> getTargetConfigFiles(String targetOid)
    {
        List<BeanEntity> files = new ArrayList<BeanEntity>();
        for (BeanEntity f : store.list(StandInNetRestore.CONFIG))
        {
            if (targetOid != null && targetOid.equals(f.getValue(StandInNetRestore.EQUIPMENT)))
                files.add(f);
        }
        return files;
    }

    public ReturnParams restore(RestoreData restore)
    {
        ReturnParams result = new ReturnParams();
        if (restore == null || restore.getTargets() == null || restore.getTargets().isEmpty())
        {
            result.setError(NVSError.create(NVSErrorType.VALIDATION, "A restore needs at least one target"));
            return result;
        }
        List<Object[]> messages = new ArrayList<Object[]>();
        for (RestoreTarget t : restore.getTargets())
            messages.add(notWritten(t.getEntityID()));
        result.setToken(jobs.finish("Restore " + restore.getTargets().size() + " target(s)", messages));
        return result;
    }

    public ReturnParams scheduleRestore(RestoreData restore, ScheduleData schedule)
    {
        ReturnParams result = new ReturnParams();
        if (restore == null || restore.getTargets() == null || restore.getTargets().isEmpty())
        {
            result.setError(NVSError.create(NVSErrorType.VALIDATION, "A restore needs at least one target"));
            return result;
        }
        try
        {
            result.setToken(schedules.save("NetrestoreRestore", schedule, restore));
        }
        catch (IllegalArgumentException x)
        {
            result.setError(NVSError.create(NVSErrorType.SAVE_FAILED, x.getMessage()));
        }
        return result;
    }

    public ReturnParams restoreConfigFile(String equipmentOid, String configOid)
    {
        ReturnParams result = new ReturnParams();
        if (store.get(StandInNetRestore.CONFIG, configOid) == null)
        {
            result.setError(NVSError.create(NVSErrorType.BOM, "There is no configuration file " + configOid));
            return result;
        }
        List<Object[]> messages = new ArrayList<Object[]>();
        messages.add(notWritten(equipmentOid));
        result.setToken(jobs.finish("Restore a configuration file", messages));
        return result;
    }

    private Object[] notWritten(String oid)
    {
        BeanEntity e = store.get(oid);
        if (e == null)
            return new Object[] { StandInJobs.ERROR, "There is no device or group " + oid };
        String name = e.getValue(store.types().nameAttribute(e.getEntityType()));
        return new Object[] { StandInJobs.WARNING, "No configuration was restored to "
            + (name != null ? name : oid) + ": this server commands no device" };
    }
}
