/*
 * Fills the settings navigation with its options: when the current NetView domain id is 0
 * (global), the list holds the license entry, and otherwise it is empty. Any error while building
 * is logged and left at that.
 */
package com.obviro.netview.app.core.support;

import com.obviro.netview.controllers.NVManager;
import com.obviro.nva.portal.log.Log;
import com.obviro.nva.portal.log.LogFactory;
import com.obviro.nvcore.app.IPortletView;
import com.obviro.nvcore.config.manager.IDataSourceHandler;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.google.common.collect.Lists;

import java.util.List;

/**
 * This class represents the SettingsNavigationView window in NetView 
 * 
 */
public class SettingsNavigationView extends AbstractNavigationView implements IPortletView, IDataSourceHandler<List<BeanEntity>>
{     
    public static final String PV_KEY = "SettingsNav";

    protected static final Log LOG = LogFactory.getLog(SettingsNavigationView.class);

    @Override
    protected void initNavigation()
    {
        try
        {
        	if(LOG.isDebugEnabled()){
        		LOG.debug("SettingstNavigationView accessor = "+ accessor);
        	}
            // The license entry is built before the domain check, whether or not it is then added.
            PanelBuilder licenseNav    = getNavComponent(AbstractNavigationView.CommonActions.LICENSE.name(), 6, "license.png", 1);
                        
            // The options list is replaced on every call, so options from an earlier call never
            // carry over.
            options = Lists.newArrayList();
            boolean isGlobal = NVManager.getDomainId() == 0;
            if (isGlobal)
            {
            	LOG.warn("adding nav component");
            	// global settings show the license navigation
                options.add(licenseNav);
            }            
        }
        catch(Throwable t)
        {
        	// Errors are only logged, so the options stay as far as they were built when the error
        	// happened.
        	LOG.error("Exception", t);
        }
    }

}
