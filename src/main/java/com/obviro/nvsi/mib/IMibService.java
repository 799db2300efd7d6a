package com.obviro.nvsi.mib;

import com.obviro.nvsi.mib.model.DeviceResultsParams;
import com.obviro.nvsi.mib.model.MibFileData;
import com.obviro.nvsi.mib.model.MibNodeData;
import com.obviro.nvsi.mib.model.MibOwnerInfo;
import com.obviro.nvsi.mib.model.MibServiceParams;
import com.obviro.nvsi.mib.model.MibTreeNode;
import com.obviro.nvsi.mib.model.SnmpDeviceAuth;

import java.util.List;

/**
 * The MIB browser: the loaded MIB files by owner, their object trees, and SNMP reads of a device
 * in the session's context.
 */
public interface IMibService
{
    /**
     * The owners, files and trees below all come from the MIB files that initMibService loads.
     */
    boolean isMibsLoaded();

    /**
     * Loads the MIB files.
     */
    MibServiceParams initMibService();

    List<MibOwnerInfo> getMibOwners();

    List<MibFileData> getMibsForOwner(String owner);

    /**
     * The object tree of a MIB file.
     */
    MibTreeNode getRootNode(String owner, String mibFile);

    /**
     * The textual conventions and traps of the file come as their own node lists, apart from the
     * object tree of getRootNode.
     */
    List<MibTreeNode> getTextualConventionsNodes(String owner, String mibFile);

    List<MibTreeNode> getTrapNodes(String owner, String mibFile);

    /**
     * Makes the device the target of this session's reads, with its own SNMP settings.
     */
    boolean startContextSession(String deviceOid);

    /**
     * Makes the device of the settings the target of this session's reads.
     */
    boolean startContextSessionForAuth(SnmpDeviceAuth auth);

    /**
     * Reads scalar objects from the context device: one row per object.
     */
    DeviceResultsParams readProperties(List<MibNodeData> nodes);

    /**
     * Reads table columns from the context device: one row per table row.
     */
    DeviceResultsParams readTable(List<MibNodeData> columns);

    /**
     * Reads table columns from the context device, with the values of the index columns in each
     * row.
     */
    DeviceResultsParams readTable(List<MibNodeData> columns, List<MibNodeData> indexColumns);
}
