package com.obviro.netview.app.service.menu;

import com.obviro.netview.app.core.menu.BaseMenuActionImpl;
import com.obviro.netview.app.service.editor.discovery.ServiceDiscoveryWizard;
import com.obviro.netview.app.service.schedule.ServiceDiscoveryScheduleDataHandler;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.ui.component.popup.panels.GenericPopup;
import com.obviro.netview.ui.component.rc.schedule.SchedulerViewContainer;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvsi.inventory.dsi.IDSIService;
import com.obviro.nvsi.sc.ISvcDiscService;
import com.obviro.nvsi.schedule.model.ScheduleData;
import com.obviro.nvsi.transport.ReturnParams;
import com.obviro.transport.beans.BeanEntity;

import java.util.List;

import javax.faces.event.ActionEvent;

import org.apache.commons.lang.StringUtils;

/** 
 * This class is used to handle events for Service Discovery
 *
 */
public class ServiceDiscoveryActionImpl extends BaseMenuActionImpl {

	/** This gets used to lookup this object via the factory */
	public static final String FACTORY_ID = "ServiceDiscoveryMenuActions";
	
	/** This is used to localize messages */
	static final String MSG_CAT = "servicedisc.actions";
	IMessages msg = MessageFactory.load("localization.services_messages");
	
	
	// Service Interface cache
	private ISvcDiscService service;
	
	/**
	 * Launches the Schedule Controller to manage the schedule for the discovery
	 * 
	 * @param event	JSF Action event
	 */
	@SuppressWarnings("unchecked")
	public void scheduleDiscovery(ActionEvent event) {
		try {
			// Only a selection of exactly one entity opens the popup; any other selection size
			// leaves this handler with no visible effect.
			List<BeanEntity> entities = getCurrentSelection();
			if(entities != null && entities.size() == 1) {
				BeanEntity profileEntity = entities.get(0);
				String profileOID = profileEntity.getEntityID();
				String profileName = getGroupName();
				
				// The schedule is looked up by the group's entity id, so the handler below and
				// this lookup always refer to the same profile.
				ScheduleData scheduleModel = getService().getScheduleForDiscoveryGroup(profileOID);

				// Create the schedule model implementation for this discovery instance
				ServiceDiscoveryScheduleDataHandler<ScheduleData> handler = new ServiceDiscoveryScheduleDataHandler<ScheduleData>(
						profileOID, scheduleModel);

				// Create the schedule view around the schedule model
				SchedulerViewContainer<ScheduleData, ServiceDiscoveryScheduleDataHandler<ScheduleData>> scheduleController = 
SchedulerViewContainer.create(handler, getHandler());
				
				// A schedule that exists but has no OID yet is treated as new; a null model counts
				// as an edit, not as new.
				boolean isNew = scheduleModel != null && StringUtils.isEmpty(scheduleModel.getScheduleOID());

				// The group name fills the single placeholder of whichever title key is chosen.
				GenericPopup popup = new GenericPopup(msg.fetch(MSG_CAT + (isNew ? ".title.schedule.new" : ".title.schedule.edit"), new String[]{profileName}),
						msg.get(MSG_CAT + ".title.schedule.icon"), scheduleController);
				getView().display(popup);				
			} 
		} catch (Throwable e) {
			// Any failure, including one from the service lookup, is only printed; the user sees
			// no alert.
			e.printStackTrace();
		}
	}


	/**
	 * Audit the provided discovery group.
	 * 
	 * @param e The JSF action event
	 */
	public void auditDiscovery(ActionEvent e) {
	}	
	
	/**
	 * Edit the provided discovery group. 
	 * 
	 * @param e The JSF action event
	 */
	public void editDiscovery(ActionEvent e) {					
		if(isSingleSelected()) {
			// The wizard is opened on the selected group's id, so it edits that existing group.
			String oid = getSingleSelection().getEntityID();
			
			showPopupAsync(
					msg.fetch(MSG_CAT + ".edit", new String[]{getGroupName()}), 
					msg.get(MSG_CAT, "edit.icon"), 
					ServiceDiscoveryWizard.create(oid, getHandler()));
		}
	}
	
	/**
	 * Executes the selected discovery group
	 * 
	 * @param e The JSF action event
	 */
	public void executeDiscovery(ActionEvent e) {
		if(isSingleSelected()) {
			try{
				// The single selected group is executed by its entity id; on success the returned
				// token is the job id shown below.
				ReturnParams result = getService().executeDiscoveryGroup(getCurrentSelection().get(0).getEntityID());
				if (result.isSuccess()) {
					String jobId = result.getToken();
					showJobPopup(jobId, msg.fetch(MSG_CAT + ".execute", new String[]{getGroupName()}));
				} else {
					getAlerts().error("Unable to Execute", result.getResponse().getMessage());
				}
			} catch(Throwable t){
				// Unlike the scheduling action, failures here are reported to the user through the
				// alert area.
				getAlerts().error(t.getMessage());
			}
		}
	}
	
	/**
	 * Returns the name of the current group selection
	 * 
	 * @return String name of the group
	 */
	private String getGroupName() {
		// The group name is read from the description attribute of the single selected entity.
		return getSingleSelection().getValue("SC-ServiceDiscoveryGroup_Description");
	}
	
	/**
	 * Gets the service interface for the discovery service
	 * 
	 * @return	ISvcDiscService interface to the discovery service
	 * @throws	Throwable if there is an error fetching the service
	 */
	private ISvcDiscService getService() throws Throwable {
		// The service is fetched once and reused for the life of this object.
		if(service == null) {
			service = ServiceFactory.get(ISvcDiscService.class);
		}
		return service;
	}
	
	/**
	 * Creates a new service discovery profile. The service oid, if any, is taken from
	 * the request context
	 * 
	 * @param e The JSF action event
	 */
	public void newDiscovery(ActionEvent e) {
		try {
			if (hasRequestContext()) {
				String serviceOid = getRequestContext().getId();
				
				// With a request context but no id, no popup is shown at all.
				if(serviceOid != null) {
					ReturnParams retParams =  ServiceFactory.get(IDSIService.class).getBeanObj("SC_Service", serviceOid);
					// Only the first result is used; the wizard is preset to that service's
					// technology type.
					BeanEntity service = retParams.getResults().get(0);
					showPopupAsync(
							msg.get(MSG_CAT, "new"), 
							msg.get(MSG_CAT, "new.icon"), 
							ServiceDiscoveryWizard.createForType(service.getValue("com.obviro.redcell.service.Service_TechnologyType"), getHandler()));								
				}				
			} else {
				// With no request context the wizard starts blank, with no preset type or group.
				showPopupAsync(
						msg.get(MSG_CAT, "new"), 
						msg.get(MSG_CAT, "new.icon"), 
						ServiceDiscoveryWizard.create(null, getHandler()));							
			}			
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}
}
