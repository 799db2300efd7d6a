/*
 * Opens popups for storage-array menu actions: a general property editor, authorizations,
 * management interfaces, a KPI chart, a resync task and a RAID group editor. Each handler reads
 * the current selection and builds a localized title from the MSGCAT category using a numeric key.
 * It then shows the panel in an AsyncPopup through the view. Four handlers act only when exactly
 * one entity is selected, while showKPI and resyncStorageArray accept any non-empty selection.
 * Every handler except resync catches exceptions, prints them and carries on, so a failure just
 * leaves no popup open.
 */
package com.obviro.netview.app.storage;

import com.obviro.netview.app.core.menu.BaseMenuActionImpl;
import com.obviro.netview.app.eqmgr.view.EqAuthView;
import com.obviro.netview.app.eqmgr.view.EqMgmtInterfaceView;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.ui.component.core.Notify;
import com.obviro.netview.ui.component.popup.panels.AsyncPopup;
import com.obviro.netview.ui.component.popup.panels.DefaultTaskExecutionView;
import com.obviro.netview.ui.component.rc.apm.chart.KPIChartView;
import com.obviro.netview.ui.component.rc.beanobject.BeanObjectEditor;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvsi.inventory.dsi.IDSIService;
import com.obviro.nvsi.inventory.storage.IStorageService;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.messaging.IMessageListener;
import com.obviro.transport.messaging.Message;
import com.obviro.transport.messaging.Topic;

import java.io.Serializable;
import java.util.List;

import javax.faces.event.ActionEvent;

/**
 * Each public handler takes a JSF ActionEvent that it never reads and works only from
 * getCurrentSelection().
 */
@SuppressWarnings("serial")
public class StorageArrayActionImpl extends BaseMenuActionImpl implements Serializable, IMessageListener<Topic>{
    private static final long serialVersionUID = 331430604612252038L;
    public static final String FACTORY_ID = "storageArrayMenuAction";
    /**
     * Message category whose numeric keys below select the popup titles and icons.
     */
    private static final String MSGCAT = "popup.storagearray.title";
    /**
     * Keys 5 through 8 take one argument, the array or RAID group name, to fill their title; key 2
     * takes none.
     */
    private static final int RESYNC_KEY = 2;
    private static final int OPEN_GENERAL_KEY = 5;
    private static final int OPEN_AUTHS_KEY = 6;
    private static final int OPEN_MGMT_INTERFACES_KEY = 7;
    private static final int OPEN_RAIDGROUP_KEY = 8;
    /**
     * Keys 101 and 104 return icon entries rather than titles.
     */
    private static final int OPEN_ICON_KEY = 101;
    private static final int KPI_ICON_KEY = 104;
    private IStorageService service;
    /**
     * Bundle for the STORAGE-StorageArray type, loaded once per instance and used for every title
     * here.
     */
    private IMessages msg = MessageFactory.loadByType("STORAGE-StorageArray");

    public StorageArrayActionImpl(){
    }

    @Override
    public void onMessage(Message message){
    }

    public void editGeneral(ActionEvent event){
        try{
            List<BeanEntity> curSel = getCurrentSelection();
            if(curSel != null && curSel.size() == 1){
                // The name is read first by its short attribute key and then by the type-qualified
                // key; if both are null, the title is built with a null argument.
                String arrayName = curSel.get(0).getValue("RedCell.Config.EquipmentManager_Name");
                if(arrayName == null){
                    arrayName = curSel.get(0).getValue("STORAGE-StorageArray$$RedCell.Config.EquipmentManager_Name"); // also try fully qualified name just in case.
                }
                String title = msg.get(MSGCAT, OPEN_GENERAL_KEY, new String[]{arrayName});
                String popupIcon = msg.get(MSGCAT, OPEN_ICON_KEY);
                // The editor is bound to the selected entity's ID and to this action's handler.
                BeanObjectEditor panel = BeanObjectEditor.create("STORAGE-StorageArray", curSel.get(0).getEntityID(), getHandler());
                showPopupAsync(title, popupIcon, panel);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    public void editAuths(ActionEvent event){
        try{
            List<BeanEntity> curSel = getCurrentSelection();
            if(curSel != null && curSel.size() == 1){
                // Only the type-qualified key is tried here, unlike in editGeneral.
                String arrayName = curSel.get(0).getValue("STORAGE-StorageArray$$RedCell.Config.EquipmentManager_Name");
                String title = msg.get(MSGCAT, OPEN_AUTHS_KEY, new String[]{arrayName});
                getView().display(new AsyncPopup(title, "/images/application/locked.png", new EqAuthView(curSel.get(0), getHandler())));
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    public void editMgmtInterfaces(ActionEvent event){
        try{
            List<BeanEntity> curSel = getCurrentSelection();
            if(curSel != null && curSel.size() == 1){
                String arrayName = curSel.get(0).getValue("STORAGE-StorageArray$$RedCell.Config.EquipmentManager_Name");
                String title = msg.get(MSGCAT, OPEN_MGMT_INTERFACES_KEY, new String[]{arrayName});
                AsyncPopup asyncPopup = new AsyncPopup(title, "/images/application/globe-network.png", new EqMgmtInterfaceView(curSel.get(0), getHandler()));
                getView().display(asyncPopup);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Any non-empty selection is accepted, but only the first entity is charted; the title comes
     * from the PMDashboardView bundle and uses the IP address, or the name when no IP is set.
     */
    public void showKPI(ActionEvent event){
        try{
            List<BeanEntity> curSel = getCurrentSelection();
            if(curSel != null && curSel.size() > 0){
                String deviceId = curSel.get(0).getValue("STORAGE-StorageArray$$RedCell.Config.EquipmentManager_IPAddress");
                if(deviceId == null){
                    deviceId = curSel.get(0).getValue("STORAGE-StorageArray$$RedCell.Config.EquipmentManager_Name");
                }
                getView().display(
                        new AsyncPopup(MessageFactory.loadByType("PMDashboardView").fetch("view.keymetric.title", new String[]{deviceId}),
                                msg.get(MSGCAT, KPI_ICON_KEY), KPIChartView.create(curSel.get(0))));
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    public void resyncStorageArray(ActionEvent event){
        if(getCurrentSelection().size() > 0){
            // A null result from this lookup of a task definition is taken to mean the feature is
            // unavailable, and the user sees an error instead of a popup.
            BeanEntity task = ServiceFactory.get(IDSIService.class).getEntityByID("RC-TaskDef", null, "com.obviro.redcell.inventory.task.TaskDefinition::kgN97-x70G03-5i2.1745");
            if(task == null){
                Notify.getInstance().error("Resync feature is not installed or licensed");
            }else{
                // The task runs over the whole selection, not just the first entity.
                DefaultTaskExecutionView taskView = new DefaultTaskExecutionView(getCurrentSelection(), task);
                String title = msg.get(MSGCAT, RESYNC_KEY);
                AsyncPopup asyncPopup = new AsyncPopup(title, null, taskView);
                // The popup is built around the view, so the view can only be handed its popup
                // after construction.
                taskView.setPopupReference(asyncPopup);
                getView().display(asyncPopup);
            }
        }
    }

    public void editRaidGroup(ActionEvent event){
        try{
            List<BeanEntity> curSel = getCurrentSelection();
            if(curSel != null && curSel.size() == 1){
                // This reads a RAID group attribute, so the selection is expected to be a RAID
                // group rather than an array.
                String raidGroupName = curSel.get(0).getValue("STORAGE-StorageRaidGroup_Name");
                String title = msg.get(MSGCAT, OPEN_RAIDGROUP_KEY, new String[]{raidGroupName});
                String popupIcon = msg.get(MSGCAT, OPEN_ICON_KEY);
                // Unlike editGeneral, this editor is created without a handler.
                BeanObjectEditor panel = BeanObjectEditor.create("STORAGE-StorageRaidGroup", curSel.get(0).getEntityID());
                showPopupAsync(title, popupIcon, panel);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Fetches the storage service on first use and caches it in the field.
     */
    private IStorageService getService(){
        if(service == null){
            service = ServiceFactory.get(IStorageService.class);
        }
        return service;
    }
}
