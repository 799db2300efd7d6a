/*
 * Menu actions that open popup editors for adding and editing maintenance log entries. Adding
 * attaches the new entry to the request context's id and fetches categories from the maintenance
 * log service. Editing loads the selected entity's full log data by its entity id. Both editors
 * get the current handler as parent and are shown through the view in a GenericPopup.
 */
package com.obviro.netview.app.maintenancelog;

import com.obviro.netview.app.core.menu.BaseMenuActionImpl;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.ui.component.popup.panels.GenericPopup;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvsi.inventory.maintenancelog.IMaintenanceLogManagement;
import com.obviro.nvsi.inventory.maintenancelog.MaintenanceCategoryData;
import com.obviro.nvsi.inventory.maintenancelog.MaintenanceLogData;
import com.obviro.transport.beans.BeanEntity;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import javax.faces.event.ActionEvent;

public class MaintenanceLogActionImpl extends BaseMenuActionImpl  implements Serializable{
	
	private static final long serialVersionUID = -4699117984903996767L;

	
	public final static String FACTORY_ID = "maintLogMenuAction";
	
	
	/**
	 * Filled on each onNewMaintenanceLog call; stays null until then.
	 */
	List<MaintenanceCategoryData> maintenanceCategories;
	private IMessages msg = MessageFactory.loadByType("RC_ServiceLog");

	public MaintenanceLogActionImpl(){}
	
	/**
	 * Editing is offered only when a single entry is selected.
	 */
	public boolean isEdit() {
		return isSingleSelected();
	}

	public void onNewMaintenanceLog(ActionEvent event){
		try {
			// Without a request context there is no equipment id to attach the entry to, so an
			// error is shown and no editor opens.
			if(!hasRequestContext()){
				showNowContextError();
				return;
			}
		
			MaintenanceLogData newLog = new MaintenanceLogData();
			String eqOid = getRequestContext().getId();
			newLog.setEquipmentOID(eqOid);
			// A new entry's service date defaults to the current time.
			newLog.setServiceDate(new Date(System.currentTimeMillis()));
			maintenanceCategories = getService().getMaintenanceLogCategories("EquipmentManager");//get categories
			
			String title = msg.fetch("view.maintlog.titleAdd");
			MaintenanceLogEditor editor = MaintenanceLogEditor.createView(maintenanceCategories, newLog, null);
			editor.setParentHandler(getHandler());
			getView().display(new GenericPopup(title, null, editor));
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	public void onEditMaintenanceLog(ActionEvent event) {
		try {			
			List<BeanEntity> entities = getCurrentSelection();
			// A null or empty selection does nothing; otherwise the single selection drives both
			// the title, which embeds its service date attribute, and the data lookup.
			if(entities != null && entities.size() > 0){
				BeanEntity entity = getSingleSelection();
				String title = msg.fetch("view.maintlog.titleEdit", new String[]{
					entity.getAttribute("com.obviro.redcell.inventory.equipment.ServiceLog_ServiceDate").getValue()
				});
				
				MaintenanceLogData svcLogData = getService().getMaintenanceLogData(entity.getEntityID());
				MaintenanceLogEditor editor = MaintenanceLogEditor.editView(svcLogData, null);
				editor.setParentHandler(getHandler());
				getView().display(new GenericPopup(title,null,editor));
			}
		} catch(Exception e) {
			e.printStackTrace();
			getAlerts().error(e.getMessage());					
		}
	}

	private IMaintenanceLogManagement getService(){
		return ServiceFactory.get(IMaintenanceLogManagement.class);
	}
	
}
