/*
 * Defines a tutorial setup task tied to the performance tutorial preference key: the key drives
 * the task's title lookup and its completion state, and choosing the task redirects the browser to
 * the tutorial page. initialize must run before isConfigured, since it obtains the state service
 * that isConfigured queries with PREF_KEY.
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

public class PerformanceTutorialTask extends TutorialSetupTask
{
    public static final String PAGE = "/performancetutorial";
    /**
     * URL to redirect.
     */
    public static final String URL = "/group/root/performancetutorial";
    /**
     * Preference key to persist this tutorial state.
     */
    public static final String PREF_KEY = "performance.tutorial.settings";

    private static final Log LOG     = LoggerUtil.getLog(PerformanceTutorialTask.class);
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
        // The message key is PREF_KEY plus a suffix within the tutorial.message category, so
        // renaming PREF_KEY also changes which title text is found.
        return getMessage().get("tutorial.message", PREF_KEY + ".4");
    }

    @Override
    public void redirect()
    {
        ExternalContext externalContext = FacesContext.getCurrentInstance().getExternalContext();
        try
        {
            // A failed redirect is only logged, and the user stays on the current page.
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
        return "/images/application/monitor--plus.png";
    }

    @Override
    public boolean isConfigured()
    {
        // Returns whatever completion state the service stores under PREF_KEY, using the service
        // set in initialize.
        return service.getState(PREF_KEY);
    }

    
    @Override
    public String getLoadingText()
    {
        return null;
    }
}
