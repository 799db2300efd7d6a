/*
 * Menu actions for containers: open a new or existing container in a tree editor popup, delete a
 * container, refresh its members or their alarms, show its details, and decide whether edit and
 * delete are offered. Delete and refresh start server-side work and register this bean, with a
 * key, for the ACTION_COMPLETE message tied to the returned token. onMessage then uses that key to
 * choose a success or warning alert and refreshes the view. Container services are looked up
 * lazily and kept, and permissions are cached per container id.
 */
package com.obviro.netview.app.container;

import com.obviro.core.security.PermittedAction;
import com.obviro.netview.app.core.menu.BaseMenuActionImpl;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.messaging.DestinationTopics;
import com.obviro.netview.messaging.payload.PayloadAction;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.ui.component.core.Notify;
import com.obviro.netview.ui.component.details.DetailsViewManager;
import com.obviro.netview.ui.component.popup.panels.AsyncPopup;
import com.obviro.netview.ui.component.rc.container.ContainerEditTreeView;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nva.portal.log.Log;
import com.obviro.nva.portal.log.Logger;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvsi.container.ContainerOpParams;
import com.obviro.nvsi.container.IContainerClientService;
import com.obviro.nvsi.container.IContainerTreeService;
import com.obviro.nvsi.inventory.dsi.IDSIService;
import com.obviro.nvsi.transport.ReturnParams;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.messaging.IMessageListener;
import com.obviro.transport.messaging.Message;
import com.obviro.transport.messaging.Topic;
import com.google.common.collect.Maps;

import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.faces.event.ActionEvent;

/**
 * <p>ContainerActionImpl defines managed bean for manipulating
 * {@link BeanEntity} of type: Container
 */
public class ContainerActionImpl extends BaseMenuActionImpl implements Serializable, IMessageListener<Topic> {

	static Log LOG = Logger.getLogger(ContainerActionImpl.class);
	
	private static final long serialVersionUID = 163830374949085114L;

	
    public static final String FACTORY_ID = "containerMenuAction";
    private static final String MSGCAT = "popup.container.title";
    private static final String MSGCAT_CONT = "container";

    private IMessages msg;
    
    /**
     * Keys 0 to 2 index popup titles in MSGCAT. Keys 3 to 5 are also the user keys passed to
     * registerActionComplete, so onMessage can tell which operation finished.
     */
    private static final int ICON_KEY = 0;
    private static final int NEW_KEY = 1;
    private static final int OPEN_KEY = 2;
    private static final int DELETE_KEY = 3;
    private static final int REFRESH_KEY = 4;
    private static final int REFRESH_AKEY = 5;

	private IContainerClientService clientService;
	private IContainerTreeService treeService;
    /**
     * Maps a container id to its permitted actions. Entries are filled on the first check and
     * never removed in this class, so a later permission change for the same id is not seen here.
     */
    private Map<String, Set<PermittedAction>> permActionsCache = Maps.newHashMap();
    
    public ContainerActionImpl(){
    	msg = MessageFactory.loadByType("Container");
    }

    @Override
    public void onMessage(Message message) {
    	// Only completion messages are handled; all other topics are ignored.
    	if(message.getTopic().equals(DestinationTopics.ACTION_COMPLETE)){
    		PayloadAction action = (PayloadAction) message.getPayload();
    		
    		// A negative user key means no operation, so nothing is shown; any key other than the
    		// three handled below also falls through the switch.
    		if(message.getUserKey()>-1){
    			switch(message.getUserKey()){
	    			case DELETE_KEY:
						if(action.isSuccess()){
							getAlerts(message).success(msg.get(MSGCAT_CONT, "deleted"));
		    			} else {
		    				getAlerts(message).warn(msg.get(MSGCAT_CONT, "notDeleted"));
		    			}
						refresh();
						break;
	    			case REFRESH_KEY:
						if(action.isSuccess()){
							getAlerts(message).success(msg.get(MSGCAT_CONT, "refreshed"));
		    			} else {
		    				getAlerts(message).warn(msg.get(MSGCAT_CONT, "notRefreshed") + ". " + action.getError().getMessage());
		    			}
						refresh();
						break;
	    			case REFRESH_AKEY:
						if(action.isSuccess()){
							getAlerts(message).success(msg.get(MSGCAT_CONT, "refreshedAlarms"));
		    			} else {
		    				getAlerts(message).warn(msg.get(MSGCAT_CONT, "refreshedAlarmsFail") + ". " + action.getError().getMessage());
		    			}
						refresh();
						break;
	    			}
    		}
    	}
    }
    
    /**
     * Invokes the Container popup
     *
     * @param event
     */
    public void newContainer(ActionEvent event) {
        ContainerEditTreeView editor = ContainerEditTreeView.create(getHandler());
        AsyncPopup popup = new AsyncPopup(
            msg.get(MSGCAT, NEW_KEY), msg.get(MSGCAT, ICON_KEY), editor);
        
        getView().display(popup);
    }

    /**
     * Invokes the Container popup in OPEN mode
     *
     * @param event
     */
    public void openContainer(ActionEvent event) {
        try {
            List<BeanEntity> entities = getCurrentSelection();
            // Acts only when exactly one container is selected; otherwise nothing happens.
            if (entities != null && entities.size() == 1) {
            	BeanEntity containerEntity = entities.get(0);
            	String containerId = containerEntity.getEntityID();
            	String title = msg.get(MSGCAT, OPEN_KEY, new String[]{
           	  		containerEntity.getValue("com.obviro.redcell.container.Container_name")}
            	);

            	ContainerEditTreeView editor = ContainerEditTreeView.create(containerId, getHandler());
            	AsyncPopup popup = new AsyncPopup(title, msg.get(MSGCAT, ICON_KEY), 
            						editor);
            	getView().display(popup);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Deletes the selected Container.
     * @param event
     */
    public void deleteContainer(ActionEvent event) {
        try {
            List<BeanEntity> entities = getCurrentSelection();
            if (entities != null && entities.size() == 1) {
            	ContainerOpParams params = getClientService().deleteContainer(entities.get(0).getEntityID());
            	// The token routes the later ACTION_COMPLETE for this delete to onMessage with
            	// DELETE_KEY, which shows the outcome and refreshes again. The refresh below does
            	// not wait for that message.
            	getListenerFactory().registerActionComplete(params.getToken(), this, DELETE_KEY, true);
            	refresh();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Refreshes the alarms of a Container's members.
     * @param event
     */
    public void refreshContainerAlarms(ActionEvent event) {
        try {
            List<BeanEntity> entities = getCurrentSelection();
            if (entities != null && entities.size() == 1) {
            	
            	try{
            		// The numeric container id is the text after the last "::" in the entity id,
            		// so "Container::42" gives 42. A non-numeric tail throws
            		// NumberFormatException, which is logged as an invalid id.
            		int cid = Integer.valueOf(entities.get(0).getEntityID()
            				.substring(entities.get(0).getEntityID().lastIndexOf("::")+2));
	            	ReturnParams p = getTreeService().refreshMemberAlarms(cid);
	            	getListenerFactory().registerActionComplete(p.getToken(), this, REFRESH_AKEY, true);
	            	refresh();
            	} catch(NumberFormatException n){
            		LOG.error("Invalid container id : " + entities.get(0).getEntityID());
            	} catch(Exception e){
            		// Any other failure is only logged with the entity id; the user gets no alert.
            		LOG.error("Error refreshing container : " + entities.get(0).getEntityID());
            	}
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Refreshes a Container's members.
     * @param event
     */
    public void refreshContainer(ActionEvent event) {
        try {
            List<BeanEntity> entities = getCurrentSelection();
            if (entities != null && entities.size() == 1) {
            	
            	try{
            		int cid = Integer.valueOf(entities.get(0).getEntityID()
            				.substring(entities.get(0).getEntityID().lastIndexOf("::")+2));
	            	ReturnParams p = getTreeService().refreshMembers(cid);
	            	getListenerFactory().registerActionComplete(p.getToken(), this, REFRESH_KEY, true);
	            	refresh();
            	} catch(NumberFormatException n){
            		LOG.error("Invalid container id : " + entities.get(0).getEntityID());
            	} catch(Exception e){
            		LOG.error("Error refreshing container : " + entities.get(0).getEntityID());
            	}
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public void showContainerDetails(ActionEvent event) {
    	List<BeanEntity> entities = this.getCurrentSelection();
        // Uses only the first selected entity, so with several selected the details show the first
        // one.
        if ( entities!=null && entities.size()>0 ) {
        	try {
        		// The entity is reloaded by type and id from the DSI service and then added to the
        		// details view manager registered as "detviewmgr". Any failure is shown through
        		// Notify with the exception message.
        		BeanEntity be = ServiceFactory.get(IDSIService.class).getEntityByID(entities.get(0).getEntityType(), null, entities.get(0).getEntityID());
        		DetailsViewManager vm = (DetailsViewManager)ComponentRegistry.get("detviewmgr");
        		vm.addNavigation(be);
        	} catch (Exception e) {
        		Notify.getInstance().error(e.getMessage());
        	}
        }
    }
    
    
    /**
     * The service is looked up on first use and reused afterwards; getTreeService follows the same
     * pattern.
     */
    private IContainerClientService getClientService(){
    	if(clientService==null){
    		clientService = ServiceFactory.get(IContainerClientService.class);
    	}
    	return clientService;
    }
    
    private IContainerTreeService getTreeService() {
		if(treeService==null) {
			treeService = ServiceFactory.get(IContainerTreeService.class);
		}
		return treeService;
	}
    
    
    public boolean isShowEdit(){
		if(isSingleSelected()){
			String containerId = getSingleSelection().getEntityID();
			return checkPermission(containerId, PermittedAction.WRITE);
		} 
		// Boolean.FALSE unboxes to false, so the action is hidden when nothing or several items
		// are selected.
		return Boolean.FALSE;
	}
	
	public boolean isShowDelete(){
		if(isSingleSelected()){
			String containerId = getSingleSelection().getEntityID();
			return checkPermission(containerId, PermittedAction.DELETE);
		} 
		return Boolean.FALSE;
	}
	
	private boolean checkPermission(String containerId, PermittedAction action){
		if(!permActionsCache.containsKey(containerId)) {
			synchronized(permActionsCache) {
				// On a cache miss, the permitted actions are fetched from the container client
				// service and stored under the container id.
				permActionsCache.put(containerId, ServiceFactory.get(IContainerClientService.class).getPermittedActions(containerId));
			}
		}
		
		Set<PermittedAction> permActions = permActionsCache.get(containerId);
		// True only when the cached set holds the requested action: WRITE for edit, DELETE for
		// delete.
		return permActions.contains(action);
	}

}
