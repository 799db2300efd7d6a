/*
 * Shows a paginated table of disk groups for one or more storage arrays. create builds the panel
 * and a table bound to tableEntries, and fills it for the web context's ID when a context is set.
 * refresh refills the table from the OIDs of the handler's current selection, or clears it when
 * nothing is selected. updateDiskGroupsTableData asks IStorageService for the disk group data and
 * flattens the nested maps into one row per disk group. The table model stays the same list object
 * throughout, so rows change by clearing and refilling it, and create must run first because it
 * sets msg, handler and that list.
 */
package com.obviro.netview.app.storage.snapin;

import com.obviro.netview.common.function.EntityFunctions;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.rc.snapin.generic.AbstractSnapinWidget;
import com.obviro.netview.ui.composite.table.builder.BeanTableBuilder;
import com.obviro.netview.ui.composite.table.skins.SkinType;
import com.obviro.nvcore.config.manager.IDataSourceHandler;
import com.obviro.nvcore.function.AbstractFunction;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvsi.inventory.context.IWebContext;
import com.obviro.nvsi.inventory.storage.IStorageService;
import com.obviro.nvsi.inventory.storage.model.DiskGroupsResultParams;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.beans.BeanInfo;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.google.common.collect.Lists;

import java.util.List;
import java.util.Map;

import javax.faces.component.UIComponent;

public class DiskGroupsSnap extends AbstractSnapinWidget {

    public static final String MSG_CAT = "snapin.diskgroups";
    public static final String SNAP_ID = "diskgroupsSnapID";

    BeanInfo  entityType;
    IMessages msg;
    /**
     * Supplies the selection that refresh turns into storage array OIDs; set in create.
     */
    IDataSourceHandler<List<BeanEntity>> handler;
    String    accessor;

    IStorageService service;

    PanelBuilder root;
    BeanTableBuilder table;
    /**
     * Bound as the table model, so it is mutated in place and never replaced.
     */
    List<DiskGroupsTableEntry> tableEntries;


    public DiskGroupsSnap() {
        super();
    }

    @Override
    public String getTitle(){
        // msg is set only in create, so this requires create to have run.
        return msg.get(MSG_CAT, "title");
    }

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void refresh() {
        // The handler's generic selection is used through raw casts, and each selected entity is
        // mapped to its OID by applying EntityFunctions.toOid to every element.
        if ( handler.getCurrentSelection() != null && ((List) handler.getCurrentSelection()).size() > 0 ) {
            List<String> storageArrayOIDs = ((AbstractFunction) EntityFunctions.toOid()).each((Iterable) handler.getCurrentSelection());
            updateDiskGroupsTableData(storageArrayOIDs);
        } else {
            // With no selection, rows are cleared without calling the service.
            tableEntries.clear();
        }
    }

    @Override
    public UIComponent create(String accessor, BeanInfo entityType, IDataSourceHandler<List<BeanEntity>> handler){
        this.accessor = accessor;
        this.handler = handler;
        // Column headers and the title come from this bundle under MSG_CAT.
        msg = MessageFactory.load("localization.storage_messages");

        root = Component.panel().retain();
        tableEntries = Lists.newArrayList();

        //Create a table to hold the Disk Groups
        table = Component.table().bean("diskGroupsTable").style(SkinType.SIMPLE_CLEAN).paginated(7)
        .model( tableEntries )
        .column("groupName" ,msg.get(MSG_CAT, "tableColGroupName") )
        .column("raidType", msg.get(MSG_CAT, "tableColType") )
        .column("virtualDisks", msg.get(MSG_CAT, "tableColVirtualDisks"))
        ;

        root.add(table);

        // update table data
        if(context != null){
            // context comes from the superclass, and its ID is used as the single array OID for
            // the first fill.
            updateDiskGroupsTableData( Lists.newArrayList(context.getId()) );
        }
        return root.build();
    }


    @Override
    public void setContext(IWebContext wc) {
        this.context = wc;
    }

    public List<DiskGroupsTableEntry> getTableEntries() {
        return tableEntries;
    }

    protected IStorageService getService() {
        if ( service == null ) {
            service = ServiceFactory.get(IStorageService.class);
        }
        return service;
    }

    @SuppressWarnings("unchecked")
    void updateDiskGroupsTableData( List<String> storageArrayOIDs ) {
        try {
            DiskGroupsResultParams results = getService().getArrayDiskGroupsAndVirtualDisks(storageArrayOIDs);
            tableEntries.clear();

            if ( results.isSuccess() && results.hasDiskGroupInfo() ) {
                // Keyed by storage array OID; each value maps a disk group ID to an attribute map
                // holding "RAID Type" and "Virtual Disks".
                Map<String, Object> dataMap = results.getDiskGroupsInfo();

                // look at all storage array OIDs given
                for ( String stArrayOID : dataMap.keySet() ) {
                    Map<String, Map<String,Object>> diskGroupInfo = (Map<String, Map<String,Object>>)dataMap.get(stArrayOID);

                    // look at all disk group OIDs given
                    for ( String diskGroupId : diskGroupInfo.keySet() ) {
                        Map<String, Object> raidMap = diskGroupInfo.get(diskGroupId);

                        String raidType = (String)raidMap.get("RAID Type");
                        List<String> virtualDisks = (List<String>)raidMap.get("Virtual Disks");

                        // Joins the disks with ", ", for example ["vd1","vd2","vd3"] becomes "vd1,
                        // vd2, vd3" and an empty list becomes ""; a missing list throws, which is
                        // caught below and keeps the rows added so far.
                        StringBuffer vDisksList = new StringBuffer();
                        for ( int i=0; i<virtualDisks.size(); i++ ) {
                            vDisksList.append(virtualDisks.get(i));
                            if(i<virtualDisks.size()-1){
                                vDisksList.append(", ");
                            }
                        }

                        // The disk group ID itself is shown as the group name.
                        tableEntries.add(new DiskGroupsTableEntry(diskGroupId, raidType, vDisksList.toString()));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Row bean whose getters the table columns read by property name.
     */
    public static class DiskGroupsTableEntry {

        String groupName;
        String raidType;
        String virtualDisks;

        public DiskGroupsTableEntry(String groupName, String raidType, String virtualDisks) {
            this.groupName = groupName;
            this.raidType = raidType;
            this.virtualDisks = virtualDisks;
        }

        public String getGroupName() {
            return groupName;
        }
        public void setGroupName(String groupName) {
            this.groupName = groupName;
        }
        public String getRaidType() {
            return raidType;
        }
        public void setRaidType(String raidType) {
            this.raidType = raidType;
        }
        public String getVirtualDisks() {
            return virtualDisks;
        }
        public void setVirtualDisks(String virtualDisks) {
            this.virtualDisks = virtualDisks;
        }

    }

}
