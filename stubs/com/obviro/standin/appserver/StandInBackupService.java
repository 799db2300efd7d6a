// Stand-in for the application server's backup service (IBackupService): backups answered with a job computed from the request and the store, labels and schedules kept.
package com.obviro.standin.appserver;

import com.obviro.ddi.configure.model.BackupData;
import com.obviro.ddi.configure.model.BackupTarget;
import com.obviro.ddi.view.form.TabbedFormPresentation;
import com.obviro.nvsi.netrestore.IBackupService;
import com.obviro.nvsi.schedule.model.ScheduleData;
import com.obviro.nvsi.transport.ReturnParams;
import com.obviro.nvsi.transport.SimpleModelParams;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.error.NVSError;
import com.obviro.transport.error.NVSErrorType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The targets of a backup are the devices and groups of {@link StandInInventory}; the stand-in
 * reaches no device, so a backup is a finished job that tells, target by target, that no
 * configuration was read, and no device driver offers options. Labels are the NR_Label entities;
 * a scheduled backup is kept by {@link StandInScheduleService}.
 */
public class StandInBackupService implements IBackupService
{
    static final String LAST_BACKUP = "RedCell.Config.EquipmentManager_LastBackup";

    private final StandInInventory store;
    private final StandInJobs jobs;
    private final StandInScheduleService schedules;

    StandInBackupService(StandInInventory store, StandInJobs jobs, StandInScheduleService schedules)
    {
        this.store = store;
        this.jobs = jobs;
        this.schedules = schedules;
    }

    /**
     * A target for each oid the store holds, with the time of its last backup when it has one.
     */
    public Map<String, BackupTarget> getBackupMembers(Collection<String> oids)
    {
        Map<String, BackupTarget> targets = new LinkedHashMap<String, BackupTarget>();
        if (oids == null)
            return targets;
        for (String oid : oids)
        {
            BeanEntity e = store.get(oid);
            if (e == null)
                continue;
            BackupTarget t = new BackupTarget();
            t.setEntityID(oid);
            Object last = e.getTypedValue(LAST_BACKUP);
            t.setBackupDate(last instanceof Date ? (Date) last : null);
            t.setBackupStatus(last instanceof Date ? "Backed up" : "Not backed up");
            targets.put(oid, t);
        }
        return targets;
    }

    /**
     * No device driver is installed, so there are no options beyond the current ones.
     */
    public TabbedFormPresentation getBackupOptions(Map<String, BackupTarget> targets, TabbedFormPresentation current)
    {
        return current != null ? current : new TabbedFormPresentation();
    }

    public Map<String, String> getLabels()
    {
        Map<String, String> labels = new LinkedHashMap<String, String>();
        for (BeanEntity label : store.list(StandInNetRestore.LABEL))
            labels.put(label.getEntityID(), label.getValue(StandInNetRestore.LABEL_NAME));
        return labels;
    }

    public Map<String, String> getUserLabels()
    {
        return getLabels();
    }

    public ReturnParams backup(BackupData backup)
    {
        ReturnParams result = new ReturnParams();
        if (backup == null || backup.getTargets() == null || backup.getTargets().isEmpty())
        {
            result.setError(NVSError.create(NVSErrorType.VALIDATION, "A backup needs at least one target"));
            return result;
        }
        List<Object[]> messages = new ArrayList<Object[]>();
        for (BackupTarget t : backup.getTargets())
        {
            BeanEntity e = store.get(t.getEntityID());
            String name = e != null ? e.getValue(store.types().nameAttribute(e.getEntityType())) : null;
            if (e == null)
                messages.add(new Object[] { StandInJobs.ERROR, "There is no device " + t.getEntityID() });
            else
                messages.add(new Object[] { StandInJobs.WARNING, "No configuration was read from "
                    + (name != null ? name : t.getEntityID()) + ": this server commands no device" });
        }
        result.setToken(jobs.finish("Back up " + backup.getTargets().size() + " target(s)", messages));
        return result;
    }

    public ReturnParams scheduleBackup(BackupData backup, ScheduleData schedule)
    {
        ReturnParams result = new ReturnParams();
        if (backup == null || backup.getTargets() == null || backup.getTargets().isEmpty())
        {
            result.setError(NVSError.create(NVSErrorType.VALIDATION, "A backup needs at least one target"));
            return result;
        }
        try
        {
            result.setToken(schedules.save("NetrestoreBackup", schedule, backup));
        }
        catch (IllegalArgumentException x)
        {
            result.setError(NVSError.create(NVSErrorType.SAVE_FAILED, x.getMessage()));
        }
        return result;
    }

    public SimpleModelParams<BeanEntity> backupCurrentConfig(String equipmentOid)
    {
        SimpleModelParams<BeanEntity> result = new SimpleModelParams<BeanEntity>();
        if (store.get(equipmentOid) == null)
            result.setError(NVSError.create(NVSErrorType.BOM, "There is no device " + equipmentOid));
        else
            result.setError(NVSError.create(NVSErrorType.BOM, "No configuration was read: this server commands no device"));
        return result;
    }
}
