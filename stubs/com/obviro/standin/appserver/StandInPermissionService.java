// Stand-in for the application server's permission definitions (IPermissionService): the functions users and groups may be given.
package com.obviro.standin.appserver;

import com.obviro.netview.common.PermDefs;
import com.obviro.nvsi.inventory.usermgmt.FunctionalPermDef;
import com.obviro.nvsi.inventory.usermgmt.IPermissionService;
import com.obviro.nvsi.transport.FunctionalPerm;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

/**
 * The functions are the ones both tiers name: the identifiers of {@link PermDefs} and the
 * functions of the monitor types and NFV actions the web tier checks by name. Every action may be
 * granted on each; the label is the function's name with its words apart.
 */
public class StandInPermissionService implements IPermissionService
{
    private static final String OTHER_FUNCTIONS = "AC:ACMonitor CM:CMMonitor DDCSCO:CiscoY1731DelayMonitor"
        + " DDCSCO:CiscoY1731LossMonitor DDCSCO:IPSLAEthMonitor DDCSCO:IPSLAMonitor EMCUNISPHERE:EMCLunKPIMonitor"
        + " EMCUNISPHERE:EMCPortKPIMonitor EMCUNISPHERE:EMCSysKPIMonitor OPENSTACK:OSServerMonitor PM:COSMonitor"
        + " PM:KPIInterfaceMonitor PM:KPIMonitor PM:QOSMonitor PM:RPMMonitor PM:SNMPInterfaceMonitor"
        + " PM:SNMPScalarMonitor PM:SNMPTableMonitor PM:ServerStatusMonitor PM:VRFMonitor"
        + " STORAGE:StorageArray STORAGE:StorageRaidGroup TM:ManualOverrideDeploy TM:ServiceDeploy"
        + " NFV:ImageDeploy NFV:ImageDownload NFV:ImageUndeploy NFV:LicenseAccount NFV:LicenseDescriptor"
        + " NFV:LicenseRecord NFV:NetworkServiceDescriptor NFV:NetworkServiceRecord NFV:NsrDeploy NFV:NsrDeployLinks"
        + " NFV:NsrDiagnostics NFV:NsrDiscovery NFV:NsrHeal NFV:NsrRecovery NFV:NsrScaleIn NFV:NsrScaleOut"
        + " NFV:NsrShutdown NFV:NsrUndeploy NFV:NsrUpgrade NFV:OssInstance NFV:PnfDescriptor NFV:SdnController"
        + " NFV:SoftwareImage NFV:VNFMonitor NFV:VimCapacity NFV:VimInstance NFV:VnfDeploy NFV:VnfDescriptor"
        + " NFV:VnfDiagnostics NFV:VnfDiscovery NFV:VnfHeal NFV:VnfMigrate NFV:VnfRecord NFV:VnfRecovery"
        + " NFV:VnfResume NFV:VnfScaleIn NFV:VnfScaleOut NFV:VnfShutdown NFV:VnfStart NFV:VnfStop NFV:VnfSuspend"
        + " NFV:VnfUndeploy NFV:VnfUpgrade NFV:VnfdDiscovery";

    private final List<FunctionalPermDef> defs = new ArrayList<FunctionalPermDef>();

    StandInPermissionService()
    {
        TreeSet<String> names = new TreeSet<String>();
        for (Field f : PermDefs.class.getFields())
        {
            try
            {
                if (Modifier.isStatic(f.getModifiers()) && f.getType() == String.class)
                    names.add((String) f.get(null));
            }
            catch (IllegalAccessException e)
            {
                throw new IllegalStateException(e);
            }
        }
        for (String name : OTHER_FUNCTIONS.split(" "))
            names.add(name);
        int all = 0;
        for (FunctionalPerm.Permission p : FunctionalPerm.Permission.values())
            all |= p.flag();
        int n = 1;
        for (String name : names)
            defs.add(new FunctionalPermDef("FunctionalPermDef::" + n++, name, displayName(name), all));
    }

    /**
     * E.g. "Configure Authentication" for RCCore:ConfigureAuthentication.
     */
    static String displayName(String name)
    {
        return StandInEntityTypes.label(name.substring(name.indexOf(':') + 1));
    }

    public List<FunctionalPermDef> getPermissionDefs()
    {
        return new ArrayList<FunctionalPermDef>(defs);
    }

    /**
     * Adds to the permissions one without actions for each function they lack, and gives each the
     * label of its function.
     */
    List<FunctionalPerm> complete(List<FunctionalPerm> perms)
    {
        List<FunctionalPerm> given = new ArrayList<FunctionalPerm>(perms);
        perms.clear();
        for (FunctionalPermDef d : defs)
        {
            int i = given.indexOf(FunctionalPerm.get(d.getName()));
            FunctionalPerm p = i < 0 ? null : given.get(i);
            perms.add(new FunctionalPerm(d.getOid(), d.getName(), p != null ? p.getMask() & d.getAvailableMask() : 0,
                d.getDisplayName(), p != null && p.getDescription() != null ? p.getDescription() : d.getDisplayName()));
        }
        return perms;
    }

    /**
     * Grants every action each of the permissions may have.
     */
    void grantAll(List<FunctionalPerm> perms)
    {
        complete(perms);
        for (int i = 0; i < perms.size(); i++)
        {
            FunctionalPerm p = perms.get(i);
            FunctionalPermDef d = def(p.getName());
            perms.set(i, new FunctionalPerm(p.getOid(), p.getName(), d.getAvailableMask(), p.getDisplayName(), p.getDescription()));
        }
    }

    /**
     * The definition of the function, or null.
     */
    FunctionalPermDef def(String name)
    {
        int i = defs.indexOf(FunctionalPermDef.get(name));
        return i < 0 ? null : defs.get(i);
    }
}
