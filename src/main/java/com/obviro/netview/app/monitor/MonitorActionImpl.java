package com.obviro.netview.app.monitor;

import com.obviro.netview.app.core.menu.BaseMenuActionImpl;
import com.obviro.netview.common.function.EntityFunctions;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.messaging.payload.PayloadAction;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.ui.component.popup.panels.GenericPopup;
import com.obviro.netview.ui.component.rc.monitor.MonitorEditView;
import com.obviro.netview.ui.component.rc.monitor.MonitorRetentionView;
import com.obviro.nvcore.function.Functions;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvsi.monitor.IMonitorService;
import com.obviro.nvsi.transport.ReturnParams;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.messaging.IMessageListener;
import com.obviro.transport.messaging.Message;
import com.obviro.transport.messaging.Topic;
import com.obviro.web.component.ifw.menubar.MenuItem;

import java.io.Serializable;
import java.util.List;

import javax.faces.event.ActionEvent;

/**
 * Monitor (Capability) action implementation.
 */
public class MonitorActionImpl extends BaseMenuActionImpl implements Serializable, IMessageListener<Topic> { 
	
	private static final long serialVersionUID = -2201388631778564698L;

	public static final String MONITOR_FACTORY_ID = "monitorMenuAction";  // factory id for the ActionRegistry used by ifw
	
	private static final String MSGCAT_EDITOR	= "editor.monitor";
	private static final String MSGCAT_MSG	= "msg.monitor";
	
	// User keys telling which operation a listener callback belongs to
	private static final int  REFRESH_KEY = 1;
	private static final int  DISABLE_KEY = 2;
	private static final int  ENABLE_KEY = 3;
	private static final int  DELETE_KEY = 4;
	
	IMonitorService service ;
	
	IMessages msg = MessageFactory.loadByType("PMMonitor");
	
	//***********************************************************************
  // Toolbar operations
  //***********************************************************************
	
	/**
	 * Refreshes the first monitor of the current selection.
	 */
	public void refresh(ActionEvent event) {
		
		// get the current selection from the toolbar
		List<BeanEntity> entities = getCurrentSelection();
		if(entities!=null && entities.size()>0) {
			// Refresh the selected items in the context of the monitor
			// (pass in the first entity as a single.)
			ReturnParams params = getMonitorService().refreshMonitor(EntityFunctions.toOid().apply(entities.get(0)));
			// Only the first selected entity is refreshed. The REFRESH_KEY callback then shows the
			// result alert and reloads the data.
			getListenerFactory().registerActionComplete(params.getToken(), this, REFRESH_KEY, true);
		}
	}
	
	public void enable(ActionEvent event) {
		enableMonitors(true);
	}
	
	public void disable(ActionEvent event) {
		enableMonitors(false);
	}
	
	//***********************************************************************
  // Tree/Menu context operations   
  //***********************************************************************
	
	/**
	 * Opens an monitor edit view on the current (tree) selection.
	 */
	public void editMonitor(ActionEvent event) {
		
		List<BeanEntity> entities = getCurrentSelection();

		// this action is only allowed for one entity (item) at a time
		if (entities!=null && entities.size()==1) {

			BeanEntity monitor = entities.get(0);
			try {
				String monitorName = monitor.getValue("com.obviro.broadscope.monitor.Monitor_Name");
				String icon = msg.get("editor.monitor.title.edit.icon");
				
				// create the editor view with the current handler
				// and display it in a popup
				MonitorEditView view = MonitorEditView.create(entities.get(0).getEntityID(), getHandler());
				GenericPopup popup = new GenericPopup(msg.fetch("editor.monitor.title.edit",new String[]{monitorName}),icon,view);
				getView().display(popup);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public void copyMonitor(ActionEvent event) {
		
		List<BeanEntity> entities = getCurrentSelection();

		// this operation is only allowed for one entity (item) at a time
		if (entities!=null && entities.size()==1) {

			BeanEntity monitor = entities.get(0);
			try {
				String monitorName = monitor.getValue("com.obviro.broadscope.monitor.Monitor_Name");
				String icon = msg.get("editor.monitor.title.edit.icon");
				
				// create the copy editor view with the current handler
				// and display it in a popup
				MonitorEditView view = MonitorEditView.createCopy(entities.get(0).getEntityID(), getHandler());
				GenericPopup popup = new GenericPopup(msg.fetch("editor.monitor.title.edit",new String[]{monitorName}),icon,view);
				getView().display(popup);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public void newMonitorByType(ActionEvent event) {
		try {

			// get the selected object, the item
			MenuItem mi = (MenuItem) event.getSource();
			String id = mi.getId();
			// The type key is taken from the menu item id, starting after "Monitor_" (8
			// characters), with "_" turned into ":". For example, "xMonitor_A_B" gives "A:B". An
			// id without "Monitor_" makes substring throw, and the catch below only prints the
			// exception.
			String key = id.substring(id.indexOf("Monitor_"));
			// get the monitor type key
			// by munging the menu item id
			key = key.substring(8);
			key = key.replace("_", ":");
			
			String icon = msg.get("editor.monitor.title.edit.icon");
			
			// create the editor view for a new monitor with the current
			// handler and display it in a popup
			MonitorEditView view = MonitorEditView.createNew(key, getHandler());
			GenericPopup popup = new GenericPopup(msg.fetch("editor.monitor.title.new"),icon,view);
			getView().display(popup);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/*
	 * Create a new monitor based on a selected "template" monitor.  The template
	 * key is taken from the id of the selected menu item.
	 */
	
	public void newMonitorByTemplate(ActionEvent event) {
		try {

			// get the selected object, the item
			MenuItem mi = (MenuItem) event.getSource();
			String id = mi.getId();
			// This works the same way for templates, after "Template_" (9 characters), with "_"
			// turned into a space. For example, "xTemplate_My_T" gives "My T".
			String key = id.substring(id.indexOf("Template_"));
			// get the template key
			// by munging the menu item id
			key = key.substring(9);
			key = key.replace("_", " ");
			
			String icon = msg.get("editor.monitor.title.edit.icon");
			
			// create the editor view for a new monitor with the current
			// handler and display it in a popup
			MonitorEditView view = MonitorEditView.createNew(key, getHandler());
			GenericPopup popup = new GenericPopup(msg.fetch("editor.monitor.title.new"),icon,view);
			getView().display(popup);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void showRetention(ActionEvent event) {
		
		try {
			String icon = msg.get("retention.mgr.title.icon");
			MonitorRetentionView view = MonitorRetentionView.create();
			GenericPopup popup = new GenericPopup(msg.fetch("retention.mgr.title"),icon,view);
			getView().display(popup);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	//***********************************************************************
	// Dynamic menu callbacks
	//***********************************************************************
	
	public boolean isShowEnabled() {
		
		List<BeanEntity> entities = getCurrentSelection();
		
		if (entities!=null && entities.size()>0) {
			// The enabled flag is unboxed, so a null value throws NullPointerException. Only the
			// first selected entity decides which menu entry is shown.
			Boolean enabled = (Boolean) entities.get(0).getTypedValue("com.obviro.broadscope.monitor.Monitor_Enabled");
			return !enabled ? true : false;
		}
		return false;
	}
	
	public boolean isShowDisabled() {
		
		List<BeanEntity> entities = getCurrentSelection();
		
		if (entities!=null && entities.size()>0) {
			// The first selected entity's flag is unboxed here as well, with the same risk of a
			// NullPointerException when it is null.
			return (Boolean) entities.get(0).getTypedValue("com.obviro.broadscope.monitor.Monitor_Enabled");
		}
		return false;
	}
	
	//***********************************************************************
  // IMessageListener callback
  //***********************************************************************
	
	@Override
	public void onMessage(Message message) {
		
		Topic topic = message.getTopic();
		// A job-complete message only triggers a refresh, with no alert and no check of the user
		// key. enableMonitors registers for this kind of message.
		if (topic!=null && topic.getTopicName().equals("Job/Complete")) {
			refresh();
			return;
		}
		// Have a message from the server-side with a payload action
		// and a user key.  The user key tells us what operation returned.
		// Send a standard alert message for the result.
		PayloadAction action = (PayloadAction)message.getPayload();
		// The user key tells the operations apart. Negative keys and unknown keys produce no alert
		// and no refresh.
		if (message.getUserKey() > -1) {
			
			switch (message.getUserKey()) {
				case REFRESH_KEY:
					if (action.isSuccess()) {
						getAlerts(message).success(msg.get(MSGCAT_MSG,"refreshed"));
					}
					else {
						getAlerts(message).warn(msg.get(MSGCAT_MSG,"notRefreshed"));
					}
					refresh();
					break;
					
				case DISABLE_KEY:
					if (action.isSuccess()) {
						getAlerts(message).success(msg.get(MSGCAT_MSG,"disabled"));
					}
					else {
						getAlerts(message).warn(msg.get(MSGCAT_MSG,"notDisabled"));
					}
					refresh();
					break;
				case ENABLE_KEY:
					if (action.isSuccess()) {
						getAlerts(message).success(msg.get(MSGCAT_MSG,"enabled"));
					}
					else {
						getAlerts(message).warn(msg.get(MSGCAT_MSG,"notEnabled"));
					}
					refresh();
					break;
					
				case DELETE_KEY:
					if (action.isSuccess()) {
						getAlerts(message).success(msg.get(MSGCAT_MSG,"deleted"));
					}
					else {
						// A failed delete shows the server's error text rather than a catalog
						// message.
						getAlerts(message).warn(action.getError().getMessage());
					}
					refresh();
					break;
					
				default:
					break;
			}
		}
	}
	
  //***********************************************************************
  // private helpers
	//***********************************************************************
	
	/**
	 * Enable or Disable all selected monitors
	 * @param enable TRUE = enable, FALSE = disabled
	 */
	private void enableMonitors(boolean enable) {

		// The selection size is read before the null-safe local copy is taken, so a null selection
		// throws here.
		if (getCurrentSelection().size()>0) {
			List<BeanEntity> entities = getCurrentSelection();
			try {
				
				ReturnParams result = getMonitorService().enableMonitors(Functions.foreach(entities,EntityFunctions.toOid()),enable); 
				// if successful, follow the server-side job (async op)
				if (result.isSuccess()) {
					String jobId = result.getToken();
					// Register with the listener factory so that we get a job complete
		        // message on finish.  When the notification fires, the
		        // data model is refreshed (in onMessage())
		        getListenerFactory().registerJobComplete(jobId, this, REFRESH_KEY, false);
		        // Message 1 of the "menu.monitors" entry is used when enabling and message 2 when
		        // disabling.
		        showJobPopup(jobId, msg.get("menu.monitors",(enable)?1:2));
				}
				// Otherwise, emit an error message from the monitor service.
				else {
					getAlerts().error("Unable to Execute",result.getResponse().getMessage());
				}
			}
			catch (Throwable t) {
				getAlerts().error(t.getMessage());
			}
			
		}
	}
	
	/**
	 * @return IMonitorService
	 */
	private IMonitorService getMonitorService() {
		// The service is looked up lazily on first use and then cached in the field.
		if (service==null) {
			service = ServiceFactory.get(IMonitorService.class);
		}
		return service;
	}
	
}
