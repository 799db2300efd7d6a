// Stand-in for the application server's label service (ILabelService): labels, and the configuration file versions they are put on, kept in the stand-in's store.
package com.obviro.standin.appserver;

import com.obviro.redcell.netrestore.interfaces.ILabelService;
import com.obviro.redcell.netrestore.interfaces.dto.LabelData;
import com.obviro.redcell.netrestore.interfaces.dto.LabelItemData;
import com.obviro.transport.attributes.DataType;
import com.obviro.transport.beans.BeanEntity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Labels are the NR_Label entities of {@link StandInInventory} that {@link StandInNetRestore}
 * lists. A label put on a configuration file version is an NR_LabelItem entity holding the oids
 * of the label and of the version (an NR_Config entity), and goes when the version goes. A label
 * marks one version of a device's files at most (the server finds a device's file by label, and
 * takes labels off a device as a whole): put on a version, it leaves the device's others.
 */
public class StandInLabelService implements ILabelService
{
    static final String ITEM = "NR_LabelItem";
    private static final String LABEL_ = "com.obviro.redcell.netrestore.label.Label_";
    private static final String LABEL_OID = LABEL_ + "LabelOID";
    private static final String VERSION_OID = LABEL_ + "FileVersionOID";
    private static final String SYSTEM = "System";

    private final StandInInventory store;

    StandInLabelService(StandInInventory store)
    {
        this.store = store;
    }

    /**
     * A user's label, or null when the name is blank or another label has it.
     */
    public synchronized LabelData createLabel(String name, String description)
    {
        if (name == null || name.trim().isEmpty() || getLabelByName(name) != null)
            return null;
        BeanEntity label = new BeanEntity();
        label.setEntityType(StandInNetRestore.LABEL);
        label.setDomainId(StandInCall.domainId());
        StandInNetRestore.put(label, LABEL_ + "Name", DataType.STRING, name);
        StandInNetRestore.put(label, LABEL_ + "Description", DataType.STRING, description);
        StandInNetRestore.put(label, LABEL_ + "Type", DataType.STRING, "User");
        StandInNetRestore.put(label, LABEL_ + "Date", DataType.DATETIME, new Date());
        label = store.save(label);
        LabelData data = new LabelData();
        data.setOid(label.getEntityID());
        data.setName(name);
        data.setDescription(description);
        return data;
    }

    public synchronized LabelData getLabelByName(String name)
    {
        for (BeanEntity label : store.list(StandInNetRestore.LABEL))
        {
            if (label.getValue(StandInNetRestore.LABEL_NAME).equals(name))
            {
                LabelData data = new LabelData();
                data.setOid(label.getEntityID());
                data.setName(name);
                data.setDescription(label.getValue(LABEL_ + "Description"));
                return data;
            }
        }
        return null;
    }

    public synchronized List<LabelItemData> getDeviceLabelItems(String deviceOid, String fileName, Integer version)
    {
        List<LabelItemData> items = new ArrayList<LabelItemData>();
        BeanEntity config = version(deviceOid, fileName, version);
        for (BeanEntity item : store.list(ITEM))
        {
            BeanEntity label = store.get(StandInNetRestore.LABEL, item.getValue(LABEL_OID));
            if (config == null || label == null || !config.getEntityID().equals(item.getValue(VERSION_OID)))
                continue;
            LabelItemData data = new LabelItemData();
            data.setOid(item.getEntityID());
            data.setLabelOid(label.getEntityID());
            data.setLabelName(label.getValue(StandInNetRestore.LABEL_NAME));
            data.setDate((Date) item.getTypedValue(LABEL_ + "Date"));
            data.setSystem(SYSTEM.equals(label.getValue(LABEL_ + "Type")));
            data.setCanDelete(!data.isSystem());
            items.add(data);
        }
        return items;
    }

    public synchronized void assignLabels(List<String> labelOids, String deviceOid, String fileName, Integer version)
    {
        BeanEntity config = version(deviceOid, fileName, version);
        if (config == null)
            throw new IllegalArgumentException("There is no version " + version + " of " + fileName + " of " + deviceOid);
        for (String labelOid : labelOids)
        {
            if (store.get(StandInNetRestore.LABEL, labelOid) == null)
                throw new IllegalArgumentException("There is no label " + labelOid);
        }
        deleteDeviceLabelItems(labelOids, deviceOid);
        for (String labelOid : labelOids)
        {
            BeanEntity item = new BeanEntity();
            item.setEntityType(ITEM);
            item.setDomainId(config.getDomainId());
            StandInNetRestore.put(item, LABEL_OID, DataType.STRING, labelOid);
            StandInNetRestore.put(item, VERSION_OID, DataType.STRING, config.getEntityID());
            StandInNetRestore.put(item, LABEL_ + "Date", DataType.DATETIME, new Date());
            store.save(item);
        }
    }

    public synchronized void deleteDeviceLabelItems(List<String> labelOids, String deviceOid)
    {
        for (BeanEntity item : store.list(ITEM))
        {
            if (labelOids.contains(item.getValue(LABEL_OID)) && onDevice(store, item, deviceOid))
                store.delete(ITEM, item.getEntityID());
        }
    }

    /**
     * The version of the device's file that the label is on, or null.
     */
    static BeanEntity labelled(StandInInventory store, String labelOid, String deviceOid)
    {
        for (BeanEntity item : store.list(ITEM))
        {
            if (labelOid.equals(item.getValue(LABEL_OID)) && onDevice(store, item, deviceOid))
                return store.get(StandInNetRestore.CONFIG, item.getValue(VERSION_OID));
        }
        return null;
    }

    private static boolean onDevice(StandInInventory store, BeanEntity item, String deviceOid)
    {
        BeanEntity config = store.get(StandInNetRestore.CONFIG, item.getValue(VERSION_OID));
        return config != null && String.valueOf(deviceOid).equals(config.getValue(StandInNetRestore.EQUIPMENT));
    }

    /**
     * Takes the labels off the version.
     */
    static void unlabel(StandInInventory store, String configOid)
    {
        for (BeanEntity item : store.list(ITEM))
        {
            if (configOid.equals(item.getValue(VERSION_OID)))
                store.delete(ITEM, item.getEntityID());
        }
    }

    private BeanEntity version(String deviceOid, String fileName, Integer version)
    {
        for (BeanEntity config : store.list(StandInNetRestore.CONFIG))
        {
            if (String.valueOf(deviceOid).equals(config.getValue(StandInNetRestore.EQUIPMENT))
                && String.valueOf(fileName).equals(config.getValue(StandInNetRestore.CONFIG + "_FileName"))
                && String.valueOf(version).equals(config.getValue(StandInNetRestore.CONFIG + "_Version")))
                return config;
        }
        return null;
    }
}
