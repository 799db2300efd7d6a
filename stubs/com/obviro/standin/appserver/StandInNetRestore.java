// Stand-in for the application server's configuration file service (INetRestore): backed-up configuration files and labels kept in the stand-in's store.
package com.obviro.standin.appserver;

import com.obviro.nvsi.core.model.ImportExportResult;
import com.obviro.nvsi.netrestore.INetRestore;
import com.obviro.nvsi.transport.ReturnParams;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.error.NVSError;
import com.obviro.transport.error.NVSErrorType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Configuration files are NR_Config entities of {@link StandInInventory}, each with the oid of its
 * device in {@code NR_Config_EquipmentOID} and its text kept beside it; labels are NR_Label
 * entities. The stand-in backs up no device and fetches no URL, so files come only from what the
 * other stand-in services stored.
 */
public class StandInNetRestore implements INetRestore
{
    static final String CONFIG = "NR_Config";
    static final String EQUIPMENT = "NR_Config_EquipmentOID";
    static final String DATE_STORED = "NR_Config_DateStored";
    static final String LABEL = "NR_Label";
    static final String LABEL_NAME = "com.obviro.redcell.netrestore.label.Label_Name";

    private final StandInInventory store;
    private final StandInJobs jobs;
    /** The text of each configuration file, by oid. */
    private final Map<String, String> texts = new HashMap<String, String>();

    StandInNetRestore(StandInInventory store, StandInJobs jobs)
    {
        this.store = store;
        this.jobs = jobs;
    }

    public List<BeanEntity> getConfigs(int count, String equipmentOid)
    {
        List<BeanEntity> found = new ArrayList<BeanEntity>();
        for (BeanEntity e : newestFirst())
        {
            if (equipmentOid != null && equipmentOid.equals(e.getValue(EQUIPMENT)))
                found.add(e);
        }
        return found.subList(0, Math.min(Math.max(count, 0), found.size()));
    }

    public List<BeanEntity> getTopConfigs(Integer count)
    {
        List<BeanEntity> all = newestFirst();
        int n = count != null ? Math.max(count, 0) : all.size();
        return new ArrayList<BeanEntity>(all.subList(0, Math.min(n, all.size())));
    }

    /**
     * The stand-in keeps no labelled versions of files: there is none for any label.
     */
    public ReturnParams getConfigBeanFor(String labelOid, String equipmentOid)
    {
        ReturnParams result = new ReturnParams();
        if (store.get(LABEL, labelOid) == null)
            result.setError(NVSError.create(NVSErrorType.BOM, "There is no label " + labelOid));
        else
            result.setError(NVSError.create(NVSErrorType.BOM, "No configuration file of " + equipmentOid + " carries the label"));
        return result;
    }

    public boolean isConfigBinary(String configOid)
    {
        return false;
    }

    public synchronized ReturnParams getConfigFile(String configOid)
    {
        ReturnParams result = new ReturnParams();
        if (store.get(CONFIG, configOid) == null)
            result.setError(NVSError.create(NVSErrorType.BOM, "There is no configuration file " + configOid));
        else
            result.setToken(texts.containsKey(configOid) ? texts.get(configOid) : "");
        return result;
    }

    public synchronized ReturnParams saveConfigFile(String configOid, String text)
    {
        ReturnParams result = new ReturnParams();
        if (store.get(CONFIG, configOid) == null)
            result.setError(NVSError.create(NVSErrorType.SAVE_FAILED, "There is no configuration file " + configOid));
        else
            texts.put(configOid, text);
        return result;
    }

    /**
     * Deletes the files; the token is the id of the finished job that tells which went.
     */
    public synchronized ReturnParams deleteConfigFiles(List<String> configOids)
    {
        List<Object[]> messages = new ArrayList<Object[]>();
        for (String oid : configOids)
        {
            BeanEntity e = store.get(CONFIG, oid);
            if (e != null && store.delete(CONFIG, oid))
            {
                texts.remove(oid);
                messages.add(new Object[] { StandInJobs.INFO, "Deleted configuration file " + e.getValue("NR_Config_FileName") });
            }
            else
                messages.add(new Object[] { StandInJobs.ERROR, "There is no configuration file " + oid });
        }
        ReturnParams result = new ReturnParams();
        result.setToken(jobs.action("Delete configuration files", messages));
        return result;
    }

    public ReturnParams getLabelEntities()
    {
        return new ReturnParams(store.list(LABEL));
    }

    /**
     * Refused: the stand-in fetches no file from a URL.
     */
    public ImportExportResult importConfigFile(String equipmentOid, String url)
    {
        ImportExportResult result = new ImportExportResult();
        result.setError(NVSError.create(NVSErrorType.SAVE_FAILED, "This server fetches no file: " + url + " was not imported"));
        return result;
    }

    public ImportExportResult exportConfigFile(String configOid, boolean isArchive)
    {
        ImportExportResult result = new ImportExportResult();
        if (store.get(CONFIG, configOid) == null)
            result.setError(NVSError.create(NVSErrorType.BOM, "There is no configuration file " + configOid));
        else
            result.setError(NVSError.create(NVSErrorType.SAVE_FAILED, "This server writes no export file"));
        return result;
    }

    private List<BeanEntity> newestFirst()
    {
        List<BeanEntity> all = store.list(CONFIG);
        Collections.sort(all, StandInFilters.order(DATE_STORED, true));
        return all;
    }
}
