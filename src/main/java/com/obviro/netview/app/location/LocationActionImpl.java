/*
 * Menu action handlers that open the location editor in a generic popup and react to action-result
 * messages. editLocation needs exactly one selected entity and opens the view for its id, while
 * newLocation opens the same view with a null id. onMessage turns delete results, marked by
 * DELETE_KEY, into success or warning alerts and refreshes the menu either way.
 */
package com.obviro.netview.app.location;

import com.obviro.netview.app.core.menu.BaseMenuActionImpl;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.messaging.payload.PayloadAction;
import com.obviro.netview.ui.component.popup.panels.GenericPopup;
import com.obviro.netview.ui.component.rc.location.LocationEntityView;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvsi.inventory.dsi.IDSIService;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.messaging.IMessageListener;
import com.obviro.transport.messaging.Message;
import com.obviro.transport.messaging.Topic;

import java.io.Serializable;
import java.util.List;

import javax.faces.event.ActionEvent;

public class LocationActionImpl extends BaseMenuActionImpl implements IMessageListener<Topic>, Serializable{

	private static final long serialVersionUID = -1852843844017803130L;
	private static final String MSGCAT_LOC_EDITOR = "editor.location";
	private static final String MSGCAT_LOC_ACTION = "action.location";
	
	public static final String FACTORY_ID = "locMenuAction";
	public static final String LOCATION_FACTORY_ID = "locMenuAction";
	/**
	 * Message id
	 */
	private static final int DELETE_KEY = 1;
	
	IMessages msg = MessageFactory.loadByType("Location");
	IDSIService service;
	
	public void editLocation(ActionEvent actionEvent){
		List<BeanEntity> entities = getCurrentSelection();
		
		// An empty selection, a null selection or one with several entities opens nothing.
		if(entities == null || entities.size() != 1)
			return;
		BeanEntity location = entities.get(0);
		try{
			// The location id attribute fills the placeholder in the editor title.
			String locationName = location.getValue("RedCell.Config.Location_LocationID");
			String popupTitle = msg.get(MSGCAT_LOC_EDITOR + ".title.edit.icon");
			
			LocationEntityView view = LocationEntityView.create(entities.get(0).getEntityID(), getHandler());
			
			GenericPopup popup = new GenericPopup
				(msg.fetch(MSGCAT_LOC_EDITOR + ".title.edit", locationName), popupTitle, view);
			
			getView().display(popup);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public void newLocation(ActionEvent actionEvent){
		try{
			// A null entity id asks the view for a blank location to create.
			LocationEntityView view = LocationEntityView.create(null, getHandler());
			GenericPopup popup = new GenericPopup
				(msg.fetch(MSGCAT_LOC_EDITOR + ".title.new"), msg.get(MSGCAT_LOC_EDITOR + ".title.new.icon"), view);
			getView().display(popup);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	@Override
	public void onMessage(Message message) {
		PayloadAction action = (PayloadAction) message.getPayload();
		// Negative user keys are skipped; of the rest, only DELETE_KEY triggers any handling.
		if(message.getUserKey() > -1){
			switch(message.getUserKey()){
				case DELETE_KEY:
					if(action.isSuccess())
						getAlerts(message).success(msg.get(MSGCAT_LOC_ACTION + ".location"), msg.get(MSGCAT_LOC_ACTION + ".delete.0"),DELETE_KEY);
					else
						getAlerts(message).warn(msg.get(MSGCAT_LOC_ACTION + ".delete.1"));
					// The refresh runs after both a successful and a failed delete.
					refresh();
					break;
				default:
			}
		}
	}

}
