/*
 * Menu actions for work orders: create, edit and copy open a WorkOrderEditor popup, while submit,
 * deploy, undeploy and delete send the selected entities through EntityFunctions.toOid() to
 * ISCService and show a job viewer for the returned job id. Each of those four job actions
 * registers this instance as a listener on its job id, and onMessage refreshes the handler when a
 * message arrives. A customer OID stored in request scope by registerCustomerContext pre-fills new
 * work orders, so that call has to happen earlier in the same request than addAction. The
 * is...Visible methods decide menu visibility from the single selection.
 */
package com.obviro.netview.app.service.menu;

import com.obviro.common.collections.Tuples;
import com.obviro.netview.app.core.menu.BaseMenuActionImpl;
import com.obviro.netview.app.service.editor.WorkOrderEditor;
import com.obviro.netview.common.function.EntityFunctions;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.ui.component.rc.jobviewer.JobViewer;
import com.obviro.nvcore.config.Scope;
import com.obviro.nvcore.function.Functions;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvcore.registry.Registry;
import com.obviro.nvsi.sc.ISCService;
import com.obviro.nvsi.transport.exception.NVServiceException;
import com.obviro.transport.messaging.IMessageListener;
import com.obviro.transport.messaging.Message;
import com.obviro.transport.messaging.Topic;
import com.google.common.collect.Maps;

import java.io.Serializable;
import java.util.Map;

import javax.faces.event.ActionEvent;

public class WorkOrderActionImpl extends BaseMenuActionImpl implements Serializable,  IMessageListener<Topic> {

    private static final long serialVersionUID = -1107837981507981831L;
    
	/** This gets used to lookup this object via the factory */
	public static final String FACTORY_ID = "WOMenuActions";
	
	/** This is used to localize messages */
	public static final String MSG_CAT = "workorder.actions";
	
    /**
     * Request-scoped registry key shared by registerCustomerContext, which writes it, and
     * addAction, which reads it.
     */
    static final String CUSTOMER_KEY = "WO_CUST_CTX";
    
	IMessages msg = MessageFactory.load("localization.services_messages");
	
	public void addAction(ActionEvent event) {
		Tuples.T2<String, String> etattr = Tuples.t("SC-WorkOrderDefinition", "SC-WorkOrder_WorkDefinitionOID");
	    WorkOrderEditor editor; 
	    // A customer OID in request scope is passed to the editor as the initial value of
	    // SC-WorkOrder_CustomerOID; without one the editor opens with no preset values.
	    if (Registry.getScopedValue(Scope.REQUEST, CUSTOMER_KEY) != null) {
	        Map<String, Serializable> params = Maps.newHashMap();
	        params.put("SC-WorkOrder_CustomerOID", (String) Registry.getScopedValue(Scope.REQUEST, CUSTOMER_KEY));
	        editor = WorkOrderEditor.create(getHandler(), etattr, params);
	  
	    } else {
	        editor = WorkOrderEditor.create(getHandler(), etattr);
	    }
	    editor.minWidth(900);	    
	    showPopupAsync(msg.get(MSG_CAT, "new"), msg.get(MSG_CAT, "icon"), editor);		
	}

	public void editAction(ActionEvent e) {
	    WorkOrderEditor boe = WorkOrderEditor.edit(getSingleSelection().getEntityID(), getHandler());
	    boe.setMinWidth(900);
	    showPopupAsync(
	        msg.fetch(MSG_CAT + ".edit", new String[] { getWorkOrderName() }),
	        msg.get(MSG_CAT, "icon"),
	        boe);
	}
		
	public void copyAction(ActionEvent e) {
	    showPopupAsync(
	        msg.fetch(MSG_CAT + ".copy", new String[] { getWorkOrderName() }),
            msg.get(MSG_CAT, "icon"),
	        WorkOrderEditor.copy(getSingleSelection().getEntityID(), getHandler()));
	}

	/**
	 * Sends every selected work order in one call, not only the first, while the popup title comes
	 * from getWorkOrderName.
	 */
	public void submitAction(ActionEvent e) {
	    ISCService sc = ServiceFactory.get(ISCService.class);
	    try {
	        String jobId = sc.submitWorkOrders(Functions.foreach(getCurrentSelection(), EntityFunctions.toOid()));
    	    // The listener is keyed by the job id returned from the service, so onMessage can
    	    // refresh the view once the job reports back.
    	    getListenerFactory().registerJobComplete(jobId, this, 1, false);
    	    showPopupAsync(
    	        msg.fetch(MSG_CAT + ".submit", new String[] { getWorkOrderName() }),
                msg.get(MSG_CAT, "icon"),
    	        JobViewer.getViewerWrappedAsync(jobId, true));
	    } catch (NVServiceException se) {
	        // Only NVServiceException is caught and shown as an alert; any other exception
	        // propagates out of the action.
	        getAlerts().error(se.getMessage());
	    }
	}
	
	public void deployAction(ActionEvent e) {
	    ISCService sc = ServiceFactory.get(ISCService.class);
	    try {
	        String jobId = sc.deployWorkOrders(Functions.foreach(getCurrentSelection(), EntityFunctions.toOid()));
	        getListenerFactory().registerJobComplete(jobId, this, 1, false);
	        showPopupAsync(
	            msg.fetch(MSG_CAT + ".deploy", new String[] { getWorkOrderName() }),
                msg.get(MSG_CAT, "icon"),
	            JobViewer.getViewerWrappedAsync(jobId, true));
	    } catch (NVServiceException se) {
	        getAlerts().error(se.getMessage());
	    }
	}
	
	public void undeployAction(ActionEvent e) {
	    ISCService sc = ServiceFactory.get(ISCService.class);
	    try {
	        String jobId = sc.undeployWorkOrders(Functions.foreach(getCurrentSelection(), EntityFunctions.toOid()));
	        getListenerFactory().registerJobComplete(jobId, this, 1, false);
	        showPopupAsync(
	            msg.fetch(MSG_CAT + ".undeploy", new String[] { getWorkOrderName() }),
                msg.get(MSG_CAT, "icon"),
	            JobViewer.getViewerWrappedAsync(jobId, true));
	    } catch (NVServiceException se) {
	        getAlerts().error(se.getMessage());
	    }
	}
	
	public void deleteAction(ActionEvent e) {
	    ISCService sc = ServiceFactory.get(ISCService.class);
	    try {
	        String jobId = sc.deleteWorkOrders(Functions.foreach(getCurrentSelection(), EntityFunctions.toOid()));
	        getListenerFactory().registerJobComplete(jobId, this, 1, false);
	        showPopupAsync(
	            msg.fetch(MSG_CAT + ".delete", new String[] { getWorkOrderName() }),
                msg.get(MSG_CAT, "icon"),
	            JobViewer.getViewerWrappedAsync(jobId, true));
	    } catch (NVServiceException se) {
	        getAlerts().error(se.getMessage());
	    }
	}

	/**
	 * True only for a single selection whose SC-WorkOrder_Status is present, non-null and,
	 * ignoring case, none of "submitted", "in progress" or "completed"; for example "Draft" shows
	 * the item and "COMPLETED" hides it.
	 */
	public boolean isSubmitVisible() {
	    if (isSingleSelected() && getSingleSelection().hasAttribute("SC-WorkOrder_Status")) {
	        String value =  getSingleSelection().getValue("SC-WorkOrder_Status");
	        if (value != null && 
	                !value.equalsIgnoreCase("submitted") &&
	                !value.equalsIgnoreCase("in progress") &&
	                !value.equalsIgnoreCase("completed") ) {
	            return Boolean.TRUE;
	        }
	    }
	    return Boolean.FALSE;
	}
    
    /**
     * Depends only on there being exactly one selected entity, whatever its status; the delete and
     * undeploy checks below follow the same rule.
     */
    public boolean isDeployVisible() {
        if (isSingleSelected()) {
            return Boolean.TRUE;
        }
        return Boolean.FALSE;
    }    

    public boolean isDeleteVisible() {
        if (isSingleSelected()) {
            return Boolean.TRUE;
        }
        return Boolean.FALSE;
    }    
    
    public boolean isUndeployVisible() {
        if (isSingleSelected()) {
            return Boolean.TRUE;
        }
        return Boolean.FALSE;
    }    
    
    /**
     * Compared with isSubmitVisible, this is true in the opposite case: only when the status
     * equals "in progress", ignoring case.
     */
    public boolean isResumeSubmitVisible() {
        if (isSingleSelected() && getSingleSelection().hasAttribute("SC-WorkOrder_Status")) {
            String value =  getSingleSelection().getValue("SC-WorkOrder_Status");
            if (value != null && 
                    value.equalsIgnoreCase("in progress")) {
                return Boolean.TRUE;
            }
        }
        return Boolean.FALSE;
    }
	
	/**
	 * With several entities selected the generic "submitmulti" message replaces the name, and that
	 * text is used in every popup title that calls this method.
	 */
	private String getWorkOrderName() {
	    if (isSingleSelected()) {
            return getSingleSelection().getValue("SC-WorkOrder_Name");
	    }
	    return msg.get(MSG_CAT, "submitmulti");
	}
	
	/**
	 * Registers the customer for the current request so that a new work order
	 * is created with that customer id.
	 * 
	 * @param	oid customer oid 
	 */
	public static void registerCustomerContext(String oid) {
	    // Stored in request scope, so the value is visible only to addAction calls handled during
	    // the same request.
	    Registry.setScopedValue(Scope.REQUEST, WorkOrderActionImpl.CUSTOMER_KEY, oid);
	}
	
	/**
	 * Callback for the job listeners registered above; it ignores the message content and always
	 * refreshes the handler.
	 */
	@Override
	public void onMessage(Message message) {	
		getHandler().refresh();
	}
}
