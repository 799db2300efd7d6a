package com.obviro.nvsi.netrestore;

import com.obviro.ddi.configure.model.BackupData;
import com.obviro.ddi.configure.model.BackupTarget;
import com.obviro.ddi.view.form.TabbedFormPresentation;
import com.obviro.nvsi.schedule.model.ScheduleData;
import com.obviro.nvsi.transport.ReturnParams;
import com.obviro.nvsi.transport.SimpleModelParams;
import com.obviro.transport.beans.BeanEntity;

import java.util.Collection;
import java.util.Map;

/**
 * Backups of device configurations.
 */
public interface IBackupService
{
    /**
     * The devices to back up for the given devices and groups, by device oid.
     */
    Map<String, BackupTarget> getBackupMembers(Collection<String> oids);

    /**
     * The options the drivers of the targets offer, keeping the values of the current options.
     */
    TabbedFormPresentation getBackupOptions(Map<String, BackupTarget> targets, TabbedFormPresentation current);

    /**
     * All labels, by oid.
     */
    Map<String, String> getLabels();

    /**
     * The labels users may give, by oid.
     */
    Map<String, String> getUserLabels();

    /**
     * Runs the backup now. Its outcome comes back in the return params.
     */
    ReturnParams backup(BackupData backup);

    /**
     * The same backup data as backup(), but run by the schedule instead of now.
     */
    ReturnParams scheduleBackup(BackupData backup, ScheduleData schedule);

    /**
     * Backs up the running configuration of a device now; gives its configuration files.
     */
    SimpleModelParams<BeanEntity> backupCurrentConfig(String equipmentOid);
}
