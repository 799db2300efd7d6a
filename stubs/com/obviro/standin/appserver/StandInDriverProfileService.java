// Stand-in for the application server's driver profile service (IDriverProfileService): the drivers of the managed resources the stand-in holds, with their vendors, models and versions.
package com.obviro.standin.appserver;

import com.obviro.ddi.about.Model;
import com.obviro.ddi.about.OS;
import com.obviro.nvsi.core.IDriverProfileService;
import com.obviro.nvsi.core.model.DriverProfile;
import com.obviro.nvsi.core.model.DriverProfileData;
import com.obviro.nvsi.inventory.auth.ProtocolType;
import com.obviro.transport.beans.BeanEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * A driver is known by the owner code the managed resources of the store carry (those made for a
 * model of {@link StandInClassIdentifierService} carry its driver's); its profile is made from
 * them: described by its name and their vendors, it supports their models, their software
 * versions and the protocols of their enabled management interfaces
 * ({@link StandInResourceService#findManagementInterfaces}). A resource without an owner has no
 * driver.
 */
public class StandInDriverProfileService implements IDriverProfileService
{
    private static final String EQUIPMENT = "EquipmentManager";
    private static final String E = "RedCell.Config.EquipmentManager_";

    private final StandInInventory store;
    private final StandInResourceService resources;

    StandInDriverProfileService(StandInInventory store, StandInResourceService resources)
    {
        this.store = store;
        this.resources = resources;
    }

    public List<DriverProfile> getProfiles()
    {
        Map<String, Set<String>> vendors = new TreeMap<String, Set<String>>();
        for (BeanEntity e : store.list(EQUIPMENT))
        {
            String owner = e.getValue(E + "Owner");
            if (owner == null || owner.trim().length() == 0)
                continue;
            if (!vendors.containsKey(owner))
                vendors.put(owner, new TreeSet<String>());
            if (e.getValue(E + "Vendor") != null)
                vendors.get(owner).add(e.getValue(E + "Vendor"));
        }
        List<DriverProfile> profiles = new ArrayList<DriverProfile>();
        for (Map.Entry<String, Set<String>> owner : vendors.entrySet())
        {
            String name = StandInClassIdentifierService.OWNER.equals(owner.getKey()) ? StandInClassIdentifierService.DRIVER_NAME
                : owner.getKey();
            String description = owner.getValue().isEmpty() ? name : name + " (" + String.join(", ", owner.getValue()) + ")";
            profiles.add(new DriverProfile(owner.getKey(), name, description));
        }
        return profiles;
    }

    /**
     * The models (by name, with their class identifier and common type), software versions and
     * protocols of the enabled management interfaces of the driver's resources; empty lists for a
     * driver no resource has.
     */
    public DriverProfileData getProfileData(String ownerCode)
    {
        Map<String, Model> models = new TreeMap<String, Model>();
        Set<String> versions = new TreeSet<String>();
        Set<String> interfaces = new TreeSet<String>();
        for (BeanEntity e : store.list(EQUIPMENT))
        {
            if (ownerCode == null || !ownerCode.equals(e.getValue(E + "Owner")))
                continue;
            String model = e.getValue(E + "Model");
            if (model != null && !models.containsKey(model))
                models.put(model, new Model(model, e.getValue(StandInClassIdentifierService.ATTRIBUTE), e.getValue(E + "CommonType")));
            if (e.getValue(E + "SoftwareVersion") != null)
                versions.add(e.getValue(E + "SoftwareVersion"));
            for (ProtocolType p : resources.findManagementInterfaces(e.getEntityID()))
                interfaces.add(p.type());
        }
        DriverProfileData data = new DriverProfileData();
        data.setModels(new ArrayList<Model>(models.values()));
        OS os = new OS();
        os.setVersions(new ArrayList<String>(versions));
        List<OS> systems = new ArrayList<OS>();
        if (!versions.isEmpty())
            systems.add(os);
        data.setOsVersions(systems);
        data.setInterfaces(new ArrayList<String>(interfaces));
        return data;
    }
}
