/*
 * Opens the equipment configuration wizard for the single item selected in the menu, and turns
 * delete and link-discovery messages into alerts. configure maps the current selection to object
 * ids and asks the configuration service for that item's data. It looks up the item's summary bean
 * for the popup title and shows a GenericPopup wrapping a ConfigureWizard built from the returned
 * data and this menu's handler. onMessage runs on its own path, switching on each message's user
 * key to post success or error alerts.
 */
package com.obviro.netview.app.configure;

import com.obviro.netview.app.configure.wizard.ConfigureWizard;
import com.obviro.netview.app.core.menu.BaseMenuActionImpl;
import com.obviro.netview.common.function.EntityFunctions;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.messaging.payload.PayloadAction;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.ui.component.popup.panels.GenericPopup;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvcore.registry.Registry;
import com.obviro.nvcore.registry.RegistryType;
import com.obviro.nvsi.configure.IConfigureService;
import com.obviro.nvsi.configure.model.ConfigurationData;
import com.obviro.nvsi.configure.model.ConfigureParams;
import com.obviro.transport.beans.BeanSummary;
import com.obviro.transport.messaging.IMessageListener;
import com.obviro.transport.messaging.Message;
import com.obviro.transport.messaging.Topic;

import java.io.Serializable;
import java.util.List;

import javax.faces.event.ActionEvent;

public class ConfigureActionImpl extends BaseMenuActionImpl implements Serializable, IMessageListener<Topic>
{
	private static final long serialVersionUID = -3663808958208108242L;
	public static final String FACTORY_ID = "configureEqMgrMenuAction";
	
	/**
	 * onMessage compares each message's user key against these two values; any other non-negative
	 * key falls through to the default branch and is ignored.
	 */
	private static final int DELETE_KEY = 1;
    private static final int LINK_KEY = 2;
    private static final String MSG_CATEGORY = "wizard";
    
	private IConfigureService service;
	
    /**
     * Loaded once per instance; the MSG_CATEGORY entries supply the popup title text and icon used
     * in configure.
     */
    private IMessages msg = MessageFactory.loadByType("DiscreteConfig");
    
    /**
     * Looks the service up on first use and caches it in the field, so later calls reuse the same
     * instance.
     */
    private IConfigureService getService()
    {
    	if (service == null)
    	{
    		service = ServiceFactory.get(IConfigureService.class);
    	}
    	
    	return service;
    }

    public void configure(ActionEvent event)
    {
    	// Acts only when exactly one entity is selected; with no selection or several, nothing
    	// happens and no alert is shown.
    	if(isSelected() && isSingleSelected())
            {
            	List<String> oids = EntityFunctions.toOid().each(getCurrentSelection());
                String eqOid = oids.get(0);
                
                try
                {
                	ConfigureParams result = getService().getConfigurationData(eqOid);
                	
                	// When the service reports failure, no popup opens and nothing is shown to the
                	// user.
                	if (result.isSuccess())
                	{
                		// The registry summary bean supplies the equipment name, so the title
                		// reads as the localized title text, then ": ", then that name.
                		BeanSummary eqSummary = (BeanSummary) Registry.getValue(RegistryType.SUMMARY_BEAN, eqOid);
            		
                		ConfigurationData model = result.getData();                	
                	
                		GenericPopup popup = new GenericPopup(msg.get(MSG_CATEGORY, "title") + ": " + eqSummary.getName(), msg.get(MSG_CATEGORY, "icon"), ConfigureWizard.create(model, getHandler()));
                		getView().display(popup);
                	}
                }
                catch(Exception e)
                {
                	e.printStackTrace();
                }
            }
    }
	
	@Override
    public void onMessage(Message message)
    {
    	try
        {
            PayloadAction action = (PayloadAction) message.getPayload();

            // Negative user keys skip the switch entirely.
            if (message.getUserKey() > -1)
            {
                switch (message.getUserKey())
                {
                case DELETE_KEY:
                	if (action.isSuccess())
                    {
                        getAlerts(message).success("Equipment ", "deleted ", 1);
                    }
                    else
                    {
                        getAlerts(message).error("Error deleting equipment: " + action.getError().getMessage());
                    }
                    // The view refreshes after a delete whether it succeeded or failed.
                    refresh();
                    break;
                    
                // Link discovery always posts a success alert; the payload's success flag is not
                // checked on this branch.
                case LINK_KEY:
                    getAlerts(message).success("Link Discovery Completed ", "", 1);
                    break;
                    
                default:
                    break;
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
