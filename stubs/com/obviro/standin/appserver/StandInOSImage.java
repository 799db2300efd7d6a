// Stand-in for the application server's OS image service (IOSImage): images and configlets kept as NR_Archive entities.
package com.obviro.standin.appserver;

import com.obviro.ddi.deploy.model.DeployTarget;
import com.obviro.ddi.deploy.model.ImageType;
import com.obviro.ddi.deploy.model.TargetStatus;
import com.obviro.ddi.view.form.FormPresentation;
import com.obviro.nvsi.adaptivecli.model.ACLIDTO;
import com.obviro.nvsi.adaptivecli.model.ScriptDTO;
import com.obviro.nvsi.adaptivecli.model.ScriptType;
import com.obviro.nvsi.netrestore.IDeployType;
import com.obviro.nvsi.netrestore.INetRestoreDefs;
import com.obviro.nvsi.netrestore.IOSImage;
import com.obviro.nvsi.netrestore.model.FirmwareDriverData;
import com.obviro.nvsi.netrestore.model.OSImageData;
import com.obviro.nvsi.netrestore.model.OSImageParams;
import com.obviro.nvsi.transport.ModificationParams;
import com.obviro.nvsi.transport.ReturnParams;
import com.obviro.transport.attributes.DataType;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.error.NVSError;
import com.obviro.transport.error.NVSErrorType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Each image or configlet is an NR_Archive entity of {@link StandInInventory} (so the DSI services
 * list it), with what was saved of it (its data, and a configlet's script) kept beside it. The
 * driver offered is the generic one of {@link StandInClassIdentifierService}, its image types
 * its models; a resource of the store takes an image of its owner (driver) and model. There are
 * no firmware suppliers, so nothing is downloaded.
 */
public class StandInOSImage implements IOSImage
{
    static final String TYPE = "NR_Archive";
    static final String PREFIX = "com.obviro.redcell.netrestore.Archive_";
    /** The deploy types as the entities carry them. */
    static final String IMAGE = "Firmware";
    static final String CONFIGLET = "Configuration";
    static final String READY = "Ready";
    static final String NO_FILES = "No Files";
    private static final String EQUIPMENT = "EquipmentManager";
    private static final String EQUIPMENT_ = "RedCell.Config.EquipmentManager_";

    private final StandInInventory store;
    private final StandInJobs jobs;
    /** What was saved of each image, by oid. */
    private final Map<String, OSImageData> images = new HashMap<String, OSImageData>();
    private final Map<String, ACLIDTO> scripts = new HashMap<String, ACLIDTO>();

    StandInOSImage(StandInInventory store, StandInJobs jobs)
    {
        this.store = store;
        this.jobs = jobs;
    }

    public synchronized OSImageParams getOSImage(String oid)
    {
        OSImageData image = oid != null ? images.get(oid) : null;
        OSImageParams p = new OSImageParams();
        if (image == null || store.get(TYPE, oid) == null)
        {
            p.setError(NVSError.create(NVSErrorType.BOM, "There is no image " + oid));
            return p;
        }
        p.setOSImage(image);
        if (image.getDeployType() == IDeployType.CONFIGLET)
        {
            ACLIDTO acli = scripts.get(oid);
            if (acli == null)
                acli = newScript(image.getImageName());
            p.setAcliDTO(acli);
            p.setScript(acli.getScripts().get(0));
        }
        return p;
    }

    public OSImageParams newOSImage(boolean configlet)
    {
        OSImageData image = new OSImageData();
        image.setDeployType(configlet ? IDeployType.CONFIGLET : IDeployType.IMAGE);
        image.setLocalImageFileNames(new ArrayList<String>());
        OSImageParams p = new OSImageParams();
        p.setOSImage(image);
        if (configlet)
        {
            ACLIDTO acli = newScript(null);
            p.setAcliDTO(acli);
            p.setScript(acli.getScripts().get(0));
        }
        return p;
    }

    /**
     * A new configlet named after the configuration file; its script starts empty, since the
     * stand-in keeps no configuration text of a device.
     */
    public OSImageParams promoteToOSImage(BeanEntity configFile)
    {
        OSImageParams p = newOSImage(true);
        if (configFile != null)
        {
            String name = configFile.getValue("NR_Config_FileName");
            p.getOSImage().setImageName(name);
            p.getOSImage().setDescription("From configuration file " + (name != null ? name : configFile.getEntityID()));
            p.getAcliDTO().setName(name);
        }
        return p;
    }

    public synchronized ModificationParams saveOSImage(OSImageData image, ACLIDTO acli)
    {
        ModificationParams result = new ModificationParams();
        String message = null;
        if (image == null)
            message = "No image was given";
        else if (image.getImageName() == null || image.getImageName().trim().length() == 0)
            message = "An image needs a name";
        else if (isNameInUse(image.isNew(), image.getImageName(), image.getOid()))
            message = "The name " + image.getImageName() + " is in use";
        if (message != null)
        {
            result.setError(NVSError.create(NVSErrorType.SAVE_FAILED, message));
            return result;
        }
        boolean configlet = image.getDeployType() == IDeployType.CONFIGLET;
        List<String> files = image.getLocalImageFileNames() != null ? image.getLocalImageFileNames()
            : Collections.<String>emptyList();
        BeanEntity e = new BeanEntity();
        e.setEntityType(TYPE);
        e.setEntityID(image.getOid());
        e.setDomainId(StandInCall.domainId());
        put(e, "ArchiveName", DataType.STRING, image.getImageName());
        put(e, "Description", DataType.STRING, image.getDescription());
        put(e, "Version", DataType.STRING, image.getVersion());
        put(e, "DeployType", DataType.STRING, configlet ? CONFIGLET : IMAGE);
        put(e, "FileName", DataType.STRING, files.isEmpty() ? null : files.get(0));
        put(e, "DriverID", DataType.STRING, image.getDriverId());
        put(e, "DriverName", DataType.STRING, driverName(image.getDriverId()));
        put(e, "ImageType", DataType.STRING, image.getImageType());
        put(e, "ImageTypeName", DataType.STRING, image.getImageType());
        put(e, "Status", DataType.STRING, configlet || !files.isEmpty() ? READY : NO_FILES);
        if (image.isNew())
            put(e, "InstalledDate", DataType.DATETIME, new Date());
        try
        {
            String oid = store.save(e).getEntityID();
            image.setOid(oid);
            if (image.getFilter() != null && image.getFilter().getFilterOID() != null)
                image.setFilterId(image.getFilter().getFilterOID());
            images.put(oid, image);
            if (configlet)
            {
                if (acli == null)
                    acli = newScript(image.getImageName());
                acli.setName(image.getImageName());
                scripts.put(oid, acli);
            }
            result.setEntityId(oid);
        }
        catch (IllegalArgumentException x)
        {
            result.setError(NVSError.create(NVSErrorType.SAVE_FAILED, x.getMessage()));
        }
        return result;
    }

    public boolean isNameInUse(boolean isNew, String name, String oid)
    {
        if (name == null)
            return false;
        for (BeanEntity e : store.list(TYPE))
        {
            if (name.equalsIgnoreCase(e.getValue(PREFIX + "ArchiveName")) && (isNew || !e.getEntityID().equals(oid)))
                return true;
        }
        return false;
    }

    /**
     * Deletes the images; the token is the id of the finished job that tells which went.
     */
    public synchronized ReturnParams delete(List<String> oids)
    {
        List<Object[]> messages = new ArrayList<Object[]>();
        for (String oid : oids)
        {
            BeanEntity e = store.get(TYPE, oid);
            if (e != null && store.delete(TYPE, oid))
            {
                images.remove(oid);
                scripts.remove(oid);
                messages.add(new Object[] { StandInJobs.INFO, "Deleted " + e.getValue(PREFIX + "ArchiveName") });
            }
            else
                messages.add(new Object[] { StandInJobs.ERROR, "There is no image " + oid });
        }
        ReturnParams result = new ReturnParams();
        result.setToken(jobs.action("Delete images", messages));
        return result;
    }

    /**
     * Any image or configlet ready to deploy.
     */
    public boolean hasValidOSImages()
    {
        for (BeanEntity e : store.list(TYPE))
        {
            if (READY.equals(e.getValue(PREFIX + "Status")))
                return true;
        }
        return false;
    }

    /**
     * The files named on the image; their size is not known, since the files stay with the web
     * tier's upload.
     */
    public synchronized List<Map<String, Comparable<?>>> getOSImageFileData(String oid)
    {
        List<Map<String, Comparable<?>>> list = new ArrayList<Map<String, Comparable<?>>>();
        OSImageData image = oid != null ? images.get(oid) : null;
        if (image != null && image.getLocalImageFileNames() != null)
        {
            for (String name : image.getLocalImageFileNames())
            {
                Map<String, Comparable<?>> file = new LinkedHashMap<String, Comparable<?>>();
                file.put("FILE_NAME", name);
                file.put("FILE_SIZE", null);
                list.add(file);
            }
        }
        return list;
    }

    public List<FirmwareDriverData> getFirmwareDrivers()
    {
        FirmwareDriverData driver = new FirmwareDriverData();
        driver.setOwnerCode(StandInClassIdentifierService.OWNER);
        driver.setName(StandInClassIdentifierService.DRIVER_NAME);
        List<ImageType> types = new ArrayList<ImageType>();
        for (String model : StandInClassIdentifierService.driverModels())
        {
            ImageType type = new ImageType();
            type.setId(model);
            type.setName(model);
            types.add(type);
        }
        driver.setImageTypes(types);
        List<FirmwareDriverData> drivers = new ArrayList<FirmwareDriverData>();
        drivers.add(driver);
        return drivers;
    }

    public Map<INetRestoreDefs.FirmwareSupplierType, Map<String, String>> getFirmwareSuppliers()
    {
        return new LinkedHashMap<INetRestoreDefs.FirmwareSupplierType, Map<String, String>>();
    }

    public ReturnParams downloadFirmwareFromSupplier(String supplierOid)
    {
        ReturnParams result = new ReturnParams();
        result.setError(NVSError.create(NVSErrorType.BOM, "There is no firmware supplier " + supplierOid));
        return result;
    }

    /**
     * The resources of the oids, with their software and firmware versions.
     */
    public List<DeployTarget> getDeployTargetsForEquipment(String driverId, String imageType, Collection<String> equipmentOids)
    {
        List<DeployTarget> targets = new ArrayList<DeployTarget>();
        for (String oid : equipmentOids != null ? equipmentOids : Collections.<String>emptyList())
        {
            BeanEntity e = store.get(EQUIPMENT, oid);
            if (e == null)
                continue;
            DeployTarget t = new DeployTarget();
            t.setEntityID(oid);
            t.setSoftVersion(e.getValue(EQUIPMENT_ + "SoftwareVersion"));
            t.setFirmVersion(e.getValue(EQUIPMENT_ + "FirmwareVersion"));
            targets.add(t);
        }
        return targets;
    }

    public List<DeployTarget> getDeployTargetsForGroups(Collection<String> groupOids)
    {
        List<DeployTarget> targets = new ArrayList<DeployTarget>();
        for (String oid : groupOids != null ? groupOids : Collections.<String>emptyList())
        {
            if (store.get(StandInEquipmentGroupService.TYPE, oid) == null)
                continue;
            DeployTarget t = new DeployTarget();
            t.setEntityID(oid);
            t.setGroup(true);
            targets.add(t);
        }
        return targets;
    }

    /**
     * No driver offers options: the current ones stay.
     */
    public FormPresentation getFirmwareDriverOptions(String driverId, String imageType, List<DeployTarget> targets,
        FormPresentation current)
    {
        return current;
    }

    /**
     * A resource takes the image when its owner is the image's driver and its model the image
     * type; a group is valid, its members are not checked here.
     */
    public Map<String, TargetStatus> getTargetStatus(String driverId, String imageType, List<String> equipmentOids,
        List<String> groupOids)
    {
        Map<String, TargetStatus> status = new LinkedHashMap<String, TargetStatus>();
        for (String oid : equipmentOids != null ? equipmentOids : Collections.<String>emptyList())
        {
            BeanEntity e = store.get(EQUIPMENT, oid);
            String owner = e != null ? e.getValue(EQUIPMENT_ + "Owner") : null;
            String model = e != null ? e.getValue(EQUIPMENT_ + "Model") : null;
            if (e == null)
                status.put(oid, new TargetStatus(false, 0, "There is no resource " + oid));
            else if (driverId == null || !driverId.equals(owner))
                status.put(oid, new TargetStatus(false, 0, "Not managed by the driver " + driverId));
            else if (imageType != null && !imageType.equals(model))
                status.put(oid, new TargetStatus(false, 0, "The model " + model + " takes no " + imageType + " image"));
            else
                status.put(oid, new TargetStatus(true, 100, "The driver and model fit"));
        }
        for (String oid : groupOids != null ? groupOids : Collections.<String>emptyList())
            status.put(oid, new TargetStatus(true, 0, "A group: its members are not checked here"));
        return status;
    }

    /**
     * The name of the driver of the owner code, or the code when no driver has it.
     */
    private String driverName(String driverId)
    {
        for (FirmwareDriverData d : getFirmwareDrivers())
        {
            if (d.getOwnerCode().equals(driverId))
                return d.getName();
        }
        return driverId;
    }

    private static ACLIDTO newScript(String name)
    {
        ACLIDTO acli = new ACLIDTO();
        acli.setName(name);
        ScriptDTO script = new ScriptDTO();
        script.setName(name);
        script.setType(ScriptType.EMBEDDED_CLI);
        script.setScriptText("");
        List<ScriptDTO> list = new ArrayList<ScriptDTO>();
        list.add(script);
        acli.setScripts(list);
        return acli;
    }

    private static void put(BeanEntity e, String field, DataType type, Object value)
    {
        e.getAttributes().put(PREFIX + field, StandInInventory.attribute(PREFIX + field, type, value));
    }
}
