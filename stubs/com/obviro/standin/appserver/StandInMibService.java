// Stand-in for the application server's MIB service (IMibService): the MIBs loaded through the event service (Load MIB) as the browser's trees; it reads no device.
package com.obviro.standin.appserver;

import com.obviro.nvsi.factory.NetViewProxyFactory;
import com.obviro.nvsi.inventory.auth.ProtocolType;
import com.obviro.nvsi.mib.IMibService;
import com.obviro.nvsi.mib.MibTreeNodeType;
import com.obviro.nvsi.mib.model.DeviceResultsParams;
import com.obviro.nvsi.mib.model.MibFileData;
import com.obviro.nvsi.mib.model.MibNodeData;
import com.obviro.nvsi.mib.model.MibOwnerInfo;
import com.obviro.nvsi.mib.model.MibServiceParams;
import com.obviro.nvsi.mib.model.MibTreeNode;
import com.obviro.nvsi.mib.model.MibValidValueData;
import com.obviro.nvsi.mib.model.MibVariableData;
import com.obviro.nvsi.mib.model.SnmpDeviceAuth;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.error.NVSError;
import com.obviro.transport.error.NVSErrorType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang.StringUtils;

/**
 * The MIB files are the modules loaded through {@link StandInEventService#loadMIB}, as
 * {@link StandInMibs} read them, all of the owner {@value #USER}; the owner {@value #STANDARD}, of the
 * MIBs a server comes with and the one the browser opens on, has none here. A module's tree holds its definitions (its notifications apart, as its traps) under the
 * identifier they all hang from; a node between that the module does not define is named as the
 * roots and the loaded modules name it, else by its number. An object's view type follows its
 * place: a SEQUENCE OF syntax is a TABLE, its entry a ROW, the entry's objects INDEXes (those its
 * INDEX clause names) or COLUMNs, other objects SCALARs; other nodes are of view type
 * {@value #NODE}. A node's syntax is its base syntax, its meta syntax the syntax as written.
 * <p>
 * The device a session reads (by the session id the call carries) is a managed resource with an
 * enabled SNMP management interface, or an address given with SNMP settings. The stand-in reaches
 * no device: each read fails, telling what was not sent where.
 */
public class StandInMibService implements IMibService
{
    static final String USER = "USER";
    static final String STANDARD = "STANDARD";
    static final String NODE = "NODE";
    private static final String MGMT = StandInResourceService.MGMT_TYPE;
    private static final String[] VERSIONS = { "SNMPv1", "SNMPv2c", null, "SNMPv3" };

    private final StandInEventService events;
    private final StandInInventory store;
    private final StandInResourceService resources;
    /** The device each session reads, by session id: its name, address, port and SNMP version. */
    private final Map<String, String> contexts = new ConcurrentHashMap<String, String>();

    StandInMibService(StandInEventService events, StandInInventory store, StandInResourceService resources)
    {
        this.events = events;
        this.store = store;
        this.resources = resources;
    }

    /**
     * The loaded MIBs are at hand as soon as they are loaded.
     */
    public boolean isMibsLoaded()
    {
        return true;
    }

    public MibServiceParams initMibService()
    {
        return new MibServiceParams();
    }

    /**
     * {@value #STANDARD}, and {@value #USER} while a MIB is loaded.
     */
    public List<MibOwnerInfo> getMibOwners()
    {
        List<MibOwnerInfo> owners = new ArrayList<MibOwnerInfo>();
        for (String id : events.loadedModules().isEmpty() ? new String[] { STANDARD } : new String[] { STANDARD, USER })
        {
            MibOwnerInfo owner = new MibOwnerInfo();
            owner.setId(id);
            owners.add(owner);
        }
        return owners;
    }

    public List<MibFileData> getMibsForOwner(String owner)
    {
        List<MibFileData> files = new ArrayList<MibFileData>();
        for (StandInMibs.Module m : USER.equals(owner) ? events.loadedModules() : Collections.<StandInMibs.Module> emptyList())
        {
            MibFileData file = new MibFileData(m.name, USER);
            boolean v2 = false;
            for (StandInMibs.Definition d : m.definitions.values())
                v2 |= "MODULE-IDENTITY".equals(d.macro);
            file.setSmiVersion(v2 ? "SMIv2" : "SMIv1");
            file.setLastUpdated(m.readAt);
            file.setInfoText(m.text);
            files.add(file);
        }
        return files;
    }

    public MibTreeNode getRootNode(String owner, String mibFile)
    {
        StandInMibs.Module m = module(owner, mibFile);
        Map<String, StandInMibs.Definition> byOid = new HashMap<String, StandInMibs.Definition>();
        String top = null;
        for (StandInMibs.Definition d : m.definitions.values())
        {
            if (isNotification(d))
                continue;
            byOid.put(d.oid, d);
            top = top == null ? d.oid : common(top, d.oid);
        }
        // each node down from the top (the module's name for none) to every definition, parents before children,
        // in the order of their numbers
        top = top != null ? top : "";
        TreeMap<String, String> oids = new TreeMap<String, String>(OID_ORDER);
        oids.put(top, top);
        for (String oid : byOid.keySet())
        {
            for (String o = oid; o.startsWith(top); o = parentOf(o))
            {
                oids.put(o, o);
                if (o.equals(top))
                    break;
            }
        }
        Map<String, String> names = names();
        Map<String, MibTreeNode> nodes = new HashMap<String, MibTreeNode>();
        for (String oid : oids.keySet())
        {
            StandInMibs.Definition d = byOid.get(oid);
            MibTreeNode node = new MibTreeNode();
            MibNodeData data;
            if (d != null)
            {
                data = data(d);
                data.setViewType(viewType(d, byOid));
                if (!d.index.isEmpty())
                    data.setVariables(variables(d.index, m));
            }
            else
            {
                data = new MibNodeData();
                data.setName(names.containsKey(oid) ? names.get(oid) : oid.isEmpty() ? m.name : oid.substring(oid.lastIndexOf('.') + 1));
                data.setOid(oid.isEmpty() ? null : oid);
                data.setType("OBJECT IDENTIFIER");
                data.setViewType(NODE);
            }
            node.setName(data.getName());
            node.setNodeData(data);
            node.setType("OBJECT-TYPE".equals(data.getType()) ? MibTreeNodeType.OBJECT_NODE : MibTreeNodeType.OBJECT_GROUP_NODE);
            nodes.put(oid, node);
            MibTreeNode parent = oid.equals(top) ? null : nodes.get(parentOf(oid));
            if (parent != null)
                parent.addChild(node);
        }
        return nodes.get(top);
    }

    public List<MibTreeNode> getTextualConventionsNodes(String owner, String mibFile)
    {
        StandInMibs.Module m = module(owner, mibFile);
        List<MibTreeNode> list = new ArrayList<MibTreeNode>();
        for (StandInMibs.Definition c : m.conventions.values())
            list.add(node(c, MibTreeNodeType.TEXTUAL_NODE));
        return list;
    }

    public List<MibTreeNode> getTrapNodes(String owner, String mibFile)
    {
        StandInMibs.Module m = module(owner, mibFile);
        List<MibTreeNode> list = new ArrayList<MibTreeNode>();
        for (StandInMibs.Definition d : m.notifications())
        {
            MibTreeNode node = node(d, MibTreeNodeType.TRAP_NODE);
            node.getNodeData().setVariables(variables(d.objects, m));
            list.add(node);
        }
        return list;
    }

    /**
     * The resource, through its preferred enabled SNMP management interface; false for a resource
     * the stand-in does not hold or one without such an interface.
     */
    public boolean startContextSession(String deviceOid)
    {
        BeanEntity device = deviceOid != null ? store.get(deviceOid) : null;
        BeanEntity snmp = null;
        for (BeanEntity mi : device != null ? resources.getResourceMgmtInterfaces(deviceOid).getModel()
            : Collections.<BeanEntity> emptyList())
        {
            ProtocolType p = ProtocolType.resolve(mi.getValue(MGMT + "_ProtocolType"));
            if (ProtocolType.hasSNMP(Collections.singleton(p)) && !Boolean.parseBoolean(mi.getValue(MGMT + "_Disabled"))
                && (snmp == null || p.getOrder() < ProtocolType.resolve(snmp.getValue(MGMT + "_ProtocolType")).getOrder()))
                snmp = mi;
        }
        if (snmp == null)
        {
            contexts.remove(session());
            return false;
        }
        contexts.put(session(), store.nameOf(device) + " (" + snmp.getValue(MGMT + "_IPAddress") + ":"
            + snmp.getValue(MGMT + "_Port") + ", " + snmp.getValue(MGMT + "_ProtocolType") + ")");
        return true;
    }

    /**
     * The address of the settings; false when they name none.
     */
    public boolean startContextSessionForAuth(SnmpDeviceAuth auth)
    {
        if (auth == null || StringUtils.isBlank(auth.getIp()))
        {
            contexts.remove(session());
            return false;
        }
        int v = auth.getVersion();
        contexts.put(session(), auth.getIp().trim() + ":" + auth.getPort() + " ("
            + (v >= 0 && v < VERSIONS.length && VERSIONS[v] != null ? VERSIONS[v] : "SNMP version " + v) + ")");
        return true;
    }

    public DeviceResultsParams readProperties(List<MibNodeData> nodes)
    {
        return notRead("get", nodes, false);
    }

    public DeviceResultsParams readTable(List<MibNodeData> columns)
    {
        return notRead("walk", columns, true);
    }

    public DeviceResultsParams readTable(List<MibNodeData> columns, List<MibNodeData> indexColumns)
    {
        List<MibNodeData> all = new ArrayList<MibNodeData>(indexColumns != null ? indexColumns : Collections.<MibNodeData> emptyList());
        all.addAll(columns != null ? columns : Collections.<MibNodeData> emptyList());
        return notRead("walk", all, true);
    }

    private DeviceResultsParams notRead(String operation, List<MibNodeData> nodes, boolean table)
    {
        DeviceResultsParams p = new DeviceResultsParams();
        p.setTableData(table);
        List<String> names = new ArrayList<String>();
        for (MibNodeData n : nodes != null ? nodes : Collections.<MibNodeData> emptyList())
            names.add(n.getName() + " (" + n.getOid() + ")");
        String device = contexts.get(session());
        p.setError(NVSError.create(NVSErrorType.TRANSPORT_FAILED, device == null
            ? "No device to read: none was chosen for this session, or it has no SNMP settings"
            : "The SNMP " + operation + " of " + StringUtils.join(names, ", ") + " was not sent to " + device
                + ": this server reaches no device"));
        return p;
    }

    private static String session()
    {
        return StringUtils.defaultString(StandInCall.header(NetViewProxyFactory.HEADER_SESSION));
    }

    private StandInMibs.Module module(String owner, String mibFile)
    {
        for (StandInMibs.Module m : USER.equals(owner) ? events.loadedModules() : Collections.<StandInMibs.Module> emptyList())
        {
            if (m.name.equals(mibFile))
                return m;
        }
        throw new IllegalArgumentException("There is no MIB " + mibFile + " of " + owner);
    }

    private MibTreeNode node(StandInMibs.Definition d, MibTreeNodeType type)
    {
        MibTreeNode node = new MibTreeNode();
        node.setName(d.name);
        node.setType(type);
        node.setNodeData(data(d));
        node.getNodeData().setViewType(NODE);
        return node;
    }

    private MibNodeData data(StandInMibs.Definition d)
    {
        MibNodeData data = new MibNodeData();
        data.setName(d.name);
        data.setOid(d.oid);
        data.setType(d.macro);
        data.setSyntax(d.baseSyntax);
        data.setMetaSyntax(d.syntax);
        data.setAccess(d.access);
        data.setStatus(d.status);
        data.setDescription(d.description);
        // named numbers of its own, else those of its textual convention
        Map<String, String> values = d.values;
        for (StandInMibs.Module other : values.isEmpty() && d.syntax != null ? events.loadedModules()
            : Collections.<StandInMibs.Module> emptyList())
        {
            StandInMibs.Definition c = other.conventions.get(d.syntax);
            if (c != null && values.isEmpty())
                values = c.values;
        }
        List<MibValidValueData> valid = new ArrayList<MibValidValueData>();
        for (Map.Entry<String, String> v : values.entrySet())
        {
            MibValidValueData value = new MibValidValueData();
            value.setName(v.getKey());
            value.setValue(v.getValue());
            valid.add(value);
        }
        data.setValuesConstraints(valid);
        return data;
    }

    /**
     * The objects by name with their identifiers, from the module or the loaded modules.
     */
    private List<MibVariableData> variables(List<String> objects, StandInMibs.Module m)
    {
        List<MibVariableData> list = new ArrayList<MibVariableData>();
        for (String name : objects)
        {
            MibVariableData v = new MibVariableData();
            v.setName(name);
            StandInMibs.Definition d = m.definitions.get(name);
            for (StandInMibs.Module other : d == null ? events.loadedModules() : Collections.<StandInMibs.Module> emptyList())
            {
                if (d == null)
                    d = other.definitions.get(name);
            }
            v.setOid(d != null ? d.oid : null);
            list.add(v);
        }
        return list;
    }

    private static String viewType(StandInMibs.Definition d, Map<String, StandInMibs.Definition> byOid)
    {
        if (!"OBJECT-TYPE".equals(d.macro))
            return NODE;
        if (isTable(d))
            return "TABLE";
        StandInMibs.Definition parent = byOid.get(parentOf(d.oid));
        if (parent != null && isTable(parent))
            return "ROW";
        StandInMibs.Definition table = parent != null ? byOid.get(parentOf(parent.oid)) : null;
        if (table != null && isTable(table) && "OBJECT-TYPE".equals(parent.macro))
            return parent.index.contains(d.name) ? "INDEX" : "COLUMN";
        return "SCALAR";
    }

    private static boolean isTable(StandInMibs.Definition d)
    {
        return "OBJECT-TYPE".equals(d.macro) && d.syntax != null && d.syntax.startsWith("SEQUENCE OF");
    }

    private static boolean isNotification(StandInMibs.Definition d)
    {
        return "NOTIFICATION-TYPE".equals(d.macro) || "TRAP-TYPE".equals(d.macro);
    }

    /**
     * The names of identifiers: the well-known roots and the definitions of the loaded modules.
     */
    private Map<String, String> names()
    {
        Map<String, String> names = new HashMap<String, String>();
        for (String[] root : StandInMibs.ROOTS)
            names.put(root[1], root[0]);
        for (StandInMibs.Module m : events.loadedModules())
        {
            for (StandInMibs.Definition d : m.definitions.values())
                names.put(d.oid, d.name);
        }
        return names;
    }

    /**
     * The identifier without its last number; the empty string for a first one.
     */
    private static String parentOf(String oid)
    {
        return oid.substring(0, Math.max(oid.lastIndexOf('.'), 0));
    }

    /**
     * The identifier both begin with (whole numbers), or the empty string.
     */
    private static String common(String a, String b)
    {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < Math.min(x.length, y.length) && x[i].equals(y[i]); i++)
            sb.append(i > 0 ? "." : "").append(x[i]);
        return sb.toString();
    }

    /** Identifiers by their numbers, a parent before its children. */
    private static final Comparator<String> OID_ORDER = new Comparator<String>()
    {
        public int compare(String a, String b)
        {
            String[] x = a.split("\\.");
            String[] y = b.split("\\.");
            for (int i = 0; i < Math.min(x.length, y.length); i++)
            {
                int c = x[i].length() != y[i].length() ? x[i].length() - y[i].length() : x[i].compareTo(y[i]);
                if (c != 0)
                    return c;
            }
            return x.length - y.length;
        }
    };
}
