/*
 * Acts as the discovery step of the setup tutorial: it gives the tutorial its title, icon and
 * preference key, sends the browser to the discovery tutorial page, and reports whether the step
 * is done. `initialize` must run before `isConfigured`, because that is where the state service is
 * looked up. Until then `service` is null and `isConfigured` would throw.
 */
package com.obviro.netview.app.discovery;

import com.obviro.common.binder.Factory;
import com.obviro.netview.app.core.domain.TutorialSetupTask;
import com.obviro.nva.portal.log.Log;
import com.obviro.nva.portal.log.LoggerUtil;
import com.obviro.synergy.dm.common.ITutorialTaskStateService;

import java.io.IOException;

import javax.faces.context.ExternalContext;
import javax.faces.context.FacesContext;

public class DiscoverTutorialTask extends TutorialSetupTask {
    public static final String PAGE = "/disctutorial2";
    /**
     * Built from the fixed prefix plus `PAGE`, giving "/group/root/disctutorial2".
     */
    public static final String URL = "/group/root" + PAGE;

    public static final String PREF_KEY = "discover.tutorial.settings";
    private static final Log LOG = LoggerUtil.getLog(DiscoverTutorialTask.class);
    
    private ITutorialTaskStateService service;
  
    @Override
    public void initialize(String accessor) {
        super.initialize(accessor);
        // The service is looked up once per initialization and kept for `isConfigured`.
        service = Factory.getInstance(ITutorialTaskStateService.class);
    }

    @Override
    public String getTitle() {
        // Looks up key "discover.tutorial.settings.2" in the "tutorial.message" catalogue, so the
        // title key follows `PREF_KEY`.
        return getMessage().get("tutorial.message", PREF_KEY + ".2");
    }
    
    @Override
    public void redirect() {
        ExternalContext externalContext = FacesContext.getCurrentInstance().getExternalContext();
        try {
            externalContext.redirect(URL);
        } catch (IOException e) {
            LOG.error(e.getMessage(), e);
        }
    }
    
    @Override
    public void initDataModel() {
        
    }
    
    @Override
    public String getPrefKey() {
        return PREF_KEY;
    }
    @Override
    public String getIcon() {
        return "/images/application/discovery.png";
    }
    @Override
    public boolean isConfigured() {
        // The done flag is stored per key in the shared state service, keyed by the same
        // `PREF_KEY` this task reports.
        return (service.getState(PREF_KEY));
    }
    
    @Override
    public String getLoadingText() {
        return null;
    }

}
