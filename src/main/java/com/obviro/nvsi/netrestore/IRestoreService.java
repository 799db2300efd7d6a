package com.obviro.nvsi.netrestore;

import com.obviro.ddi.configure.model.RestoreData;
import com.obviro.ddi.configure.model.RestoreTarget;
import com.obviro.ddi.view.form.TabbedFormPresentation;
import com.obviro.nvsi.schedule.model.ScheduleData;
import com.obviro.nvsi.transport.ReturnParams;
import com.obviro.transport.beans.BeanEntity;

import java.util.List;
import java.util.Map;

/**
 * Restores of device configurations from the backups.
 */
public interface IRestoreService
{
    /**
     * The targets of a restore: the given devices, or the devices of the given groups.
     */
    List<RestoreTarget> getRestoreTargets(boolean isEquipment, List<String> oids);

    /**
     * Takes targets already resolved, while the group form takes only group oids.
     */
    TabbedFormPresentation getRestoreOptionForEquipment(List<RestoreTarget> targets);

    TabbedFormPresentation getRestoreOptionsForGroups(List<String> groupOids);

    /**
     * All labels, by oid.
     */
    Map<String, String> getLabels();

    /**
     * The labels the configuration files of a device carry, by oid.
     */
    Map<String, String> getTargetLabels(String targetOid);

    /**
     * The configuration files of one device; restoreConfigFile takes the oid of one of them.
     */
    List<BeanEntity> getTargetConfigFiles(String targetOid);

    /**
     * Runs the restore now; scheduleRestore runs the same data on a schedule.
     */
    ReturnParams restore(RestoreData restore);

    ReturnParams scheduleRestore(RestoreData restore, ScheduleData schedule);

    /**
     * Restores one configuration file to a device now.
     */
    ReturnParams restoreConfigFile(String equipmentOid, String configOid);
}
