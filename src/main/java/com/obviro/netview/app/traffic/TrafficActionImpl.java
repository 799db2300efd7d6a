/*
 * Holds the actions behind the traffic menu built by TrafficMenuLocator, which registers this
 * class under FACTORY_ID. isShowTFA decides whether the group is rendered. The configure,
 * unconfigure and show entries all go through configureAction, which builds a task definition id
 * from a fixed prefix and the selected entity's type, fetches it, and opens it in an asynchronous
 * popup titled from the traffic message catalog.
 */
package com.obviro.netview.app.traffic;

import com.obviro.netview.app.core.menu.BaseMenuActionImpl;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.ui.component.core.Notify;
import com.obviro.netview.ui.component.popup.panels.AsyncPopup;
import com.obviro.netview.ui.component.popup.panels.DefaultTaskExecutionView;
import com.obviro.nva.portal.log.Log;
import com.obviro.nva.portal.log.Logger;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvcore.registry.Registry;
import com.obviro.nvcore.registry.RegistryType;
import com.obviro.nvsi.inventory.dsi.IDSIService;
import com.obviro.transport.beans.BeanEntity;

import java.io.Serializable;

import javax.faces.event.ActionEvent;

public class TrafficActionImpl extends BaseMenuActionImpl implements Serializable {
	
	private static final long serialVersionUID = -4041379998443824031L;
	public static final String FACTORY_ID = "TrafficMenuActions";
	static final String MSG_CAT = "traffic.actions";
	private static Log LOG = Logger.getLogger(TrafficActionImpl.class);

	IMessages msg = MessageFactory.load("localization.traffic_messages");
	IDSIService dsiService;

	public boolean isShowTFA() {
		
		// Hides the traffic group whenever an ADHOC registry entry named TFA exists; otherwise
		// visibility follows whether something is selected.
		if ( Registry.isRegistered(RegistryType.ADHOC, "TFA")) {
			return false;
		} 
		return isSelected();
	}
	
	public boolean showTrafficForSubComponent() {
		return true;
	}
	
	public void configureTraffic(ActionEvent event){
		// The number 36 picks the popup title and matches msg(36) for this item in
		// TrafficMenuLocator; 37 and 38 below do the same for their items.
		configureAction(event,"com.obviro.redcell.inventory.task.TaskDefinition::TFA_CONFIG_",36);
	}
	
	public void unconfigureTraffic(ActionEvent event){
		configureAction(event,"com.obviro.redcell.inventory.task.TaskDefinition::TFA_REMOVE_",37);
	}
	
	public void showconfigureTraffic(ActionEvent event){
		configureAction(event,"com.obviro.redcell.inventory.task.TaskDefinition::TFA_SHOW_",38);
	}
	
	/**
	 * Does nothing when the selection is empty. Only the first selected entity's type is used: for
	 * type router, the configure call looks up the RC-TaskDef entity whose id is the prefix plus
	 * ROUTER, and a missing definition ends with an error instead of a popup.
	 */
	private void configureAction(ActionEvent event,String baseTaskDef,int msgNum){
		if(this.getCurrentSelection().size() > 0 ) {
			String entityType = this.getCurrentSelection().get(0).getEntityType();
			// get the task definition for the selected entity type
			BeanEntity task = getDSIService().getEntityByID("RC-TaskDef", null, baseTaskDef + entityType.toUpperCase());
			LOG.warn("TrafficActionImpl configureAction taskID = " + baseTaskDef + entityType.toUpperCase());
			if (task==null) {
				Notify.getInstance().error("The selected Operation is not allowed/available for the user");
				return;
			}
			// All selected entities are passed to the task view, not only the first one.
			DefaultTaskExecutionView taskView = new DefaultTaskExecutionView(this.getCurrentSelection(), task, true);
			String title = msg.get("menu.traffic", msgNum);
			this.getView().display(new AsyncPopup(title, null, taskView));
		}
	}
	

 

	private IDSIService getDSIService() {
		if (dsiService == null) {
			dsiService = ServiceFactory.get(IDSIService.class);
		}
		return dsiService;
	}
}
