/*
 * Defines a tutorial setup task for the TFA registration tutorial: its preference key drives the
 * title lookup and the stored completion state, and choosing it redirects the browser to the
 * tutorial page. isConfigured depends on the state service that initialize fetches, so initialize
 * has to be called first.
 */
package com.obviro.netview.app.performance;

import com.obviro.common.binder.Factory;
import com.obviro.netview.app.core.domain.TutorialSetupTask;
import com.obviro.nva.portal.log.Log;
import com.obviro.nva.portal.log.LoggerUtil;
import com.obviro.synergy.dm.common.ITutorialTaskStateService;

import java.io.IOException;

import javax.faces.context.ExternalContext;
import javax.faces.context.FacesContext;

public class TFARegistrationTask extends TutorialSetupTask
{
    public static final String PAGE = "/tfaregtutorial3";
    /**
     * URL to redirect.
     */
    public static final String URL = "/group/root/tfaregtutorial3";
    /**
     * Preference key to persist this tutorial state.
     */
    public static final String PREF_KEY = "tfa.reg.tutorial.settings";

    private static final Log LOG = LoggerUtil.getLog(TFARegistrationTask.class);
    private ITutorialTaskStateService service;
    
    @Override
    public void initialize(String accessor)
    {
        super.initialize(accessor);
        service = Factory.getInstance(ITutorialTaskStateService.class);
    }

    @Override
    public void initDataModel()
    {

    }

    @Override
    public String getTitle()
    {
        // The title is looked up in tutorial.message under PREF_KEY with a suffix, so changing the
        // preference key also moves the title lookup.
        return getMessage().get("tutorial.message", PREF_KEY + ".2");
    }

    @Override
    public void redirect()
    {
        ExternalContext externalContext = FacesContext.getCurrentInstance().getExternalContext();
        try
        {
            // An IOException here is logged and swallowed, so no redirect occurs and nothing is
            // rethrown.
            externalContext.redirect(URL);
        }
        catch (IOException e)
        {
            LOG.error(e.getMessage(), e);
        }
    }

    @Override
    public String getPrefKey()
    {
        return PREF_KEY;
    }

    @Override
    public String getIcon()
    {
        return "/images/traffic/trafficanalyzer.png";
    }

    @Override
    public boolean isConfigured()
    {
        // Reads the stored state for PREF_KEY through the service obtained in initialize.
        return service.getState(PREF_KEY);
    }

    
    @Override
    public String getLoadingText()
    {
        return null;
    }

}
